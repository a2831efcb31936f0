/*
 * Extends the engine activity with a splash screen, an offer to install a live wallpaper, and
 * local reminder notifications. The splash is built once on the UI thread and laid over the GL
 * view in mFrameLayout; startGameView turns on continuous rendering, then after a short delay
 * shows the GL view and removes the splash. At creation the wallpaper dialog appears unless there
 * is no wallpaper resource or the user has already chosen Install or Never. Each pause stores
 * three reminder due times in preferences and arms one alarm for the earliest; each resume cancels
 * the posted reminders, the alarm and the stored times. Subclasses supply the splash image, the
 * wallpaper resource and the dialog strings by overriding methods whose defaults return 0 or null.
 */
package com.ea.game.monopolymillionaireskeleton;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ea.blast.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The game's base activity over the engine's MainActivity: loads the engine library, shows the
 * splash over the GL view until the game may start, and offers the live wallpaper.
 */
public class MonopolyMillionaireMainActivity extends MainActivity
{
    static
    {
        // The engine must be loaded before the first native call (MainActivity.onCreate).
        System.loadLibrary("game");
    }

    /**
     * How long the GL view renders behind the splash before it is shown and the splash is removed.
     */
    private static final int SPLASH_TO_GAME_DELAY_MS = 200;

    /**
     * Preferences file whose ask flag, true by default, records whether the wallpaper offer may
     * still be shown.
     */
    private static final String WALLPAPER_PREFS = "wallpaper_offer";
    private static final String WALLPAPER_ASK = "ask";
    /**
     * Name of the copy written under the app's external files directory for the package installer
     * to open.
     */
    private static final String WALLPAPER_FILE = "wallpaper.apk";

    /**
     * Built on first use by createSplash and then reused; the text and the bar stay null until
     * then, which the update methods check.
     */
    private FrameLayout mSplashLayout = null;
    private TextView mSplashText = null;
    private ProgressBar mSplashProgress = null;

