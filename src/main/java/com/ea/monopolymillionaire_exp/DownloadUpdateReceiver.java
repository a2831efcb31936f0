/*
 * Turns the downloader service's broadcasts into calls on the hosting activity: state changes,
 * progress counts and error codes are read from extras and passed to the matching update methods.
 * The context is cast to MonopolyMillionaire, so any other context throws ClassCastException at
 * the cast.
 */
package com.ea.monopolymillionaire_exp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadUpdateReceiver extends BroadcastReceiver
{        
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        
        if (intentAction.equals(ExpansionDownloaderServiceBase.ACTION_DOWNLOAD_STATECHANGED))
        {
            // -1 marks a broadcast that lacks the state extra, whereas progress and error values
            // default to 0.
            int newState = intent.getIntExtra(ExpansionDownloaderServiceBase.DOWNLOAD_STATE_KEY, -1);
            ((MonopolyMillionaire)context).updateDownloadState(newState);
        }
        else if (intentAction.equals(ExpansionDownloaderServiceBase.ACTION_DOWNLOAD_PROGRESS))
        {
            long downloadDone = intent.getLongExtra(ExpansionDownloaderServiceBase.DOWNLOAD_PROGRESS_DONE_KEY, 0);
            long downloadTotal = intent.getLongExtra(ExpansionDownloaderServiceBase.DOWNLOAD_PROGRESS_TOTAL_KEY, 0);
            ((MonopolyMillionaire)context).updateDownloadProgress(downloadDone, downloadTotal);
        }
        else if (intentAction.equals(ExpansionDownloaderServiceBase.ACTION_DOWNLOAD_ERROR))
        {
            int errCode = intent.getIntExtra(ExpansionDownloaderServiceBase.DOWNLOAD_ERROR_KEY, 0);
            ((MonopolyMillionaire)context).updateDownloadError(errCode);
        }
    }

}
