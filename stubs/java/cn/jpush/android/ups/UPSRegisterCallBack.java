// Stand-in for the JPush SDK (cn.jpush.android): the callback of a token registration.
package cn.jpush.android.ups;

/**
 * Gets a TokenResult.
 */
public interface UPSRegisterCallBack {
    void onResult(Object result);
}
