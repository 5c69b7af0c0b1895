/*
 * Holds the image loader's cache settings, which are fixed once built. The builder starts from
 * defaults, its setters override them in any order, and build copies the three values into
 * package-private final fields that only classes in this package can read.
 */
package com.lc.baselib.imageloaderwrapper;

/**
 * The loader's caches: a directory name under the app's cache dir and the two sizes in bytes.
 */
public class ImageOptions {

    final String diskCacheDir;
    final int memoryCacheSize;
    final long diskCacheSize;

    private ImageOptions(ImageOptionsBuilder builder) {
        diskCacheDir = builder.diskCacheDir;
        memoryCacheSize = builder.memoryCacheSize;
        diskCacheSize = builder.diskCacheSize;
    }

    public static class ImageOptionsBuilder {

        private String diskCacheDir = "image_cache";
        /**
         * An eighth of the heap limit, capped at Integer.MAX_VALUE so the int cast cannot wrap;
         * for example, a 256 MB heap gives 33554432 bytes.
         */
        private int memoryCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        /**
         * 50 MB, computed in long arithmetic.
         */
        private long diskCacheSize = 50L * 1024 * 1024;

        public ImageOptionsBuilder setDiskCacheDir(String diskCacheDir) {
            this.diskCacheDir = diskCacheDir;
            return this;
        }

        public ImageOptionsBuilder setMemoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public ImageOptionsBuilder setDiskCacheSize(long diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
