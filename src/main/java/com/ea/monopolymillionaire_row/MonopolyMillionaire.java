/*
 * Extends the shared game activity with native startup and shutdown, an Origin agent that receives
 * the lifecycle callbacks overridden here, launch-type tracking for launches from C2DM
 * notifications, and resource and key lookups for this package. onCreate must run first, since the
 * forwarding callbacks all use the agent it creates. The wallpaper prompt strings come from this
 * package's R.
 */
package com.ea.monopolymillionaire_row;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.ea.easp.TaskLauncher;
import com.ea.easp.origin.OriginAgentJNI;

public class MonopolyMillionaire extends com.ea.monopolymillionaire_exp.MonopolyMillionaire {
	public native void initJNI();
	
	public native void shutdownJNI();

	/**
	 * Static, so it outlives each activity instance; it changes only when a launch intent carries
	 * extras, and otherwise keeps the previous launch's value.
	 */
	private static int mLaunchType = MonopolyMillionaire.LAUNCH_TYPE_NORMAL;

	/** When the app opens from a process other than C2DM **/
	public static final int LAUNCH_TYPE_NORMAL = 0;

	/** When the app opens from C2DM **/
	public static final int LAUNCH_TYPE_FROM_C2DM = 1;

	private TaskLauncher mTaskLauncher;

	private OriginAgentJNI mOriginAgent;

    private static MonopolyMillionaire m_Activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize native-side framework 
		initJNI();
		
		// The Handler is made on the thread running onCreate, the main thread, so tasks posted
		// through it run there.
		mTaskLauncher = new TaskLauncher(new Handler(), mGLView);
		mOriginAgent = new OriginAgentJNI(this, mTaskLauncher);
		mOriginAgent.init(mFrameLayout);
		mOriginAgent.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Default to normal launch type.
		if(extras != null) {
			// Extras without the tag give LAUNCH_TYPE_NORMAL. The C2DM receiver puts
			// LAUNCH_TYPE_FROM_C2DM on its notification intent, so that launch yields 1.
			mLaunchType = extras.getInt(C2DMConstants.LAUNCH_TYPE_TAG, LAUNCH_TYPE_NORMAL); 
		}
		
		m_Activity = this;
	}
	
	public static int getLaunchType() {
		return mLaunchType;
	}

	@Override
	public void OSExit() {
		instance.finish();
		System.exit(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mOriginAgent.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOriginAgent.onResume();
	}

	@Override
	protected void onPause() {
		// Teardown callbacks notify the agent before the superclass, while start-up ones notify it
		// after.
		mOriginAgent.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		mOriginAgent.onStop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mOriginAgent.onRestart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mOriginAgent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mOriginAgent.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		mOriginAgent.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The agent shuts down and the native side cleans up before the superclass tears the
		// activity down.
		mOriginAgent.shutdown();
		// let native-side framework clean up on our behalf 
		shutdownJNI();
		super.onDestroy();
		Log("ROW", "OnDestroy -----");
	}

	@Override
	protected int getSplashForSize(int size) {
		// The size argument is ignored, so every size gets the same ss_back drawable.
		return com.ea.monopolymillionaire_row.R.drawable.ss_back;
	}

	@Override
	protected Class<?> getExpansionServiceClass() {
		return ExpansionDownloaderService.class;
	}
	
    @Override
    public String getPublicKey() {
        // Reads the service's constants, so the activity and the download service use one key and
        // one salt array.
        return ExpansionDownloaderService.BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return ExpansionDownloaderService.SALT;
    }
	
	// Wallpaper capabilities
	// -----------------------------------------------
	
    @Override
    public String getTitleString() {
        return instance.getResources().getString(com.ea.monopolymillionaire_row.R.string.WP_TITLE);
    }

    @Override
    public String getMessageString() {
        Resources resources = instance.getResources();
        // Joins the two message strings with a blank line between them.
        return resources.getString(com.ea.monopolymillionaire_row.R.string.WP_MSG1) + "\n\n" + resources.getString(com.ea.monopolymillionaire_row.R.string.WP_MSG2);
    }

    @Override
    public String getNeutralButtonString() {
        return instance.getResources().getString(com.ea.monopolymillionaire_row.R.string.WP_INSTALL_LATER);
    }

    @Override
    public String getPositiveButtonString() {
        return instance.getResources().getString(com.ea.monopolymillionaire_row.R.string.WP_INSTALL);
    }

    @Override
    public String getNegativeButtonString() {
        return instance.getResources().getString(com.ea.monopolymillionaire_row.R.string.WP_NEVER_INSTALL);
    }
    
    @Override
    public int getLiveWallpaper() {
    	return com.ea.monopolymillionaire_row.R.raw.wallpaper;
    }
    // end of Wallpaper Capabilities   
	// -----------------------------------------------

	@Override
	protected String _getThisClassName() {
		// Returns this subclass's name rather than the base class's.
		return com.ea.monopolymillionaire_row.MonopolyMillionaire.class.getName();
	}
}
