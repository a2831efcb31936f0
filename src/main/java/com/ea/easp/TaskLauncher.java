package com.ea.easp;

import android.opengl.GLSurfaceView;
import android.os.Handler;

/**
 * Hands EASP work to the UI thread (through the handler) and to the GL thread (through the view).
 */
public class TaskLauncher
{
    private final Handler mHandler;
    private final GLSurfaceView mGLView;

    public TaskLauncher(Handler handler, GLSurfaceView glView)
    {
        mHandler = handler;
        mGLView = glView;
    }
}
