package com.ea.blast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts an activity of the app as Android would (create, start, resume, visible) after clearing
 * the static state that MainActivity keeps for the process, then lets queued UI work run.
 * A started game activity is never destroyed: its onDestroy ends the process.
 */
public final class GameLaunch {
    private GameLaunch() {
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        MainActivity.instance = null;
        MainActivity.activityExists = false;
        MainActivity.activitySuspended = false;
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
