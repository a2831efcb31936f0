/*
 * Stand-in for com.google.android.vending.expansion.downloader.DownloadProgressInfo, from its
 * maker's own variant of Google Play's expansion downloader library (not served by any registry):
 * how far the download has come, in bytes; a total of 0 means the total is not known.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
