package com.midadex.library;

import android.os.Environment;

import java.io.File;

/**
 * A storage volume that picked files lie on, and whether it was mounted when last read.
 */
final class LJStorage {
    private final File root;
    private boolean bMounted;

    LJStorage(File root) {
        this.root = root;
    }

    boolean UpdateMountedState() {
        bMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(root));
        return bMounted;
    }

    boolean IsMounted() {
        return bMounted;
    }
}
