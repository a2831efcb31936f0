/*
 * Tests the carrier entry activity and the content downloader against an HTTP server bound to
 * loopback on a free port. Before each test, the content is filled from a fixed seed and the
 * shipped download.properties bytes are saved. pointAt overwrites that resource with a URL on the
 * server. After each test, the saved bytes are written back and the server is stopped. put serves
 * the content at a path. The downloader reports each result through the callback passed to init,
 * and await polls for that result while draining the main looper.
 */
package com.ea.monopolymillionaire_row;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renmelor.download.DownloadActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Carrier entry: the licence refusal, and behind it the content download from a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AdcActivityTest {
    /**
     * Three 8 KiB blocks plus 5 bytes make 24581 bytes, so the body ends in a partial block.
     */
    private final byte[] content = new byte[3 * 8 * 1024 + 5];
    private HttpServer server;
    private Path setting;
    private byte[] shipped;

    @Before
    public void serve() throws Exception {
        // Seed 7 makes the content bytes the same on every run.
        new Random(7).nextBytes(content);
        // Port 0 lets the system pick a free port, which pointAt reads back; backlog 0 takes the
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        // The resource is located as a file on the test classpath so it can be rewritten in place;
        // shipped keeps its bytes for stop to restore.
        setting = new File(DownloadActivity.class.getResource("download.properties").toURI()).toPath();
        shipped = Files.readAllBytes(setting);
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        // Restoring the original settings keeps one test's URL from leaking into the next.
        Files.write(setting, shipped);
    }

    /** Rewrites the shipped content URL to a path on the loopback server. */
    private void pointAt(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The file is replaced by this single key, so any other entries are gone until stop
        // restores them.
        Files.write(setting, ("content.url=" + url + "\n").getBytes("UTF-8"));
    }

    private void put(String path) {
        server.createContext(path, exchange -> {
            // The full length is sent up front, then the body, for any request under the path.
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
    }

    private static void await(BooleanSupplier ready) throws InterruptedException {
        // The poll runs every 20 ms for at most ten seconds, and the looper is idled each round so
        // that results posted to the main thread can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!ready.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void refusedByCarrier_behindItContentFetchedAndGameStarted() throws Exception {
        put("/content.dat");
        pointAt("/content.dat");
        AdcActivity adc = Robolectric.buildActivity(AdcActivity.class).setup().get();
        // The carrier refuses the licence, so the activity finishes at once, yet its download
        // entry can still be called below.
        assertTrue(adc.isFinishing());

        // The download is started from another thread, which is joined; its outcome shows as a
        // started activity, which is then polled for.
        Thread glThread = new Thread(() -> adc.startDownloadActivity(null));
        glThread.start();
        glThread.join();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        await(() -> (started[0] = shadowOf(adc).getNextStartedActivity()) != null);
        assertEquals(MonopolyMillionaire.class.getName(), started[0].getComponent().getClassName());
        // The file is saved in the app's files directory, named after the URL's last path segment.
        assertArrayEquals(content, Files.readAllBytes(new File(adc.getFilesDir(), "content.dat").toPath()));
    }

    @Test
    public void nothingBehindUrl_answersFailureCode_resumeRestartsDownload() throws Exception {
        // Nothing is registered at /late.dat yet, so the server answers 404.
        pointAt("/late.dat");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        DownloadActivity download = new DownloadActivity(host);
        download.init(host, host, (filename, result) -> answers.add(result + " " + filename), null);
        String path = new File(host.getFilesDir(), "late.dat").getPath();
        await(() -> answers.size() == 1);
        // A failure reports the HTTP status as the result and the target path as the filename.
        assertEquals("404 " + path, answers.get(0));

        put("/late.dat");
        // Once the content is served, onResume downloads again; success comes back as -1, the
        // platform's RESULT_OK.
        download.onResume();
        await(() -> answers.size() == 2);
        assertEquals("-1 " + path, answers.get(1));
        assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void nonHttpAnswer_answersCanceledNotSuccess() throws Exception {
        try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = plain.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                    // Request lines are read up to the blank line that ends the headers, then the
                    // reply is text with no HTTP status line.
                    while (!request.readLine().isEmpty()) {
                    }
                    client.getOutputStream().write("not http at all\n".getBytes("UTF-8"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            Files.write(setting, ("content.url=http://127.0.0.1:" + plain.getLocalPort() + "/content.dat\n").getBytes("UTF-8"));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            List<Integer> answers = new ArrayList<>();
            new DownloadActivity(host).init(host, host, (filename, result) -> answers.add(result), null);
            await(() -> answers.size() == 1);
            // A reply that cannot be parsed is reported as RESULT_CANCELED, not as success or a
            // status code.
            assertEquals(Activity.RESULT_CANCELED, (int) answers.get(0));
        }
    }
}
