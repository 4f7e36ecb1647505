package io.mpos.shared.helper;

import java.io.File;

/**
 * Finds files that an earlier download left in the cache directory (stored Base64-encoded).
 */
public class CacheHelper {

    private static final CacheHelper INSTANCE = new CacheHelper();

    /**
     * Resolved from java.io.tmpdir once, when the class loads; the directory is not created here.
     */
    private File cacheDirectory = new File(System.getProperty("java.io.tmpdir"), "mpos-cache");

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the cached copy of the named file, or null when there is none.
     */
    public File getLocation(String filename) {
        File file = new File(cacheDirectory, filename);
        // A directory or a missing path under that name both give null.
        return file.isFile() ? file : null;
    }
}
