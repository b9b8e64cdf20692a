package com.midadex.library;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The paths picked on one storage; get() holds those still to be scanned.
 */
final class FilePickerResult {
    private final LJStorage storage;
    private final ConcurrentLinkedQueue<String> paths;

    FilePickerResult(LJStorage storage, Collection<String> paths) {
        this.storage = storage;
        this.paths = new ConcurrentLinkedQueue<>(paths);
    }

    ConcurrentLinkedQueue<String> get() {
        return paths;
    }

    LJStorage GetStorage() {
        return storage;
    }
}
