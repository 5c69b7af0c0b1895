/*
 * Login screen that uses a phone number and an SMS code. onCreate binds the inputs, fills in the
 * phone stored under suak, and makes the agreement text's links clickable. The get-code button
 * stays hidden until the phone field holds more than 10 characters. onClick either requests an SMS
 * code through SmsLoginHelper, which starts a 60 s countdown on that button, or logs in through
 * UserSession once the privacy box is ticked and both fields are filled. A successful login stores
 * the phone, saves the user info and opens MainAct, and every onResume runs an update check.
 */
package com.evvario.electrician.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.widget.statusbar.StatusBarUtil;
import com.evvario.electrician.App;
import com.evvario.electrician.MainAct;
import com.evvario.electrician.R;
import com.evvario.electrician.common.AppUpdater;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.bean.UserInfo;
import com.evvario.electrician.common.dictionary.AgreementSpan;
import com.evvario.electrician.common.dictionary.ShareManager;
import com.evvario.electrician.common.dictionary.SmsLoginHelper;
import com.evvario.electrician.common.dictionary.ToastUtil;
import com.evvario.electrician.common.dictionary.UserSession;

public class LoginAct extends AppBaseAct {

    private EditText phoneInput, codeInput;
    private TextView getCodeButton;
    private CheckBox privacyCheckBox;
    /**
     * Mirrors the privacy checkbox, and login is refused while it is false.
     */
    public boolean agreedToPrivacy = false;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length and tick interval in milliseconds: 60 000 at 1000 gives about one tick per
     * second for 60 seconds.
     */
    private int countDownMillis = 60*1000;
    private int countDownInterval = 1000;
    private View phoneUnderline, codeUnderline;

    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCodeButton = findViewById(R.id.btn_get_code);
        phoneInput = findViewById(R.id.ev_login_name);
        codeInput = findViewById(R.id.ev_login_code);
        phoneUnderline = findViewById(R.id.v_line);
        codeUnderline = findViewById(R.id.v_line2);

        getCodeButton.setVisibility(View.GONE);
        getCodeButton.setOnClickListener(this);


        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        // Each underline view is activated only while its own field has focus.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneUnderline.setActivated(true);
                } else {
                    phoneUnderline.setActivated(false);
                }
            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeUnderline.setActivated(true);
                } else {
                    codeUnderline.setActivated(false);

                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text size grows from 14 dip to 20 dip once anything is typed, so the empty
                // field and its hint stay at the smaller size.
                if (s.length() > 0) {
                    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                } else {
                    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }


                // The button shows only at 11 or more characters. For example, typing the 11th
                // digit makes it visible, and deleting one digit hides it again.
                if (s.length() > 10) {
                    getCodeButton.setVisibility(View.VISIBLE);
                } else {
                    getCodeButton.setVisibility(View.GONE);
                }
            }
        });

        // A phone number saved by an earlier successful login is filled in here. setText also
        // triggers the watcher, and the button is then made visible and enabled directly.
        String phone = ShareManager.getInstance().getString(context, "suak");
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);

            getCodeButton.setVisibility(View.VISIBLE);
            getCodeButton.setEnabled(true);
        }

        privacyCheckBox = findViewById(R.id.cb_privacy);
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreedToPrivacy = isChecked;
            }
        });


        // Both agreement titles inside the text get an AgreementSpan. LinkMovementMethod makes the
        // spans tappable, and the transparent highlight stops a tapped link from being shaded.
        TextView content = findViewById(R.id.tv_fwtk);
        String originalText = getString(R.string.app_agreement);
        SpannableString spannableString = new SpannableString(originalText);
        addClickableLink(0, spannableString, "《服务协议》");
        addClickableLink(0, spannableString, "《隐私政策》");

        content.setText(spannableString);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Spans the first occurrence of key found at or after start, and adds nothing if the key is
     * not in the text. For example, a 6-character key found at index 10 is spanned from 10 to 16.
     */
    private void addClickableLink(int start, SpannableString spannableString, String key) {
        String content = spannableString.toString();
        int firstIndex = content.indexOf(key, start);
        if(firstIndex >= 0){
            int lastIndex = firstIndex + key.length();
            AgreementSpan useSpan = new AgreementSpan(context, key,R.color.color_0dba54);
            spannableString.setSpan(useSpan, firstIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The checks run in order: agreement, then phone, then code. The first one that
                // fails shows a toast and stops.
                if (!agreedToPrivacy) {
                    ToastUtil.showToast("请勾选同意后再进行登录");
                    return;
                }
                final String phone = phoneInput.getText().toString();
                final String code = codeInput.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.showToast(R.string.login_name_hint);
                    return;
                }

                if(TextUtils.isEmpty(code)){
                    ToastUtil.showToast(R.string.login_code_hint);
                    return;
                }

                // onPending shows the loading dialog and onFailure hides it. onSuccess leaves the
                // screen by finishing the activity.
                UserSession.getInstance().login(phone, code, new UserSession.LoginCallback() {
                    @Override
                    public void onSuccess(UserInfo user) {
                        // The phone is saved under suak so that this screen can fill it in next
                        // time.
                        ShareManager.getInstance().putString(App.getInstance(), "suak", phone);
                        UserSession.getInstance().saveUserInfo();
                        startActivity(new Intent(context, MainAct.class));
                        finish();
                    }

                    @Override
                    public void onPending() {
                        showLoading(LOADING_DIALOG);
                    }

                    @Override
                    public void onFailure() {
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, Object result) {

                    }
                });
                break;
            case R.id.btn_get_code:
                final String mobile = phoneInput.getText().toString();
                // Only emptiness is checked before a code is requested.
                if(TextUtils.isEmpty(mobile)){
                    ToastUtil.showToast(R.string.login_name_hint);
                    return;
                }

                SmsLoginHelper.requestSmsCode(context, mobile, new SmsLoginHelper.SmsCallback() {
                    @Override
                    public void showLoading() {
                        LoginAct.this.showLoading(LOADING_DIALOG);
                    }
                    @Override
                    public void hideLoading() {
                        LoginAct.this.hideLoading();
                    }

                    @Override
                    public void onResult(BaseSxResult response) {
                        // A null response starts no countdown, so the button stays usable for
                        // another try.
                        if(response != null){
                            ToastUtil.showToast(getString(R.string.sms_confirm_send));
                            startCountDown();
                        }
                    }
                });
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Disables and greys the button, then shows the remaining seconds on each tick; for example,
     * 59 400 ms left shows 59. onFinish re-enables the button, restores its colour and text, and
     * makes it visible even if the phone field was shortened in the meantime.
     */
    private void startCountDown() {
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.color_d8d8d8));

        countDownTimer = new CountDownTimer(countDownMillis, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(context.getString(R.string.sms_code_sending_v2,""+millisUntilFinished / 1000));
            }
            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.color_0dba54));
                getCodeButton.setText(R.string.to_get_code);
                getCodeButton.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检查更新
        AppUpdater.checkUpdateOrPrompt(this, getSupportFragmentManager(), false);
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtil.init(this);
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_login;
    }
}
