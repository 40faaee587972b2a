package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.listener.DownloadListener;
import com.solvenor.pastephoto.models.StickerIcon;
import com.telretor.ghostphoto.ui.SplashActivity;
import filehost.FileHost;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        FileHost.stop();
    }

    @Test
    public void stickerDownloadReachesItsFileAndCompletes() throws Exception {
        StickerIcon icon = ResourceManager.getStickerCategories().get(0).getList().get(0);
        assertFalse(ResourceManager.isStickerDownloaded(activity, icon));

        List<String> events = download(icon);

        assertEquals("start", events.get(0));
        assertEquals("progress 100", events.get(events.size() - 2));
        assertEquals("completed", events.get(events.size() - 1));
        assertTrue(ResourceManager.isStickerDownloaded(activity, icon));
        byte[] served = Files.readAllBytes(new File("stubs/host", new URL(icon.getFull()).getPath()).toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(ResourceManager.getStickerFilePath(activity, icon)).toPath()));
    }

    @Test
    public void missingRemoteFileReportsItsError() throws Exception {
        StickerIcon icon = new StickerIcon();
        icon.setName("missing.png");
        icon.setFull(new URL(new URL(ResourceManager.getStickerCategories().get(0).getList().get(0).getFull()), "missing.png").toString());

        List<String> events = download(icon);

        assertEquals(List.of("start", "failed false " + icon.getFull()), events);
        assertFalse(ResourceManager.isStickerDownloaded(activity, icon));
    }

    /** Downloads through the app's listener and returns what it reported, once it ends. */
    private List<String> download(StickerIcon icon) throws InterruptedException {
        List<String> events = new ArrayList<>();
        ResourceManager.downloadStickerIcon(activity, icon, new DownloadListener() {
            public void onStart() { events.add("start"); }
            public void onProgress(int progress) { events.add("progress " + progress); }
            public void onCompleted() { events.add("completed"); }
            public void onFailed(boolean noNetwork, String message) { events.add("failed " + noNetwork + " " + message); }
        });
        for (int i = 0; i < 500 && !events.get(events.size() - 1).matches("completed|failed.*"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }
}
