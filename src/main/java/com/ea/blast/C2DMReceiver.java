package com.ea.blast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * Receives C2DM messages: the subclass extracts the text, and a message with text becomes a
 * notification that opens the game's launcher activity with the message intent.
 */
public abstract class C2DMReceiver extends BroadcastReceiver
{
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    // Id of the notification a message posts; a newer message replaces it.
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!ACTION_RECEIVE.equals(intent.getAction()))
        {
            return;
        }

        String body = ExtractPayload(intent);
        if (body == null || body.length() == 0)
        {
            return;
        }

        ApplicationInfo appInfo = context.getApplicationInfo();
        String title = context.getPackageManager().getApplicationLabel(appInfo).toString();
        GenerateNotification(context, appInfo.icon, title, body, intent, NOTIFICATION_ID);
    }

    /**
     * Returns the text of the message, or an empty string if it has none.
     */
    protected abstract String ExtractPayload(Intent payloadIntent);

    /**
     * Posts the notification under devconId; touching it starts the launcher activity with payloadIntent.
     */
    protected void GenerateNotification(Context context, int icon, String title, String body, Intent payloadIntent, int devconId)
    {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        payloadIntent.setAction(Intent.ACTION_MAIN);
        payloadIntent.setComponent(launch.getComponent());
        payloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, devconId, payloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            nm.createNotificationChannel(new NotificationChannel("c2dm", title, NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("c2dm");
        }
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(body).setTicker(body)
               .setContentIntent(contentIntent).setAutoCancel(true);
        nm.notify(devconId, builder.build());
    }
}
