/*
 * Uploads a list of local files on a new background thread and reports the resulting URLs in the
 * same order. Entries that already have a URL in uploadedUrls at the same index are kept without
 * uploading. The other files are compressed when they are images and then sent through
 * OssUploader. Progress is reported from the worker thread, while the final result is posted to
 * the main thread.
 */
package com.evvario.electrician.common.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.lc.baselib.net.executor.TaskExecutor;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.ImageUtils;
import com.lc.baselib.util.StorageUtils;
import com.evvario.electrician.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBatchUploader {

    private static final String TAG = "k";

    /**
     * Checked at the start of each file and after the loop. When it is true the loop stops and no
     * onFinished is posted.
     */
    private static boolean cancelled = false;

    /**
     * uploadedUrls may be shorter than localPaths, and any index past its end counts as not yet
     * uploaded.
     */
    public static void uploadImages(final Context context, final List<String> localPaths,
                                    final List<String> uploadedUrls, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int total = CollectionUtil.size(localPaths);
                final int existingUrls = CollectionUtil.size(uploadedUrls);
                final ArrayList<String> result = new ArrayList<>();
                final ArrayList<Object> errors = new ArrayList<>();

                boolean allSuccess = false;
                int uploaded = 0;

                for (int i = 0; i < total; i++) {
                    try {
                        // Placeholders are added first so result and errors stay index-aligned
                        // with localPaths. A file that fails leaves "" at its index.
                        result.add("");
                        errors.add("");

                        if (cancelled) {
                            break;
                        }

                        String existing = null;
                        if (i < existingUrls) {
                            existing = uploadedUrls.get(i);
                        }
                        if (!TextUtils.isEmpty(existing)) {
                            uploaded++;
                            result.set(i, existing);
                            if (callback != null) {
                                // Progress is the count of finished files over the total, e.g. 3
                                // of 4 gives 0.75. It is called on this worker thread, not on the
                                // main thread.
                                callback.onProgress(uploaded * 1.0f / total);
                            }
                        } else {
                            String path = localPaths.get(i);
                            String mimeType = StorageUtils.getMimeType(new File(path));
                            String uploadPath = path;
                            if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {
                                try {
                                    // If compression fails, the original file is uploaded so the
                                    // upload still goes ahead.
                                    uploadPath = ImageUtils.compressImage(App.getInstance(), path);
                                } catch (Throwable e) {
                                    // 压缩失败时上传原图
                                    uploadPath = path;
                                }
                            }
                            // The object key's extension comes from the original path, not from
                            // the compressed file.
                            String key = OssUploader.generateObjectKey(StorageUtils.getExtension(path));
                            String uploadUrl = null;
                            try {
                                uploadUrl = OssUploader.getInstance().upload(uploadPath, key);
                            } catch (Throwable throwable) {
                                // A failed upload is recorded and the loop goes on to the next
                                // file. The errors list is not passed to the callback.
                                errors.set(i, throwable);
                                throwable.printStackTrace();
                            }

                            if (!TextUtils.isEmpty(uploadUrl)) {
                                uploaded++;
                                result.set(i, uploadUrl);
                                if (callback != null) {
                                    callback.onProgress(uploaded * 1.0f / total);
                                }
                            }
                        }
                    } catch (Exception e) {
                        errors.set(i, e);
                        e.printStackTrace();
                    }
                }
                if (cancelled) {
                    return;
                }
                // Status 1 only when every file has a URL, otherwise 0 with the partial list. For
                // example, 3 of 4 done gives status 0 and one "" entry. An empty input gives
                // status 1 and an empty result.
                if (uploaded == total) {
                    allSuccess = true;
                }
                final boolean finalAllSuccess = allSuccess;
                TaskExecutor.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinished(finalAllSuccess ? 1 : 0, result);
                        }
                    }
                });
            }
        }).start();
    }


    public interface UploadCallback {
        void onProgress(float ratio);
        void onFinished(int status, ArrayList<String> uploadedUrls);
    }
}
