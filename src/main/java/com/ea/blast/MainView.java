package com.ea.blast;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view: its renderer hands surface creation, size changes and each frame to the engine.
 */
public class MainView extends GLSurfaceView
{
    private final MainRenderer mRenderer = new MainRenderer();

    public MainView(Context context)
    {
        super(context);
        setRenderer(mRenderer);
    }

    /**
     * The engine has exited: no more frames reach it.
     */
    public void onDestroy()
    {
        mRenderer.mDestroyed = true;
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private static class MainRenderer implements GLSurfaceView.Renderer
    {
        volatile boolean mDestroyed = false;

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            if (!mDestroyed) NativeOnSurfaceCreated();
        }

        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            if (!mDestroyed) NativeOnSurfaceChanged(width, height);
        }

        public void onDrawFrame(GL10 gl)
        {
            if (!mDestroyed) NativeOnDrawFrame();
        }
    }

    static native void NativeOnSurfaceCreated();
    static native void NativeOnSurfaceChanged(int width, int height);
    static native void NativeOnDrawFrame();
}
