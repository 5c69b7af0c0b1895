/*
 * Holds the logged-in user's token, user info and deposit state in one lazily created singleton.
 * On first access it restores the token and user info from ShareManager, and the static checks
 * read that cached state. login, fetchUserInfo and loadDeposit update the cache through
 * asynchronous HttpClient requests. saveUserInfo persists the token and user info after each
 * change. The deposit is never persisted, so it starts unknown after a restart and counts as
 * unpaid until loadDeposit succeeds. clear empties all three and writes empty values back.
 */
package com.evvario.electrician.common.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.pushlib.PushConfig;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.App;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.DepositInfoRes;
import com.evvario.electrician.common.bean.LoginRequest;
import com.evvario.electrician.common.bean.LoginRes;
import com.evvario.electrician.common.bean.UserInfo;
import com.evvario.electrician.common.push.PushCallback;

/**
 * The logged-in user: the token, the user info and the deposit state, kept in ShareManager so a
 * restarted process finds them again.
 */
public class UserSession {

    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_USER = "user_info";

    private static UserSession instance;

    private String token;
    private UserInfo userInfo;
    private DepositInfoRes deposit;

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            // restore runs once, inside the first getInstance call, so every static accessor sees
            // the stored session.
            instance.restore();
        }
        return instance;
    }

    private void restore() {
        Context context = App.getInstance();
        // A missing or cleared token reads as empty, and isLoggedIn treats empty as logged out.
        token = ShareManager.getInstance().getString(context, KEY_TOKEN);
        String json = ShareManager.getInstance().getString(context, KEY_USER);
        if (!TextUtils.isEmpty(json)) {
            // An empty stored user string, as written by clear, leaves userInfo null.
            userInfo = new Gson().fromJson(json, UserInfo.class);
        }
    }

    public static String getToken() {
        String token = getInstance().token;
        // Never returns null, so callers can add it to requests directly.
        return token == null ? "" : token;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getInstance().token);
    }

    public static UserInfo getUserInfo() {
        return getInstance().userInfo;
    }

    public static int getUserId() {
        UserInfo user = getUserInfo();
        // 0 stands for "no user info".
        return user == null ? 0 : user.id;
    }

    /**
     * True while the account is not yet a certified worker: the page then offers the electrician
     * application instead of the wallet and materials.
     */
    public static boolean isElectrician() {
        UserInfo user = getUserInfo();
        return user != null && !user.isEleWorker();
    }

    /**
     * Personal electricians keep a deposit in the wallet.
     */
    public static boolean isWalletEnabled() {
        UserInfo user = getUserInfo();
        return user != null && user.isPerson();
    }

    /**
     * Unpaid until the deposit state has been read as paid. While it reads unpaid the state is
     * asked for again, so a payment made meanwhile counts on the next check.
     */
    public static boolean isDepositUnpaid() {
        DepositInfoRes deposit = getInstance().deposit;
        boolean unpaid = deposit == null || !deposit.isPay();
        // The reload is asynchronous, so this call's answer does not change; a payment counts only
        // on a later call, after loadDeposit has stored it. When logged out, no request is made.
        if (unpaid && isLoggedIn()) {
            getInstance().loadDeposit();
        }
        return unpaid;
    }

    public static boolean checkLogin(boolean toast) {
        // A token without loaded user info still counts as not logged in.
        boolean ok = isLoggedIn() && getUserInfo() != null;
        if (!ok && toast) {
            ToastUtil.showToast("请先登录");
        }
        return ok;
    }

    public static boolean hasUserInfo(boolean toast) {
        boolean ok = getUserInfo() != null;
        if (!ok && toast) {
            ToastUtil.showToast("未获取到用户信息");
        }
        return ok;
    }

    /**
     * Grabbing needs a logged-in, certified worker.
     */
    public static boolean checkUserStatus(boolean toast) {
        if (!checkLogin(toast)) {
            return false;
        }
        // checkLogin has already ensured that getUserInfo() is not null here.
        if (!getUserInfo().isEleWorker()) {
            if (toast) {
                ToastUtil.showToast("您还不是认证电工，请先申请成为电工");
            }
            return false;
        }
        return true;
    }

    /**
     * The worker must be certified for the order's business type.
     */
    public static boolean checkOrderType(String type) {
        if (!checkUserStatus(true)) {
            return false;
        }
        // Through checkUserStatus(true) this always toasts on failure; the callback passes no
        // toast flag.
        if (!getUserInfo().isCurWorkerType(type)) {
            ToastUtil.showToast("您还没有" + type + "业务的资质");
            return false;
        }
        return true;
    }

    /**
     * Checks the code, keeps the token, then loads the user info; onSuccess gets that info.
     */
    public void login(String phone, String code, final LoginCallback callback) {
        // onPending runs synchronously, before any request is sent.
        callback.onPending();
        LoginRequest req = new LoginRequest();
        req.phone = phone;
        req.code = code;
        req.targetUrl = ApiUrls.loginCodeCheckUrl;
        req.showFailMsg = true;
        HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<LoginRes>() {
            @Override
            public void onSuccess(LoginRes loginRes) throws Exception {
                // The token returned by the code check becomes the session token.
                token = loginRes.result;
                // The token is persisted at once, before the user info arrives; userInfo still
                // holds whatever was cached before.
                saveUserInfo();
                fetchUserInfo(new UserInfoListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onUserInfoLoaded(UserInfo user) {
                        PushCallback.uploadRegistrationId(App.getInstance(),
                                PushConfig.getInstance().getRegistrationId(App.getInstance()));
                        callback.onSuccess(user);
                    }

                    @Override
                    public void onError(int code, Object err) {
                        // If the user info cannot be loaded, the whole session is dropped,
                        // including the new token, so a half-logged-in state is never kept.
                        // onError comes before onFailure.
                        clear();
                        callback.onError(code, err);
                        callback.onFailure();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }

            // A failed code check leaves any existing token and user info untouched.
            @Override
            public void onFailure(int code, Object err) {
                callback.onError(code, err);
                callback.onFailure();
            }
        });
    }

    /**
     * Loads the user info of the token held, then the deposit state.
     */
    public void fetchUserInfo(final UserInfoListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        AppBaseFromRequest req = new AppBaseFromRequest();
        req.targetUrl = ApiUrls.userInfoUrl;
        // Failures here are silent, unlike login, which sets showFailMsg on.
        req.showFailMsg = false;
        HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo user) throws Exception {
                userInfo = user;
                saveUserInfo();
                // The deposit request starts before the listener is told, and it completes on its
                // own.
                loadDeposit();
                if (listener != null) {
                    // onFinish always follows either onUserInfoLoaded or onError, so listeners can
                    // end their loading state there.
                    listener.onUserInfoLoaded(user);
                    listener.onFinish();
                }
            }

            @Override
            public void onFailure(int code, Object err) {
                if (listener != null) {
                    listener.onError(code, err);
                    listener.onFinish();
                }
            }
        });
    }

    public void refresh() {
        fetchUserInfo(null);
    }

    private void loadDeposit() {
        AppBaseFromRequest req = new AppBaseFromRequest();
        req.targetUrl = ApiUrls.depositUrl;
        req.showFailMsg = false;
        HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<DepositInfoRes>() {
            @Override
            public void onSuccess(DepositInfoRes res) throws Exception {
                deposit = res;
            }

            // A failed deposit request leaves the previous value, so a null deposit still reads as
            // unpaid.
            @Override
            public void onFailure(int code, Object err) {
            }
        });
    }

    public void saveUserInfo() {
        Context context = App.getInstance();
        // Nulls are written as empty strings, which restore reads back as no token and no user.
        ShareManager.getInstance().putString(context, KEY_TOKEN, token == null ? "" : token);
        ShareManager.getInstance().putString(context, KEY_USER, userInfo == null ? "" : new Gson().toJson(userInfo));
    }

    public void clear() {
        token = null;
        userInfo = null;
        deposit = null;
        // The cleared state is persisted at once, so a restarted process also starts logged out.
        saveUserInfo();
    }

    public interface LoginCallback {
        void onSuccess(UserInfo user);

        void onPending();

        void onFailure();

        void onError(int code, Object result);
    }

    public interface UserInfoListener {
        void onStart();

        void onUserInfoLoaded(UserInfo userInfo);

        void onError(int code, Object obj);

        void onFinish();
    }
}
