/*
 * Builds the intent for a page class and starts it, plainly or for a result. pageIntent sends
 * Fragment classes through FragmentContainerAct by class name and attaches params as their string
 * form under BundleParamsBean.KEY; the start methods differ only in who starts the page and so
 * receives the result.
 */
package com.lc.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.net.bean.BundleParamsBean;

/**
 * Opens a page: an Activity class directly, a Fragment class inside FragmentContainerAct (extra
 * "fragment" = its class name). The params go as JSON under "json_params".
 */
public class NavigationUtil {

    public static void startPage(Context context, Class<?> page) {
        startPage(context, page, null);
    }

    public static void startPage(Context context, Class<?> page, BundleParamsBean params) {
        Intent intent = pageIntent(context, page, params);
        if (!(context instanceof Activity)) {
            // Starting from a non-activity context, such as the application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The answer comes to the calling Activity's onActivityResult.
     */
    public static void startPageForResult(Context activity, Class<?> page, BundleParamsBean params, int requestCode) {
        ((Activity) activity).startActivityForResult(pageIntent(activity, page, params), requestCode);
    }

    /**
     * The answer comes to the calling Fragment's onActivityResult.
     */
    public static void startPageForResult(Fragment fragment, Class<?> page, BundleParamsBean params, int requestCode) {
        // requireContext throws when the fragment is detached.
        fragment.startActivityForResult(pageIntent(fragment.requireContext(), page, params), requestCode);
    }

    private static Intent pageIntent(Context context, Class<?> page, BundleParamsBean params) {
        Intent intent;
        // Matches androidx Fragment and its subclasses; any other class is started as an activity.
        if (Fragment.class.isAssignableFrom(page)) {
            intent = new Intent(context, FragmentContainerAct.class);
            intent.putExtra(FragmentContainerAct.EXTRA_FRAGMENT, page.getName());
        } else {
            intent = new Intent(context, page);
        }
        // Without params the target finds no extra under the key.
        if (params != null) {
            intent.putExtra(BundleParamsBean.KEY, params.toString());
        }
        return intent;
    }
}
