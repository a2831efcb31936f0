/*
 * Stand-in for com.google.android.vending.expansion.downloader.impl.DownloaderService, from its
 * maker's own variant of Google Play's expansion downloader library (not served by any registry).
 * A started service that reports to the client made by createDownloadNotification. Before any
 * download it asks the licence check for the file's address; that check (the licensing stand-in)
 * always refuses, so the client hears STATE_FAILED_UNLICENSED and the service stops. There is no
 * download server behind it.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public abstract class DownloaderService extends Service {
    private IDownloaderClient mClient;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /** The receiver the real library wakes by alarm to retry after a lost connection. */
    public abstract String getAlarmReceiverClassName();

    protected abstract IDownloaderClient createDownloadNotification(CharSequence applicationLabel);

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = createDownloadNotification(getPackageManager().getApplicationLabel(getApplicationInfo()));
    }

    /** Nothing binds: the client hears the service through the notification it made. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        PendingIntent clientIntent = intent == null ? null
                : intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
        if (clientIntent != null) {
            mClient.setClientIntent(clientIntent);
        }
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        APKExpansionPolicy policy = new APKExpansionPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId));
        policy.resetPolicy();
        final Handler main = new Handler(Looper.getMainLooper());
        new LicenseChecker(this, policy, getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            // The answer comes on the checker's thread; the client is told on the main thread.
            private void report(final int state, final int errorCode) {
                main.post(new Runnable() {
                    public void run() {
                        if (state != 0) {
                            mClient.onDownloadStateChanged(state);
                        } else {
                            mClient.onDownloadError(errorCode);
                        }
                        stopSelf(startId);
                    }
                });
            }

            // A granted licence would carry the file's address; no server gives one here.
            public void allow(int reason) {
                report(IDownloaderClient.STATE_FAILED_FETCHING_URL, 0);
            }

            public void dontAllow(int reason) {
                report(IDownloaderClient.STATE_FAILED_UNLICENSED, 0);
            }

            public void applicationError(int errorCode) {
                report(0, errorCode);
            }
        });
        return START_NOT_STICKY;
    }

    /** Reports the bytes received so far; the total stays 0 (unknown) as no server gave a size. */
    public void notifyUpdateBytes(long totalBytesSoFar) {
        mClient.onDownloadProgress(new DownloadProgressInfo(0, totalBytesSoFar));
    }
}
