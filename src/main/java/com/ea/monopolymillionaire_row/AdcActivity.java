/*
 * Shows an OpenGL surface while a download step runs, then either launches the main game activity
 * or ends the process. onCreate installs the renderer view and builds the download and DRM
 * helpers, and startDownloadActivity hands the download helper its GL handle. onResult receives
 * the outcome and releases the helper.
 */
package com.ea.monopolymillionaire_row;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.renmelor.download.DownloadActivity;
import com.renmelor.download.IDownloadActivity;
import com.renmelor.drm.CarrierDRM;

import javax.microedition.khronos.opengles.GL10;

public class AdcActivity extends Activity implements IDownloadActivity {
	private DownloadActivity activity;
	private CarrierDRM carrierDrm;
	private static String DATA_FOLDER = "";
	private static AdcActivity m_Activity;
	private static ContentDownloadRenderer renderer;
	private GLSurfaceView glSurfaceView;
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Activity = this;
		
		//Set up a rendering context and attach it to this Activity.
        glSurfaceView = new GLSurfaceView(this);
        renderer = new ContentDownloadRenderer(this);
        glSurfaceView.setRenderer(renderer);
        setContentView(glSurfaceView);
        

		activity = new DownloadActivity(this);
		carrierDrm = new CarrierDRM(this, m_Activity);

	}

	public void OSExit() {
		System.exit(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Resume hooks run only when focus is gained, and are skipped once onResult has cleared
		// the helper.
		if (hasFocus && activity != null) {
			activity.onResume();
			CarrierDRM.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Exceptions from the helper's resume are swallowed so they cannot abort the activity's
		// resume.
		try {
			if (activity != null) {
				activity.onResume();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResult(String filename, int result) {
		Log.w("monopoly.java", "onResult");
		// Only RESULT_OK counts as success; every other value exits the process.
		if (result == RESULT_OK) {
			Log.w("monopoly.java", "SUCCESS!");
			
			intent = new Intent(m_Activity.getApplicationContext(),MonopolyMillionaire.class);
			startActivity(intent);
			finish();
		} else {
			Log.w("monopoly.java", "FAILURE.");
			System.exit(0);
		}
		// Reached only on success, since the failure branch exits first. The helper is released
		// and cleared so later focus and resume calls skip it.
		activity.destroyDownloadActvity();
		activity = null;
	}
	
	public void startDownloadActivity(GL10 gl)
	{
		activity.init(this, this, this, gl);
	}
}
