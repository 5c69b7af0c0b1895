/*
 * Image loading through chained builder calls: a Request collects the URL and the transforms, and
 * into or listen starts it. It checks the memory LruCache first, under a key built from the URL,
 * the size and the transforms. On a miss, a TaskExecutor thread finds the file (a local path or a
 * download into the disk cache), decodes it, transforms it, caches it and posts the result to the
 * main thread. The static targets map lets a view drop results for URLs it no longer waits for,
 * and options, set by init, size both caches.
 */
package com.lc.baselib.imageloaderwrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.lc.baselib.net.executor.TaskExecutor;
import com.lc.baselib.util.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images by URL (or local path) into ImageViews or as bitmaps: downloaded with
 * HttpURLConnection, kept in a memory LruCache and a disk cache directory.
 * ImageLoader.with(context).load(url).placeholder(id).roundCorners(px).into(view).
 */
public class ImageLoader {

    /**
     * Defaults until init is called; init also drops the memory cache, so the next use builds one
     * with the new size.
     */
    private static ImageOptions options = new ImageOptions.ImageOptionsBuilder().build();

    /**
     * Created on first use by memoryCache() under the class lock.
     */
    private static LruCache<String, Bitmap> memoryCache;

    /**
     * The URL each view waits for, so a recycled view shows only its latest image.
     */
    private static final Map<ImageView, String> targets = new WeakHashMap<>();

    public static synchronized void init(ImageOptions imageOptions) {
        options = imageOptions;
        memoryCache = null;
    }

    public static Request with(Context context) {
        return new Request(context.getApplicationContext());
    }

