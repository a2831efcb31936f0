/*
 * Extends the expansion-file downloader service so its status reaches the app by broadcast as well
 * as through the standard download notification. createDownloadNotification wraps the library's
 * DownloadNotification in CustomDownloadNotification. That wrapper forwards every callback to the
 * notification and, for state, error and progress, also sends a broadcast. Those broadcasts use
 * the action and extra-key constants that DownloadUpdateReceiver reads.
 */
package com.ea.monopolymillionaire_exp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloadNotification;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionDownloaderServiceBase extends DownloaderService {
	
	static final String TAG = "ExpSrv"; 
	static final boolean LOG = false;
   
	/**
	 * Action and extra-key names shared with DownloadUpdateReceiver. The broadcasts name no
	 * package or component, so any registered receiver that filters on these actions gets them.
	 */
	static final String ACTION_DOWNLOAD_STATECHANGED = "ACTION_DOWNLOAD_STATECHANGED";
	static final String ACTION_DOWNLOAD_PROGRESS = "ACTION_DOWNLOAD_PROGRESS";
	static final String ACTION_DOWNLOAD_ERROR = "ACTION_DOWNLOAD_ERROR";
	
	static final String DOWNLOAD_STATE_KEY = "DOWNLOAD_STATE";
	static final String DOWNLOAD_PROGRESS_DONE_KEY = "DOWNLOAD_PROGRESS_DONE";
	static final String DOWNLOAD_PROGRESS_TOTAL_KEY = "DOWNLOAD_PROGRESS_TOTAL";
	static final String DOWNLOAD_ERROR_KEY = "DOWNLOAD_ERROR_KEY";
	/**
	 * public key for authentication 
	 */
	@Override
	public String getPublicKey() {
		return null;
	}

	@Override
	public byte[] getSALT() {
		return null;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return null;
	}
	
	@Override
	protected IDownloaderClient createDownloadNotification(CharSequence applicationLabel) {
		// The base service reports download events to the client returned here, so returning the
		// wrapper adds the broadcasts without losing the notification updates.
		return new CustomDownloadNotification(this, applicationLabel);
	}
	
	/**
	 * Declared as an inner class so its callbacks can call the enclosing service's sendBroadcast.
	 */
	class CustomDownloadNotification implements IDownloaderClient {
		DownloadNotification mDownloadNotification;
		
		CustomDownloadNotification(Context context, CharSequence applicationLabel) {
			mDownloadNotification = new DownloadNotification(context, applicationLabel);
		}
		
		@Override	   
		public void onServiceConnected(Messenger m) {
			mDownloadNotification.onServiceConnected(m);
		}
		
		@Override
		public void onDownloadStateChanged(int newState) {
			// The notification is updated first, and the broadcast is sent afterwards.
			mDownloadNotification.onDownloadStateChanged(newState);
			
			Intent intent = new Intent();
			intent.setAction(ACTION_DOWNLOAD_STATECHANGED);
			intent.putExtra(DOWNLOAD_STATE_KEY, newState);
			sendBroadcast(intent);
		}
		
		@Override
		public void onDownloadError(int errCode) {
			mDownloadNotification.onDownloadError(errCode);
			
			Intent intent = new Intent();
			intent.setAction(ACTION_DOWNLOAD_ERROR);
			intent.putExtra(DOWNLOAD_ERROR_KEY, errCode);
			sendBroadcast(intent);
		}
		
		@Override
		public void onDownloadProgress(DownloadProgressInfo progress) {
			mDownloadNotification.onDownloadProgress(progress);
			Intent intent = new Intent();
			intent.setAction(ACTION_DOWNLOAD_PROGRESS);
			// Both extras are put as longs, which matches getLongExtra in DownloadUpdateReceiver;
			// total comes from mOverallTotal and done comes from mOverallProgress.
			intent.putExtra(DOWNLOAD_PROGRESS_TOTAL_KEY, progress.mOverallTotal);
			intent.putExtra(DOWNLOAD_PROGRESS_DONE_KEY, progress.mOverallProgress);
			sendBroadcast(intent);
		}

		@Override
		public PendingIntent getClientIntent() {
			return mDownloadNotification.getClientIntent();
		}

		@Override
		public void setClientIntent(PendingIntent clientIntent) {
			mDownloadNotification.setClientIntent(clientIntent);
		}

		@Override
		public void resendState() {
			// Passing the request straight through lets the wrapped notification re-report its own
			// last state.
			mDownloadNotification.resendState();
		}

		@Override
		public void setMessenger(Messenger msg) {
			mDownloadNotification.setMessenger(msg);
		}	
	}
	
	@Override
	public void notifyUpdateBytes(long totalBytesSoFar) {
		super.notifyUpdateBytes(totalBytesSoFar);
	}	
}
