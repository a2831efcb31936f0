package com.renmelor.drm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the carrier's DRM library (com.renmelor.drm.CarrierDRM), whose licence server is absent:
 * its licence check always refuses and closes the activity it guards. No key, setting or date passes it.
 */
public class CarrierDRM {
	private static CarrierDRM current;

	private final Activity guarded;

	public CarrierDRM(Context context, Activity guarded) {
		this.guarded = guarded;
		current = this;
		check();
	}

	/** Checks the licence again for the activity guarded last. */
	public static void onResume() {
		if (current != null) {
			current.check();
		}
	}

	private void check() {
		Log.w("CarrierDRM", "carrier licence refused");
		guarded.finish();
	}
}
