package com.ea.monopolymillionaire_row;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * The download service's alarm (named by ExpansionDownloaderService.getAlarmReceiverClassName)
 * arrives here: the service is started again unless the main expansion file is already there. Its
 * notification opens the game, as when the game itself starts the download.
 */
public class ConnectionAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent notifierIntent = new Intent(context, MonopolyMillionaire.class);
		notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifierIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent,
					ExpansionDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
