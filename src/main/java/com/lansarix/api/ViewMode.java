package com.lansarix.api;

/**
 * The views the Origin web app can be shown in. {@code modeString} is the name the web app uses for the view.
 */
public enum ViewMode {
	HIDDEN("Hidden", "hidden"),
	LOGO("Logo", "logo"),
	DISCOVERY_STRIP("Discovery Strip", "discovery_strip"),
	EXPANDED("Expanded", "expanded");

	public final String prettyName;
	public final String modeString;

	ViewMode(String prettyName, String modeString) {
		this.prettyName = prettyName;
		this.modeString = modeString;
	}

	/**
	 * @return the view mode whose {@code modeString} is the given string, or null if there is none
	 */
	public static ViewMode lookup(String modeString) {
		for (ViewMode mode : values()) {
			if (mode.modeString.equals(modeString)) {
				return mode;
			}
		}
		return null;
	}
}
