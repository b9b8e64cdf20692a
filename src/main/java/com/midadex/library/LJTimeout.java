package com.midadex.library;

import android.os.SystemClock;

/**
 * Tells when more than a given number of milliseconds have passed since it was made or reset.
 */
final class LJTimeout {
    private final long lTimeoutMs;
    private long lStart;

    LJTimeout(long lTimeoutMs) {
        this.lTimeoutMs = lTimeoutMs;
        Reset();
    }

    void Reset() {
        lStart = SystemClock.uptimeMillis();
    }

    boolean IsTimeout() {
        return SystemClock.uptimeMillis() - lStart > lTimeoutMs;
    }
}
