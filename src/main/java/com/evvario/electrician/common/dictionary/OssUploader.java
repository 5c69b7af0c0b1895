/*
 * Builds object keys and uploads files to the object store. generateObjectKey names a fresh object
 * under the current day's folder. upload then streams a local file to that key with a single HTTP
 * PUT on the calling thread, and it returns the URL it built itself, not one given by the server.
 */
package com.evvario.electrician.common.dictionary;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Puts files into the object store, whose address is the setting "oss.base.url"; a file's URL is
 * {@code <address>/oss/<key>}.
 */
public class OssUploader {

    private static OssUploader instance;

    public static OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }
        return instance;
    }

    /**
     * A new key under the day's folder, e.g. "app/20240501/3f2a….jpg".
     */
    public static String generateObjectKey(String ext) {
        // The day comes from the device's time zone; Locale.US keeps the digits ASCII.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String name = UUID.randomUUID().toString().replace("-", "");
        if (!TextUtils.isEmpty(ext)) {
            // The extension is accepted with or without a dot: "jpg" and ".jpg" both give ".jpg".
            // An empty or null extension gives a name without one.
            name += ext.startsWith(".") ? ext : "." + ext;
        }
        return "app/" + day + "/" + name;
    }

    /**
     * Uploads the file synchronously (call it off the main thread) and returns its URL.
     */
    public String upload(String localPath, String key) throws IOException {
        // A trailing slash on the configured address is dropped, so joining it with "/oss/" never
        // produces a double slash.
        String base = System.getProperty("oss.base.url", "https://oss.app.example");
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String fileUrl = base + "/oss/" + key;
        File file = new File(localPath);
        HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
        try {
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length streaming sends the file without buffering the whole body in memory;
            // the declared length must match the number of bytes read.
            conn.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            int code = conn.getResponseCode();
            // Any reply outside 200–299 becomes an IOException carrying the code.
            if (code < 200 || code >= 300) {
                throw new IOException("upload failed: code=" + code);
            }
        } finally {
            conn.disconnect();
        }
        // The returned URL is built from the key before the request; the server's reply body is
        // not read.
        return fileUrl;
    }
}
