/*
 * Exercises the game's local reminders. Pausing MonopolyMillionaire stores reminder times as Long
 * values in the local_notifications preferences and arms one alarm aimed at AlarmReceiver;
 * resuming cancels it and empties the store. An AlarmReceiver broadcast posts each reminder whose
 * time has passed and arms the next one. ShutReceiver leaves a marker file in the files folder on
 * shutdown; boot re-arms pending reminders, and unlocking re-arms only when the marker exists.
 * Date, time and zone changes remove posted notifications and stored reminders. Instead of moving
 * the clock, the tests shift every stored time backward.
 */
package com.ea.game.monopolymillionaireskeleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ea.blast.GameLaunch;
import com.ea.monopolymillionaire_row.MonopolyMillionaire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the tests peek at the next scheduled alarm and fire it by hand.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Starts the game and sends it to the background; returns the controller, the game not destroyed. */
    private ActivityController<MonopolyMillionaire> background() {
        // GameLaunch clears MainActivity's static state first, so each call starts the game as a
        // fresh launch.
        ActivityController<MonopolyMillionaire> game = GameLaunch.start(MonopolyMillionaire.class, new Intent(app, MonopolyMillionaire.class));
        // Only paused, never stopped or destroyed, which is enough to trigger the scheduling.
        game.pause();
        return game;
    }

    /** The clock moves on by the given time: every stored reminder time comes that much closer. */
    private void pass(long ms) {
        SharedPreferences prefs = app.getSharedPreferences("local_notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // Only Long entries are reminder times; anything else in the store is left as it is.
            if (e.getValue() instanceof Long) {
                // A reminder stored for now plus DAY becomes due now after pass(DAY).
                editor.putLong(e.getKey(), (Long) e.getValue() - ms);
            }
        }
        editor.commit();
    }

    private void send(String action) {
        // With no action the broadcast targets AlarmReceiver directly, as a fired alarm would;
        // otherwise it is a system action for whichever receivers listen.
        app.sendBroadcast(action == null ? new Intent(app, AlarmReceiver.class) : new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long nextAlarmIn() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm == null) {
            // -1 stands for no alarm armed.
            return -1;
        }
        // Every armed alarm must target AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm.triggerAtTime - System.currentTimeMillis();
    }

    private void assertArmedIn(long ms) {
        long in = nextAlarmIn();
        // Allows one minute for time spent between arming and checking: for DAY, any delay above
        // DAY minus 60000 and up to DAY passes.
        assertTrue("alarm in " + in, in > ms - 60000 && in <= ms);
    }

    @Test
    public void backgroundSchedulesRemindersAndReturningRemovesThem() {
        ActivityController<MonopolyMillionaire> game = background();
        // The first reminder is expected a day out, and nothing is posted while the game is only
        // in the background.
        assertArmedIn(DAY);
        assertEquals(0, shadowOf(nm).size());

        game.resume();
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(app.getSharedPreferences("local_notifications", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void alarmPostsEachDueReminderOpeningTheGameAndArmsTheNext() {
        background();
        pass(DAY);
        // One day has been taken off the stored times, so the first reminder is due when the alarm
        // fires.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(nm).size());
        // The first reminder is posted under id 100, and the third under 102 further down.
        Notification first = shadowOf(nm).getNotification(100);
        assertEquals(app.getString(com.ea.monopolymillionaire_row.R.string.STR_LOCAL_NOTIFICATION_SHORT_00), shadowOf(first).getContentTitle());
        assertEquals(app.getString(com.ea.monopolymillionaire_row.R.string.STR_LOCAL_NOTIFICATION_00), shadowOf(first).getContentText());
        assertEquals(app.getString(com.ea.monopolymillionaire_row.R.string.STR_LAUNCH_BUTTON), first.actions[0].title.toString());
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MonopolyMillionaire.class.getName(), open.getComponent().getClassName());
        // After the shift the next reminder is expected two days away.
        assertArmedIn(2 * DAY);

        // A week later both remaining reminders are due at once; nothing is left to arm.
        pass(7 * DAY);
        send(null);
        // Eight days have now been taken off in all, so both remaining reminders are posted at
        // once.
        assertEquals(3, shadowOf(nm).size());
        assertEquals(app.getString(com.ea.monopolymillionaire_row.R.string.STR_LOCAL_NOTIFICATION_02), shadowOf(shadowOf(nm).getNotification(102)).getContentText());
    }

    @Test
    public void rebootAndUnlockAfterShutdownRearmPendingReminders() {
        background();
        send(null); // an alarm before any reminder is due posts nothing and re-arms
        assertEquals(0, shadowOf(nm).size());
        assertArmedIn(DAY);
        // Reboot: alarms are lost; BOOT_COMPLETED re-arms and clears a shutdown marker.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        // The shutdown leaves the marker file, which boot completion is expected to remove.
        send(Intent.ACTION_SHUTDOWN);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertArmedIn(DAY);
        assertFalse(new File(app.getFilesDir(), ShutReceiver.SHUTDOWN_FILE).exists());

        // Unlock without a recorded shutdown leaves things alone.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        // There is no marker here, so unlocking must not arm anything.
        send(Intent.ACTION_USER_PRESENT);
        assertNull(alarms.peekNextScheduledAlarm());
        // Unlock after a shutdown re-arms once, consuming the marker.
        send(Intent.ACTION_SHUTDOWN);
        assertTrue(new File(app.getFilesDir(), ShutReceiver.SHUTDOWN_FILE).exists());
        send(Intent.ACTION_USER_PRESENT);
        assertArmedIn(DAY);
        assertFalse(new File(app.getFilesDir(), ShutReceiver.SHUTDOWN_FILE).exists());
    }

    @Test
    public void clockDateAndZoneChangesRemoveReminders() {
        for (String action : new String[] { Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED }) {
            // Each pass starts the game again, since the previous action removed every reminder.
            background();
            pass(DAY);
            send(null);
            // One day on, one reminder is posted before the clock change is sent.
            assertEquals(action, 1, shadowOf(nm).size());

            send(action);
            assertEquals(action, 0, shadowOf(nm).size());
            assertNull(action, alarms.peekNextScheduledAlarm());
            send(Intent.ACTION_BOOT_COMPLETED); // nothing left to re-arm
            assertNull(action, alarms.peekNextScheduledAlarm());
        }
    }
}
