/*
 * Runs DownloadService against a local HTTP server that serves a fixed block of seeded random
 * bytes. It then checks the progress updates sent to a ResultReceiver and the file written under
 * the app's files directory. setUp starts the server before each test and tearDown stops it. The
 * test calls onHandleIntent directly on the test thread, so the checks after it see every update
 * the service sent.
 */
package com.branelix.ReviewPro.broadcast;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private File saved;

    private HttpServer server;
    /**
     * 100000 bytes, large enough for the service to report several intermediate percentages before
     * 100.
     */
    private final byte[] apk = new byte[100000];

    @Before
    public void setUp() throws IOException {
        saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new.apk");

        // A fixed seed makes the served content the same on every run.
        new Random(1).nextBytes(apk);
        // Port 0 lets the system pick a free port, which the URL later reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Declaring the exact length sends a Content-Length header, from which a
                // percentage of bytes read can be computed.
                exchange.sendResponseHeaders(200, apk.length);
                OutputStream body = exchange.getResponseBody();
                body.write(apk);
                body.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // server is still null if setUp failed before create returned.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void savesApkAndReportsProgressUpTo100AfterTheFileIsComplete() throws IOException {
        final List<Integer> progress = new ArrayList<>();
        final List<Long> sizeAt100 = new ArrayList<>();
        // With a null handler, ResultReceiver calls onReceiveResult on the sending thread, so the
        // lists fill while onHandleIntent runs.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                assertEquals(8344, resultCode);
                int value = resultData.getInt("progress");
                progress.add(value);
                if (value == 100) {
                    // The file's length at the moment 100 arrives shows whether every byte was on
                    // disk before the final update.
                    sizeAt100.add(saved.length());
                }
            }
        };
        Intent intent = new Intent()
                .putExtra("url", "http://localhost:" + server.getAddress().getPort() + "/app.apk")
                .putExtra("receiver", receiver);

        Robolectric.setupService(DownloadService.class).onHandleIntent(intent);

        // More than two values means intermediate updates were sent, not just a start and an end;
        // strictly increasing values rule out repeated percentages.
        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue("progress goes up: " + progress, progress.get(i) > progress.get(i - 1));
        }
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals(Arrays.asList((long) apk.length), sizeAt100);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
