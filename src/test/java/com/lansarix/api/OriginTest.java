package com.lansarix.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import app.sms.NativeBridge;
import app.sms.OriginCore;

import com.lansarix.api.notification.OriginInitialisationListener;
import com.lansarix.api.notification.OriginNotificationListenerEntry;
import com.lansarix.api.notification.OriginStatusUpdateListener;
import com.lansarix.api.notification.OriginViewChangeListener;
import com.lansarix.api.telemetry.TelemetryEvent;
import com.lansarix.api.telemetry.TelemetryListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Plays the engine (a listener) and the Origin web app (calls on the WebView's nativeBridge) around Origin. */
@RunWith(RobolectricTestRunner.class)
public class OriginTest {
    private static final String OK = "{\"status\":\"success\"}";
    private final List<String> heard = new ArrayList<>();
    private final List<String> js = new ArrayList<>();
    private final Engine engine = new Engine();
    private Activity activity;
    private Origin origin;
    private OriginNotificationListenerEntry entry;
    private ShadowWebView web;
    private NativeBridge bridge;

    class Engine implements OriginInitialisationListener, OriginStatusUpdateListener, OriginViewChangeListener, TelemetryListener {
        RuntimeException fail;
        public boolean originInitialisationSuccessful() { return heard.add("init:true"); }
        public boolean originInitialisationFailure() { return heard.add("init:false"); }
        public boolean originLoginStateChanged(List<String> types) { return heard.add("login:" + types); }
        public boolean originFriendListUpdate() { return heard.add("friends"); }
        public boolean originLanguageChanged(String language, boolean ok) { return heard.add("lang:" + language + ":" + ok); }
        public boolean originViewChangeStarted(ViewMode mode, String s) { return heard.add("start:" + mode + ":" + s); }
        public boolean originViewChangeFinished(ViewMode mode, String s) { return heard.add("end:" + mode + ":" + s); }
        public void sendTelemetry(List<TelemetryEvent> events) {
            if (fail != null) throw fail;
            for (TelemetryEvent e : events) heard.add("tel:" + e.getType() + "/" + e.getValueType01() + "/" + e.getValue01() + "/" + e.getValueType02() + "/" + e.getValue02() + "@" + e.getTimestamp());
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        origin = create();
    }

    /** Creates Origin as OriginAgentJNI.create does. */
    private Origin create() {
        OriginConfiguration config = new OriginConfiguration();
        config.setApplicationId("game-7");
        config.setBootstrapUrl(null);
        config.setApplicationLoaderUrl("http://127.0.0.1/loader");
        config.setServerEndpointUrl("http://127.0.0.1/api");
        Origin o = new Origin(activity, config);
        o.setTelemetryListener(engine);
        entry = o.addNotificationListener(engine);
        OriginCore core = ReflectionHelpers.getField(o, "engine");
        web = shadowOf(core.getWebView());
        bridge = (NativeBridge) web.getJavascriptInterface("nativeBridge");
        return o;
    }

    /** Runs a call on another thread, as the WebView calls its bridge, then runs the UI work it queued, keeping the JS loaded. */
    private <T> T call(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        new Thread(task).start();
        T answer = task.get();
        drain();
        return answer;
    }

    private void drain() {
        js.clear();
        String last = web.getLastLoadedUrl();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (web.getLastLoadedUrl() != last) js.add((last = web.getLastLoadedUrl()).substring("javascript:".length()));
        }
    }

    /** Gson writes ' as \u0027. */
    private static String q(String text) {
        return text.replace("'", "\\u0027");
    }

    private static String callId(String js) {
        Matcher m = Pattern.compile("callId = \"([^\"]+)\"").matcher(js);
        assertTrue(js, m.find());
        return m.group(1);
    }

    private void initialise() throws Exception {
        call(() -> bridge.notify("cb", "INITIALISATION_SUCCESSFUL", null));
        heard.clear();
    }

    /** From target 17 on, the WebView hands the page only the bridge's annotated methods. */
    @Test
    public void everyMethodThePageCallsIsExposedToIt() {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (Modifier.isPublic(m.getModifiers())) {
                assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
            }
        }
    }

    @Test
    public void initialisationRunsDeferredCallsWhoseAnswersAreHandled() throws Exception {
        assertEquals("http://127.0.0.1/loader", web.getLastLoadedUrl());
        call(() -> { origin.showView(ViewMode.EXPANDED); origin.setLanguage("fr"); origin.showExpandedPage("friends"); return null; });
        assertEquals(List.of(), js);
        assertThrows(IllegalStateException.class, origin::getCachedFriendsList);

        assertEquals(OK, call(() -> bridge.notify("cbN", "INITIALISATION_SUCCESSFUL", "{}")));
        assertTrue(origin.isInitialised());
        assertEquals(List.of("init:true"), heard);
        assertEquals(4, js.size());
        assertTrue(js.get(0), js.get(0).contains("var response = O.Public.Mode.set(\"expanded\");"));
        assertTrue(js.get(1), js.get(1).contains("O.Public.Language.set(\"fr\")"));
        assertTrue(js.get(2), js.get(2).contains("O.Public.Route.set(\"friends\")"));
        assertEquals("cbN(" + OK + ")", js.get(3));
        assertEquals(ViewMode.EXPANDED, origin.getViewState());
        assertEquals(1, ((ViewGroup) origin.getViewElement(ViewMode.EXPANDED)).getChildCount());

        String mode = callId(js.get(0));
        assertEquals(OK, bridge._callback(mode, "true"));
        assertEquals("{\"status\":\"error\",\"error\":{\"message\":\"Invalid callback\"}}", bridge._callback(mode, "true"));
        assertEquals(OK, bridge._exception(callId(js.get(1)), "object:{\"message\":\"no such language\"}"));

        assertNull(call(origin::getCachedFriendsList));
        assertTrue(bridge._callback(callId(js.get(0)), "{\"not\":\"a list\"}").contains("Could not parse"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Failed to load friends")));
        assertNull(call(origin::getCachedFriendsList));
        assertEquals(OK, bridge._callback(callId(js.get(0)), "[{\"type\":\"facebook\",\"id\":\"f1\",\"name\":\"Ann\",\"avatarURL\":\"http://127.0.0.1/a.png\"}]"));
        assertEquals(List.of(Map.of("type", "facebook", "id", "f1", "name", "Ann", "avatarURL", "http://127.0.0.1/a.png")), origin.getCachedFriendsList());
        assertEquals(List.of("init:true", "friends"), heard);

        assertFalse(call(origin.getActivityInterface()::onBackPressed));
        assertTrue(js.get(0).contains("O.Public.UI.Back.pressed()"));
    }

    @Test
    public void notifyEventsReachListenersAndEntriesCanBeOneShotOrRemoved() throws Exception {
        Engine once = new Engine();
        origin.addNotificationListener(OriginStatusUpdateListener.class, once).executeOnce();
        call(() -> bridge.setOriginAppMode("cbV", "logo"));
        assertEquals(List.of("cbV(" + OK + ")"), js);
        assertEquals("{\"status\":\"success\",\"data\":{\"appMode\":\"logo\"}}", call(() -> bridge.getOriginAppMode("cbV")));
        assertEquals(1, ((ViewGroup) origin.getViewElement(ViewMode.LOGO)).getChildCount());
        assertTrue(call(() -> bridge.setOriginAppMode("cbV", "sideways")).contains(q("setOriginAppMode does not support 'sideways'")));
        call(() -> bridge.notify("cb", "VIEW_CHANGE_FINISHED", "{\"target_mode\":\"logo\"}"));
        call(() -> bridge.notify("cb", "LANGUAGE_CHANGED", "{\"language\":\"fr\",\"success\":true}"));
        assertEquals(OK, call(() -> bridge.notify("cbX", "NO_SUCH_EVENT", "{}")));
        assertEquals(List.of("cbX(" + OK + ")"), js);
        call(() -> bridge.notify("cb", "INITIALISATION_FAILURE", "{}"));
        call(() -> bridge.notify("cb", "FRIEND_LIST_UPDATE", "{}"));
        assertEquals(List.of("start:LOGO:logo", "end:LOGO:logo", "lang:fr:true", "lang:fr:true", "init:false", "friends"), heard);
        entry.remove();
        call(() -> bridge.notify("cb", "FRIEND_LIST_UPDATE", "{}"));
        assertEquals(6, heard.size());
    }

    @Test
    public void loginStateIsValidatedPersistedAndShown() throws Exception {
        String bad = call(() -> bridge.storeLoginState("cbS", "{\"origin\":{\"storageMode\":\"store\",\"accessToken\":\"\",\"expiryDate\":\"soon\","
                + "\"user\":{\"birthday\":\"2000-01-02T03:04:05Z\"}}}"));
        assertTrue(bad, bad.startsWith("{\"status\":\"error\"") && bad.contains("\"failed_types\":[\"origin\"]")
                && bad.contains("access token : zero length invalid") && bad.contains("expiry date : not an acceptable ISO8601")
                && bad.contains("user birthday : not an acceptable ISO8601"));
        assertEquals(List.of("cbS(" + bad + ")"), js);
        assertEquals(OK, call(() -> bridge.storeLoginState("cbS", "{\"origin\":{\"storageMode\":\"store\",\"accessToken\":\"t1\","
                + "\"expiryDate\":\"2030-01-02T03:04:05Z\",\"user\":{\"id\":\"u1\",\"email\":\"ann@example.test\"}}}")));
        assertEquals(OK, call(() -> bridge.storeLoginState("cbS", "{\"origin\":{\"accessToken\":\"t2\"}}")));
        assertEquals(List.of("login:[origin]", "login:[origin]"), heard);

        origin = create();
        initialise();
        assertEquals("{accessToken=t2, expiryDate=2030-01-02T03:04:05Z, user.id=u1, user.email=ann@example.test}", origin.getLoginDetails().get("origin").toString());
        assertTrue(call(() -> bridge.getAuthorisedProviders("cbP")).contains("\"providers\":{\"origin\":{\"type\":\"origin\",\"expiryDate\":\"2030-01-02T03:04:05Z\",\"accessToken\":\"t2\""));
        origin.deleteLoginData(true);
        origin = create();
        initialise();
        assertEquals("{}", origin.getLoginDetails().toString());
    }

    @Test
    public void sendMessageUsesEmailSmsOrAnswersAnError() throws Exception {
        assertEquals(OK, call(() -> bridge.sendMessage("cbM", "Join me", "ann@example.test", "email", "Invite")));
        assertEquals(List.of("cbM(" + OK + ")"), js);
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"ann@example.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Invite|Join me", mail.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + mail.getStringExtra(Intent.EXTRA_TEXT));

        call(() -> bridge.sendMessage("cbM", "Hi", "5550100", "sms", null));
        assertEquals(List.of(), js);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550100:Hi", sms.getDestinationAddress() + ":" + sms.getText());
        activity.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, SmsManager.RESULT_ERROR_RADIO_OFF, null, null);
        drain();
        assertEquals(List.of(q("cbM({\"status\":\"error\",\"error\":{\"message\":\"Could not send SMS - 'radio' is off\"}})")), js);

        call(() -> bridge.sendMessage("cbM", "Hi", "ann", "fb.install", null));
        assertTrue(js.get(0), js.get(0).contains(q("Cannot handle type 'fb.install' due lack of Facebook")));
        call(() -> bridge.sendMessage("cbM", "Hi", "ann", "pigeon", null));
        assertTrue(js.get(0), js.get(0).contains(q("Unknown messaging type 'pigeon'")));
        call(() -> bridge.sendMessage("cbM", "Hi", "ann@example.test", "email", null));
        assertTrue(js.get(0), js.get(0).contains("A subject must be supplied"));
    }

    @Test
    public void launchesStartIntentsOrAnswerErrors() throws Exception {
        assertTrue(call(() -> bridge.launchBrowser("cbB", "ftp://127.0.0.1/x")).contains("is not a valid browser URL"));
        assertEquals(OK, call(() -> bridge.launchAppStore("cbB", "https://store.example.test/app")));
        assertEquals("https://store.example.test/app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(OK, call(() -> bridge.launchGame("cbG", new String[] {"", "com.absent.game", "com.other.game/.Main/x"}, null)));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.other.game/.Main", game.getComponent().flattenToShortString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, game.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(OK, call(() -> bridge.launchGame("cbG", new String[] {"com.absent.game"}, "https://store.example.test/g")));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://store.example.test/g", store.getAction() + " " + store.getDataString());
        assertTrue(call(() -> bridge.launchGame("cbG", new String[] {"com.absent.game"}, null)).contains("no app store fallback url given"));
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(call(() -> bridge.launchBrowser("cbB", "https://example.test/")).contains("Could not open browser"));
    }

    @Test
    public void answersInfoQueriesTelemetryAndAuthenticationByProvider() throws Exception {
        assertEquals("{\"status\":\"success\",\"data\":{\"gameID\":\"game-7\"}}", call(() -> bridge.getGameId("cbI")));
        assertEquals(List.of("cbI({\"status\":\"success\",\"data\":{\"gameID\":\"game-7\"}})"), js);
        assertTrue(call(() -> bridge.getApplicationLoaderUrl("cbI")).contains("\"applicationLoaderUrl\":\"http://127.0.0.1/loader\""));
        assertTrue(call(() -> bridge.getServerEndpointUrl("cbI")).contains("\"serverEndpointUrl\":\"http://127.0.0.1/api\""));
        String info = call(() -> bridge.getDeviceInfo("cbI"));
        assertTrue(info, info.contains("\"device.os.type\":\"android\"") && info.contains("\"origin.application.id\":\"game-7\""));

        assertEquals(OK, call(() -> bridge.sendTelemetry("cbT", "[{\"type\":3,\"valueType01\":1,\"value01\":\"a\",\"valueType02\":2,\"value02\":\"b\"},{\"type\":4,\"timestamp\":\"20200101_000000\"}]")));
        assertTrue(heard.get(0), heard.get(0).matches("tel:3/1/a/2/b@\\d{8}_\\d{6}"));
        assertEquals("tel:4/0/null/0/null@20200101_000000", heard.get(1));
        engine.fail = new IllegalStateException("engine busy");
        assertTrue(call(() -> bridge.sendTelemetry("cbT", "[{\"type\":5}]")).contains("Exception: java.lang.IllegalStateException :: engine busy"));

        call(() -> bridge.authenticate("cbA", "https://127.0.0.1/done", "origin"));
        assertTrue(js.get(0), js.get(0).contains(q("Unsupported authentication type: 'origin'")));
        call(() -> bridge.authenticate("cbA", "https://127.0.0.1/done", "facebook"));
        assertTrue(js.get(0), js.get(0).contains("facebook not enabled in configuration"));
    }

    @Test
    public void getContactsListsTheContactsWithTheirEmailsAndPhones() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        assertEquals("{\"status\":\"success\",\"data\":{\"contacts\":[{\"name\":\"Ann\",\"emails\":[\"ann@example.test\"],\"phones\":[\"5550100\"]},{\"name\":\"Bob\"}]}}",
                call(() -> bridge.getContacts("cbC")));
    }

    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor all = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                all.addRow(new Object[] {"1", "Ann"});
                all.addRow(new Object[] {"2", "Bob"});
                return all;
            }
            MatrixCursor data = new MatrixCursor(new String[] {ContactsContract.Data.DATA1});
            if (selection.equals(ContactsContract.Data.CONTACT_ID + " = ?") && args[0].equals("1")) data.addRow(new Object[] {uri.getPath().endsWith("emails") ? "ann@example.test" : "5550100"});
            return data;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
