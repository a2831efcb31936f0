/*
 * Runs the game's activity behind a Google Play license check and an APK expansion
 * download-and-extract step, and keeps the GL game view hidden behind a splash screen until the
 * expansion is ready. Once a license pass is stored in shared preferences, initializeExpansionSync
 * asks an ExpansionHelper whether a download or an extraction is pending and sets
 * mExpansionStatus. That status decides whether the GL view starts, a download dialog appears, or
 * extraction begins. Dialog choices come back through handleAction, and progress comes in through
 * the updateDownload* and updateExtract* methods, which push text and percentages to the splash.
 * Texture-compression and screen-size filters tell the helper which resource files to skip.
 */
package com.ea.monopolymillionaire_exp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ea.blast.MainActivity;
import com.ea.game.monopolymillionaireskeleton.MonopolyMillionaireMainActivity;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.util.Vector;

/**
 * Activity that also observes ActivityActions dialogs; mExpansion, mExpansionStatus and
 * m_GuiReceiver are the state shared by the expansion flow below.
 */
public class MonopolyMillionaire extends MonopolyMillionaireMainActivity implements ActivityActions.IActionsObserver {

    /**
     * Finishes the static instance and then ends the whole process with System.exit(0), so nothing
     * queued after this call runs in this process.
     */
    public void OSExit() {
        MonopolyMillionaire.Log("MM", "OSExit()");
        instance.finish();
        System.exit(0);
    }
    
    /**
     * Hides the GL view before the splash appears, so nothing renders until doStartGLView is
     * called once the expansion is ready or not needed.
     */
    public void onCreate(Bundle savedInstanceState) {
    	MonopolyMillionaire.Log("MM", "onCreate()");
        super.onCreate(savedInstanceState);
        // Static reference to this activity, set only after super.onCreate has done the base
        // setup.
        m_Activity = this;

        // Called for its side effect of creating m_ActivityActions before any dialog is requested;
        // the return value is unused.
        activityActions();

        //disable rendering of GLView
        doStopGLView();
        
        // show splashscreen
        showSplashSync();
    }

    /**
     * Unregisters the receiver before super.onDestroy so the activity does not leave it
     * registered; this does nothing if no receiver was registered.
     */
    protected void onDestroy() {
        MonopolyMillionaire.Log("MM", "onDestroy()");

        unregisterGuiReceiver();
	    super.onDestroy();
    }
    
    private static MonopolyMillionaire m_Activity;

