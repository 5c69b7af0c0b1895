package com.lc.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static image helpers. Compressed copies are cached in StorageUtils' "cache" directory under the
 * hash of the source file's path and its name.
 */
public class ImageUtils {

    public static String generateFileName() {
        return generateFileName(null);
    }

    /**
     * Produces local time to the second, then "_" + prefix if given, then ".jpg". Two calls in the
     * same second with the same prefix give the same name.
     */
    public static String generateFileName(String prefix) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String s = sdf.format(new Date(System.currentTimeMillis()));
        if (TextUtils.isEmpty(prefix)) {
            return s + ".jpg";
        } else {
            return s + "_" + prefix + ".jpg";
        }
    }

    /**
     * Returns the input itself for angle 0 or when createBitmap yields null. Otherwise returns a
     * new bitmap and leaves the original unrecycled.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmapOrg) {
        if (angle == 0) {
            return bitmapOrg;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Create a new bitmap from the original using the matrix to modify it
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
        if (rotatedBitmap == null) {
            return bitmapOrg;
        } else {
            return rotatedBitmap;
        }
    }

    /**
     * The cache check runs on the caller's thread before the worker starts. The worker only writes
     * when no file of that name was present at call time, and only a decodable source; the copy is
     * written to a temporary file that takes the cache name once complete.
     */
    public static void compressAndCacheAsync(final Context context, final String path) {
        if (TextUtils.isEmpty(getCachedPath(context, path))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = decodeSampledBitmap(context, path);
                        if (bitmap == null) {
                            return;
                        }
                        File destFile = cacheFile(context, path);

                        // BitmapFactory ignores EXIF orientation, so the rotation is applied here
                        // before encoding; otherwise the cached JPEG would appear sideways.
                        int angle = readExifRotation(path);
                        if (angle != 0) {
                            bitmap = rotateBitmap(angle, bitmap);
                        }

                        // Quality 60 here, while compressImage uses 80 for the same cache file
                        // name.
                        writeJpeg(bitmap, 60, destFile);

                        bitmap.recycle();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Synchronous variant. Returns an existing cached copy first, and falls back to the original
     * path if the source cannot be decoded or the output file cannot be written.
     */
    public static String compressImage(Context context, String path) {
        String cachedPath = getCachedPath(context, path);
        if (!TextUtils.isEmpty(cachedPath)) {
            return cachedPath;
        }
        Bitmap bitmap = decodeSampledBitmap(context, path);
        if (bitmap == null) {
            return path;
        }
        File destFile = cacheFile(context, path);

        int angle = readExifRotation(path);
        if (angle != 0) {
            bitmap = rotateBitmap(angle, bitmap);
        }

        try {
            if (!writeJpeg(bitmap, 80, destFile)) {
                return path;
            }
        } catch (Exception e) {
            return path;
        }
        return destFile.getPath();
    }

    /**
     * Two passes: the first reads only the dimensions, the second decodes with the sample size
     * derived from them.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 1920, 1920);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * Example: 3000 wide by 4000 tall with 1920 limits gives round(2.08)=2 and round(1.56)=2, so
     * 2. Half-up rounding means 2600/1920=1.35 stays 1. Images at least twice as tall as wide,
     * unknown sizes (width 0) and images not exceeding both limits keep 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > 0 && ((double) height / (double) width < 2) && height > reqHeight && width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = new BigDecimal((float) height / reqHeight).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            final int widthRatio = new BigDecimal((float) width / reqWidth).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            // Use the larger of the two ratios as inSampleSize value
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
            if (inSampleSize <= 1) {
                inSampleSize = 1;
            }
        }
        return inSampleSize;
    }

    /**
     * PNG is lossless, so the quality argument has no effect. Recycling happens after compress has
     * already written the pixels.
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }


    /**
     * Only the three plain rotation tags map to an angle. Mirrored orientations, a missing tag and
     * unreadable files all give 0.
     */
    public static int readExifRotation(String path) {
        int angle = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int exifOrientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * The cache entry is matched by the hash of the source's absolute path and its file name, so
     * same-named files from different folders keep their own entries. Returns "" rather than null
     * when absent.
     */
    public static String getCachedPath(Context context, String path) {
        File destFile = cacheFile(context, path);
        if (destFile.exists()) {
            return destFile.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * The cache copy of path: named by the hash of the source's absolute path and its file name.
     */
    private static File cacheFile(Context context, String path) {
        File srcFile = new File(path);
        return new File(StorageUtils.getDir(context, "cache"), HashUtils.hash(srcFile.getAbsolutePath()) + "_" + srcFile.getName());
    }

    /**
     * Writes the JPEG to a temporary file that takes destFile's name once complete, so the cache
     * never holds a partial copy. False when that rename fails.
     */
    private static boolean writeJpeg(Bitmap bitmap, int quality, File destFile) throws IOException {
        File part = File.createTempFile(destFile.getName(), ".part", destFile.getParentFile());
        FileOutputStream fos = new FileOutputStream(part);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        fos.close();
        return part.renameTo(destFile);
    }
}
