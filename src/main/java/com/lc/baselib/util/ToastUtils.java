/*
 * Shows short toasts through a single shared Toast, created from the application context on first
 * use. Later calls only replace its text and show it again, so rapid messages update one toast.
 */
package com.lc.baselib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(Context context, @StringRes int resId) {
        ToastUtils.showToast(context.getApplicationContext(), context.getResources().getText(resId).toString());
    }

    @SuppressLint("ShowToast")
    public static void showToast(Context context, String info) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), info, Toast.LENGTH_SHORT);
        } else {
            toast.setText(info);
        }
        toast.show();
    }
}
