/*
 * Stand-in for com.google.android.vending.expansion.downloader.DownloaderClientMarshaller, from its
 * maker's own variant of Google Play's expansion downloader library (not served by any registry):
 * starts the download service unless the main expansion file is already on external storage.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Extra of the service intent: the PendingIntent that opens the client from the notification. */
    public static final String EXTRA_PENDING_INTENT = "EPI";

    /**
     * The main file is <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb.
     * The package lookup is what may throw NameNotFoundException.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        String pname = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(pname, 0).versionCode;
        File main = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + pname + "/main." + versionCode + "." + pname + ".obb");
        if (main.exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent service = new Intent(context, serviceClass);
        service.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(service);
        return DOWNLOAD_REQUIRED;
    }
}
