/*
 * Gets the GL extension string by initialising the default EGL display, choosing one
 * pbuffer-capable config, and making a context current on a 1x1 pbuffer surface. It reads
 * GL_EXTENSIONS there, then unbinds, destroys the surface and context, and terminates the display.
 * If any step fails the result is null.
 */
package com.ea.monopolymillionaire_exp;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the device's GL extensions through a throwaway GL context (1x1 pbuffer).
 */
public class ContextHelper
{
    /**
     * The extension string, or null where no GL context can be made.
     */
    public String getGLExtensions()
    {
        EGL10 egl;
        try
        {
            egl = (EGL10) EGLContext.getEGL();
        }
        catch (LinkageError e)
        {
            // No EGL library on this host (e.g. Robolectric): no context can be made.
            return null;
        }
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major and minor version into the two-int array; on failure
        // nothing has been created yet, so returning at once leaks nothing.
        if (display == null || display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2]))
            return null;

        String extensions = null;
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Attributes are key/value pairs ended by EGL_NONE; only pbuffer support is asked for, so
        // no window is needed.
        int[] configAttribs = { EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE };
        // The call can succeed yet match nothing, so the count is checked before configs[0] is
        // used.
        if (egl.eglChooseConfig(display, configAttribs, configs, 1, numConfigs) && numConfigs[0] > 0 && configs[0] != null)
        {
            EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
            // The surface is created even if the context failed, which is why each is checked and
            // released on its own below.
            EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE });
            if (context != null && context != EGL10.EGL_NO_CONTEXT && surface != null && surface != EGL10.EGL_NO_SURFACE
                && egl.eglMakeCurrent(display, surface, surface, context))
            {
                extensions = ((GL10) context.getGL()).glGetString(GL10.GL_EXTENSIONS);
                // Unbinding first lets the destroy calls below release objects that would
                // otherwise still be current.
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
            if (surface != null && surface != EGL10.EGL_NO_SURFACE) egl.eglDestroySurface(display, surface);
            if (context != null && context != EGL10.EGL_NO_CONTEXT) egl.eglDestroyContext(display, context);
        }
        // Runs after every successful initialise, including when no config matched.
        egl.eglTerminate(display);
        return extensions;
    }
}
