/*
 * Sends push-message broadcasts with the receive action and the package as their category, then
 * drains the main looper so the receiver's notification is posted. The first test checks the
 * notification's decoded text, title, icon and the intent it opens. It then starts the game with
 * that intent, and later with one lacking the tag, to see the static launch type set and reset.
 * The second test checks that messages without text post nothing.
 */
package com.ea.monopolymillionaire_row;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ea.blast.GameLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's notification manager gives the count and contents of the posted
     * notifications.
     */
    private final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void receive(Intent message) {
        // The action and category are set on the given intent so that the receiver's filter
        // matches it.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageNotificationOpensGameWithLaunchTypeC2DM() {
        // The text is URL-encoded: '+' becomes a space, %21 becomes '!' and %C3%A9 is the UTF-8
        // form of é, which gives the expected content text.
        receive(new Intent().putExtra("collapse_key", "k").putExtra("renmelor-message", "Your+fortune%21%20%C3%A9"));

        assertEquals(1, nm.size());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Your fortune! \u00e9", shadowOf(n).getContentText());
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MonopolyMillionaire.class.getName(), open.getComponent().getClassName());
        GameLaunch.start(MonopolyMillionaire.class, open);
        // Starting with the saved intent sets the static launch type from the tag in its extras.
        assertEquals(MonopolyMillionaire.LAUNCH_TYPE_FROM_C2DM, MonopolyMillionaire.getLaunchType());

        // A later start whose extras lack the tag is a normal launch again.
        GameLaunch.start(MonopolyMillionaire.class, new Intent(app, MonopolyMillionaire.class).putExtra("other", 1));
        assertEquals(MonopolyMillionaire.LAUNCH_TYPE_NORMAL, MonopolyMillionaire.getLaunchType());
    }

    @Test
    public void messageWithoutTextPostsNothing() {
        // One message lacks the text extra and the other has it empty; neither posts a
        // notification.
        receive(new Intent().putExtra("collapse_key", "k"));
        receive(new Intent().putExtra("renmelor-message", ""));
        assertEquals(0, nm.size());
    }
}
