/*
 * Stand-in for com.google.android.vending.expansion.downloader.IDownloaderClient, from its maker's
 * own variant of Google Play's expansion downloader library (not served by any registry): what the
 * download service tells its client. The state numbers are those the app's updateDownloadState reads.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED_FETCHING_URL = 16;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    /** errCode: the licence check's application error code. */
    void onDownloadError(int errCode);

    void onDownloadProgress(DownloadProgressInfo progress);

    PendingIntent getClientIntent();

    void setClientIntent(PendingIntent clientIntent);

    void resendState();

    void setMessenger(Messenger msg);
}
