/*
 * Forwards each key press and release, with its Unicode character, to the engine, and tells the
 * engine when a hardware keyboard appears or goes away.
 */
package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * Passes key presses and hardware keyboard changes to the engine.
 */
class PhysicalKeyboardAndroid
{
    private boolean mKeyboardPresent;

    PhysicalKeyboardAndroid()
    {
        // Starts from the current configuration, so the first configuration change reports only a
        // real change of keyboard state.
        mKeyboardPresent = isKeyboardPresent(MainActivity.GetInstance().getResources().getConfiguration());
    }

    /**
     * The engine takes every key but the volume keys, which are left to the system (media volume).
     */
    public boolean OnKeyDown(int keyCode, KeyEvent event)
    {
        NativeOnKeyDown(keyCode, event.getUnicodeChar());
        // The engine receives volume keys as well; only the false return leaves them for the
        // system to handle.
        return !isVolumeKey(keyCode);
    }

    public boolean OnKeyUp(int keyCode, KeyEvent event)
    {
        NativeOnKeyUp(keyCode, event.getUnicodeChar());
        return !isVolumeKey(keyCode);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        boolean present = isKeyboardPresent(newConfig);
        // Only a change of state reaches the engine, so a configuration change with the same
        // keyboard state, such as a rotation, sends nothing.
        if (present != mKeyboardPresent)
        {
            mKeyboardPresent = present;
            NativeOnKeyboardChanged(present);
        }
    }

    private static boolean isKeyboardPresent(Configuration config)
    {
        // Only HARDKEYBOARDHIDDEN_NO counts as present; YES and UNDEFINED both count as absent.
        return config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    private static boolean isVolumeKey(int keyCode)
    {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }

    static native void NativeOnKeyDown(int keyCode, int unicodeChar);
    static native void NativeOnKeyUp(int keyCode, int unicodeChar);
    static native void NativeOnKeyboardChanged(boolean present);
}
