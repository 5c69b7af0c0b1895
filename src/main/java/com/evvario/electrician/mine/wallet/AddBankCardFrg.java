/*
 * Lets the user add a bank card in two steps. Tapping the bank row fetches the bank list from the
 * server and shows it in a picker. Tapping the card row opens a dialog for the card number, which
 * is then posted together with the chosen bank. The picked bank is held in selectedBankType, and
 * the card step will not start until it is set. When the add request returns a non-null result,
 * the hosting activity is marked RESULT_OK and closed, and MyBankCardFrg reloads its card on that
 * result.
 */
package com.evvario.electrician.mine.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.R;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AddBankCardReq;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.BankTypeRes;
import com.evvario.electrician.common.dialog.ChooseArrayValueDialog;
import com.evvario.electrician.common.dialog.InputBankCardDialog;
import com.evvario.electrician.common.dictionary.ToastUtil;


/**
 * 添加银行卡
 */
public class AddBankCardFrg extends AppBaseFrg {

    private TextView bankTypeText, bankCardText;
    /**
     * Bank name chosen in the picker. It is null until the first pick, replaced on each later
     * pick, and sent as bankType in the add request.
     */
    private String selectedBankType;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.add_bank_card, true);
        bankTypeText = findView(R.id.tv_bank_type);
        bankCardText = findView(R.id.tv_bank_card);
        findView(R.id.rl_bank_type).setOnClickListener(this);
        findView(R.id.rl_bank_card).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bank_type:
                requestBankTypes();
                break;
            case R.id.rl_bank_card:
                // Keeps the steps in order: without a chosen bank the add request would carry no
                // bank type, so a toast asks for the bank first and no dialog opens.
                if (TextUtils.isEmpty(selectedBankType)) {
                    ToastUtil.showToast("请先选择银行");
                    return;
                }
                showCardInputDialog();
                break;
        }
    }

    /**
     * Fetches the list again on every tap rather than keeping it. The loading dialog is hidden on
     * both outcomes, and a null response simply ends with no picker shown.
     */
    private void requestBankTypes() {
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest fromRequest = new AppBaseFromRequest();
        fromRequest.targetUrl = ApiUrls.bankListUrl;
        HttpClient.getInstance().request(context, fromRequest, new HttpCallback<BankTypeRes>() {
            @Override
            public void onSuccess(BankTypeRes bankTypeRes) {
                hideLoading();
                if (bankTypeRes == null) {
                    return;
                }
                showBankTypeDialog(bankTypeRes);
            }

            @Override
            public void onFailure(int i, Object o) {
                hideLoading();
            }
        });
    }

    private void showBankTypeDialog(BankTypeRes bankTypeRes) {
        ChooseArrayValueDialog chooseDialog = ChooseArrayValueDialog.newInstance("选择银行",
                bankTypeRes.result, new ChooseArrayValueDialog.OnArrayValueChosenListener<String>() {
                    @Override
                    public void onPick(int position, String bankType) {
                        // Stored for addBankCard and echoed in the row so the user sees the
                        // current choice.
                        selectedBankType = bankType;
                        bankTypeText.setText(bankType);
                    }
                });
        chooseDialog.showDialog(getFragmentManager(), "server_dialog");
    }

    private void showCardInputDialog() {
        InputBankCardDialog inputBankCardDialog = InputBankCardDialog.newInstance(new InputBankCardDialog.OnCardNumberEnteredListener() {
            @Override
            public void onCardNumberEntered(String cardNumber) {
                addBankCard(cardNumber);
            }
        });
        inputBankCardDialog.showDialog(getFragmentManager(), "card_input");
    }

    /**
     * cardNo comes straight from the input dialog. selectedBankType is read when the request is
     * sent, so if the bank is picked again before the number is entered, the newer pick is the one
     * sent.
     */
    private void addBankCard(String cardNo) {
        showLoading(LOADING_DIALOG);
        AddBankCardReq addBankCardReq = new AddBankCardReq();
        addBankCardReq.targetUrl = ApiUrls.addBankCardUrl;
        addBankCardReq.bankType = selectedBankType;
        addBankCardReq.cardNo = cardNo;
        HttpClient.getInstance().request(context, addBankCardReq, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult baseSxResult) {
                hideLoading();
                // A null result leaves the page open with nothing changed, so the user can try
                // again.
                if (baseSxResult == null) {
                    return;
                }
                // The response may arrive after the fragment is detached. The null check avoids
                // setting a result on a missing activity, and in that case nothing else happens.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int i, Object o) {
                hideLoading();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_add_bank_card;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
