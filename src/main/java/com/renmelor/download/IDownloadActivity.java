package com.renmelor.download;

/**
 * Told how the content download ended: result -1 (Activity.RESULT_OK) is success, any other
 * value is a failure code.
 */
public interface IDownloadActivity {
	public void onResult(String filename, int result);
}