    /**
     * Static, so the static reminder code and the instance code log the same way, at debug level.
     */
    public static void Log(String tag, String message)
    {
        android.util.Log.d(tag, message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        offerLiveWallpaper();
    }

    // ---------------------------------------------------------------------------------------------
    // Splash
    // ---------------------------------------------------------------------------------------------

    /**
     * Puts the splash over the GL view. When no expansion is in use or needed, the game starts
     * at once: the GL view renders, and 200 ms later it shows and the splash goes.
     */
    public void showSplashSync()
    {
        // Callable from any thread; all view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mSplashLayout == null) {
                    createSplash();
                }
                // Adds the splash only when it is not already attached, because adding a view that
                // already has a parent throws; repeated calls are therefore harmless.
                if (mSplashLayout.getParent() == null) {
                    mFrameLayout.addView(mSplashLayout);
                }
                // With the defaults here the game view starts at once; a subclass that returns
                // true from both expansion checks leaves the splash up, and startGameView is not
                // called here.
                if (!isUseExpansion() || !expansionNeeded()) {
                    startGameView();
                }
            }
        });
    }

    public void updateSplashSync(final String text)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                // Ignored until createSplash has run.
                if (mSplashText != null) {
                    mSplashText.setText(text);
                }
            }
        });
    }

    public void updateSplashSync(final int percent, final boolean show)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mSplashProgress != null) {
                    mSplashProgress.setProgress(percent);
                    // INVISIBLE rather than GONE keeps the bar's space, so the text above it does
                    // not shift when the bar is toggled.
                    mSplashProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    private void createSplash()
    {
        mSplashLayout = new FrameLayout(this);

        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Masks the screen layout down to its size class (small, normal, large or xlarge) for the
        // subclass to pick an image.
        image.setImageResource(getSplashForSize(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
        mSplashLayout.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout status = new LinearLayout(this);
        status.setOrientation(LinearLayout.VERTICAL);
        mSplashText = new TextView(this);
        mSplashText.setGravity(Gravity.CENTER_HORIZONTAL);
        status.addView(mSplashText);
        // The horizontal style gives a determinate bar; its range of 0 to 100 matches the percent
        // passed to updateSplashSync, and it starts hidden.
        mSplashProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mSplashProgress.setMax(100);
        mSplashProgress.setVisibility(View.INVISIBLE);
        status.addView(mSplashProgress);
        // The status text and bar sit at the bottom, over the full-screen image.
        mSplashLayout.addView(status, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void startGameView()
    {
        // Frames start now; the GL view becomes visible and the splash is removed only after
        // SPLASH_TO_GAME_DELAY_MS, run on the frame layout's UI queue.
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mFrameLayout.postDelayed(new Runnable() {
            public void run() {
                mGLView.setVisibility(View.VISIBLE);
                mFrameLayout.removeView(mSplashLayout);
            }
        }, SPLASH_TO_GAME_DELAY_MS);
    }

    /** The splash image for a screen size class (Configuration.SCREENLAYOUT_SIZE_*); 0 shows none. */
    protected int getSplashForSize(int size)
    {
        return 0;
    }

    // ---------------------------------------------------------------------------------------------
    // Expansion
    // ---------------------------------------------------------------------------------------------

    public boolean isUseExpansion()
    {
        // With both expansion checks false, showSplashSync starts the game immediately.
        return false;
    }

    public boolean expansionNeeded()
    {
        return false;
    }

    public boolean isWifiConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo can return null on a device without Wi-Fi, which counts as not connected.
        return wifi != null && wifi.isConnected();
    }

    public void startWifiSettings()
    {
        // Opens the system Wi-Fi settings; nothing reports back when the user returns.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /** The concrete game activity's class name, e.g. for what opens the game again. */
    protected String _getThisClassName()
    {
        // Returns the runtime class, so a subclass reports its own name;
        // scheduleLocalNotifications stores it so that a reminder reopens this activity.
        return getClass().getName();
    }

    // ---------------------------------------------------------------------------------------------
    // Live wallpaper offer
    // ---------------------------------------------------------------------------------------------

    public String getTitleString() { return null; }

    /**
     * The defaults are null, and AlertDialog leaves out a button whose text is empty, so a
     * subclass that offers a wallpaper must supply these strings.
     */
    public String getMessageString() { return null; }

    public String getNeutralButtonString() { return null; }

    public String getPositiveButtonString() { return null; }

    public String getNegativeButtonString() { return null; }

    /** The raw resource holding the wallpaper's package; 0 when there is none to offer. */
    public int getLiveWallpaper() { return 0; }

    /**
     * Install copies the wallpaper package to a file and hands it to the package installer,
     * Later asks again at the next start, Never asks no more. Install asks no more either.
     */
    private void offerLiveWallpaper()
    {
        final SharedPreferences prefs = getSharedPreferences(WALLPAPER_PREFS, MODE_PRIVATE);
        // No offer is made without a wallpaper resource, or once the ask flag has been cleared by
        // Install or Never.
        if (getLiveWallpaper() == 0 || !prefs.getBoolean(WALLPAPER_ASK, true)) {
            return;
        }
        // The neutral button (Later) has no handler, and dismissing with back does nothing either,
        // so the flag stays true and the dialog returns at the next onCreate.
        new AlertDialog.Builder(this)
            .setTitle(getTitleString())
            .setMessage(getMessageString())
            .setPositiveButton(getPositiveButtonString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The flag is cleared before installing, whatever the install's outcome.
                    prefs.edit().putBoolean(WALLPAPER_ASK, false).commit();
                    installLiveWallpaper();
                }
            })
            .setNeutralButton(getNeutralButtonString(), null)
            .setNegativeButton(getNegativeButtonString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    prefs.edit().putBoolean(WALLPAPER_ASK, false).commit();
                }
            })
            .show();
    }

    private void installLiveWallpaper()
    {
        // Written under the app-specific external files directory, replacing any earlier copy.
        File apk = new File(getExternalFilesDir(null), WALLPAPER_FILE);
        try {
            InputStream in = getResources().openRawResource(getLiveWallpaper());
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                // read blocks until at least one byte is available, so the loop ends only at end
                // of stream, when read returns -1; the copy is done in 8 KB chunks.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The streams are closed in finally; an IOException from the copy or from closing
                // is logged, and the installer is not started.
                in.close();
                out.close();
            }
        } catch (IOException e) {
            Log("Wallpaper", "copy failed: " + e);
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the view intent to the system installer, and
        // NEW_TASK starts it in its own task.
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }

    // Local reminders
    // ---------------------------------------------------------------------------------------------

    private static final String REMINDER_PREFS = "local_notifications";
    /**
     * Keys in the reminder preferences: the activity class that a reminder opens, and time0 to
     * time2, each an absolute wall-clock due time in ms.
     */
    private static final String REMINDER_CLASS = "class";
    private static final String REMINDER_TIME = "time";
    private static final String REMINDER_CHANNEL = "reminders";
    /**
     * Reminder i is posted as notification 100 + i, so the three do not replace each other and
     * each can be cancelled by its id.
     */
    private static final int REMINDER_NOTIFICATION_ID = 100;
    /**
     * One day is 86,400,000 ms, so the delays are 1, 3 and 7 days.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Delays after going to the background of the reminders STR_LOCAL_NOTIFICATION_00..02. */
    private static final long[] REMINDER_DELAYS_MS = { DAY_MS, 3 * DAY_MS, 7 * DAY_MS };

    @Override
    protected void onResume()
    {
        super.onResume();
        // Returning to the foreground clears every reminder, so reminders fire only while the game
        // stays in the background.
        removeLocalNotifications(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Each pause restarts the schedule from now.
        scheduleLocalNotifications();
    }

    /** Stores the reminders due after the fixed delays from now, and the activity they open. */
    private void scheduleLocalNotifications()
    {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = getSharedPreferences(REMINDER_PREFS, MODE_PRIVATE).edit();
        editor.putString(REMINDER_CLASS, _getThisClassName());
        for (int i = 0; i < REMINDER_DELAYS_MS.length; i++) {
            // For example, now = T gives time0 = T + 86,400,000, time1 = T + 259,200,000 and time2
            // = T + 604,800,000.
            editor.putLong(REMINDER_TIME + i, now + REMINDER_DELAYS_MS[i]);
        }
        editor.commit();
        // Arms the alarm for the earliest stored time, which here is time0.
        updateAlarms(this);
    }

    /** Posts each stored reminder whose time has come; the alarm is set for the next one still pending. */
    public static void updateAlarms(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(REMINDER_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        // A next of 0 means no reminder is pending; a stored time of 0 likewise means that slot is
        // empty.
        long next = 0;
        for (int i = 0; i < REMINDER_DELAYS_MS.length; i++) {
            long time = prefs.getLong(REMINDER_TIME + i, 0);
            // A due reminder is posted and its time removed, so each is posted only once; any
            // later time becomes a candidate for the next alarm.
            if (time != 0 && time <= now) {
                postReminder(context, i, prefs.getString(REMINDER_CLASS, null));
                editor.remove(REMINDER_TIME + i);
            } else if (time != 0 && (next == 0 || time < next)) {
                next = time;
            }
        }
        editor.commit();
        // Setting an alarm with the same PendingIntent replaces any earlier one, so at most one
        // alarm is pending for these reminders.
        if (next != 0) {
            ((AlarmManager) context.getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, next, alarmIntent(context));
        }
    }

    /** Cancels the posted reminders and the pending alarm, and forgets the pending reminders. */
    public static void removeLocalNotifications(Context context)
    {
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        for (int i = 0; i < REMINDER_DELAYS_MS.length; i++) {
            nm.cancel(REMINDER_NOTIFICATION_ID + i);
        }
        ((AlarmManager) context.getSystemService(ALARM_SERVICE)).cancel(alarmIntent(context));
        // clear() also drops the stored activity class; the next pause writes it again.
        context.getSharedPreferences(REMINDER_PREFS, MODE_PRIVATE).edit().clear().commit();
    }

    private static PendingIntent alarmIntent(Context context)
    {
        // Request code 0 with flags 0 yields a matching PendingIntent on every call, so the cancel
        // in removeLocalNotifications matches the alarm set in updateAlarms.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
    }

    private static void postReminder(Context context, int index, String activityClass)
    {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        // Index 0 to 2 picks the string STR_LOCAL_NOTIFICATION_0 followed by the index, and its
        // short form; getIdentifier returns 0 for a missing name, and getString then throws
        // Resources.NotFoundException.
        String text = res.getString(res.getIdentifier("STR_LOCAL_NOTIFICATION_0" + index, "string", pkg));
        String shortText = res.getString(res.getIdentifier("STR_LOCAL_NOTIFICATION_SHORT_0" + index, "string", pkg));
        // NEW_TASK is needed because this may run from a broadcast, without an activity to start
        // from.
        Intent open = new Intent().setClassName(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // All reminders share this PendingIntent, since every one opens the same stored activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, 0);

        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every post; creating an existing channel again only
            // updates its name.
            nm.createNotificationChannel(new NotificationChannel(REMINDER_CHANNEL, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(REMINDER_CHANNEL);
        }
        // The short text serves as title and ticker and the long text as the body; the launch
        // button opens the same activity as tapping the notification.
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(shortText).setContentText(text).setTicker(shortText)
               .setContentIntent(contentIntent).setAutoCancel(true)
               .addAction(0, res.getString(res.getIdentifier("STR_LAUNCH_BUTTON", "string", pkg)), contentIntent);
        nm.notify(REMINDER_NOTIFICATION_ID + index, builder.build());
    }
}
