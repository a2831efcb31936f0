package com.lansarix.api.notification;

import java.util.List;

/**
 * Told of changes to the login state, the friends list and the language.
 */
public interface OriginStatusUpdateListener extends OriginNotificationListener {
	/** @param changedTypes the provider types whose login state changed */
	boolean originLoginStateChanged(List<String> changedTypes);
	boolean originFriendListUpdate();
	/**
	 * @param language the language code
	 * @param success if the web app changed to it
	 */
	boolean originLanguageChanged(String language, boolean success);
}
