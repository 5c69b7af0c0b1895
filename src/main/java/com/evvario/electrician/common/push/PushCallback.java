/*
 * Receives push events and acts on each: the registration id is sent to the server for the
 * logged-in user, an opened notification starts a page chosen from its JSON extras and the login
 * state, and a message only broadcasts a local intent. Order pages are picked by an order type
 * that AppConfigManager derives from the extras' act label and that indexes ORDER_PAGES.
 */
package com.evvario.electrician.common.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.NavigationUtil;
import com.lc.pushlib.PushListener;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.MainAct;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.PushExtrasBean;
import com.evvario.electrician.common.dictionary.AppConfigManager;
import com.evvario.electrician.common.dictionary.SessionManager;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.order.MyOrderCallEleDetailAct;
import com.evvario.electrician.order.MyOrderEleBaoDianDetailAct;
import com.evvario.electrician.order.MyOrderEleExaminationDetailAct;
import com.evvario.electrician.order.MyOrderEleInstallDetailAct;
import com.evvario.electrician.order.daiyunwei.MyOrderDaiYunWeiDetailAct;
import com.evvario.electrician.order.lease.MyOrderLeaseDetailAct;

/**
 * Push events: the registration id goes to the server, an opened notification opens its order,
 * and a message (a new-order notice) refreshes the grab pool.
 */
public class PushCallback implements PushListener {

    /**
     * Order detail pages by order type 1 to 6.
     */
    private static final Class<?>[] ORDER_PAGES = {
            MyOrderCallEleDetailAct.class,
            MyOrderEleExaminationDetailAct.class,
            MyOrderEleInstallDetailAct.class,
            MyOrderEleBaoDianDetailAct.class,
            MyOrderDaiYunWeiDetailAct.class,
            MyOrderLeaseDetailAct.class};

    /**
     * Sends the registration id of the logged-in user; nothing without a user or an id.
     */
    public static void uploadRegistrationId(Context context, String registrationId) {
        if (!UserSession.isLoggedIn() || TextUtils.isEmpty(registrationId)) {
            return;
        }
        AppBaseFromRequest req = new AppBaseFromRequest();
        req.targetUrl = ApiUrls.saveAuroraIdUrl;
        // Failures stay silent and no callback is passed, so nothing here reads the reply.
        req.showFailMsg = false;
        req.addParam("auroraId", registrationId);
        HttpClient.getInstance().request(context, req, null);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        uploadRegistrationId(context, registrationId);
    }

    @Override
    public void onNotificationOpened(Context context, String extras) {
        Class<?> page = MainAct.class;
        BundleParamsBean params = new BundleParamsBean();
        // Empty extras give no bean, which leaves the main page as the target.
        PushExtrasBean bean = TextUtils.isEmpty(extras) ? null : new Gson().fromJson(extras, PushExtrasBean.class);
        if (!UserSession.isLoggedIn()) {
            // Without a login the launch page opens whatever the extras say, and no order id is
            // passed.
            page = SessionManager.getInstance().getLaunchClass();
        } else if (bean != null && !TextUtils.isEmpty(bean.order_id)) {
            // act is the order type label, as msgType in the message list.
            int type = AppConfigManager.getInstance().getDianGongStatus(1, bean.act);
            // Types outside 1 to 6 keep the main page with no parameters; for example type 3 opens
            // ORDER_PAGES[2], MyOrderEleInstallDetailAct, with orderId set.
            if (type >= 1 && type <= ORDER_PAGES.length) {
                page = ORDER_PAGES[type - 1];
                params.addParam("orderId", bean.order_id);
            }
        }
        NavigationUtil.startPage(context, page, params);
    }

    @Override
    public void onMessage(Context context, String extras) {
        // The extras are not read; only receivers registered in this process with
        // LocalBroadcastManager for this action get the intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("new_order_broadcast"));
    }
}
