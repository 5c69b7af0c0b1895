/*
 * Implements the permission library's Config, the hook called after a refusal. It turns the
 * refused permissions into one toast listing each feature once.
 */
package com.evvario.electrician.common.dictionary;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.lc.baselib.permission.BaseConfigManager;

import java.util.ArrayList;

/**
 * The app's answer to a refused permission: a toast naming what was refused.
 */
public class PermissionManager implements BaseConfigManager.Config {

    private static PermissionManager instance;

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    @Override
    public void onPermissionDenied(Context context, String[] permissions) {
        ArrayList<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = nameOf(permission);
            // Names are deduplicated in first-seen order. For example, fine plus coarse location
            // gives "定位" once, and CAMERA with RECORD_AUDIO gives "相机、录音".
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        // An empty array still shows the toast, with an empty name list.
        ToastUtil.showToast("未获得" + TextUtils.join("、", names) + "权限，相关功能无法使用");
    }

    private static String nameOf(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "定位";
            case Manifest.permission.CAMERA:
                return "相机";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储";
            case Manifest.permission.CALL_PHONE:
                return "电话";
            case Manifest.permission.RECORD_AUDIO:
                return "录音";
            // Every permission not listed maps to the same generic name, so several unknown ones
            // appear only once.
            default:
                return "相关";
        }
    }
}
