/*
 * Connects native code to an Origin instance running on an Android activity. create builds the
 * Origin on the UI thread and registers this object as its telemetry and notification listener.
 * Activity lifecycle calls are forwarded to the Origin only once it exists. The view methods
 * place, move or remove the Origin's views inside the ViewGroup stored by init, always on the UI
 * thread. Origin callbacks and telemetry travel back to native code through the native methods,
 * with view modes mapped to the integer codes 0 to 3 in both directions.
 */
package com.ea.easp.origin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ea.easp.TaskLauncher;
import com.lansarix.api.Origin;
import com.lansarix.api.OriginConfiguration;
import com.lansarix.api.ViewMode;
import com.lansarix.api.notification.OriginInitialisationListener;
import com.lansarix.api.notification.OriginStatusUpdateListener;
import com.lansarix.api.notification.OriginViewChangeListener;
import com.lansarix.api.telemetry.TelemetryEvent;
import com.lansarix.api.telemetry.TelemetryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OriginAgentJNI implements OriginInitialisationListener, OriginStatusUpdateListener,OriginViewChangeListener, TelemetryListener
{
    private Activity mActivity;
    private ViewGroup mViewGroup;
    private TaskLauncher mTaskLauncher = null;
    /**
     * Written on the UI thread inside create's runnable and read from whatever thread calls the
     * other methods. It stays null until that runnable has run, so methods here that skip the null
     * check, such as setLanguage, getView and showView, throw NullPointerException if called
     * earlier.
     */
    private volatile Origin mOrigin = null;
    private String mGameId;
    private final static String kMODULE_TAG = "EASP jOriginAgentJNI";

    public OriginAgentJNI(Activity activity, TaskLauncher taskLauncher)
    {
        mActivity = activity;
        mTaskLauncher = taskLauncher;
        mOrigin = null;
    }

    public void init(ViewGroup viewGroup)
    {
        // The stored viewGroup is the container that createViewForMode adds to and
        // removeViewForMode detaches from, so init must run before any view method.
        initJNI();
        mViewGroup = viewGroup;
    }

    /**
     * Returns at once; the Origin only exists after the posted runnable runs on the UI thread, so
     * isOriginReady can still be false right after this call.
     */
    public void create(final String gameId, final String fbId, final String appUrl, final String svrUrl)
    {
        final OriginAgentJNI jni = this;
        Runnable uiThreadRunnable = new Runnable()
        {
            public void run()
            {
                OriginConfiguration originConfiguration = new OriginConfiguration();
                originConfiguration.setApplicationId(gameId);
                // The bootstrap URL is explicitly cleared; only the loader and server endpoint
                // URLs come from the caller.
                originConfiguration.setBootstrapUrl(null);
                originConfiguration.setApplicationLoaderUrl(appUrl);
                originConfiguration.setServerEndpointUrl(svrUrl);
                // An empty or null Facebook id leaves that setting unset rather than passing an
                // empty value.
                if ((null != fbId) && (fbId.length() > 0))
                {
                    originConfiguration.setFacebookApplicationId(fbId);
                }

                mOrigin = new Origin(mActivity, originConfiguration);
                // Registering this object routes the callbacks at the end of the class to native
                // code.
                mOrigin.setTelemetryListener(jni);
                mOrigin.addNotificationListener(jni);
            }
        };
        mActivity.runOnUiThread(uiThreadRunnable);
    }

    public void shutdown()
    {
        shutdownJNI();
    }

    /**
     * Each lifecycle forwarder is a no-op until create's runnable has set mOrigin.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        if (mOrigin != null)
        {
            mOrigin.getActivityInterface().onCreate(savedInstanceState);
        }
    }

    public void onStop()
    {
        if (mOrigin != null)
        {
            mOrigin.getActivityInterface().onStop();
        }
    }

    public void onPause()
    {
        if (mOrigin != null)
        {
            mOrigin.getActivityInterface().onPause();
        }
    }

    public void onResume()
    {
        if (mOrigin != null)
        {
            mOrigin.getActivityInterface().onResume();
        }
    }

    public void onRestart()
    {
        if (mOrigin != null)
        {
            mOrigin.getActivityInterface().onRestart();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (mOrigin != null)
        {
            mOrigin.getActivityInterface().onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (mOrigin != null)
        {
            mOrigin.getActivityInterface().onWindowFocusChanged(hasFocus);
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        if (mOrigin != null)
        {
            mOrigin.getActivityInterface().onSaveInstanceState(outState);
        }
    }

    public boolean onBackPressed()
    {
        // With no Origin yet this returns true; otherwise it returns the Origin's own answer.
        return (mOrigin != null) ? mOrigin.getActivityInterface().onBackPressed() : true;
    }

    public void setGameID(String gameId)
    {
        mGameId = gameId;
    }

    public boolean isOriginReady()
    {
        // Both conditions are needed: the Origin must have been built and must report its
        // initialisation complete.
        return (mOrigin != null) && mOrigin.isInitialised();
    }

    public void setLanguage(String lang)
    {
        mOrigin.setLanguage(lang);
    }

    public View getView(ViewMode mode)
    {
        return mOrigin.getViewElement(mode);
    }

    /**
     * Wraps the view in a fresh RelativeLayout so the margins place it at the given position and
     * size. For example, mode 2 with x=10, y=20, width 300, height 50 puts the discovery strip 10
     * px from the left and 20 px from the top, 300 by 50.
     */
    public void createViewForMode(final int vMode, final int x, final int y, final int width, final int height)
    {
        Runnable uiThreadRunnable = new Runnable()
        {
            public void run()
            {
                RelativeLayout dummyLayout = new RelativeLayout(mActivity);
                ViewMode viewMode = translateViewMode(vMode);
                View view = getView(viewMode);
                ViewGroup viewLayout = (ViewGroup) view.getParent();
                // A view can have only one parent, and Android throws IllegalStateException when
                // adding one that is already attached. So a wrapper from an earlier call is
                // emptied and detached from mViewGroup first.
                if (viewLayout != null)
                {
                    viewLayout.removeAllViews();
                    mViewGroup.removeView(viewLayout);
                }
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(width, height);
                relativeLayoutParams.leftMargin = x;
                relativeLayoutParams.topMargin = y;
                dummyLayout.addView(view, relativeLayoutParams);
                mViewGroup.addView(dummyLayout);
            }
        };
        mActivity.runOnUiThread(uiThreadRunnable);
    }

    /**
     * Only the margins change; width and height stay as createViewForMode set them.
     */
    public void repositionViewForMode(final int vMode, final int x, final int y)
    {
        Runnable uiThreadRunnable = new Runnable()
        {
            public void run()
            {
                ViewMode viewMode = translateViewMode(vMode);
                View view = getView(viewMode);
                ViewGroup viewLayout = (ViewGroup) view.getParent();
                // Nothing happens if the view was never attached. The cast to
                // RelativeLayout.LayoutParams holds for views placed by createViewForMode, whose
                // parent is a RelativeLayout.
                if (viewLayout != null)
                {
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    relativeLayoutParams.leftMargin = x;
                    relativeLayoutParams.topMargin = y;
                    viewLayout.updateViewLayout(view, relativeLayoutParams);
                }
            }
        };
        mActivity.runOnUiThread(uiThreadRunnable);
    }

    /**
     * Empties the wrapper and detaches it from mViewGroup. It is a no-op when the view has no
     * parent.
     */
    public void removeViewForMode(final int vMode)
    {
        Runnable uiThreadRunnable = new Runnable()
        {
            public void run()
            {
                ViewMode viewMode = translateViewMode(vMode);
                View view = getView(viewMode);
                ViewGroup viewLayout = (ViewGroup) view.getParent();
                if (viewLayout != null)
                {
                    viewLayout.removeAllViews();
                    mViewGroup.removeView(viewLayout);
                }
            }
        };
        mActivity.runOnUiThread(uiThreadRunnable);
    }

    public int getCurrentMode()
    {
        return translateViewMode(mOrigin.getViewState());
    }

    public void showView(int mode)
    {
        mOrigin.showView(translateViewMode(mode));
    }

    public Map<String, Map<String, String>> getAuthentications()
    {
        Map<String, Map<String, String>> loginDetails = mOrigin.getLoginDetails();
        if (loginDetails == null)
        {
            loginDetails = new HashMap<String, Map<String, String>>();
        }
        return loginDetails;
    }

    public List<Map<String, String>> getFriendList()
    {
        List<Map<String, String>> friendsList = mOrigin.getCachedFriendsList();
        if (friendsList == null)
        {
            friendsList = new ArrayList<Map<String, String>>();
        }
        return friendsList;
    }

    public void refreshFriendList()
    {
        mOrigin.refreshFriendsList();
    }

    public void showPageByID(int pageID)
    {
        String strPageID;
        // Code 1 opens friends and 2 opens redemption. Any other value, including 0 or a negative
        // number, opens login.
        switch (pageID)
        {
            case 1:
                strPageID = "friends";
                break;
            case 2:
                strPageID = "redemption";
                break;
            default:
                strPageID = "login";
                break;
        }
        mOrigin.showExpandedPage(strPageID);
    }

    /**
     * Maps 1 to LOGO, 2 to DISCOVERY_STRIP and 3 to EXPANDED. Every other value falls through to
     * HIDDEN, so 7 gives HIDDEN.
     */
    private ViewMode translateViewMode(int mode)
    {
        ViewMode vMode = ViewMode.HIDDEN;

        if (mode == 1)
            vMode =  ViewMode.LOGO;
        else if (mode == 2)
            vMode =  ViewMode.DISCOVERY_STRIP;
        else if (mode == 3)
            vMode =  ViewMode.EXPANDED;

        return vMode;
    }

    /**
     * The inverse mapping: HIDDEN, any other enum value and null all give 0. Codes 1 to 3 survive
     * a round trip, but any other code comes back as 0.
     */
    private int translateViewMode(ViewMode vMode)
    {
        int modeCode = 0;
        if (vMode == ViewMode.LOGO)
            modeCode =  1;
        else if (vMode == ViewMode.DISCOVERY_STRIP)
            modeCode =  2;
        else if (vMode == ViewMode.EXPANDED)
            modeCode =  3;
        return modeCode;
    }

    /**
     * These declarations are bound to functions in the native library; the listener methods below
     * call them to report events.
     */
    public native void initializeFinished(boolean success);
    public native void viewChangeStart(int newMode);
    public native void viewChangeEnd(int newMode);
    public native void loginStateChanged();
    public native void friendListChanged();
    public native void sendTelemetryEvent(int type, int valueType01, String value01, int valueType02, String value02);
    public native void initJNI();
    public native void shutdownJNI();

    @Override
    public boolean originInitialisationSuccessful()
    {
        // Both initialisation outcomes go through the same native call, told apart only by the
        // flag.
        initializeFinished(true);
        return true;
    }

    @Override
    public boolean originInitialisationFailure()
    {
        initializeFinished(false);
        return true;
    }

    @Override
    public boolean originLoginStateChanged(List<String> changedTypes)
    {
        // The list of changed types is dropped; native code only learns that the login state
        // changed and must query getAuthentications for details.
        loginStateChanged();
        return true;
    }

    @Override
    public boolean originFriendListUpdate()
    {
        friendListChanged();
        return true;
    }

    @Override
    public boolean originLanguageChanged(String language, boolean success)
    {
        // Language changes and their success flag are not forwarded to native code.
        return true;
    }

    @Override
    public boolean originViewChangeStarted(ViewMode viewMode, String modeString)
    {
        // The view mode is converted to its 0 to 3 code before crossing to native code, using the
        // same mapping as getCurrentMode.
        viewChangeStart(translateViewMode(viewMode));
        return true;
    }

    @Override
    public boolean originViewChangeFinished(ViewMode viewMode, String modeString)
    {
        viewChangeEnd(translateViewMode(viewMode));
        return true;
    }

    //Telemetry Listener
    @Override
    public void sendTelemetry(List<TelemetryEvent> telemetryEventList)
    {
        // Events are forwarded one native call each, in list order; a null list would throw
        // NullPointerException here.
        for (TelemetryEvent event : telemetryEventList)
        {
            sendTelemetryEvent(event.getType(), event.getValueType01(), event.getValue01(), event.getValueType02(), event.getValue02());
        }
    }

}
