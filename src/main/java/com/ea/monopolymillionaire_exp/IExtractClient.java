package com.ea.monopolymillionaire_exp;

/**
 * Callback for extraction state and progress. STATE_ values run 1 to 19: active (1–5), paused
 * (6–14) and failed (15–19). They are separate from ExpansionHelper's EXTRACT_STATE_ values 0–3.
 */
public interface IExtractClient {
	
	public static final int STATE_IDLE = 1;
	public static final int STATE_FETCHING_URL = 2;
	public static final int STATE_CONNECTING = 3;
	public static final int STATE_DOWNLOADING = 4;

	public static final int STATE_COMPLETED = 5;

	public static final int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
	public static final int STATE_PAUSED_BY_REQUEST = 7;
	public static final int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 8;
	public static final int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 9;
	public static final int STATE_PAUSED_WIFI_DISABLED = 10;
	public static final int STATE_PAUSED_NEED_WIFI = 11;
	public static final int STATE_PAUSED_ROAMING = 12;
	public static final int STATE_PAUSED_NETWORK_SETUP_FAILURE = 13;
	public static final int STATE_PAUSED_SDCARD_UNAVAILABLE = 14;

	public static final int STATE_FAILED_UNLICENSED = 15;
	public static final int STATE_FAILED_FETCHING_URL = 16;
	public static final int STATE_FAILED_SDCARD_FULL = 17;
	public static final int STATE_FAILED_CANCELED = 18;
	public static final int STATE_FAILED = 19;

	/**
	 * Called when the state of the extraction changes.
	 * 
	 * @param newState
	 *            One of the STATE_* constants of this interface
	 */
	void onExtractStateChanged(int newState);

	/**
	 * Called when extraction progress changes.
	 * 
	 * @param nProgress
	 *            The Progress currently expressed as percentage.
	 */
	void onExtractProgress(int nProgress);
	
}
