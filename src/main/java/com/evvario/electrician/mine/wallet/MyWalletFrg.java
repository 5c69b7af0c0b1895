/*
 * Wallet menu that opens either the bank card screen or the deposit screen.
 */
package com.evvario.electrician.mine.wallet;

import android.os.Bundle;
import android.view.View;

import com.lc.baselib.util.NavigationUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseFrg;

/**
 * 我的钱包
 */
public class MyWalletFrg extends AppBaseFrg {

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.my_wallet, true);

        findView(R.id.rl_bank_card).setOnClickListener(this);
        findView(R.id.rl_earnest_money).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Uses plain startPage because this screen acts on no result from either destination. Each
        // destination loads its own data in initView when it opens.
        switch (view.getId()) {
            case R.id.rl_bank_card:
                NavigationUtil.startPage(context, MyBankCardFrg.class);
                break;
            case R.id.rl_earnest_money:
                NavigationUtil.startPage(context, DepositDetailFrg.class);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_wallet;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