    /**
     * Stays null until first use, so code should go through activityActions() rather than read
     * this field directly.
     */
    private ActivityActions m_ActivityActions = null;

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MonopolyMillionaire.Log("EAct", "MM    onActivityResult() "+requestCode+"  "+resultCode+" - "+data);
    }
    
	public boolean isUseExpansion() { return false; }

	/**
	 * Switching to RENDERMODE_WHEN_DIRTY stops continuous frame drawing, and the view is also
	 * hidden; unlike doStartGLView, this assumes mGLView is non-null.
	 */
	private final void doStopGLView()
	{
        MonopolyMillionaire.Log("EAct", "MM    doStopGLView()");
		//stop rendering of GL View and reset the Render Mode
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLView.setVisibility(View.INVISIBLE);
    	
	}

	/**
	 * Resumes continuous rendering at once but shows the view only 200 ms later; the delayed step
	 * reads MainActivity.instance.mGLView and checks it for null on its own.
	 */
	private final void doStartGLView()
	{
        MonopolyMillionaire.Log("EAct", "MM    doStartGLView()");
		// load Java GL Renderer and start rendering game
        if (mGLView != null)
        	mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        
        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
              public void run() {
            	  if (MainActivity.instance.mGLView != null) {
            		  MainActivity.instance.mGLView.setVisibility(View.VISIBLE);
            	  }
              }
        }, 200);
	}


    //============================ EXPANSION BEGIN =======================
	
	protected DownloadUpdateReceiver m_GuiReceiver = null;
	
	
	/**
	 * Called only when entering the download or extract phase, so DownloadUpdateReceiver gets
	 * state, error and progress broadcasts only during that phase.
	 */
	private final void registerGuiReceiver() {
        MonopolyMillionaire.Log("EAct", "MM    registerGuiReceiver()");
		// The receiver is registered only while the status is 100 or 200, and only once.
		if (mExpansionStatus != ExpansionHelper.EXPHELPER_NOT_NEEDED && m_GuiReceiver == null) {
			// A non-null m_GuiReceiver is what marks the receiver as registered;
			// unregisterGuiReceiver clears it again.
			m_GuiReceiver = new DownloadUpdateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ExpansionDownloaderServiceBase.ACTION_DOWNLOAD_STATECHANGED);
			filter.addAction(ExpansionDownloaderServiceBase.ACTION_DOWNLOAD_ERROR);
			filter.addAction(ExpansionDownloaderServiceBase.ACTION_DOWNLOAD_PROGRESS);
			registerReceiver(m_GuiReceiver, filter);
		}
	}

	/**
	 * Does nothing when no receiver is registered, so both onDestroy and the not-needed path can
	 * call it.
	 */
	private final void unregisterGuiReceiver() {
        MonopolyMillionaire.Log("EAct", "MM    unregisterGuiReceiver()");

		if (m_GuiReceiver != null) {
			unregisterReceiver(m_GuiReceiver);
			m_GuiReceiver = null;
		}
	}
	
	/**
	 * Creates the ActivityActions lazily and passes this activity both as context and as the
	 * observer whose handleAction receives dialog choices.
	 */
	public ActivityActions activityActions() {
        if (m_ActivityActions == null) {
            m_ActivityActions = new ActivityActions(this, this);
        }
        return m_ActivityActions;
	}

	/**
	 * Compares the fixed OBB estimate with free external space. The test is strict, so with 240 MB
	 * needed and exactly 240 MB free it returns false.
	 */
	public boolean hasEnoughSpaceToDownload() {
    	int need = getApproxOBBSizeMB();
    	int has = ExpansionHelper.getExternalAvailableSpaceInMB();

    	MonopolyMillionaire.Log("EAct", "MM    check hasEnoughSpaceToDownload need: "+need+" of: "+has);
    	
    	return has > need;
	}

	/**
	 * Always true, so extraction is never blocked by the space check.
	 */
	public boolean hasEnoughSpaceToExtract() {
		return true;
	}

	// 100 = download pending, 200 = extraction pending
	public boolean hasEnoughSpace() {
		// Any status other than the two pending ones counts as enough space; for example,
		// EXPHELPER_NOT_NEEDED returns true without checking storage.
		return (mExpansionStatus == ExpansionHelper.EXPHELPER_NEED_UPDATE ? hasEnoughSpaceToDownload()
				: (mExpansionStatus == ExpansionHelper.EXPHELPER_NEED_EXTRACT ? hasEnoughSpaceToExtract() : true) );
	}

	
	/**
	 * Receives the action IDs attached to ActivityActions dialogs. Every cancel action and the
	 * terminate action finish the activity, so declining a dialog closes the game.
	 */
	public void handleAction(int actionID) {
        MonopolyMillionaire.Log("EAct", "MM    handleAction: "+actionID);

        switch (actionID) {
            // Confirming the download still needs WiFi and free space. Without WiFi, a yes/no
            // dialog offers the WiFi settings. Without space, an OK dialog appears whose action is
            // CANCEL_DOWNLOAD_OBB_ACT, so closing it finishes the activity.
            case ActivityActions.CONFIRM_DOWNLOAD_OBB_ACT:
                //check OBB downloaded
				if (isWifiConnected()) {
					MonopolyMillionaire.Log("EAct", "MM    WIFI is OK: start download expansion!");
					if (hasEnoughSpace()) {
						MonopolyMillionaire.Log("EAct", "MM    startExpansion()");
						startExpansion();
					}
					else {
						MonopolyMillionaire.Log("EAct", "MM    Not enough free space!");
						activityActions().createAlertDialog(ActivityActions.ALERT_MODE_OK,
							ActivityActions.notEnoughSpaceString(mExpansionStatus), ActivityActions.CANCEL_DOWNLOAD_OBB_ACT);
					}
				} else {
					MonopolyMillionaire.Log("EAct", "MM    Need WIFI turned on!");
					activityActions().createAlertDialog(ActivityActions.ALERT_MODE_YES_NO, ActivityActions.QUERY_WIFI_SETTINGS_STR_ID, ActivityActions.CONFIRM_WIFI_SETTINGS_ACT, ActivityActions.CANCEL_WIFI_SETTINGS_ACT);
				}
            	break;
            case ActivityActions.CANCEL_DOWNLOAD_OBB_ACT:
            	MonopolyMillionaire.Log("EAct", "MM    finishing app: cancel downloading OBB");
            	finish();
            	break;
            case ActivityActions.CONFIRM_WIFI_SETTINGS_ACT:
            	//show wifi settings
            	MonopolyMillionaire.Log("EAct", "MM    WIFI disconnected: opening WIFI settings!");
				startWifiSettings();
            	break;
            case ActivityActions.CANCEL_WIFI_SETTINGS_ACT:
            	finish();
			  	break;
            case ActivityActions.CONFIRM_TERMINATE_OBB_ACT:
            	MonopolyMillionaire.Log("EAct", "MM    finishing app: terminate OBB");
            	finish();
            	break;
            default:
            break;
        }
	}

    /**
     * Holds the pending expansion phase: NOT_NEEDED, NEED_UPDATE (download) or NEED_EXTRACT.
     * initializeExpansionSync sets it, and updateExtractState and expansionNeeded reset it. It
     * gates registerGuiReceiver and hasEnoughSpace.
     */
    protected int mExpansionStatus = ExpansionHelper.EXPHELPER_NOT_NEEDED;
    /**
     * Last byte counts stored by updateDownloadProgress; updateDownloadState reuses them for its
     * downloading text.
     */
    protected long mBytesDone = 0, mBytesTotal = 0;

	/**
	 * Maps the downloader's numeric state to a splash message and always pushes the result, which
	 * is an empty string for unknown states.
	 */
	public void updateDownloadState(int newState) {
        MonopolyMillionaire.Log("EAct", "MM    new state: "+newState);

        String progressText = ""; 
		switch (newState) {
	        case 1:
	        	// STATE_IDLE means the service is listening
				MonopolyMillionaire.Log("Downloader", "MM STATE_IDLE");
	        	progressText = getString(R.string.gpe_state_idle_str);
	        	break;

	        case 2:
	        	// STATE_FETCHING_URL means the service is contacting the server to get the latest URL for the given APK expansion
				MonopolyMillionaire.Log("Downloader", "MM STATE_FETCHING_URL");
	        	progressText = getString(R.string.gpe_state_fetching_url_str);
	        	break;
	
	        case 3:
	        	// STATE_CONNECTING means that the service is establishing a connection to the server to download the APK expansion
				MonopolyMillionaire.Log("Downloader", "MM Connecting to GP server!");
	        	progressText = getString(R.string.gpe_state_connecting_str);
	        	break;

	        case 4:
	        	// DOWNLOADING means that the service is actively downloading the APK expansion from the server
				MonopolyMillionaire.Log("Downloader", "MM STATE_DOWNLOADING");
				// Uses the counts stored by the last updateDownloadProgress; for example,
				// 120,000,000 of 240,000,000 bytes gives 50. Before any progress report both are
				// 0, 0/0 in float is NaN, and the int cast turns that into 0.
				int nPercent = (int) (100.0 * (float) mBytesDone / (float) mBytesTotal);
	        	progressText = getString(R.string.gpe_state_downloading_gui_str);
	        	// The downloading string is a template whose $1, $2 and $3 are filled with the
	        	// percent, bytes done and bytes total.
	        	progressText = progressText.replace("$1", Integer.toString(nPercent));
	        	progressText = progressText.replace("$2", Long.toString(mBytesDone));
	        	progressText = progressText.replace("$3", Long.toString(mBytesTotal));
	        	break;

	        case 5:
	        	//indicates the download has been completed 
				MonopolyMillionaire.Log("Downloader", "MM Download complete!");
	        	progressText = getString(R.string.gpe_state_completed_str);
	        	// A finished download reruns the whole check after one second, so the next pass
	        	// finds either an extraction to do or nothing left.
	        	initializeExpansionAsync();
	        	break;
	                	
	        case 6:
				MonopolyMillionaire.Log("Downloader", "MM STATE_PAUSED_NETWORK_UNAVAILABLE");
				progressText = getString(R.string.gpe_state_paused_network_unavailable_str);
	        	break;
	
	        case 7:
				MonopolyMillionaire.Log("Downloader", "MM STATE_PAUSED_BY_REQUEST");
				progressText = getString(R.string.gpe_state_paused_by_request_str);
	        	break;
	
			// States 8, 9, 10 and 12 all show the WiFi-disabled message; only 11 uses the
			// WiFi-unavailable one.
			case 8:
				MonopolyMillionaire.Log("Downloader", "MM STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION");
				progressText = getString(R.string.gpe_state_paused_wifi_disabled_str);
				break;
	
			case 9:
				MonopolyMillionaire.Log("Downloader", "MM STATE_PAUSED_NEED_CELLULAR_PERMISSION");
				progressText = getString(R.string.gpe_state_paused_wifi_disabled_str);
				break;
	
	        case 10:
	        	// PAUSED_WIFI_DISABLED means the download is paused because wifi has been disabled
				MonopolyMillionaire.Log("Downloader", "MM STATE_PAUSED_WIFI_DISABLED");
				progressText = getString(R.string.gpe_state_paused_wifi_disabled_str);
	        	break;
	
	        case 11:
	        	// PAUSED_NEED_WIFI means the download is paused because wifi is not available and the settings are set for wifi only
				MonopolyMillionaire.Log("Downloader", "MM STATE_PAUSED_NEED_WIFI");
				progressText = getString(R.string.gpe_state_paused_wifi_unavailable_str);
	        	break;
	
	        case 12:
	        	// PAUSED_ROAMING means the download is paused because it's not allowed to do this network and we're roaming
				MonopolyMillionaire.Log("Downloader", "MM STATE_PAUSED_ROAMING");
				progressText = getString(R.string.gpe_state_paused_wifi_disabled_str);
	        	break;
	
			case 13:
				MonopolyMillionaire.Log("Downloader", "MM STATE_PAUSED_NETWORK_SETUP_FAILURE");
				progressText = getString(R.string.gpe_state_paused_network_setup_failure_str);
				break;

			case 14:
				MonopolyMillionaire.Log("Downloader", "MM STATE_PAUSED_SDCARD_UNAVAILABLE");
				progressText = getString(R.string.gpe_state_paused_sdcard_unavailable_str);
				break;

			case 15:
				MonopolyMillionaire.Log("Downloader", "MM STATE_FAILED_UNLICENSED");
				progressText = getString(R.string.gpe_state_failed_unlicensed_st);
                break;
	        case 16:
				MonopolyMillionaire.Log("Downloader", "MM STATE_FAILED_FETCHING_URL");
				progressText = getString(R.string.gpe_state_failed_fetching_url_str);
				// Also raises the error dialog for code 7 (no account). That call writes its own
				// text to the splash first, and the fetching-URL failure text set above then
				// replaces it after the switch.
				updateDownloadError(7);
                break;
	        case 17:
				MonopolyMillionaire.Log("Downloader", "MM STATE_FAILED_SDCARD_FULL");
				progressText = getString(R.string.gpe_state_failed_sdcard_full_str);
                break;
	
	        case 18:
				MonopolyMillionaire.Log("Downloader", "MM STATE_FAILED_CANCELED");
				progressText = getString(R.string.gpe_state_failed_canceled_str);
	        	break;
	
	        case 19:
				MonopolyMillionaire.Log("Downloader", "MM Download failed!");
				progressText = getString(R.string.gpe_state_download_failed);
	        	break;

	        default:
	        	break;
		}

		updateSplashSync(progressText);
	}
	
	/**
	 * Shows the error both on the splash and in a modal dialog; cancelling the dialog and pressing
	 * its button both finish the activity. Codes 1 to 3 share one message, and codes outside 1 to
	 * 7 keep the fixed "Unknown error." text.
	 */
	public void updateDownloadError(int errCode) {
		MonopolyMillionaire.Log("Downloader", "MM updateDownloadError(): "+errCode);
		String strText = "Unknown error.";
		
		switch (errCode) {
		case 1:
			strText = getString(R.string.gpe_license_error_common);
			break;
		
		case 2:
			strText = getString(R.string.gpe_license_error_common);
			break;
		
		case 3:
			strText = getString(R.string.gpe_license_error_common);
			break;
		
		case 4:
			strText = getString(R.string.gpe_license_error_check_in_progress);
			break;
		
		case 5:
			strText = getString(R.string.gpe_license_error_invalid_public_key);
			break;
		
		case 6:
			strText = getString(R.string.gpe_license_error_missing_permission);
			break;
		
		case 7:
			strText = getString(R.string.gpe_license_error_no_account);
			break;
		}

		updateSplashSync(strText);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set samples dialog title
		alertDialogBuilder.setTitle(ActivityActions.getDefaultAlertTitle());
		
		// set samples dialog message
		alertDialogBuilder.setMessage(strText).setCancelable(true)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {	
			public void onCancel(DialogInterface dialog) {
					dialog.dismiss ();
					finish();
			}
		})
		.setPositiveButton(ActivityActions.getPositiveButtonText(ActivityActions.ALERT_MODE_OK),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			    dialog.dismiss();
				finish();
			}
		});
			
		// create samples dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
			
		// show it
		alertDialog.show();
	}

	/**
	 * Stores the byte counts and sends the splash both a bar percentage and a formatted text; for
	 * example, 60,000,000 of 240,000,000 bytes gives 25 percent. With a total of 0, the float
	 * division gives NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
	 */
	public void updateDownloadProgress(long byteReceived, long total) {
		mBytesDone = byteReceived;
		mBytesTotal = total;
		
		int nPercent = (int)( 100.0 * (float)byteReceived / (float)total );
		MonopolyMillionaire.Log("EAct", "MM "+nPercent+"%    ready: "+byteReceived+"     of: "+total);

		updateSplashSync(nPercent, true);

        String progressText = getString(R.string.gpe_state_downloading_gui_str);
        progressText = progressText.replace("$1", Integer.toString(nPercent));
        progressText = progressText.replace("$2", Long.toString(mBytesDone));
        progressText = progressText.replace("$3", Long.toString(mBytesTotal));
		updateSplashSync(progressText);
	}

	/**
	 * Extraction states drive the splash text. Only FINISHED changes state: it clears the pending
	 * phase and starts the GL view so the game continues. CHECKING clears the text.
	 */
	public void updateExtractState(int state) {
		String progressText = "";

		switch (state) {
			case ExpansionHelper.EXTRACT_STATE_BEGIN:
	        	MonopolyMillionaire.Log("Extractor", "MM Extracting begins");
				progressText = getString(R.string.gpe_state_install_begin);
	        	break;
			case ExpansionHelper.EXTRACT_STATE_EXTRACTING:
	        	MonopolyMillionaire.Log("Extractor", "MM Extracting..");
	        	progressText = getString(R.string.gpe_state_install_extracting);
	        	break;
			case ExpansionHelper.EXTRACT_STATE_FINISHED:
	        	MonopolyMillionaire.Log("Extractor", "MM Extracting finished");
				progressText = getString(R.string.gpe_state_install_finished);
				MonopolyMillionaire.Log("EAct", "MM try continuing game..");
        		// Reset before the view starts, so later hasEnoughSpace and registerGuiReceiver
        		// calls see no pending phase.
        		mExpansionStatus = ExpansionHelper.EXPHELPER_NOT_NEEDED;    		
				if (mGLView != null) {
					MonopolyMillionaire.Log("EAct", "MM layout mGLView ..");
					doStartGLView();
				}
				
				MonopolyMillionaire.Log("EAct", "MM continue game..");
				break;
			case ExpansionHelper.EXTRACT_STATE_CHECKING:
	        	MonopolyMillionaire.Log("Extractor", "MM Checking resources integrity..");
	        	progressText = "";
				break;
		}

		updateSplashSync(progressText);
	}
	
	public void updateExtractError(int errCode) {
		switch (errCode) {
		// Only EXTRACT_ERR_FAILED shows a dialog; all other codes are ignored.
		case ExpansionHelper.EXTRACT_ERR_FAILED:
			// As in updateDownloadError, both the OK button and cancelling end the activity.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// set samples dialog title
			alertDialogBuilder.setTitle(ActivityActions.getDefaultAlertTitle());
			
			// set samples dialog message
			alertDialogBuilder.setMessage(getString(R.string.gpe_state_install_failed)).setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {	
				public void onCancel(DialogInterface dialog) {
						dialog.dismiss ();
						finish();
				}
			})
			.setPositiveButton(ActivityActions.getPositiveButtonText(ActivityActions.ALERT_MODE_OK),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				    dialog.dismiss();
					finish();
				}
			});
				
			// create samples dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
				
			// show it
			alertDialog.show();
			break;
		}
	}
	
	/**
	 * Extraction progress arrives as a finished percentage, and the same value feeds both the bar
	 * and the $1 slot of the extracting template.
	 */
	public void updateExtractProgress(int progressPercent) {
		MonopolyMillionaire.Log("EAct", "MM "+progressPercent+"%");
		updateSplashSync(progressPercent, true);

        String progressText = getString(R.string.gpe_state_install_extracting);
        progressText = progressText.replace("$1", Integer.toString(progressPercent));
        updateSplashSync(progressText);
	}


	/**
	 * Resets any pending phase to NOT_NEEDED and always returns false, whatever ExpansionHelper
	 * would report.
	 */
	public boolean expansionNeeded() {
		if (mExpansionStatus != ExpansionHelper.EXPHELPER_NOT_NEEDED)
			mExpansionStatus = ExpansionHelper.EXPHELPER_NOT_NEEDED;
		
		return false;
	}
	
	/**
	 * Creates the shared helper lazily; extractExpansionNeeded and startExpansion reuse the same
	 * instance.
	 */
	private final boolean downloadExpansionNeeded() {
    	if (mExpansion == null) {
    		mExpansion = new ExpansionHelper(this);
    	}
    	return mExpansion.downloadNeeded();
	}
