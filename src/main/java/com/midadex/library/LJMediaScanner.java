/*
 * Holds queued FilePickerResults in a thread-safe queue shared with a MediaScannerProxy, and at
 * construction makes and connects one MediaScannerConnection with that proxy as its client. Add
 * only queues a result. Update, Stop and the state, path and count getters forward to the proxy.
 * The handler gives the proxy its step to the next path on the main thread.
 */
package com.midadex.library;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Scans the files of queued FilePickerResults into the media store through a MediaScannerProxy,
 * over one connection that is made here.
 */
final class LJMediaScanner {
    /**
     * Message 2 has the proxy scan the next path.
     */
    final class MyHandler extends Handler {
        /**
         * Bound to the main looper, so each ScanNextPath call runs on the main thread, whichever
         * thread sends message 2.
         */
        MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 2) {
                proxy.ScanNextPath();
            }
        }
    }

    private final ConcurrentLinkedQueue<FilePickerResult> filePickerResultQueue = new ConcurrentLinkedQueue<>();
    private final MediaScannerProxy proxy;

    LJMediaScanner(Context context) {
        proxy = new MediaScannerProxy(new MyHandler(), filePickerResultQueue);
        MediaScannerConnection scanner = new MediaScannerConnection(context, proxy);
        // The proxy gets the connection before connect() is called, so it holds it from the start.
        proxy.SetMediaScanner(scanner);
        scanner.connect();
    }

    void Add(FilePickerResult result) {
        filePickerResultQueue.add(result);
    }

    void Update() {
        proxy.Update();
    }

    void Stop() {
        proxy.Stop();
    }

    MediaScannerProxy.State GetState() {
        return proxy.GetState();
    }

    String GetCurrentPath() {
        return proxy.GetCurrentPath();
    }

    int GetFilesProcessedTotal() {
        return proxy.GetFilesProcessedTotal();
    }

    int GetFilesProcessedSuccessCount() {
        return proxy.GetFilesProcessedSuccessCount();
    }

    int GetFilesProcessedFailCount() {
        return proxy.GetFilesProcessedFailCount();
    }
}
