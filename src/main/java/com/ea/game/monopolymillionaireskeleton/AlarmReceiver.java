/*
 * Handles boot, unlock, clock-change and alarm broadcasts, deciding for each whether to clear
 * local notifications or reschedule alarms through the main activity's static helpers. Boot clears
 * the shutdown marker kept by ShutReceiver and then reschedules. Unlock reschedules only when that
 * marker shows a prior shutdown. Date, time and time zone changes remove local notifications and
 * stop, and any other action is treated as a fired alarm and reschedules.
 */
package com.ea.game.monopolymillionaireskeleton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        MonopolyMillionaireMainActivity.Log("LN JAVA", "REMOTE: onReceive called ");
        
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            MonopolyMillionaireMainActivity.Log("LN JAVA", "ACTION_BOOT_COMPLETED intent");
            // Deleting the marker here means a later unlock in the same session finds no marker
            // and returns early instead of rescheduling again.
            ShutReceiver.onBootCompleted(context);
        }
        else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
        {
            MonopolyMillionaireMainActivity.Log("LN JAVA", "ACTION_USER_PRESENT intent");
            
            // check if the device was shutdown beforehand or not
            if (!ShutReceiver.wasShutdown(context))
            {
                MonopolyMillionaireMainActivity.Log("LN JAVA", "no shutdown, leaving...");
                return;
            }
        }
        else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()))
        {
            MonopolyMillionaireMainActivity.Log("LN JAVA", "ACTION_DATE_CHANGED intent");
            MonopolyMillionaireMainActivity.removeLocalNotifications(context);
            return;
        }
        else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()))
        {
            MonopolyMillionaireMainActivity.Log("LN JAVA", "ACTION_TIME_CHANGED intent");
            MonopolyMillionaireMainActivity.removeLocalNotifications(context);
            return;
        }
        else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()))
        {
            MonopolyMillionaireMainActivity.Log("LN JAVA", "ACTION_TIMEZONE_CHANGED intent");
            MonopolyMillionaireMainActivity.removeLocalNotifications(context);
            return;
        }
        else
        {
            MonopolyMillionaireMainActivity.Log("LN JAVA", "alarm triggered");
        }

        // Reached for boot, for unlock after a shutdown, and for any unrecognised action.
        MonopolyMillionaireMainActivity.updateAlarms(context);
    }
}
