/*
 * Feeds file paths from a shared queue of file picker results to an Android MediaScannerConnection
 * one at a time, and counts successes and failures. ScanNextPath pulls a path through PollData and
 * ScanCurrentPath and requests one scan. onScanCompleted then calls ScanNextPath again, so the
 * scans form a chain. When there is no data or the time slice runs out, message 2 is posted to the
 * handler instead. SetMediaScanner must be called before scanning or Stop, and Update must be
 * called repeatedly to catch a scan whose callback never arrives.
 */
package com.midadex.library;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

final class MediaScannerProxy implements MediaScannerConnection.MediaScannerConnectionClient {
    enum State {
        INITIAL,
        CONNECTING,
        SCANNING,
        WAIT_DATA,
        UNRESPONSIVE,
        STOPPED
    }

    private enum PollUntilScanResult {
        SCAN_REQUESTED_OK,
        NO_DATA,
        TIMEOUT
    }

    private final class ScannerDisconnectedException extends RuntimeException {
        ScannerDisconnectedException(Throwable cause) {
            super(cause);
        }
    }

    private final LJMediaScanner.MyHandler handler;
    private final ConcurrentLinkedQueue<FilePickerResult> filePickerResultQueue;
    /**
     * Set later through SetMediaScanner, so it is null until then.
     */
    private MediaScannerConnection scanner;
    private FilePickerResult currentData;
    private String currentPath;
    /**
     * True only after scanFile threw, so the same path is retried after reconnecting instead of
     * being dropped.
     */
    private boolean bCurrentPathFailedToScan;
    private State state;
    private int iFilesProcessedSuccess;
    private int iFilesProcessedFail;
    /**
     * Restarted on each successful scan request and read by CheckScannerResponsive.
     */
    private LJTimeout tResponseTimeout;

    MediaScannerProxy(LJMediaScanner.MyHandler handler, ConcurrentLinkedQueue<FilePickerResult> filePickerResultQueue) {
        this.handler = handler;
        this.filePickerResultQueue = filePickerResultQueue;
        currentPath = "";
        bCurrentPathFailedToScan = false;
        state = State.INITIAL;
        tResponseTimeout = new LJTimeout(10000L);
    }

    void SetMediaScanner(MediaScannerConnection scanner) {
        this.scanner = scanner;
    }

    /**
     * Once STOPPED, this returns at once, which also ignores callbacks that arrive late. A
     * disconnected scanner leads to a reconnect, and the state goes back to SCANNING when
     * onMediaScannerConnected calls here again.
     */
    void ScanNextPath() {
        if (state == State.STOPPED) {
            return;
        }
        try {
            switch(PollUntilScanTimelimited()) {
                case SCAN_REQUESTED_OK:
                    state = State.SCANNING;
                    tResponseTimeout.Reset();
                    break;
                case NO_DATA:
                    state = State.WAIT_DATA;
                    handler.sendEmptyMessageDelayed(2, 200L);
                    break;
                case TIMEOUT:
                    // The time slice ran out while skipping missing files, so the rest is handed
                    // back to the handler without a delay.
                    handler.sendEmptyMessage(2);
                    break;
            }
        } catch(ScannerDisconnectedException sde) {
            ConnectMediaScanner();
        }
    }

    void Update() {
        CheckScannerResponsive();
    }

    void Stop() {
        state = State.STOPPED;
        scanner.disconnect();
    }

    String GetCurrentPath() {
        return currentPath;
    }

    int GetFilesProcessedTotal() {
        return iFilesProcessedSuccess + iFilesProcessedFail;
    }

    int GetFilesProcessedSuccessCount() {
        return iFilesProcessedSuccess;
    }

    int GetFilesProcessedFailCount() {
        return iFilesProcessedFail;
    }

    State GetState() {
        return state;
    }

    private PollUntilScanResult PollUntilScanTimelimited() throws ScannerDisconnectedException
    {
        // Bounds one call so that a long run of missing files is split across handler messages.
        LJTimeout timelimit = new LJTimeout(30L);
        while(!timelimit.IsTimeout()) {
            if (!PollData()) {
                return PollUntilScanResult.NO_DATA;
            }
            // A false result means the file did not exist and was counted as failed, so the loop
            // moves on to the next path.
            if (ScanCurrentPath())
            {
                return PollUntilScanResult.SCAN_REQUESTED_OK;
            }
        }
        return PollUntilScanResult.TIMEOUT;
    }

    // Picks the next non-empty result whose storage is mounted; paths on unmounted storage count as failed.
    private boolean PollData()
    {
        // The mount state is checked again on every poll. For example, if the storage unmounts
        // with 3 paths still pending, those 3 are added to the fail count and the next queued
        // result is taken.
        if (currentData == null || currentData.get().isEmpty() || !currentData.GetStorage().UpdateMountedState()) {
            if (currentData != null && !currentData.get().isEmpty() && !currentData.GetStorage().IsMounted()) {
                iFilesProcessedFail += currentData.get().size();
            }
            currentData = null;
            while(!filePickerResultQueue.isEmpty()) {
                currentData = filePickerResultQueue.poll();

                if(currentData.get().isEmpty())
                {
                    currentData = null;
                    continue;
                }

                if(!currentData.GetStorage().UpdateMountedState()) {
                    iFilesProcessedFail += currentData.get().size();
                    currentData = null;
                }
                else {
                    break;
                }
            }
        }

        return currentData != null;
    }

    private boolean ScanCurrentPath()
    {
        // On a normal call the next path is taken from the current result. PollData has already
        // made sure that result is not empty.
        if (!bCurrentPathFailedToScan || currentPath.isEmpty()) {
            currentPath = currentData.get().poll();
        }

        File file = new File(currentPath);
        if(file.exists()) {
            try {
                scanner.scanFile(currentPath, null);
                bCurrentPathFailedToScan = false;
                return true;
            }
            catch(IllegalStateException e1) {
                bCurrentPathFailedToScan = true;
                // The flag is set before throwing so that ScanNextPath's reconnect resumes with
                // this same path.
                throw new ScannerDisconnectedException(e1);
            }
        }
        else {
            iFilesProcessedFail++;
            bCurrentPathFailedToScan = false;
            return false;
        }
    }

    private void ConnectMediaScanner() {
        // If the scanner is already connected, nothing is scheduled and the state is left
        // unchanged.
        if(!scanner.isConnected())
        {
            state = State.CONNECTING;
            scanner.connect();
            // Posted as a fallback in case the connection callback does not arrive.
            handler.sendEmptyMessageDelayed(2, 200L);
        }
    }

    private void CheckScannerResponsive() {
        // The timer restarts when a scan is asked for. A scan with no callback within the limit
        // of its request leaves the state UNRESPONSIVE.
        if(state == State.SCANNING && tResponseTimeout.IsTimeout()) {
            state = State.UNRESPONSIVE;
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // Removes the pending fallback message so the scan does not start twice.
        handler.removeMessages(2);
        ScanNextPath();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // A null Uri means the scanner did not index the path, so it counts as a failure.
        if(uri != null) {
            iFilesProcessedSuccess++;
        }
        else {
            iFilesProcessedFail++;
        }

        ScanNextPath();
    }
}
