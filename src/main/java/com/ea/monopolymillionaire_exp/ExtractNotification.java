package com.ea.monopolymillionaire_exp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Messenger;

/*
 * This class handles the updating of the Notification Manager for extract
 */

public class ExtractNotification implements IExtractClient {
	/*
	 * Status member variables
	 */
	private int mState = -1;

	/**
	 * This IF is used for the styled notifications available in Android 3.0+
	 */
	public interface ICustomNotification {

		/**
		 * This function will be called to update the notification to the
		 * current download state
		 * 
		 * @param context
		 *            The context from which to get string resources
		 * @return The newly updated notification
		 */
		public Notification updateNotification(Context context);

		/**
		 * This function will be called to update the current number of total
		 * bytes so the notification can render a progress indicator.
		 * 
		 * @param totalBytes
		 *            the total number of bytes expected to be downloaded (-1 if
		 *            not known yet)
		 */
		public void setTotalBytes(long totalBytes);

		/**
		 * This function will be called to report how many bytes have been
		 * downloaded so far.
		 * 
		 * @param bytes
		 *            number of bytes downloaded
		 */
		public void setCurrentBytes(long bytes);

		/**
		 * This function will be(optionally) called to report the estimated
		 * remaining download time based on the average speed so far.
		 * 
		 * @param millis
		 *            estimated time in milliseconds
		 */
		public void setTimeRemaining(long millis);

		/**
		 * This function will be called to allow the notification class to set
		 * the pending intent when the time is right to display the notification
		 * on the screen
		 * 
		 * @param mContentIntent
		 *            The intent to launch when the user clicks the expanded
		 *            notification
		 */
		public void setPendingIntent(PendingIntent mContentIntent);

		/**
		 * This should be called when the notification should be shown to the
		 * user
		 * 
		 * @param iconResource
		 *            the status icon resource to use
		 */
		public void setIcon(int iconResource);

		/**
		 * Called when the title of the download should be displayed to the user
		 * 
		 * @param title
		 *            the title to display
		 */
		public void setTitle(CharSequence title);

		/**
		 * Called when the ticker of the download should be displayed to the
		 * user
		 * 
		 * @param ticker
		 *            the ticker to display
		 */
		public void setTicker(CharSequence ticker);

	}

	private PendingIntent mContentIntent;

	/**
	 * Fixed id from the string hash, so each notify replaces the previous notification rather than
	 * adding another.
	 */
	static final int NOTIFICATION_ID = "DownloadNotification".hashCode();

	static final String LOGTAG = "DownloadNotification";

	private final Context mContext;
	private final NotificationManager mNotificationManager;
	private Notification mNotification;

	private CharSequence mLabel;
	private String mCurrentTitle;
	private String mCurrentText;
	private Notification mCurrentNotification;

	private IExtractClient mClientProxy;

	public PendingIntent getClientIntent() {
		return mContentIntent;
	}

	public void setClientIntent(PendingIntent clientIntent) {
		this.mContentIntent = clientIntent;
	}

	/**
	 * Resend the state to the client.
	 */
	public void resendState() {
		// Replays the last state, which is -1 until the first change.
		if (mClientProxy != null) {
			mClientProxy.onExtractStateChanged(mState);
		}
	}

	public void setMessenger(Messenger msg) {
		/*
		 * currently do nothing
		 */
	}
 
	/**
	 * The proxy hears every call, even a repeated state. The notification is rebuilt only when the
	 * state differs from the last one, and that needs a non-null label.
	 */
	@Override
	public void onExtractStateChanged(int newState) {
		if (mClientProxy != null) {
			mClientProxy.onExtractStateChanged(newState);
		}

		int iconResource = android.R.drawable.stat_sys_download;
		int stringDownloadID = R.string.gpe_state_install_begin;
		boolean ongoingEvent = true;

		if (newState != mState) {
			mState = newState;
			switch (mState  * -1) {
			case IExtractClient.STATE_IDLE:
				break;
			}
			
			mCurrentText = mContext.getString(stringDownloadID);	
			mCurrentTitle = mLabel.toString();
			mCurrentNotification.tickerText = mLabel + ": " + mCurrentText;
			mCurrentNotification.icon = iconResource;
			mCurrentNotification.setLatestEventInfo(mContext, mCurrentTitle, mCurrentText, mContentIntent);		
			// An ongoing notification cannot be swiped away. Otherwise it is cleared when tapped.
			if(ongoingEvent){
				mCurrentNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			}
			else{
				mCurrentNotification.flags &= ~Notification.FLAG_ONGOING_EVENT;
				mCurrentNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			mNotificationManager.notify(NOTIFICATION_ID, mCurrentNotification);

		}
	}

	@Override
	public void onExtractProgress(int nProgress) {
		
	}

	ExtractNotification(Context ctx, CharSequence applicationLabel) {
		mContext = ctx;
		mLabel = applicationLabel;

		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		// Both fields point at one object, so state changes edit and re-post this single
		// notification.
		mCurrentNotification = mNotification;
	}
}