    private static synchronized LruCache<String, Bitmap> memoryCache() {
        if (memoryCache == null) {
            // sizeOf counts bytes, so memoryCacheSize is a byte budget; a 100x100 ARGB_8888 bitmap
            // costs 40,000.
            memoryCache = new LruCache<String, Bitmap>(options.memoryCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
        return memoryCache;
    }

    public static class Request {

        private final Context context;
        private String url;
        private int placeholder;
        private boolean centerCrop;
        private boolean circleCrop;
        private int roundCornerPx;
        private boolean skipMemoryCache;
        private int width;
        private int height;
        private ImageLoadListener listener;

        Request(Context context) {
            this.context = context;
        }

        /**
         * Starts a bitmap request (used with listen).
         */
        public Request request() {
            // Only returns this, as asBitmap and build do; they exist for the chained call style.
            return this;
        }

        public Request asBitmap() {
            return this;
        }

        public Request build() {
            return this;
        }

        public Request load(String url) {
            this.url = url;
            return this;
        }

        public Request placeholder(int resId) {
            this.placeholder = resId;
            return this;
        }

        public Request centerCrop() {
            this.centerCrop = true;
            return this;
        }

        public Request circleCrop() {
            this.circleCrop = true;
            return this;
        }

        public Request roundCorners(int radiusPx) {
            this.roundCornerPx = radiusPx;
            return this;
        }

        public Request skipMemoryCache() {
            this.skipMemoryCache = true;
            return this;
        }

        /**
         * The size the bitmap is scaled to.
         */
        public Request override(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public void into(ImageView view) {
            into(view, null);
        }

        public void into(final ImageView view, ImageLoadListener listener) {
            this.listener = listener;
            // The placeholder shows at once and stays if the load fails, since deliver only sets
            // bitmaps that are not null.
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            synchronized (targets) {
                // The URL is recorded before the load starts, so the last into() on a view wins
                // and results for earlier URLs are dropped in deliver.
                targets.put(view, url);
            }
            // With centerCrop and no override, the view's laid-out size becomes the target size. A
            // view with no size yet gets CENTER_CROP scaling instead, and the bitmap keeps its own
            // size.
            if (width == 0 && centerCrop) {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    width = view.getWidth();
                    height = view.getHeight();
                } else {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
            start(view);
        }

        /**
         * Loads the bitmap for the listener alone.
         */
        public void listen(ImageLoadListener listener) {
            this.listener = listener;
            start(null);
        }

        private void start(final ImageView view) {
            // An empty or null URL fails at once on the calling thread, before any cache is
            // checked.
            if (TextUtils.isEmpty(url)) {
                deliver(view, null, new IllegalArgumentException("empty url"));
                return;
            }
            // For URL u with circleCrop and no size, the key is "u|0x0|falsetrue0". Two requests
            // share a cached bitmap only when the URL, the size and every transform match.
            final String key = url + "|" + width + "x" + height + "|" + centerCrop + circleCrop + roundCornerPx;
            Bitmap cached = skipMemoryCache ? null : memoryCache().get(key);
            if (cached != null) {
                deliver(view, cached, null);
                return;
            }
            final Handler mainHandler = TaskExecutor.getInstance().getMainHandler();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    Exception error = null;
                    try {
                        // Any exception while finding, downloading or decoding becomes the
                        // failure. A null bitmap never reaches the cache, because decode throws
                        // first.
                        bitmap = transform(decode(source(mainHandler)));
                        if (!skipMemoryCache) {
                            memoryCache().put(key, bitmap);
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                    final Bitmap result = bitmap;
                    final Exception failure = error;
                    // Posting keeps deliver, and so every view and listener call, on the main
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(view, result, failure);
                        }
                    });
                }
            });
        }

        private void deliver(ImageView view, Bitmap bitmap, Exception error) {
            if (view != null) {
                synchronized (targets) {
                    // If the view has since been given another URL, or this entry was already
                    // used, the result is stale and neither the view nor the listener hears of it.
                    if (!TextUtils.equals(targets.get(view), url)) {
                        return;
                    }
                    // Removing the entry means a second result for the same view and URL is
                    // dropped as well.
                    targets.remove(view);
                }
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
            if (listener != null) {
                if (bitmap != null) {
                    listener.onSuccess(new ImageLoadListener.ImageResult(bitmap));
                } else {
                    listener.onFailed(error);
                }
            }
        }

        /**
         * The local file of the image: a path, a file Uri, or the disk-cache copy of a download.
         */
        private File source(Handler mainHandler) throws IOException {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return new File(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
            }
            File dir = new File(context.getCacheDir(), options.diskCacheDir);
            dir.mkdirs();
            // The file name is HashUtils.hash of the URL, so one URL always maps to the same file.
            File file = new File(dir, HashUtils.hash(url));
            if (file.exists()) {
                // Touching the file on a hit makes lastModified an access time, which
                // trimDiskCache uses for its least-recently-used order.
                file.setLastModified(System.currentTimeMillis());
                return file;
            }
            // The download goes to a .part file that is renamed only on success, so an interrupted
            // download never looks like a complete cache entry.
            File part = new File(dir, file.getName() + ".part");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
                }
                // getContentLength is -1 when the server sends no length, and then no progress is
                // reported.
                long total = conn.getContentLength();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: with a total of 200000 and 8192 bytes done, the percent is 4.
                        // Progress is posted only when the whole percent changes, so a download
                        // posts at most 101 times.
                        final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (percent >= 0 && percent != lastPercent && listener != null) {
                            lastPercent = percent;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(percent);
                                }
                            });
                        }
                    }
                }
            } finally {
                conn.disconnect();
            }
            // renameTo returns false instead of throwing, so that failure is turned into an
            // IOException here.
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            // Trimming runs only after a new download; cache hits never shrink the directory.
            trimDiskCache(dir);
            return file;
        }

        private Bitmap decode(File file) throws IOException {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            return bitmap;
        }

        private Bitmap transform(Bitmap bitmap) {
            if (width > 0 && height > 0) {
                // centerCrop crops to fill the size; otherwise the bitmap is stretched to exactly
                // width x height, whatever its aspect ratio.
                bitmap = centerCrop ? crop(bitmap, width, height) : Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            if (circleCrop) {
                // Example: a 300x200 bitmap is cut to its middle 200x200 and rounded with radius
                // 100, which gives a circle; circleCrop takes precedence over roundCorners.
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                return rounded(crop(bitmap, size, size), size / 2f);
            }
            if (roundCornerPx > 0) {
                return rounded(bitmap, roundCornerPx);
            }
            return bitmap;
        }
    }

    /**
     * Scales to cover w x h and cuts the middle.
     */
    private static Bitmap crop(Bitmap src, int w, int h) {
        // The larger scale makes the image cover both sides. For 400x200 into 100x100 the scales
        // are 0.25 and 0.5, so 0.5 gives 200x100, and the translate of (-50, 0) centres it.
        float scale = Math.max(w / (float) src.getWidth(), h / (float) src.getHeight());
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate((w - src.getWidth() * scale) / 2f, (h - src.getHeight() * scale) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(src, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static Bitmap rounded(Bitmap src, float radius) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLAMP shader paints src pixels at their own coordinates, and the round rect covers
        // the whole bitmap, so only the corners become transparent.
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * Deletes the least recently used files while the directory is over its size.
     */
    private static void trimDiskCache(File dir) {
        // listFiles returns null when dir is not a readable directory, and then nothing is
        // trimmed.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        // Oldest lastModified first, so deletion starts with the files left untouched longest;
        // .part files also count toward the size.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: files of 30, 20 and 15 MB, oldest first, against a 40 MB limit: the total is
        // 65, deleting the 30 MB file leaves 35, and the loop stops.
        for (int i = 0; i < files.length && size > options.diskCacheSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
