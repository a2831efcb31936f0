package com.ea.monopolymillionaire_row;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of AdcActivity's GL surface: once the surface exists it starts the content download
 * with its GL; each frame it only clears the surface.
 */
public class ContentDownloadRenderer implements GLSurfaceView.Renderer {
	private final AdcActivity activity;

	public ContentDownloadRenderer(AdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		activity.startDownloadActivity(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
