/*
 * Turns Android MotionEvents into raw pointer events for native code, sending one native call per
 * pointer position with an event id, an input module id, the pointer id and coordinates. The event
 * ids come from native getters when the class initialises, and the module id depends on the event
 * source when MotionEvent.getSource exists. A move sends every batched historical position of
 * every pointer and then the current positions. Any other action sends only the pointer that
 * caused it. The UI thread then sleeps briefly before the event is reported as handled.
 */
package com.ea.blast;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

// ----------------------------------------------------------------------------
//
// TouchSurfaceAndroid
//
// ----------------------------------------------------------------------------

class TouchSurfaceAndroid
{
    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    private static final int UI_SLEEP_TIME = 12;

    
    // ------------------------------------------------------------------------
    // Member Fields
    // ------------------------------------------------------------------------

    private static final int kIdUndefined           = NativeGetIdUndefined();
    /**
     * These static finals are filled by native calls during class initialisation, so the native
     * library must be loaded before this class is first used. MainActivity creates it after
     * NativeOnCreate.
     */
    private static final int kIdRawPointerCancel    = NativeGetIdRawPointerCancel();
    private static final int kIdRawPointerDown      = NativeGetIdRawPointerDown();
    private static final int kIdRawPointerMove      = NativeGetIdRawPointerMove();
    private static final int kIdRawPointerUp        = NativeGetIdRawPointerUp();
    /**
     * This is a per-instance flag despite its constant-style name. It stays false unless the
     * constructor's reflection probe finds getSource.
     */
    private boolean kMotionEvent_GetSource          = false;
    
    
    // ------------------------------------------------------------------------
    // Public Member Methods
    // ------------------------------------------------------------------------
          
   	TouchSurfaceAndroid()
    {
        // Check whether MotionEvent.getSource() is available
        try
        { 
            // If the lookup throws, for example NoSuchMethodException on a platform without the
            // method, the flag stays false and every event counts as a touchscreen event.
            MotionEvent.class.getMethod("getSource");
            kMotionEvent_GetSource = true; 
        }
        catch (Exception e) { }
    }
   	
    // ------------------------------------------------------------------------
    // Private Member Methods
    // ------------------------------------------------------------------------

