/*
 * Callbacks for one image load: success with the bitmap wrapped in ImageResult, failure with the
 * exception, and progress during a download.
 */
package com.lc.baselib.imageloaderwrapper;

import android.graphics.Bitmap;

/**
 * The outcome of one load, on the main thread.
 */
public interface ImageLoadListener {

    void onSuccess(ImageResult imageResult);

    void onFailed(Exception e);

    /**
     * Download progress in percent, when the size is known.
     */
    void onProgress(int progress);

    class ImageResult {

        /**
         * Final, so an ImageResult always refers to the bitmap it was made with.
         */
        private final Bitmap bitmap;

        public ImageResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
