/*
 * Drives the three order-transfer actions: cancel, refuse and accept. Each shows a two-button
 * confirm dialog whose text is built from the order. On confirm it posts the order id to that
 * action's endpoint under a loading dialog, toasts the server message and notifies the listener
 * with the position it was given.
 */
package com.evvario.electrician.common.dictionary;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BaseSxResult;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.OrderDetailRes;
import com.evvario.electrician.common.dialog.LoadingDialog;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;

public class OrderTransferHelper {

    private static OrderTransferHelper instance = new OrderTransferHelper();

    public static OrderTransferHelper getInstance() {
        return instance;
    }

    private OrderTransferHelper() {
    }

    /**
     * position picks the action: 1 cancels, 2 refuses and 3 accepts, and other values do nothing.
     * Orders without transferInfo are ignored here; refuseTransfer and acceptTransfer are public
     * and can be called without this check.
     */
    public void handleTransfer(final OrderDetailRes order, final int position, FragmentManager fm, final OrderTransferListener listener) {
        if (order.transferInfo == null) {
            return;
        }

        if (position == 1) {
            // 取消转交
            cancelTransfer(order, position, fm, listener);
        } else if (position == 2) {
            // 拒绝转交
            refuseTransfer(order, position, fm, listener);
        } else if (position == 3) {
            // 接受转交
            acceptTransfer(order, position, fm, listener);
        }
    }

    /**
     * 取消来单转交
     */
    private void cancelTransfer(final OrderDetailRes order, final int position, final FragmentManager fm, final OrderTransferListener listener) {
        // The cancel tip takes the person name, the recipient nickname or "" when it is empty, and
        // the recipient phone as its format arguments.
        TowButtonDialog dialog = TowButtonDialog.newInstanceWithButtons("", App.getInstance().getString(
                R.string.order_transfer_cancel_tip,
                order.personName,
                !TextUtils.isEmpty(order.transferInfo.toNickname) ? order.transferInfo.toNickname : "",
                order.transferInfo.toPhone
        ), "取消", "确认取消");
        dialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialogFragment, int action) {
                // 2: 确认按钮
                if (action == 2) {
                    // The request is built only after confirm, so any other action sends nothing.
                    AppBaseFromRequest req = new AppBaseFromRequest();
                    req.targetUrl = ApiUrls.transferCancelUrl;
                    // The loading dialog shows on the same FragmentManager and is dismissed in
                    // both callbacks, so it does not outlive the request.
                    final LoadingDialog loadingDialog = LoadingDialog.newInstance();
                    loadingDialog.showDialog(fm, "loading");
                    req.addParam("orderId", order.id);

                    HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<BaseSxResult>() {
                        @Override
                        public void onSuccess(BaseSxResult baseSxResult) {
                            loadingDialog.dismiss();
                            // A null body only dismisses loading, with no toast and no listener
                            // call.
                            if (baseSxResult != null) {
                                ToastUtil.showToast(baseSxResult.message);

                                if (listener != null) {
                                    // Passes back the position given to this method, not the
                                    // dialog's action code.
                                    listener.onTransferConfirmed(position);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, Object msg) {
                            // A failure only dismisses loading, and the listener is not told.
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });

        dialog.showDialog(fm, "transfer_cancel");
    }

    /**
     * 拒绝来单转交
     */
    public void refuseTransfer(final OrderDetailRes order, final int position, final FragmentManager fm, final OrderTransferListener listener) {
        // The refuse tip uses only the person name, unlike the cancel tip.
        TowButtonDialog dialog = TowButtonDialog.newInstanceWithButtons("", App.getInstance().getString(
                R.string.order_transfer_refuse_tip,
                order.personName
        ), "取消", "确认拒绝");
        dialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialogFragment, int action) {
                // 2: 确认按钮
                if (action == 2) {
                    // Same flow as the confirm branch in cancelTransfer, sent to the refuse
                    // endpoint.
                    AppBaseFromRequest req = new AppBaseFromRequest();
                    req.targetUrl = ApiUrls.transferRefuseUrl;
                    final LoadingDialog loadingDialog = LoadingDialog.newInstance();
                    loadingDialog.showDialog(fm, "loading");
                    req.addParam("orderId", order.id);

                    HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<BaseSxResult>() {
                        @Override
                        public void onSuccess(BaseSxResult baseSxResult) {
                            loadingDialog.dismiss();
                            if (baseSxResult != null) {
                                ToastUtil.showToast(baseSxResult.message);

                                if (listener != null) {
                                    listener.onTransferConfirmed(position);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, Object msg) {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });
        dialog.showDialog(fm, "transfer_refuse");
    }

    /**
     * 接受来单转交
     */
    public void acceptTransfer(final OrderDetailRes order, final int position, final FragmentManager fm, final OrderTransferListener listener) {
        TowButtonDialog dialog = TowButtonDialog.newInstanceWithButtons("", App.getInstance().getString(
                R.string.order_transfer_accept_tip,
                order.personName
        ), "取消", "确认接受");
        dialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialogFragment, int action) {
                // 2: 确认按钮
                if (action == 2) {
                    // Same flow as the confirm branch in cancelTransfer, sent to the accept
                    // endpoint.
                    AppBaseFromRequest req = new AppBaseFromRequest();
                    req.targetUrl = ApiUrls.transferAcceptUrl;
                    final LoadingDialog loadingDialog = LoadingDialog.newInstance();
                    loadingDialog.showDialog(fm, "loading");
                    req.addParam("orderId", order.id);

                    HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<BaseSxResult>() {
                        @Override
                        public void onSuccess(BaseSxResult baseSxResult) {
                            loadingDialog.dismiss();
                            if (baseSxResult != null) {
                                ToastUtil.showToast(baseSxResult.message);

                                if (listener != null) {
                                    listener.onTransferConfirmed(position);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, Object msg) {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });
        dialog.showDialog(fm, "transfer_accept");
    }


    /**
     * action receives the position given to handleTransfer or to the direct call: 1, 2 or 3.
     */
    public interface OrderTransferListener {
        void onTransferConfirmed(int action);
    }
}