    /**
     * Pointer index of the action, extracted from the action bits without MotionEvent.getActionIndex().
     */
    private int GetActionIndex(MotionEvent event)
    {
        // The pointer index sits in bits 8 to 15. For example, action 0x0105 gives (0x0105 &
        // 0xff00) >> 8 = 1, the second pointer.
        return ( event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    }

    private int GetActionMasked(MotionEvent event)
    {
        // Keeps the low byte. For example, 0x0105 & 0xff = 5, which is ACTION_POINTER_DOWN.
        return event.getAction() & MotionEvent.ACTION_MASK;
    }

    private int GetBlastModuleId(MotionEvent event)
    {
        // Used unchanged when getSource cannot be called.
        int rawModuleId = ModuleCatalog.kModuleTypeIdTouchScreen;
        if( kMotionEvent_GetSource )
        {
            // Matches the source value exactly, so any source other than a plain touchscreen or
            // touchpad, including a combined bit mask, maps to the invalid module id.
            switch ( event.getSource() )
            {
                case InputDevice.SOURCE_TOUCHSCREEN:
                    rawModuleId = ModuleCatalog.kModuleTypeIdTouchScreen;
                    break;
                case InputDevice.SOURCE_TOUCHPAD:
                    rawModuleId = ModuleCatalog.kModuleTypeIdTouchPad;
                    break;
                default:
                    rawModuleId = ModuleCatalog.kModuleTypeIdInvalid;
                    break;
            }
        }

        return rawModuleId;
    }

    private static int ActionToRawEvent(int actionValue)
    {
        switch (actionValue)
        {
            // The first-pointer and extra-pointer variants collapse into one raw event. Native
            // code tells pointers apart by the pointer id sent with each event.
            case MotionEvent.ACTION_CANCEL        : return kIdRawPointerCancel;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN          : return kIdRawPointerDown;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP            : return kIdRawPointerUp;

            // Any action not listed here, such as a hover or outside event, is sent with the
            // undefined id.
            case MotionEvent.ACTION_MOVE          : return kIdRawPointerMove;
            default                               : return kIdUndefined;
        }
    }

    private void SendRawPointerEvent(MotionEvent event, int pointerindex, int rawEvent, int rawModuleId)
    {
        // Converts the index, which is only valid within this event, into the pointer id, which
        // stays the same for a pointer across events.
        int pointerId     = event.getPointerId(pointerindex);
        float currentPointerX = event.getX(pointerindex);
        float currentPointerY = event.getY(pointerindex);
        NativeOnPointerEvent(rawEvent, rawModuleId, pointerId, currentPointerX, currentPointerY);
    }

    private void SendRawHistoricPointerEvent(MotionEvent event, int historyIndex, int pointerindex, int rawEvent, int rawModuleId)
    {
        int pointerId     = event.getPointerId(pointerindex);
        // Reads a batched earlier position. History index 0 is the oldest sample.
        float historicalPointerX = event.getHistoricalX(pointerindex, historyIndex);
        float historicalPointerY = event.getHistoricalY(pointerindex, historyIndex);
        NativeOnPointerEvent(rawEvent, rawModuleId, pointerId, historicalPointerX, historicalPointerY);
    }

    
    // ------------------------------------------------------------------------
    // Public Members
    // ------------------------------------------------------------------------

    /**
     * Send pointer events to Blast.
     * On a move, all historical and current positions of every pointer are sent;
     * otherwise only the pointer that triggered the action.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        // The raw event and module id are computed once and shared by every native call made for
        // this event.
        int rawEventValue = ActionToRawEvent(GetActionMasked(event) );
        int rawModuleId   = GetBlastModuleId(event);
        if( GetActionMasked(event) == MotionEvent.ACTION_MOVE)
        {
            // Example: three history entries and two pointers give 3 × 2 = 6 historic calls,
            // oldest first, followed by 2 current ones, for 8 native calls in all.
            final int kHistoryLength = event.getHistorySize();
            int kPointerCount = event.getPointerCount();
            for( int i = 0; i < kHistoryLength; ++i)
            {
                for( int j = 0; j < kPointerCount; ++j)
                {
                    SendRawHistoricPointerEvent(event, i, j, rawEventValue, rawModuleId);
                }
            }
            
            // Then report the latest positions.
            for( int i = 0; i < kPointerCount; ++i)
            {
                SendRawPointerEvent(event, i, rawEventValue, rawModuleId);
            }
        }
        else
        {
        
            // For ACTION_DOWN, ACTION_UP and ACTION_CANCEL the index bits are 0, so the first
            // pointer is sent. For the pointer-specific actions, the pointer that changed is sent.
            int pointerindex = GetActionIndex(event);       
            SendRawPointerEvent(event, pointerindex, rawEventValue, rawModuleId);
        }
            
        // Brief sleep on the UI thread after each touch event.
        try { Thread.sleep(UI_SLEEP_TIME); } catch (Exception e) { }
        // Always reports the event as consumed, after the 12 ms pause above.
        return true;
    }

    /**
     * Reads the package manager through the MainActivity singleton, so it must only be called
     * after onCreate has set that instance, or it throws NullPointerException.
     */
    public static boolean IsTouchScreenMultiTouch()
    {
        boolean isMultiTouch = true;

        // Test for at least two pointers down at the same time support.
        isMultiTouch = MainActivity.GetInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);

        if( !isMultiTouch )
        {
            // Amazon devices and devices below API 8 are still treated as multi-touch.
            boolean isKindle = false;
            try
            {
                if( Build.MANUFACTURER.toLowerCase().indexOf("amazon") != -1 )
                {
                    isKindle = true;
                }
            }
            catch( Exception e )
            {
                
            }
            if (!isKindle && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) // API 8
            {
                isMultiTouch = false;
            }
        }

        return isMultiTouch;
    }
    
    /**
     * Receives each pointer event. The event id is one of the values fetched by the native getters
     * below.
     */
    protected static native void NativeOnPointerEvent(int rawEvent, int rawModuleId, int pointerId, float PointerX, float PointerY);
    protected static native int NativeGetIdUndefined();
    protected static native int NativeGetIdRawPointerCancel();
    protected static native int NativeGetIdRawPointerDown();
    protected static native int NativeGetIdRawPointerMove();
    protected static native int NativeGetIdRawPointerUp();
}
