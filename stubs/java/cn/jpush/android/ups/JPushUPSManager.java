// Stand-in for the JPush SDK (cn.jpush.android): registration with the push service.
package cn.jpush.android.ups;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

/**
 * Registers at once: the callback gets, on the main thread, a TokenResult holding the kept
 * registration id.
 */
public class JPushUPSManager {

    /**
     * appKey, appId and appSecret are ignored here, whereas JPush uses them to register with its
     * service.
     */
    public static void registerToken(final Context context, String appKey, String appId, String appSecret,
                                     final UPSRegisterCallBack callBack) {
        final String token = JPushInterface.getRegistrationID(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(new TokenResult(token, 0));
            }
        });
    }
}
