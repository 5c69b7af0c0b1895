/*
 * Each download call runs fetch on its own new thread and posts every listener call to the main
 * looper. fetch resumes from the bytes already in the part file by sending a Range request, then
 * appends or rewrites depending on the reply code, and posts progress only when the whole
 * percentage changes. When the body is complete, the part file replaces the target. A failure
 * leaves the part file in place, so the next call for the same URL resumes from it.
 */
package com.evvario.electrician.common.dictionary;

import android.os.Handler;
import android.os.Looper;

import com.lc.baselib.util.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file on a background thread. The bytes go to a part file beside the
 * target (the URL's hash + ".p"), which a later download resumes from; the part file becomes the target when complete.
 * The listener is called on the main thread.
 */
public class FileDownloader {

    private static FileDownloader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(final String url, final String destPath, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // onProgress posts are queued during fetch, so on the main looper they always
                    // run before the success or failure post.
                    final File file = fetch(url, destPath, listener);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is called without a null check, so callers must pass
                            // one.
                            listener.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File fetch(String url, String destPath, final DownloadListener listener) throws IOException {
        File dest = new File(destPath);
        // The part file sits in the target's folder and is named after the URL, not the target, so
        // the same URL resumes even under a different destination name.
        File part = new File(dest.getParentFile(), HashUtils.hash(url) + ".p");
        long done = part.exists() ? part.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Without an existing part file no Range header is sent, and the server's full reply
            // is expected.
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                // AppUpdater and the report page look for "code=416" (a part file that no longer fits).
                throw new IOException("download failed: code=" + code);
            }
            // Only 206 means the server honoured the range. Any other success code carries the
            // whole body, so done is reset and the part file is overwritten, not appended to.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long length = conn.getContentLengthLong();
            // The total counts the bytes already on disk. For example, a 4000-byte part file plus
            // a 6000-byte reply gives a total of 10000, and progress starts at 40%. An unknown
            // length gives -1, and no progress is posted.
            final long total = length < 0 ? -1 : done + length;
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(part, append);
            try {
                byte[] buffer = new byte[8192];
                int read;
                int lastPercent = -1;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Posting only when the whole percentage changes caps progress calls at about
                    // 101 per download, whatever the buffer count.
                    if (total > 0 && (int) (done * 100 / total) != lastPercent) {
                        lastPercent = (int) (done * 100 / total);
                        final long written = done;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(written, total);
                            }
                        });
                    }
                }
            } finally {
                // The streams are closed before the rename, so the part file is complete on disk
                // when it is moved.
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        // An existing target is deleted first because renameTo may not replace it. If either step
        // fails, an IOException is raised and the part file stays in place.
        if ((dest.exists() && !dest.delete()) || !part.renameTo(dest)) {
            throw new IOException("cannot move " + part + " to " + dest);
        }
        return dest;
    }

    public interface DownloadListener {
        void onProgress(long done, long total);

        void onSuccess(File file);

        void onFailure(Throwable throwable);
    }
}
