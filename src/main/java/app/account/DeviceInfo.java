/*
 * Gathers fixed API support flags, the application id from OriginCore, the Android SDK level and
 * the screen size, rotation and density from the core's Display into one string-keyed map sent as
 * a NativeResponse. Because it is a TreeMap, keys iterate in alphabetical order.
 */
package app.account;

import app.sms.NativeResponse;
import app.sms.OriginCore;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import java.util.TreeMap;

public final class DeviceInfo extends TreeMap<String, Object> implements NativeResponse
{
    public DeviceInfo(OriginCore core)
    {
        // Supported Origin API Features
        put("origin.api.version.major", 0);
        put("origin.api.version.minor", "draft 1");
        put("origin.api.support.getGameID", true);
        put("origin.api.support.sendSMS", true);
        put("origin.api.support.sendEmail", true);
        put("origin.api.support.launchAppStore", true);

        // Application Info
        put("origin.application.id", core.getApplicationIdValue());

        // Device Info
        put("device.os.type", "android");
        put("device.os.version", Build.VERSION.SDK_INT);

        // Screen info
        Display display = core.getDisplay();
        Integer orientation = null;
        // Turns the Surface rotation constant into degrees, so ROTATION_90 is stored as 90; any
        // other value leaves orientation null, which is still stored under its key.
        switch(display.getRotation())
        {
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
            case Surface.ROTATION_0:
                orientation = 0;
                break;
            default:
                break;
        }
        put("device.screen.width", display.getWidth());
        put("device.screen.height", display.getHeight());
        put("device.screen.orientation", orientation);

        // getMetrics fills this object in place, so it must run before densityDpi and the x and y
        // dpi are read.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        put("device.screen.dpi", metrics.densityDpi);
        put("device.screen.xdpi", metrics.xdpi);
        put("device.screen.ydpi", metrics.ydpi);
    }
}
