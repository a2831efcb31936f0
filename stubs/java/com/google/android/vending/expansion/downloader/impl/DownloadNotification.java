/*
 * Stand-in for com.google.android.vending.expansion.downloader.impl.DownloadNotification, from its
 * maker's own variant of Google Play's expansion downloader library (not served by any registry):
 * shows each download state, error and progress report as one system notification (replaced on
 * each change) that opens the client intent when tapped.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public class DownloadNotification implements IDownloaderClient {
    static final int NOTIFICATION_ID = "DownloadNotification".hashCode();
    static final String CHANNEL_ID = "download";

    private static final String[] STATE_TEXT = { "Unknown state", "Waiting to download",
            "Looking for the download", "Connecting to the download server", "Downloading",
            "Download complete", "Paused: no network", "Paused", "Paused: Wi-Fi is off",
            "Paused: mobile data needs permission", "Paused: Wi-Fi is off", "Paused: waiting for Wi-Fi",
            "Paused: roaming", "Paused: network setup failed", "Paused: storage unavailable",
            "Download failed: not licensed", "Download failed: no download address",
            "Download failed: storage full", "Download cancelled", "Download failed" };

    private final Context mContext;
    private final CharSequence mLabel;
    private final NotificationManager mNotificationManager;
    private PendingIntent mContentIntent;
    private int mState = -1;

    public DownloadNotification(Context ctx, CharSequence applicationLabel) {
        mContext = ctx;
        mLabel = applicationLabel;
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, applicationLabel, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** No messages go back to the service, so the messenger is not needed. */
    public void onServiceConnected(Messenger m) {
    }

    public void setMessenger(Messenger msg) {
    }

    public PendingIntent getClientIntent() {
        return mContentIntent;
    }

    public void setClientIntent(PendingIntent clientIntent) {
        mContentIntent = clientIntent;
    }

    public void onDownloadStateChanged(int newState) {
        mState = newState;
        String text = STATE_TEXT[newState > 0 && newState < STATE_TEXT.length ? newState : 0];
        show(builder(text, newState <= 4), newState >= 15 ? android.R.drawable.stat_sys_warning
                : android.R.drawable.stat_sys_download);
    }

    public void onDownloadError(int errCode) {
        show(builder("Download error " + errCode, false), android.R.drawable.stat_sys_warning);
    }

    public void onDownloadProgress(DownloadProgressInfo progress) {
        Notification.Builder b = builder(STATE_TEXT[4], true);
        b.setProgress((int) (progress.mOverallTotal >> 10), (int) (progress.mOverallProgress >> 10),
                progress.mOverallTotal <= 0);
        show(b, android.R.drawable.stat_sys_download);
    }

    /** Shows the last state again (nothing before the first state). */
    public void resendState() {
        if (mState != -1) {
            onDownloadStateChanged(mState);
        }
    }

    private Notification.Builder builder(String text, boolean ongoing) {
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(mContext, CHANNEL_ID)
                : new Notification.Builder(mContext);
        return b.setContentTitle(mLabel).setContentText(text).setTicker(mLabel + ": " + text)
                .setContentIntent(mContentIntent).setOngoing(ongoing).setAutoCancel(!ongoing);
    }

    private void show(Notification.Builder b, int icon) {
        mNotificationManager.notify(NOTIFICATION_ID, b.setSmallIcon(icon).build());
    }
}
