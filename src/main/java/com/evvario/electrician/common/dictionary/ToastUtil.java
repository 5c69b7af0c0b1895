/*
 * Shows short toasts through one shared Toast, reusing it so a new message replaces the text of
 * the one on screen instead of queueing another toast.
 */
package com.evvario.electrician.common.dictionary;

import android.annotation.SuppressLint;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evvario.electrician.App;

public class   ToastUtil {
    private static Toast toast=null;

    /**
     * Resolves the string resource through the application's resources, then shows it like any
     * other message.
     */
    public static void showToast(@StringRes int strId){
        showToast(App.getInstance().getResources().getText(strId).toString());
    }

    @SuppressLint("ShowToast")
    public static void showToast(String msg){
        // The Toast is created once with the first message, and later calls only change its text
        // and show it again.
        if(toast==null){
            toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT);
        }else{
            toast.setText(msg);
        }
        toast.show();
    }
}
