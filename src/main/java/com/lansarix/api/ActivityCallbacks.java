package com.lansarix.api;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity lifecycle calls that the host activity passes on to the Origin SDK.
 */
public interface ActivityCallbacks {
	void onCreate(Bundle savedInstanceState);
	void onStart();
	void onRestart();
	void onSaveInstanceState(Bundle state);
	void onRestoreInstanceState(Bundle savedInstanceState);
	void onPause();
	void onResume();
	void onStop();
	void onDestroy();
	void onWindowFocusChanged(boolean hasFocus);
	void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * @return {@code false} if the SDK handled the press, {@code true} if the activity should
	 */
	boolean onBackPressed();
}
