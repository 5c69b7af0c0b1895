/*
 * Starts the system camera to save a photo into a given file through a FileProvider Uri, and keeps
 * that file in photoFile for the result handler.
 */
package com.lc.baselib.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

public class CameraUtils {

    public static final int REQUEST_CAMERA = 2;

    /**
     * The file the last photo is written to; the caller reads and clears it.
     */
    public static File photoFile;

    /**
     * Opens the camera app for a photo into file; the answer comes as request code 2.
     */
    public static void openCamera(Activity activity, File file) {
        // Set before launch so the handler for REQUEST_CAMERA can find where the photo went.
        photoFile = file;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, StorageUtils.getUriForFile(activity, intent, file));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }
}
