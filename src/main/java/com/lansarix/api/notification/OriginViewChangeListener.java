package com.lansarix.api.notification;

import com.lansarix.api.ViewMode;

/**
 * Told when the Origin view starts and finishes changing to another mode.
 */
public interface OriginViewChangeListener extends OriginNotificationListener {
	/**
	 * @param mode the target mode (null if unknown)
	 * @param modeString the target mode as the web app names it
	 */
	boolean originViewChangeStarted(ViewMode mode, String modeString);
	/**
	 * @param mode the target mode (null if unknown)
	 * @param modeString the target mode as the web app names it
	 */
	boolean originViewChangeFinished(ViewMode mode, String modeString);
}
