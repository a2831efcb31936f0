/*
 * Drives the expansion-file flow of the game activity under Robolectric. Each test launches the
 * activity with Wi-Fi on or off through the shadow connectivity manager, pushes a download state
 * or action into it, and lets the main looper run. It then reads the newest alert dialog, the
 * started activity or service, or the splash text. Downloader broadcasts reach the activity only
 * through relayBroadcasts, which returns how many it has seen so the next call starts after them.
 * The licence check answers on its own thread, so awaitLicenceAnswer has to follow whatever starts
 * it before any dialog is read. Extraction, its notification and the connection alarm receiver are
 * checked directly, without relying on the activity's own flow.
 */
package com.ea.monopolymillionaire_exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ea.blast.GameLaunch;
import com.ea.monopolymillionaire_row.ConnectionAlarmReceiver;
import com.ea.monopolymillionaire_row.ExpansionDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The licence check with its dialogs, the download service and its alarm receiver. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionFlowTest {

    /**
     * Only the Wi-Fi network entry is set, and it is set before the launch, so whatever the
     * activity reads about Wi-Fi while it is created already matches the flag.
     */
    private static MonopolyMillionaire launch(boolean wifi) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true,
                        wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return GameLaunch.start(com.ea.monopolymillionaire_row.MonopolyMillionaire.class, new Intent()).get();
    }

    /** The licence check answers on a thread of its own: wait for it, then run what it posted. */
    private static void awaitLicenceAnswer() throws InterruptedException {
        // Every live thread is scanned by name; if no thread is named LicenseChecker, nothing is
        // joined and only the looper is drained. Each join is capped at five seconds, so a check
        // that runs longer lets the test go on to its assertions instead of blocking.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("LicenseChecker")) {
                t.join(5000);
            }
        }
        // The checker posts its answer to the main looper, so the answer takes effect only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Dialog buttons answer through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        // Clicking only queues the dialog's handler message; the idle after it runs that message.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth-first for a TextView whose whole text equals the given string;
     * a partial match does not count, and a leaf that is not a matching TextView gives false.
     */
    private static boolean splashShows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (splashShows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Hands the downloader broadcasts sent since index `from` to the receiver, as registered by the activity. */
    private static int relayBroadcasts(MonopolyMillionaire act, int from) {
        // The shadow application keeps every broadcast sent since the test began. subList skips
        // those already relayed, and the returned size is the next start index. Example: with 3
        // sent before and 5 now, items 3 and 4 are replayed and 5 is returned.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent.subList(from, sent.size())) {
            // Only actions with the downloader prefix are replayed; other broadcasts, and intents
            // without an action, are passed over.
            if (intent.getAction() != null && intent.getAction().startsWith("ACTION_DOWNLOAD_")) {
                // A new receiver is used for each intent and is given the activity as its context,
                // as a receiver registered by the activity would be.
                new DownloadUpdateReceiver().onReceive(act, intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return sent.size();
    }

    @Test
    public void downloadCompleteThenRefusedLicenceShowsErrorThatFinishes() throws Exception {
        MonopolyMillionaire act = launch(true);
        act.updateDownloadState(5);
        // The one-second idle runs main-looper work that the state update delays by up to a
        // second, before the licence answer is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitLicenceAnswer();

        AlertDialog dialog = latestDialog();
        // With Wi-Fi connected, the refusal shows the common licence error, and the activity keeps
        // running until that dialog is confirmed.
        assertEquals(act.getString(R.string.gpe_license_error_common), message(dialog));
        assertFalse(act.isFinishing());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
        // After the refusal, the stored boolean under these keys is still false; because the
        // default passed is also false, an absent entry passes as well.
        assertFalse(act.getSharedPreferences("cpfjdn12baf", Context.MODE_PRIVATE).getBoolean("qsfp6fG92As", false));
    }

    @Test
    public void withoutWifiTheWifiDialogOpensSettingsOrFinishes() {
        MonopolyMillionaire act = launch(false);
        act.updateDownloadState(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        AlertDialog dialog = latestDialog();
        // With Wi-Fi off, the newest dialog after the same state update is the Wi-Fi settings
        // question.
        assertEquals(act.getString(R.string.gpe_query_wifi_settings_str_id), message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the system Wi-Fi settings screen and leaves the activity
        // alive.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
        assertFalse(act.isFinishing());

        // The download choice asks for Wi-Fi in the same way; "No" ends the game.
        act.handleAction(ActivityActions.CONFIRM_DOWNLOAD_OBB_ACT);
        dialog = latestDialog();
        assertEquals(act.getString(R.string.gpe_query_wifi_settings_str_id), message(dialog));
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(act.isFinishing());
        // Refusing Wi-Fi must not start the downloader service.
        assertNull(shadowOf(act).getNextStartedService());
    }

    @Test
    public void downloadChoiceStartsServiceWhoseReportsReachTheSplash() throws Exception {
        MonopolyMillionaire act = launch(true);
        // Broadcasts already present are counted first, so the first relay replays only those sent
        // after the action.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        act.handleAction(ActivityActions.CONFIRM_DOWNLOAD_OBB_ACT);
        // Robolectric records the start but does not run the service, so the test builds the
        // service from the recorded intent.
        Intent started = shadowOf(act).getNextStartedService();
        assertEquals(ExpansionDownloaderService.class.getName(), started.getComponent().getClassName());

        // create and then startCommand, with flags 0 and start id 1, run the service as the system
        // would; the licence answer it waits on is then awaited.
        ExpansionDownloaderService service = Robolectric.buildService(ExpansionDownloaderService.class, started)
                .create().startCommand(0, 1).get();
        awaitLicenceAnswer();
        sent = relayBroadcasts(act, sent);
        // The licence is refused here, so the splash shows the unlicensed failure text and the
        // service has stopped itself.
        assertTrue(splashShows(act.mFrameLayout, act.getString(R.string.gpe_state_failed_unlicensed_st)));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Its notification opens the game.
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken; its content intent must open the activity's own
        // class.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(act.getClass().getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The returned client reports progress and errors; its reports become broadcasts, which
        // are relayed to the activity below.
        IDownloaderClient client = service.createDownloadNotification("download");
        // A total of 240 bytes with 60 done gives 60 / 240 = 25 percent, which fills $1, $2 and $3
        // of the downloading text in that order.
        client.onDownloadProgress(new DownloadProgressInfo(240, 60));
        sent = relayBroadcasts(act, sent);
        assertTrue(splashShows(act.mFrameLayout, act.getString(R.string.gpe_state_downloading_gui_str)
                .replace("$1", "25").replace("$2", "60").replace("$3", "240")));

        // Error 5 arrives as a broadcast and is shown as the invalid public key error; confirming
        // that dialog finishes the activity.
        client.onDownloadError(5);
        relayBroadcasts(act, sent);
        assertEquals(act.getString(R.string.gpe_license_error_invalid_public_key), message(latestDialog()));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
    }

    @Test
    public void yesNoCancelDialogReportsEachButtonsOwnActionAndBackTheMiddleOne() {
        // A plain activity hosts the dialogs, and the listener records each reported action id in
        // order.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> actions = new ArrayList<>();
        ActivityActions alerts = new ActivityActions(host, actions::add);
        // One dialog is shown per button and each is clicked once: positive, neutral and negative
        // report 1, 2 and 3, the ids passed after the text id.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            alerts.createAlertDialog(ActivityActions.ALERT_MODE_YES_NO_CANCEL, ActivityActions.QUERY_TERMINATE_OBB_STR_ID, 1, 2, 3);
            click(latestDialog(), button);
        }
        alerts.createAlertDialog(ActivityActions.ALERT_MODE_YES_NO_CANCEL, ActivityActions.QUERY_TERMINATE_OBB_STR_ID, 1, 2, 3);
        assertEquals(host.getString(R.string.gpe_query_terminate_obb_str_id), message(latestDialog()));
        // In yes/no/cancel mode the neutral button carries the cancel label.
        assertEquals(host.getString(R.string.gpe_alert_button_cancel), latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Cancelling the dialog reports the neutral button's id, which gives the final 2 in the
        // expected list.
        latestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 2, 3, 2), actions);
    }

    @Test
    public void extractionUnpacksFolderEntriesAndPostsItsState() throws Exception {
        MonopolyMillionaire game = launch(true);
        // The launched activity supplies the cache directory and the context for the helper.
        File zip = new File(game.getCacheDir(), "main.obb");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A folder entry placed ahead of a file inside it checks that both are unpacked under
            // the target directory.
            out.putNextEntry(new ZipEntry("data/"));
            out.putNextEntry(new ZipEntry("data/a.txt"));
            out.write("abc".getBytes());
        }
        ExpansionHelper helper = new ExpansionHelper(game);
        // doInBackground is called directly on the test thread, so extraction is finished when it
        // returns; entry names are placed under the target path, as the read of assets/data/a.txt
        // shows.
        helper.new ExtractExpansionTask().doInBackground(helper.new ExtractExpansionTaskParam(zip.getPath(), game.getCacheDir() + "/assets/", null));
        assertEquals("abc", new String(Files.readAllBytes(new File(game.getCacheDir(), "assets/data/a.txt").toPath())));

        // The completed state posts a notification under NOTIFICATION_ID, whose ticker joins the
        // name given to the constructor with the install-begin text.
        new ExtractNotification(game, "Game").onExtractStateChanged(IExtractClient.STATE_COMPLETED);
        Notification shown = shadowOf(game.getSystemService(NotificationManager.class)).getNotification(ExtractNotification.NOTIFICATION_ID);
        assertEquals("Game: " + game.getString(R.string.gpe_state_install_begin), shown.tickerText.toString());
    }

    @Test
    public void connectionAlarmRestartsServiceWhileFileMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The alarm receiver starts the downloader service while the main expansion file is
        // missing.
        new ConnectionAlarmReceiver().onReceive(app, new Intent());
        assertEquals(ExpansionDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        File main = new File(ExpansionHelper.getMainFilePath(app));
        // An empty file at the helper's path is enough; both calls must return true, so a file
        // left over from an earlier run would fail here.
        assertTrue(main.getParentFile().mkdirs() && main.createNewFile());
        new ConnectionAlarmReceiver().onReceive(app, new Intent());
        // Once the file exists, the same alarm starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
