/*
 * Runs the native application on Android as a single full-screen activity and passes each
 * lifecycle callback, focus change, low-memory notice and orientation change to a native method.
 * onCreate sets the static singleton, starts three helper classes found by name through
 * reflection, calls NativeOnCreate, and then builds the view, the media receiver, and the keyboard
 * and touch handlers. onDestroy shuts these down in roughly reverse order and ends the process
 * with the native exit code. A second activity created in the same process kills the process
 * instead. Key and touch events go to the helper objects, and onResume queues NDEF messages from
 * the current intent in a static list.
 */
package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{
    // --------------------------------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------------------------------

    private final static String DEBUG_LOG_TAG = "EAMCore/MainActivity";
    /**
     * This is a compile-time false, so the Log helper below does nothing. Setting it to true sends
     * every lifecycle trace through Log.d under the tag above.
     */
    private final static boolean DEBUG_LOG_ENABLED = false;

    /**
     * This static singleton is assigned only in onCreate, before NativeOnCreate runs. It is read
     * through GetInstance, for example by TouchSurfaceAndroid.IsTouchScreenMultiTouch, and stays
     * null until the first successful onCreate.
     */
    public static MainActivity instance;
    
    /**
     * This is static, so it outlives any one activity object in the process. It becomes true at
     * the end of the first onCreate, and any later onCreate that sees it kills the process.
     */
    protected static boolean activityExists = false;
    /**
     * Set to true in onPause before the native pause, and back to false in onResume before the
     * native resume.
     */
    protected static boolean activitySuspended = false;
    
    /**
     * Starts as ORIENTATION_UNDEFINED, so the first configuration change that reports a defined
     * orientation counts as a change and calls NativeOnOrientationChanged.
     */
    private int mConfigurationOrientation = Configuration.ORIENTATION_UNDEFINED;

    // Monitoring media installed
    /**
     * Broadcast receiver that exits the process when the media is unmounted and the app is installed on the SD card.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The filter also delivers mount events, but only an unmount is acted on.
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
            {
                // The process exits only when the package lives on external storage, because only
                // then does unmounting remove the running code.
                if (IsAppInstalledOnSdCard())
                {
                    // Application became unavailable
                    // Exit the process will close the application
                    System.exit(1);
                }
            }
        }
    };

    /**
     * The keyboard and touch helpers are created only on the first-instance path of onCreate.
     * onKeyDown, onKeyUp, onTouchEvent and onConfigurationChanged use them without checking for
     * null.
     */
    private PhysicalKeyboardAndroid mPhysicalKeyboard;
    private TouchSurfaceAndroid mTouchSurface;

    public FrameLayout mFrameLayout;

    /**
     * Receives the forwarded onResume, onPause and onDestroy calls, each made after the matching
     * native call.
     */
    public MainView mGLView;

    // Pending NFC messages
    public static List<Object> mPendingNFCList = new ArrayList<Object>();

    
    // --------------------------------------------------------------------------------------------
    // Activity Interface
    // --------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

        Log("onCreate...");

        // A second instance in a process that already has one shuts down the native side and kills
        // its own process. None of the initialisation below runs for it.
        if ( MainActivity.activityExists )
        {
            // An activity already exists: shut down and kill this process.
            NativeOsExit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
            // Must come before setContentView, because Android only accepts requestWindowFeature
            // before content is added.
            SetCommonPreferences();

            // Save the public instance (singleton)
            instance = this;
            
            // Create EA threading/core-related classes
            initEAThread();
            // Both Startup calls receive this activity. They run after the threading class's Init
            // and before NativeOnCreate. A failure in any of the three is only logged, and startup
            // continues.
            initEAIO();
            initEAMIO();

            // Trigger the native oncreate
            NativeOnCreate();

            // The view is built only after NativeOnCreate has returned, and it is made focusable
            // so that it can receive key and touch input.
            mGLView = new MainView(this);
            mGLView.setFocusable(true);
            mGLView.setFocusableInTouchMode(true);

            
            // Create a frame layout
            mFrameLayout = new FrameLayout(this);

            // Add the view to the frame layout
            mFrameLayout.addView(mGLView);

            // Set the frame layout as the activity's content view
            setContentView(mFrameLayout);


            // Media broadcasts carry a file: URI, so the filter needs the file scheme and a
            // wildcard authority. Without them, neither the mount nor the unmount action would
            // match.
            final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addDataScheme("file");
            intentFilter.addDataAuthority("*", null);
            // The unmount action is added to the same filter, so it shares the scheme and
            // authority requirement.
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // The receiver registered here is unregistered in onDestroy.
            registerReceiver(mBroadcastReceiver, intentFilter);

            mPhysicalKeyboard = new PhysicalKeyboardAndroid();
            mTouchSurface = new TouchSurfaceAndroid();

            // Set last, after all initialisation has completed for the first instance.
            MainActivity.activityExists = true;
        }

        Log("...onCreate");
    }

        
    @Override
    public void onNewIntent(Intent newintent)
    {
        // Replaces the stored intent so that ProcessNearFieldCommunicationIntent, which runs from
        // the onResume that follows a new intent, reads this intent rather than the launch intent.
        this.setIntent(newintent);
    }
        
    protected void ProcessNearFieldCommunicationIntent()
    {
       // NDEF extras are read only on API level 14 and above. On older platforms this method does
       // nothing.
       if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
       {
          if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()))
          {
             // A null array means the intent carried no messages, and nothing is queued.
             Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
             if (rawMsgs != null)
             {
                NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++)
                {
                   msgs[i] = (NdefMessage) rawMsgs[i];
                   // Each message is appended to the static list. Nothing here removes entries, so
                   // consumers elsewhere must drain the list.
                   mPendingNFCList.add(msgs[i]);
                }
             }
          }
       }
    }

    @Override
    protected void onResume()
    {
        Log("onResume...");

        super.onResume();

        // Runs before NativeOnResume, so any NDEF messages are already queued when the native side
        // resumes.
        ProcessNearFieldCommunicationIntent();
        
        MainActivity.activitySuspended = false;

        // Passes the current window focus so the native side knows, as it resumes, whether input
        // is available.
        NativeOnResume(hasWindowFocus());

        mGLView.onResume();
        
        Log("...onResume");
    }

    @Override
    protected void onPause()
    {
        Log("onPause...");

        // The flag is set first. The keyboard is then hidden, the native side pauses, and the view
        // pauses before super.onPause, which is the reverse of the order used in onResume.
        MainActivity.activitySuspended = true;

        ForceHideVirtualKeyboard();

        NativeOnPause();
        
        mGLView.onPause();
        
        super.onPause();
        
        Log("...onPause");
    }

    @Override
    public void onStop()
    {
        Log("onStop...");

        super.onStop();

        NativeOnStop();
        
        Log("...onStop");
    }

    @Override
    protected void onDestroy()
    {
        Log("onDestroy...");

        super.onDestroy();
        
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        
        // The native side shuts down first. Storage and I/O then shut down in the reverse of their
        // startup order, then the view, and then threading.
        NativeOsExit();

        shutdownEAMIO();
        shutdownEAIO();
        mGLView.onDestroy();

        shutdownEAThread();

        Log("...onDestroy");
        
        // The process ends here with the code chosen by native code, so onDestroy never returns
        // normally.
        System.exit(NativeGetExitCode());
    }
        
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        Log("onWindowFocusChanged");
        
        NativeOnWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLowMemory()
    {
        Log("onLowMemory");
        // Passes the notice on without calling the base implementation.
        NativeOnLowMemory();
    }

        
    // --------------------------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------------------------

    private void ForceHideVirtualKeyboard()
    {
        // Only a focused view has a window token to hide the keyboard from. When nothing has
        // focus, only the soft-input mode is changed.
        View v = this.getCurrentFocus();
        if (v != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }    
        // Setting the mode as well stops the keyboard from reappearing when the window regains
        // focus after the pause.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public boolean IsAppInstalledOnSdCard()
    {
        boolean installedOnSdCard = false;
        PackageManager pm = getPackageManager();
        try
        {
            // Looks up this app's own package. A NameNotFoundException is only printed, and the
            // method then returns false.
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
            // Tests one bit. For example, flags holding FLAG_EXTERNAL_STORAGE plus other bits
            // still give true.
            if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
            {
                installedOnSdCard = true;
            }
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return installedOnSdCard;
    }

    //_________________________________________________________________________________________________    	  
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            // The base result is ignored. The value reported to Android comes only from the
            // physical keyboard helper.
            super.onKeyDown(keyCode, event);

            return mPhysicalKeyboard.OnKeyDown(keyCode, event);
        }    	
     
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event)
        {
            // As in onKeyDown, the keyboard helper alone decides whether the event is consumed.
            super.onKeyUp(keyCode, event);

            return mPhysicalKeyboard.OnKeyUp(keyCode, event);
        }
        
    // //_________________________________________________________________________________________________    
        @Override
        public void onBackPressed()
        {
            // Back presses are ignored here; the default Android behavior is suppressed.
        }

        
    // //_________________________________________________________________________________________________    

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Every touch event reaching the activity is passed to the touch helper and reported
            // as handled, whatever the helper returns.
            mTouchSurface.onTouchEvent(event);

            return true;
        }

        
    // //_________________________________________________________________________________________________    
        @Override
        protected void onSaveInstanceState(Bundle savedInstanceState)
        {
            Log ("onSaveInstanceState");
        }

        
    // //_________________________________________________________________________________________________    
        @Override
        public void onConfigurationChanged(Configuration newConfig)
        {
            // The keyboard helper sees every configuration change, but native code is told only
            // when the orientation value actually differs from the last one stored.
            super.onConfigurationChanged(newConfig);

            Log("onConfigurationChanged");
            
            mPhysicalKeyboard.onConfigurationChanged(newConfig);

            if (mConfigurationOrientation != newConfig.orientation)
            {
                mConfigurationOrientation = newConfig.orientation;
                NativeOnOrientationChanged();
            }
        }

        
    // //_________________________________________________________________________________________________    

        /**
         * Set preferences common among all platforms.
         */
        private void SetCommonPreferences()
        {        
            // Keep the title bar from showing
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Hides the status bar, in addition to the title bar removed above.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);    
            
            // Volume should always decrease/increase 'media volume', 
            // i.e. music/sounds playing while the app is running.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Hide the on-screen keyboard until it is requested
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        
        
    // --------------------------------------------------------------------------------------------
    // Static Methods
    // --------------------------------------------------------------------------------------------

        public static MainActivity GetInstance()
        {
            // Returns null before the first onCreate has run.
            return MainActivity.instance;
        }
        
        
    // ---------------------------------------------------------------------------------------------    
    // Local Methods
    // ---------------------------------------------------------------------------------------------    
      
        private void Log(String toLog)
        {
        	if (DEBUG_LOG_ENABLED)
        	{
        		Log.d(DEBUG_LOG_TAG, toLog);
        	}
        }
        
    // ---------------------------------------------------------------------------------------------    

   	    private void initEAThread()
   	    {
            try
            {
                // Any failure, including a missing class or method, is caught and logged, so the
                // activity still starts without the library.
                Class<?> eaThreadClass = Class.forName("com.ea.EAThread.EAThread");
                Method init = eaThreadClass.getMethod("Init");
                // Init is static and takes no arguments, so it is invoked with a null receiver.
                init.invoke(null);
            }
            catch (Exception e)
            {
                Log("Unable to initialize EAThread using reflexion.");
                e.printStackTrace();
            }           
   	    }

   	    private void shutdownEAThread()
   	    {
   	    }
   	    
   	    
   	 // ---------------------------------------------------------------------------------------------    
   	    
        private void initEAIO()
        {
            try
            {
            	Class<?> eaioClass = Class.forName("com.ea.EAIO.EAIO");
            	Method startup = eaioClass.getMethod("Startup", Activity.class);
            	// Static Startup is called with this activity as its only argument.
            	startup.invoke(null, this);
            }
            catch (Exception e)
            {
                Log("Unable to initialize EAIO using reflexion.");
                e.printStackTrace();
            }           
        }
   	    
        private void shutdownEAIO()
        {
            try
            {
            	Class<?> eaioClass = Class.forName("com.ea.EAIO.EAIO");
            	Method shutdown = eaioClass.getMethod("Shutdown");
            	// Static, no-argument shutdown, looked up by name each time, just like the startup
            	// path.
            	shutdown.invoke(null);
            }
            catch (Exception e)
            {
                Log("Exception: Unable to shutdown EAIO using reflexion.");
                e.printStackTrace();
            }           
        }
   	    
   	 // ---------------------------------------------------------------------------------------------    
   	    
        private void initEAMIO()
        {
            try
            {
                Class<?> storageDirectoryClass = Class.forName("com.ea.EAMIO.StorageDirectory");
                Method startup = storageDirectoryClass.getMethod("Startup", Activity.class);
                // Starts the storage-directory class with this activity. Failures are logged and
                // ignored.
                startup.invoke(null, this);
            }
            catch (Exception e)
            {
                Log("Exception: Unable to initialize EAMIO using reflexion.");
                e.printStackTrace();
            }           
        }
   	    
        private void shutdownEAMIO()
        {
            try
            {
                Class<?> storageDirectoryClass = Class.forName("com.ea.EAMIO.StorageDirectory");
                Method shutdown = storageDirectoryClass.getMethod("Shutdown");
                // Called in onDestroy before shutdownEAIO, which reverses the order used at
                // startup.
                shutdown.invoke(null);
            }
            catch (Exception e)
            {
                Log("Exception: Unable to shutdown EAMIO using reflexion.");
                e.printStackTrace();
            }           
        }


    // ---------------------------------------------------------------------------------------------    
    // Native Methods
    // ---------------------------------------------------------------------------------------------    

    native public int  NativeGetExitCode();
    /**
     * These are bound through JNI. The native library must be loaded before onCreate reaches
     * NativeOnCreate, or the call throws UnsatisfiedLinkError.
     */
    native public void NativeOnCreate();
    native public void NativeOnLowMemory();
    native public void NativeOnOrientationChanged();
    native public void NativeOnPause();
    native public void NativeOnResume(boolean hasWindowFocus);
    native public void NativeOnStop();
    native public void NativeOnWindowFocusChanged(boolean hasFocus);   
    native public void NativeOsExit();
}
