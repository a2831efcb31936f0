/*
 * Records a device shutdown as an empty marker file in the app's private storage and lets other
 * code test for it and clear it. onReceive creates the file. wasShutdown reports whether the file
 * exists and deletes it as a side effect, so each shutdown is reported once. onBootCompleted only
 * deletes it.
 */
package com.ea.game.monopolymillionaireskeleton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShutReceiver extends BroadcastReceiver
{
    /**
     * Only the presence of this file is checked; its contents are never written or read.
     */
    static public final String SHUTDOWN_FILE = "shut.down";

    // returns true if shutdown happened
    static public final boolean wasShutdown(Context context)
    {
        boolean wasShutDown = false;

        try
        {
            // Opening the file is the existence test: FileNotFoundException means no marker was
            // left.
            FileInputStream fis = context.openFileInput(ShutReceiver.SHUTDOWN_FILE);
            fis.close();

            // there was shutdown
            wasShutDown = true;

            // also delete the file
            ShutReceiver.onBootCompleted(context);
        }
        catch (FileNotFoundException e)
        {
            // there was no shutdown
            wasShutDown = false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // the file exists, so there was a shutdown
            wasShutDown = true;
        }

        return wasShutDown;
    }

    static public final void onBootCompleted(Context context)
    {
        context.deleteFile(SHUTDOWN_FILE);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        MonopolyMillionaireMainActivity.Log("LN JAVA", "ShutReceiver: device is shutting down!");

        try
        {
            // MODE_PRIVATE overwrites an existing file, so repeated shutdown broadcasts still
            // leave a single empty marker.
            FileOutputStream fos = context.openFileOutput(SHUTDOWN_FILE, Context.MODE_PRIVATE);
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
