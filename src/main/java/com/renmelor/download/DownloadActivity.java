package com.renmelor.download;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

/**
 * Fetches the game's content file from the content URL (content.url in download.properties, shipped
 * beside this class) into the app's files folder, off the UI thread, and answers the listener on the
 * UI thread: onResult(path, -1) on success, else the HTTP status the server answered, or 0
 * (Activity.RESULT_CANCELED) when no HTTP answer came or the file could not be written.
 * When Constants.ADC_BUILD_LOCAL reads "true" the content is local and success is answered without a fetch.
 */
public class DownloadActivity {
	private static final String TAG = "DownloadActivity";

	private Activity activity;
	private Context context;
	private IDownloadActivity listener;
	private Thread worker;
	private boolean done;

	public DownloadActivity(Activity activity) {
		this.activity = activity;
	}

	/** Starts the download; called on the GL thread, whose GL is not drawn on here. */
	public synchronized void init(Activity activity, Context context, IDownloadActivity listener, GL10 gl) {
		this.activity = activity;
		this.context = context;
		this.listener = listener;
		start();
	}

	/** Restarts a download that stopped without success. */
	public synchronized void onResume() {
		if (listener != null) {
			start();
		}
	}

	/** Stops the download (its answer is dropped) and lets go of the activity, context and listener. */
	public synchronized void destroyDownloadActvity() {
		if (worker != null) {
			worker.interrupt();
		}
		worker = null;
		activity = null;
		context = null;
		listener = null;
	}

	private void start() {
		if (done || worker != null) {
			return;
		}
		final File folder = context.getFilesDir();
		worker = new Thread("content-download") {
			@Override
			public void run() {
				download(this, folder);
			}
		};
		worker.start();
	}

	private void download(Thread self, File folder) {
		String path = null;
		int result = Activity.RESULT_CANCELED;
		try {
			Properties settings = new Properties();
			InputStream in = DownloadActivity.class.getResourceAsStream("download.properties");
			try {
				settings.load(in);
			} finally {
				in.close();
			}
			URL url = new URL(settings.getProperty("content.url"));
			File file = new File(folder, new File(url.getPath()).getName());
			path = file.getPath();
			if ("true".equals(Constants.ADC_BUILD_LOCAL)) {
				result = Activity.RESULT_OK;
			} else {
				result = fetch(self, url, file);
			}
		} catch (IOException e) {
			Log.w(TAG, "content download failed: " + e);
		}
		answer(self, path, result);
	}

	private static int fetch(Thread self, URL url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return status == -1 ? Activity.RESULT_CANCELED : status;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[Constants.DEFAULT_BUFFER_SIZE];
				int count;
				while ((count = in.read(buffer)) != -1 && !self.isInterrupted()) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			return Activity.RESULT_OK;
		} finally {
			connection.disconnect();
		}
	}

	private void answer(Thread self, final String path, final int result) {
		final IDownloadActivity resultListener;
		Activity uiActivity;
		synchronized (this) {
			if (worker != self) {
				return;
			}
			worker = null;
			done = result == Activity.RESULT_OK;
			resultListener = listener;
			uiActivity = activity;
		}
		uiActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resultListener.onResult(path, result);
			}
		});
	}
}
