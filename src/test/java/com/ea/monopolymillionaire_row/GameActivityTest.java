/*
 * Starts the game activity through GameLaunch with a launcher intent and checks what it builds and
 * passes on. The tests cover the frame layout holding the GL view and the splash, the status text
 * for download and extraction, and lifecycle, touch and key input. They also cover the agent whose
 * views join the layout, and the live wallpaper offer. The main looper is idled for fixed times so
 * that delayed steps run, and views are found by walking the tree under the splash. Static state
 * such as the launch type, the suspended flag and the current instance is read after each start.
 */
package com.ea.monopolymillionaire_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sms.NativeBridge;
import app.sms.OriginCore;

import com.ea.blast.GameLaunch;
import com.ea.blast.MainActivity;
import com.ea.easp.origin.OriginAgentJNI;
import com.lansarix.api.ViewMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.FutureTask;

/** The game activity as the launcher starts it (the engine is the stand-in; it is never destroyed). */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static ActivityController<MonopolyMillionaire> launch(Intent extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Extras are merged into the launcher intent; null leaves the intent plain.
        if (extras != null) intent.putExtras(extras);
        return GameLaunch.start(MonopolyMillionaire.class, intent);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void launchShowsSplashThenGameView() {
        MonopolyMillionaire game = launch(new Intent().putExtra(C2DMConstants.LAUNCH_TYPE_TAG, MonopolyMillionaire.LAUNCH_TYPE_FROM_C2DM)).get();

        assertSame(game, MainActivity.GetInstance());
        assertEquals(MonopolyMillionaire.LAUNCH_TYPE_FROM_C2DM, MonopolyMillionaire.getLaunchType());
        assertSame(game.mGLView, game.mFrameLayout.getChildAt(0));
        // The GL view is the first child and stays invisible while the splash, the second child,
        // covers it.
        assertEquals(View.INVISIBLE, game.mGLView.getVisibility());
        ImageView splash = find(game.mFrameLayout.getChildAt(1), ImageView.class);
        assertEquals(R.drawable.ss_back, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, game.mGLView.getRenderMode());

        // After 250 ms the splash is gone, the GL view is visible and it is the only child.
        idle(250);
        assertEquals(View.VISIBLE, game.mGLView.getVisibility());
        assertEquals(1, game.mFrameLayout.getChildCount());

        // extras without the tag reset the launch type
        launch(new Intent().putExtra("other", 1));
        assertEquals(MonopolyMillionaire.LAUNCH_TYPE_NORMAL, MonopolyMillionaire.getLaunchType());
    }

    @Test
    public void downloadAndExtractStatusShowOnTheSplash() {
        MonopolyMillionaire game = launch(null).get();
        game.updateDownloadProgress(60, 240);
        // 60 of 240 bytes is 25 percent, which is shown both in the text and on the visible
        // progress bar.
        game.updateDownloadState(4);

        assertEquals("Downloading: 25% (60 of 240 bytes)", find(game.mFrameLayout.getChildAt(1), TextView.class).getText().toString());
        ProgressBar bar = find(game.mFrameLayout.getChildAt(1), ProgressBar.class);
        assertEquals(25, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());

        game.updateExtractProgress(40);
        // Extraction progress replaces the download text in the same splash view.
        assertEquals("Installing the additional content: 40%", find(game.mFrameLayout.getChildAt(1), TextView.class).getText().toString());
        // An extraction error opens a dialog whose positive button finishes the activity.
        game.updateExtractError(1280);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(game.isFinishing());
    }

    @Test
    public void lifecycleTouchAndKeysReachTheEngine() {
        ActivityController<MonopolyMillionaire> controller = launch(null);
        MonopolyMillionaire game = controller.get();

        controller.pause();
        // Pausing sets the shared static suspended flag; resuming with window focus clears it.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(MainActivity.class, "activitySuspended"));
        controller.stop().restart().start().resume().windowFocusChanged(true);
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(MainActivity.class, "activitySuspended"));
        game.onLowMemory();
        Configuration turned = new Configuration(game.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        game.onConfigurationChanged(turned);

        // Events get a touchscreen source so they are taken as touches; handled touches return
        // true.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0);
        down.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        assertTrue(game.onTouchEvent(down));
        MotionEvent move = MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 12f, 22f, 0);
        move.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // The batched move carries one history sample at time 8 before its current point.
        move.addBatch(8, 14f, 24f, 1f, 1f, 0);
        assertTrue(game.onTouchEvent(move));

        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // volume keys go on to the system (media volume)
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // Back is handed to the game and does not finish the activity.
        game.onBackPressed();
        assertFalse(game.isFinishing());

        // not installed on the SD card: an unmounted medium leaves the game running
        game.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        idle(0);
        assertFalse(game.isFinishing());
        assertSame(game, MainActivity.GetInstance());
    }

    @Test
    public void engineDrivenOriginAgentPlacesTheOriginView() throws Exception {
        ActivityController<MonopolyMillionaire> controller = launch(null);
        MonopolyMillionaire game = controller.get();
        idle(250);
        // The agent is held in a private field and is read by reflection.
        OriginAgentJNI agent = ReflectionHelpers.getField(game, "mOriginAgent");

        // the engine creates the agent's Origin and polls it from its own thread
        FutureTask<Boolean> poll = new FutureTask<>(() -> {
            agent.create("mm-game", "", "http://127.0.0.1:1/loader", "http://127.0.0.1:1/server");
            return agent.isOriginReady();
        });
        new Thread(poll).start();
        // Right after create the agent is not ready; it becomes ready only after the web app's
        // success notice below.
        assertFalse(poll.get());
        idle(0);
        // The show and create calls post their view changes to the main looper; for mode 1 the
        // second create wins, giving margins 7 and 8 and only one added wrapper.
        agent.showView(1);
        agent.createViewForMode(1, 5, 6, 100, 50);
        agent.createViewForMode(1, 7, 8, 100, 50);
        idle(0);

        // Mode 1's view is the logo, placed in a RelativeLayout that is added as the frame's
        // second child.
        View logo = agent.getView(ViewMode.LOGO);
        assertEquals(2, game.mFrameLayout.getChildCount());
        RelativeLayout wrapper = (RelativeLayout) game.mFrameLayout.getChildAt(1);
        assertSame(logo, wrapper.getChildAt(0));
        assertEquals(7, ((RelativeLayout.LayoutParams) logo.getLayoutParams()).leftMargin);
        assertEquals(8, ((RelativeLayout.LayoutParams) logo.getLayoutParams()).topMargin);

        // Removing the mode takes the wrapper out and detaches the logo.
        agent.removeViewForMode(1);
        idle(0);
        assertEquals(1, game.mFrameLayout.getChildCount());
        assertNull(logo.getParent());

        // the web app's answers reach the engine through the agent's listeners
        OriginCore core = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mOrigin"), "engine");
        // The JavaScript interface named nativeBridge is reached through the agent's private
        // fields.
        NativeBridge bridge = (NativeBridge) shadowOf(core.getWebView()).getJavascriptInterface("nativeBridge");
        // The success notice marks the agent ready with mode 1 current; showPageByID(2) then
        // switches to mode 3 and loads a URL containing redemption.
        bridge.notify("cb", "INITIALISATION_SUCCESSFUL", null);
        bridge.sendTelemetry("cb", "[{\"type\":3,\"value01\":\"a\"}]");
        idle(0);
        assertTrue(agent.isOriginReady());
        assertEquals(1, agent.getCurrentMode());
        agent.showPageByID(2);
        idle(0);
        assertEquals(3, agent.getCurrentMode());
        assertTrue(shadowOf(core.getWebView()).getLastLoadedUrl().contains("redemption"));

        // the activity's lifecycle now reaches the Origin SDK too
        controller.pause().resume();
        game.onBackPressed();
        assertFalse(game.isFinishing());
    }

    /**
     * The newest dialog is returned only while it is showing, so a dismissed offer counts as no
     * offer.
     */
    private static AlertDialog wallpaperOffer() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void wallpaperOfferLaterAsksAgainNeverAsksNoMore() {
        MonopolyMillionaire game = launch(null).get();
        AlertDialog offer = wallpaperOffer();
        assertNotNull(offer);
        assertEquals("Live wallpaper", shadowOf(offer).getTitle().toString());
        // The neutral button starts nothing, and the next launch offers again.
        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertNull(shadowOf(game).getNextStartedActivity());

        launch(null);
        offer = wallpaperOffer();
        assertNotNull(offer);
        // The negative button stops the offer, which the launch after the reset confirms.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);

        // Clearing the remembered dialogs keeps an earlier launch's offer from being taken for a
        // new one.
        ShadowDialog.reset();
        launch(null);
        assertNull(wallpaperOffer());
    }

    @Test
    public void wallpaperInstallHandsThePackageToTheInstaller() throws Exception {
        MonopolyMillionaire game = launch(null).get();
        wallpaperOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);

        // Accepting starts a view intent with the package-archive MIME type for a file that holds
        // the raw wallpaper resource.
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        byte[] expected = game.getResources().openRawResource(R.raw.wallpaper).readAllBytes();
        assertEquals(new String(expected), new String(Files.readAllBytes(apk.toPath())));

        // After the install hand-off, later launches show no offer.
        ShadowDialog.reset();
        launch(null);
        assertNull(wallpaperOffer());
    }
}
