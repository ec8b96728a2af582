/*
 * Runs the skin share manager's upload and download against a local HTTP server, reached through
 * the JVM's plain-HTTP proxy properties. Each test writes into its own temporary folders. Recorder
 * turns the asynchronous callbacks into state a test can wait on. A successful upload yields a
 * code, and downloading that code must return the same file names, end its progress at 100 and
 * write the files' bytes. Failure paths must call onError exactly once.
 */
package com.ralbevik.balls.manager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SkinShareManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records the callbacks; done counts down at the first onFinish or onError. */
    static class Recorder implements SkinShareManager.ShareCallback {
        /**
         * A count of one means the first finishing callback releases await, and later callbacks do
         * not block.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Synchronized because callbacks arrive on the manager's threads while the test thread
         * reads.
         */
        final List<String> errors = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile so values written by the callback thread are visible to the test thread after
         * await returns.
         */
        volatile String code;
        volatile ArrayList<String> results;
        /**
         * Kept so a test can join the reporting thread before counting errors.
         */
        volatile Thread errorThread;

        public void onStart() {
        }

        public void onFinish(String code, ArrayList<String> results) {
            this.code = code;
            this.results = results;
            done.countDown();
        }

        public void onError(String errorMessage) {
            errors.add(errorMessage);
            errorThread = Thread.currentThread();
            done.countDown();
        }

        public void onProgress(int value) {
            progress.add(value);
        }

        Recorder await() throws InterruptedException {
            // Fails the test after 20 seconds without a finishing callback instead of hanging.
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @BeforeClass
    public static void startServer() {
        // Set once for the class and cleared afterwards, so other test classes do not route
        // through the proxy.
        StandInServer.start();
        System.setProperty("http.proxyHost", StandInServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        StandInServer.stop();
    }

    private String dir(String name) throws Exception {
        return folder.newFolder(name).getPath() + File.separator;
    }

    @Test
    public void uploadedSkinComesBackByItsCode() throws Exception {
        File ball = folder.newFile("ball.png");
        File board = folder.newFile("board.png");
        Files.write(ball.toPath(), "ball".getBytes(StandardCharsets.UTF_8));
        Files.write(board.toPath(), "board".getBytes(StandardCharsets.UTF_8));
        Recorder upload = new Recorder();
        // Two files with different contents let the download check both names and one file's exact
        // bytes.
        new SkinShareManager(dir("up")).uploadSkin(new ArrayList<>(Arrays.asList(ball, board)), upload);
        assertNotNull(upload.await().code);

        String down = dir("down");
        Recorder download = new Recorder();
        new SkinShareManager(down).downloadSkin(upload.code, download);
        assertEquals(Arrays.asList("ball.png", "board.png"), download.await().results);
        // Only the last progress value is checked; earlier values may be anything.
        assertEquals(100, (int) download.progress.get(download.progress.size() - 1));
        assertEquals("board", new String(Files.readAllBytes(new File(down, "board.png").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unknownCodeCallsOnErrorOnce() throws Exception {
        Recorder download = new Recorder();
        new SkinShareManager(dir("down")).downloadSkin("999999", download);
        // Joining waits for the error thread to finish, so a second onError from that thread would
        // be counted.
        download.await().errorThread.join(5000);
        assertEquals(1, download.errors.size());
    }

    @Test
    public void uploadTheServerRefusesCallsOnError() throws Exception {
        Recorder upload = new Recorder();
        // Uploads an empty file list, and the test expects exactly one error.
        new SkinShareManager(dir("up")).uploadSkin(new ArrayList<>(), upload); // the server answers "empty skin"
        assertEquals(1, upload.await().errors.size());
    }
}
