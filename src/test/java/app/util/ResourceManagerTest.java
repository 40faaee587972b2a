/*
 * Robolectric tests of sticker downloads over HTTP. Before each test FileHost is started and
 * SplashActivity is set up and idled so sticker categories are loaded; after each test the host is
 * stopped. A download is started through the download helper, which records each DownloadListener
 * callback as a string. The helper polls until a completed or failed event arrives, and the tests
 * then check the events and whether the sticker file exists. The cases are a full download whose
 * bytes match the served file, a missing remote file, and a connection cut partway through the
 * body, for both ResourceManager and PhotoFiles.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.content.PhotoFiles;
import app.listener.DownloadListener;
import com.solvenor.pastephoto.models.StickerIcon;
import com.telretor.ghostphoto.ui.SplashActivity;
import com.sun.net.httpserver.HttpServer;
import filehost.FileHost;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        FileHost.start();
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling lets the splash finish loading, so getStickerCategories has categories to return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        FileHost.stop();
    }

    @Test
    public void stickerDownloadReachesItsFileAndCompletes() throws Exception {
        StickerIcon icon = ResourceManager.getStickerCategories().get(0).getList().get(0);
        // The icon must not be on disk yet, or the later check would prove nothing.
        assertFalse(ResourceManager.isStickerDownloaded(activity, icon));

        List<String> events = download(listener -> ResourceManager.downloadStickerIcon(activity, icon, listener));

        assertEquals("start", events.get(0));
        // Only the event just before completion is checked to be 100; earlier progress values are
        // not checked.
        assertEquals("progress 100", events.get(events.size() - 2));
        assertEquals("completed", events.get(events.size() - 1));
        assertTrue(ResourceManager.isStickerDownloaded(activity, icon));
        // The served copy is read from stubs/host at the URL's path and compared byte for byte
        // with the saved file.
        byte[] served = Files.readAllBytes(new File("stubs/host", new URL(icon.getFull()).getPath()).toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(ResourceManager.getStickerFilePath(activity, icon)).toPath()));
    }

    @Test
    public void missingRemoteFileReportsItsError() throws Exception {
        StickerIcon icon = new StickerIcon();
        icon.setName("missing.png");
        // Resolving missing.png against the first real sticker's URL points it at the same host
        // and folder, where no such file exists.
        icon.setFull(new URL(new URL(ResourceManager.getStickerCategories().get(0).getList().get(0).getFull()), "missing.png").toString());

        List<String> events = download(listener -> ResourceManager.downloadStickerIcon(activity, icon, listener));

        // Exactly two events are expected: no progress, and a failure with noNetwork false and the
        // URL as its message.
        assertEquals(List.of("start", "failed false " + icon.getFull()), events);
        assertFalse(ResourceManager.isStickerDownloaded(activity, icon));
    }

    @Test
    public void connectionDroppedMidwayLeavesNoPartialFile() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getAddress.
        HttpServer dropping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dropping.createContext("/", exchange -> {
            // A length of 0 makes the body chunked with no set length. 4096 bytes are sent, then
            // the handler throws, so the connection ends before the body is complete.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        dropping.start();
        StickerIcon icon = new StickerIcon();
        icon.setName("dropped.png");
        icon.setFull("http://127.0.0.1:" + dropping.getAddress().getPort() + "/dropped.png");
        try {
            List<String> viaResourceManager = download(listener -> ResourceManager.downloadStickerIcon(activity, icon, listener));
            // Only the start of the last event is checked, since the rest of the message comes
            // from the I/O error.
            assertTrue(viaResourceManager.get(viaResourceManager.size() - 1).startsWith("failed false"));
            assertFalse(ResourceManager.isStickerDownloaded(activity, icon));

            // The same cut connection is run through PhotoFiles, which must also leave no
            // downloaded file.
            List<String> viaPhotoFiles = download(listener -> PhotoFiles.downloadSticker(activity, icon, listener));
            assertTrue(viaPhotoFiles.get(viaPhotoFiles.size() - 1).startsWith("failed false"));
            assertFalse(PhotoFiles.isStickerDownloaded(activity, icon));
        } finally {
            // stop(0) closes the server at once, and it sits in finally so a failed assertion does
            // not leave it running.
            dropping.stop(0);
        }
    }

    /** Downloads through the app's listener and returns what it reported, once it ends. */
    private List<String> download(Consumer<DownloadListener> start) throws InterruptedException {
        List<String> events = new ArrayList<>();
        start.accept(new DownloadListener() {
            public void onStart() { events.add("start"); }
            public void onProgress(int progress) { events.add("progress " + progress); }
            public void onCompleted() { events.add("completed"); }
            public void onFailed(boolean noNetwork, String message) { events.add("failed " + noNetwork + " " + message); }
        });
        // Reads the last event, so at least one event such as start must be recorded before accept
        // returns. It waits up to 500 rounds of 10 ms, about 5 seconds, and idles the main looper
        // each round so posted callbacks run. It stops early at completed or failed.
        for (int i = 0; i < 500 && !events.get(events.size() - 1).matches("completed|failed.*"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the time runs out, the events so far are returned, and the caller's assertions judge
        // them.
        return events;
    }
}
