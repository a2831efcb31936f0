/*
 * The tests call the bridge methods the web app would call in the WebView: authenticate,
 * sendMessage and getAuthorisedProviders. They check the JavaScript callback loaded back into the
 * view and the Facebook login details Origin keeps. open builds an Origin with a Facebook
 * application id, reads the WebView out of its private engine field and fetches the nativeBridge
 * interface. Before each request a test installs a Facebook.Answerer that returns the result for
 * one action and records the parameters it was given.
 */
package app.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.lansarix.api.Origin;
import com.lansarix.api.OriginConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Facebook sign-in and app requests as the Origin web app asks for them through the nativeBridge object, with the
 * Facebook SDK stand-in answering as the user would.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {

    private Activity activity;
    private Origin origin;
    private WebView webView;
    private NativeBridge bridge;
    /**
     * Parameters of the last request the answerer received; it keeps its value between calls, so
     * each test reads it right after the call it checks.
     */
    private Bundle sent;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        open();
    }

    @After
    public void tearDown() {
        // The answerer is set through a static method, so clearing it keeps one test's answers out
        // of the next.
        Facebook.setAnswerer(null);
    }

    /** Creates Origin as OriginAgentJNI does, and plays the web app reporting its initialisation. */
    private void open() throws Exception {
        OriginConfiguration config = new OriginConfiguration();
        config.setApplicationId("monopoly");
        // With no bootstrap URL, getBootstrapUrl falls back to the loader URL.
        config.setBootstrapUrl(null);
        config.setApplicationLoaderUrl("http://127.0.0.1/loader");
        config.setServerEndpointUrl("http://127.0.0.1/server");
        // A non-null id turns isFacebookLoginEnabled on, and the sign-in test expects it back as
        // the client_id of the oauth request.
        config.setFacebookApplicationId("4242");
        origin = new Origin(activity, config);
        // The WebView is reachable only through this private field, read by reflection.
        Field engine = Origin.class.getDeclaredField("engine");
        engine.setAccessible(true);
        webView = ((OriginCore)engine.get(origin)).getWebView();
        bridge = (NativeBridge)shadowOf(webView).getJavascriptInterface("nativeBridge");
        bridge.notify("onNotify", "INITIALISATION_SUCCESSFUL", "{}");
    }

    /** The stand-in answers as the Facebook service with the given values, keeping what it was sent. */
    private void answer(final String action, final Bundle values) {
        Facebook.setAnswerer(new Facebook.Answerer() {
            @Override
            public Bundle answer(String asked, Bundle parameters) {
                // A request for any other action fails the test from inside the answerer.
                assertEquals(action, asked);
                sent = parameters;
                return values;
            }
        });
    }

    private static Bundle token(String accessToken) {
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        // expires_in is seconds as a string; 3600 should put the stored expiryDate an hour ahead,
        // and the test checks only that it lies after now.
        values.putString("expires_in", "3600");
        return values;
    }

    private String lastJs() {
        // Callbacks reach the web app as javascript: URLs loaded into the view, so the last loaded
        // URL is the last callback.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private Map<String, String> facebookDetails() {
        return origin.getLoginDetails().get("facebook");
    }

    @Test
    public void signInStoresCredentialsThatInviteUsesUntilLogout() throws Exception {
        // No answerer is installed yet, so the sign-in ends as cancelled by the user and nothing
        // is stored.
        bridge.authenticate("onAuth", "http://127.0.0.1/done", "facebook");
        assertTrue(lastJs(), lastJs().startsWith("javascript:onAuth({\"status\":\"error\""));
        assertTrue(lastJs(), lastJs().contains("cancelled by the user"));
        assertTrue(facebookDetails().isEmpty());

        answer("oauth", token("tok-1"));
        bridge.authenticate("onAuth", "http://127.0.0.1/done", "facebook");
        assertEquals("4242", sent.getString("client_id"));
        assertTrue(lastJs(), lastJs().startsWith("javascript:onAuth({\"status\":\"success\""));
        assertTrue(lastJs(), lastJs().contains("\"accessToken\":\"tok-1\""));
        assertTrue(bridge.getAuthorisedProviders("onProviders").contains("\"accessToken\":\"tok-1\""));
        assertEquals("tok-1", facebookDetails().get("accessToken"));
        assertTrue(DateUtils.parseDateTime(facebookDetails().get("expiryDate")).getTime() > System.currentTimeMillis());

        // A new Origin reads the stored credentials back and the app request goes out with them
        open();
        assertEquals("tok-1", facebookDetails().get("accessToken"));
        // An empty bundle is enough for the app request to be answered as a success.
        answer("apprequests", new Bundle());
        bridge.sendMessage("onSent", "Come and play", "fb-friend-7", "fb.install", "Monopoly");
        assertEquals("fb-friend-7", sent.getString("to"));
        assertEquals("Come and play", sent.getString("message"));
        assertEquals("Monopoly", sent.getString("title"));
        assertEquals("tok-1", sent.getString("access_token"));
        assertTrue(lastJs(), lastJs().startsWith("javascript:onSent({\"status\":\"success\""));

        origin.deleteLoginData(true);
        assertTrue(facebookDetails().isEmpty());
        bridge.sendMessage("onSent", "Come and play", "fb-friend-7", "fb.install", "Monopoly");
        // The apprequests answerer from earlier is still installed, so sent now holds this second
        // request's parameters, which lack the deleted token.
        assertNull(sent.getString("access_token"));
    }

    @Test
    public void failedSignInOrInviteAnswersErrorAndStoresNothing() {
        Facebook.setAnswerer(new Facebook.Answerer() {
            @Override
            public Bundle answer(String action, Bundle parameters) {
                // The thrown error's message is expected in the callback after the prefix
                // "Facebook login failed: ".
                throw new FacebookError("network down");
            }
        });
        bridge.authenticate("onAuth", "http://127.0.0.1/done", "facebook");
        assertTrue(lastJs(), lastJs().contains("\"message\":\"Facebook login failed: network down\""));

        // The login store refuses an empty token, so the sign-in is answered with its errors
        answer("oauth", token(""));
        bridge.authenticate("onAuth", "http://127.0.0.1/done", "facebook");
        assertTrue(lastJs(), lastJs().startsWith("javascript:onAuth({\"status\":\"error\""));
        assertTrue(lastJs(), lastJs().contains("access token : zero length invalid"));
        assertTrue(facebookDetails().isEmpty());

        Facebook.setAnswerer(null);
        // The title is null here, and with no answerer the request still ends in the cancellation
        // message.
        bridge.sendMessage("onSent", "Come and play", "fb-friend-7", "fb.install", null);
        assertTrue(lastJs(), lastJs().contains("\"message\":\"Facebook app request cancelled by the user\""));
    }
}
