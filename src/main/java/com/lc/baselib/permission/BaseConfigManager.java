/*
 * Checks runtime permissions for a host activity and asks the system only for those not yet
 * granted. Request.request grants at once when all are held; otherwise it finds or adds a headless
 * PermissionFragment by tag and asks through it. The fragment keeps each callback under its own
 * request code and, when the answer arrives, passes it to deliver on the singleton, which reports
 * refused permissions to the shared Config before onDenied. The Config is process-wide state set
 * through setConfig and may stay null.
 */
package com.lc.baselib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: getInstance().with(host).request(callback, permissions...). The system
 * dialog's answer comes back through a headless fragment added to the host.
 */
public class BaseConfigManager {

    private static final String FRAGMENT_TAG = "com.lc.baselib.permission";

    /**
     * Created lazily by getInstance, so every Request and fragment reports to the same Config.
     */
    private static BaseConfigManager instance;

    private Config config;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * The app's handling of refused permissions, called before onDenied.
     */
    public interface Config {
        void onPermissionDenied(Context context, String[] permissions);
    }

    public static synchronized BaseConfigManager getInstance() {
        if (instance == null) {
            instance = new BaseConfigManager();
        }
        return instance;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * The host must be a FragmentActivity.
     */
    public Request with(Context host) {
        // A host that is not a FragmentActivity throws ClassCastException here.
        return new Request((FragmentActivity) host);
    }

    public Request with(Fragment host) {
        // requireActivity throws when the fragment is not attached to an activity.
        return new Request(host.requireActivity());
    }

    public class Request {

        private final FragmentActivity activity;

        Request(FragmentActivity activity) {
            this.activity = activity;
        }

        public void request(PermissionCallback callback, String... permissions) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // With nothing missing, including an empty permissions list, onGranted runs
            // synchronously and no fragment is added.
            if (missing.isEmpty()) {
                callback.onGranted();
                return;
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new PermissionFragment();
                // commitNow runs the transaction immediately, so the fragment is attached before
                // ask calls requestPermissions on it; allowing state loss keeps a call after
                // onSaveInstanceState from throwing.
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
            fragment.ask(missing.toArray(new String[0]), callback);
        }
    }

    void deliver(Activity activity, String[] permissions, int[] grantResults, PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result, for example when grantResults comes back
            // empty, counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
            return;
        }
        // Config runs first so the app can react before the caller's onDenied.
        if (config != null) {
            config.onPermissionDenied(activity, denied.toArray(new String[0]));
        }
        callback.onDenied();
    }

    /**
     * Receives the system dialog's answers; each request has its own request code.
     */
    public static class PermissionFragment extends Fragment {

        private final android.util.SparseArray<PermissionCallback> callbacks = new android.util.SparseArray<>();

        private int nextCode = 1;

        void ask(String[] permissions, PermissionCallback callback) {
            // The mask keeps codes in 0..255 and the first ask uses 1; when nextCode reaches 256
            // the code is 0, then 257 gives 1.
            int code = nextCode++ & 0xff;
            callbacks.put(code, callback);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            PermissionCallback callback = callbacks.get(requestCode);
            // Removing the entry means each callback fires once; an unknown code is ignored.
            callbacks.remove(requestCode);
            if (callback != null) {
                getInstance().deliver(requireActivity(), permissions, grantResults, callback);
            }
        }
    }
}