/**
 * Reached in initializeExpansionSync only when downloadExpansionNeeded returned false, so a
 * pending download always takes priority over extraction.
 */
private final boolean extractExpansionNeeded() {
	if (mExpansion == null) {
		mExpansion = new ExpansionHelper(this);
	}
	return mExpansion.extractNeeded();
}
	
	/**
	 * Defers initializeExpansionSync by one second on the current thread's looper. A finished
	 * download and a license pass both call this on the UI thread.
	 */
	private final void initializeExpansionAsync()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
          public void run() {
        	  initializeExpansionSync();
          }
		}, 1000);
	}
	
	/**
	 * Returns true at once when an earlier license check stored a pass. Otherwise it starts an
	 * asynchronous check and returns false, and the callback later stores the outcome and either
	 * reruns initializeExpansionAsync or shows error 1. Without WiFi, no check starts and the WiFi
	 * dialog is shown instead.
	 */
	private final boolean checkDRM(final Context ctx) {
        MonopolyMillionaire.Log("MM", "MM checkDRM() .. ");
        boolean bRet = false;
		final String PREF_NAME = "cpfjdn12baf";
        final String PREF_BLOCK = "qsfp6fG92As"; 
		// The read here and the write in the callback use the same private preference file and
		// key, which is what makes a pass persist across launches.
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		boolean bPassed = settings.getBoolean(PREF_BLOCK, false);
		
		if (bPassed) {
	        MonopolyMillionaire.Log("MM", "MM checkDRM() .. true");
			bRet = true;
		}
		else {
			if (!isWifiConnected()) {
		        MonopolyMillionaire.Log("EAct", "MM    Need WIFI turned on!");
				activityActions().createAlertDialog(ActivityActions.ALERT_MODE_YES_NO, ActivityActions.QUERY_WIFI_SETTINGS_STR_ID, ActivityActions.CONFIRM_WIFI_SETTINGS_ACT, ActivityActions.CANCEL_WIFI_SETTINGS_ACT);
			} else {
				// Shows the fetching-URL message on the splash while the license server is
				// contacted.
				updateDownloadState(2);
				String deviceId = Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID); 
				// The policy's stored data is keyed by the salt, the package name and the device's
				// ANDROID_ID; resetPolicy starts this check from a cleared policy state.
				APKExpansionPolicy aep = new APKExpansionPolicy(ctx,
		                new AESObfuscator(getSALT(), getPackageName(), deviceId));
				aep.resetPolicy(); 
				final LicenseChecker licenseChecker = new LicenseChecker(ctx, aep, getPublicKey());
		        
		        licenseChecker.checkAccess(new LicenseCheckerCallback() {
		            // Stores the outcome with commit, which writes synchronously, and then moves
		            // the follow-up onto the UI thread, because it creates Handlers and dialogs.
		            private final void setPassedPreference(boolean val) {
		                SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		                SharedPreferences.Editor editor = settings.edit();
		                editor.putBoolean(PREF_BLOCK, val);  
		                editor.commit();
		                if (val) {
		                	runOnUiThread(new Runnable() { public void run() { initializeExpansionAsync(); } });
		                } else {
		                	runOnUiThread(new Runnable() { public void run() { updateDownloadError(1); } });
		                }
		            }
		            
		            @Override
		            public void allow(int reason) {
		    	        MonopolyMillionaire.Log("MM", "MM checkDRM() allow: "+reason);
		    	        setPassedPreference(true);
		            }

		            @Override
		            public void dontAllow(int reason) {
		            	MonopolyMillionaire.Log("MM", "MM checkDRM() dontAllow: "+reason);
		            	setPassedPreference(false);
		            }

		            @Override
		            public void applicationError(int errorCode) {
		            	MonopolyMillionaire.Log("MM", "MM checkDRM() applicationError: "+errorCode);
		            	// An application error is treated like a denial: false is stored and error
		            	// 1 is shown.
		            	setPassedPreference(false);
		            }
		        });
		        MonopolyMillionaire.Log("MM", "MM checkDRM() .. false");
			}
		}
		return bRet;
	}
	
	/**
	 * Does nothing until checkDRM passes. It then picks the first pending phase, download before
	 * extract, and either starts the game, asks whether to download, or begins extraction.
	 */
	private final void initializeExpansionSync()
	{
		if (checkDRM(this)) {
		
		mExpansionStatus = ExpansionHelper.EXPHELPER_NOT_NEEDED;
		if (downloadExpansionNeeded()) {
			MonopolyMillionaire.Log("MM", "MM initializeExpansionSync() downloadExpansionNeeded .. ");
			mExpansionStatus = ExpansionHelper.EXPHELPER_NEED_UPDATE;
		} else if (extractExpansionNeeded()) {
			MonopolyMillionaire.Log("MM", "MM initializeExpansionSync() extractExpansionNeeded .. ");
			mExpansionStatus = ExpansionHelper.EXPHELPER_NEED_EXTRACT;
		}
		
		// create view..
		switch (mExpansionStatus) {
		case ExpansionHelper.EXPHELPER_NOT_NEEDED:
			{
				unregisterGuiReceiver();
				doStartGLView();
			}
		break;

		case ExpansionHelper.EXPHELPER_NEED_UPDATE:
			{
				doStopGLView();
				registerGuiReceiver();
				// The download waits for the user: CONFIRM_DOWNLOAD_OBB_ACT in handleAction starts
				// it after the WiFi and space checks.
				activityActions().createAlertDialog(ActivityActions.ALERT_MODE_YES_NO, ActivityActions.QUERY_DOWNLOAD_OBB_STR_ID, ActivityActions.CONFIRM_DOWNLOAD_OBB_ACT, ActivityActions.CANCEL_DOWNLOAD_OBB_ACT);
			}
			break;
		case ExpansionHelper.EXPHELPER_NEED_EXTRACT:
			{
				doStopGLView();
				registerGuiReceiver();
				
	        	// Extraction starts without asking. With status NEED_EXTRACT this reaches
	        	// hasEnoughSpaceToExtract, which always returns true.
	        	if (hasEnoughSpace()) {
					startExpansion();
				}
				else {
					MonopolyMillionaire.Log("EAct", "MM    Not enough free space!");
					activityActions().createAlertDialog(ActivityActions.ALERT_MODE_OK,
						ActivityActions.notEnoughSpaceString(mExpansionStatus), ActivityActions.CANCEL_DOWNLOAD_OBB_ACT);
				}
			}
			break;
		}
		}

	}
	
	/**
	 * Adds the screen-size and texture exclusion lists to the helper before asking it to download
	 * and extract. The service class passed is null in this class.
	 */
	private final int startExpansion()
	{
		if (mExpansion == null) {
			mExpansion = new ExpansionHelper(this);
		}
		
		mExpansion.addExtractFilter(filterStringByScreenWidth());
		mExpansion.addExtractFilter(filterStringByTexMode());

		return mExpansion.downloadAndExtractIfNeeded(getExpansionServiceClass());
	}

	protected Class<?> getExpansionServiceClass() {	return null; }
    
    public String getPublicKey() {return null; }
    
	public byte[] getSALT() { return null; }
	
	//public constants to filter strings by texture compression
	private static final int k_ati = 28672;
	private static final int k_dxt = 28673;
	private static final int k_etc = 28674;
	private static final int k_ptc = 28675;

	// returns 0 when none is supported, otherwise one of the constants above
	private final int getPreferredTextureCompression()
	{
		ContextHelper contextHelper = new ContextHelper();
		String sExts = contextHelper.getGLExtensions();
		MonopolyMillionaire.Log("MM", "EXTENSIONS:"+sExts);
		int prefTC = 0;
		
		if (sExts != null) {
			if      (sExts.contains("GL_EXT_texture_compression_s3tc"))    { prefTC = k_dxt; }	
			else if (sExts.contains("GL_AMD_compressed_ATC_texture"))      { prefTC = k_ati; }
			else if (sExts.contains("GL_IMG_texture_compression_pvrtc"))   { prefTC = k_ptc; }
			else if (sExts.contains("GL_OES_compressed_ETC1_RGB8_texture")){ prefTC = k_etc; }
		}
		return prefTC;
	}

	// definitions used for string to-extension map select
	private static final String k_res_ati = ".ati";
	private static final String k_res_dxt = ".dxt";
	private static final String k_res_etc = ".etc";
	private static final String k_res_ptc = ".ptc";

	private static final String k_res_320x480     = "res_320x480";
	private static final String k_res_640x960     = "res_640x960";
	private static final String k_res_768x1024    = "res_768x1024";
	private static final String k_res_1280x1920   = "res_1280x1920";

	private static final String k_res_low         = "/low/";
	private static final String k_res_mid         = "/mid/";

	
	// returns the texture formats not supported by the device, to be filtered out
	private final Vector<String> filterStringByTexMode()
	{
		int prefTexExt = getPreferredTextureCompression();
		Vector<String> ret = new Vector<String>();
		switch (prefTexExt) {
		case k_dxt: { ret.add(k_res_ati); ret.add(k_res_etc); ret.add(k_res_ptc); } break;
		case k_ati: { ret.add(k_res_dxt); ret.add(k_res_etc); ret.add(k_res_ptc); } break;
		case k_etc: { ret.add(k_res_ati); ret.add(k_res_dxt); ret.add(k_res_ptc); } break;
		case k_ptc: { ret.add(k_res_ati); ret.add(k_res_dxt); ret.add(k_res_etc); } break;
		default:
			MonopolyMillionaire.Log("MM", "texture compression undefined");
		break;
		}
		return ret;
	}

	// returns the resource sets not matching the screen size, to be filtered out
	private final Vector<String> filterStringByScreenWidth()
	{
	    final int nScreenWidth = getScreenWidth();
		Vector<String> ret = new Vector<String>();
	    
		if      (nScreenWidth >= 1150) { ret.add(k_res_320x480); ret.add(k_res_640x960);  ret.add(k_res_768x1024); }
		else if (nScreenWidth >= 600)  { ret.add(k_res_320x480); ret.add(k_res_768x1024); ret.add(k_res_1280x1920); }
		else if (nScreenWidth >= 400)  { ret.add(k_res_640x960); ret.add(k_res_768x1024); ret.add(k_res_1280x1920); }

	    
        if (nScreenWidth > 480)  { ret.add(k_res_low); }
        if (nScreenWidth > 1024) { ret.add(k_res_mid); }
        return ret;
	}

	/**
	 * Returns the larger of the two display dimensions, so portrait 800x1280 and landscape
	 * 1280x800 both give 1280.
	 */
	public final int getScreenWidth() {
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    final int nRealWidth = display.getWidth();
	    final int nRealHeight = display.getHeight();
		int nScreenWidth = nRealWidth > nRealHeight ? nRealWidth : nRealHeight;
		return nScreenWidth;
	}

	public int getApproxUnpackedSizeMB() {
		return 0;
	}
	
	/**
	 * Fixed estimate used by hasEnoughSpaceToDownload.
	 */
	public int getApproxOBBSizeMB() {
		return 240;
	}
	
	
	/**
	 * With the values above this is 240 + 0 = 240 MB.
	 */
	public int getNeededSpaceMB() {
		return getApproxOBBSizeMB() + getApproxUnpackedSizeMB();
	}
	   
	  
	/**
	 * Created lazily by whichever of downloadExpansionNeeded, extractExpansionNeeded or
	 * startExpansion runs first, then reused, so the filters and the download state stay in one
	 * helper.
	 */
	protected ExpansionHelper mExpansion = null;
	
		
	//============================ EXPANSION END =======================
	
}
