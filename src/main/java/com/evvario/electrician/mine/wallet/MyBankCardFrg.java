/*
 * Shows the user's single bank card, or an empty state with an add button, and lets the card be
 * added or deleted. loadBankCard fetches the card into bankCardInfo, and refreshCardView switches
 * between the two layouts. Adding starts AddBankCardFrg for a result, deleting posts the card id,
 * and both paths end by calling loadBankCard again. Both layouts start hidden, so neither is shown
 * until the first successful response.
 */
package com.evvario.electrician.mine.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.R;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.BankCardInfoRes;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;

/**
 * 我的银行卡
 */
public class MyBankCardFrg extends AppBaseFrg {

    private View noCardLayout, hasCardLayout;
    private TextView cardTypeText, cardNumberText;

    /**
     * Latest card response. Delete reads its id, and refreshCardView reads its cardNo and
     * bankType.
     */
    private BankCardInfoRes bankCardInfo;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.my_bank_card, true);

        noCardLayout = findView(R.id.ll_no_card);
        hasCardLayout = findView(R.id.ll_has_card);

        findView(R.id.tv_add_card).setOnClickListener(this);
        findView(R.id.tv_delete_card).setOnClickListener(this);

        cardTypeText = findView(R.id.tv_card_type);
        cardNumberText = findView(R.id.tv_card);

        // Hiding both layouts keeps the empty state from flashing before the server answers. If
        // the request fails, they stay hidden.
        noCardLayout.setVisibility(View.GONE);
        hasCardLayout.setVisibility(View.GONE);

        loadBankCard();
    }

    /**
     * 加载用户卡片信息
     */
    private void loadBankCard() {
        showLoading(LOADING_PAGE);
        AppBaseFromRequest fromRequest = new AppBaseFromRequest();
        fromRequest.targetUrl = ApiUrls.bankCardUrl;
        HttpClient.getInstance().request(context, fromRequest, new HttpCallback<BankCardInfoRes>() {
            @Override
            public void onSuccess(BankCardInfoRes bankCardInfoRes) {
                hideLoading();
                if (bankCardInfoRes == null) {
                    refreshCardView(false);
                    return;
                }
                bankCardInfo = bankCardInfoRes;
                // A response with an empty cardNo counts as no card, so the empty layout appears
                // even though bankCardInfo is set.
                refreshCardView(!TextUtils.isEmpty(bankCardInfoRes.cardNo));
            }

            @Override
            public void onFailure(int i, Object o) {
                hideLoading();
            }
        });
    }

    private void refreshCardView(boolean hasCard) {
        if (hasCard) {
            noCardLayout.setVisibility(View.GONE);
            hasCardLayout.setVisibility(View.VISIBLE);
            // Groups the first 13 digits as 4-4-4-1 and leaves the rest attached. For example,
            // "1234567812345678" becomes "1234 5678 1234 5678", while a number shorter than 13
            // digits is shown unchanged.
            String cardNumber = bankCardInfo.cardNo.replaceAll("(\\d{4})(\\d{4})(\\d{4})(\\d{1})", "$1 $2 $3 $4");
            cardNumberText.setText(cardNumber);
            cardTypeText.setText(bankCardInfo.bankType);
        } else {
            noCardLayout.setVisibility(View.VISIBLE);
            hasCardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_card:
                NavigationUtil.startPageForResult(this, AddBankCardFrg.class, null, 10001);
                break;
            case R.id.tv_delete_card:
                // Ignores the delete button until a card response has arrived.
                if (bankCardInfo == null) {
                    return;
                }
                TowButtonDialog buttonDialog = TowButtonDialog.newInstanceWithButtons("",
                        "确认删除该银行卡吗", "取消", "确认");
                buttonDialog.setListener(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int which) {
                        if (which == 2) {
                            // bankCardInfo is read when the button is pressed, not when the dialog
                            // is built.
                            deleteCard(bankCardInfo.id);
                        }
                    }
                });
                buttonDialog.showDialog(getFragmentManager(), "call_dialog");
                break;
        }
    }

    private void deleteCard(String cardId) {
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest fromRequest = new AppBaseFromRequest();
        fromRequest.addParam("id", cardId);
        fromRequest.targetUrl = ApiUrls.deleteBankCardUrl;
        HttpClient.getInstance().request(context, fromRequest, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult baseSxResult) {
                hideLoading();
                // Reloads whatever the result holds, so the shown state always comes from the
                // server rather than being cleared locally.
                loadBankCard();
            }

            @Override
            public void onFailure(int i, Object o) {
                hideLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddBankCardFrg sets RESULT_OK only after the server has accepted the card, so the card
        // is refetched only then.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            loadBankCard();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_bank_card;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
