/*
 * Robolectric tests of the splash start, which seeds bundled content and fetches remote data only
 * when the data version is newer. Each start builds SplashActivity and idles the main looper so
 * posted work finishes before prefs and parsed lists are checked. The first test checks the
 * seeding, and that a second start fetches nothing once the versions match. The second hides a
 * remote file so its download fails, then checks that the version stays 0 until a later start
 * succeeds.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import app.util.AppSettings;
import app.util.ResourceManager;
import com.telretor.ghostphoto.ui.SplashActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GhostDataLoaderTest {

    @Test
    public void splashSeedsBundledJsonAndFetchesRemoteJsonOnlyWhenDataVersionIsNewer() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the work posted during setup; without it the assertions could see data not yet
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPrefs.getDataVersion() > 0);
        assertEquals(2, ContentParser.getFrameTypes().size());
        assertEquals(2, ContentParser.getStickerCategories().size());
        assertEquals(2, ResourceManager.getStickerCategories().size());
        assertTrue(AppPrefs.hasFilterJson() && AppPrefs.hasOverlayJson());
        assertEquals(2, ResourceManager.parseBackgroundList(AppSettings.getCountryBackgroundJson(), "Castle").size());
        assertEquals(2, StickerAssets.listFonts().length);

        // The stored version now equals the database's: a second start fetches nothing.
        AppPrefs.setFrameJson("");
        // Both JSONs are blanked so that any refetch on the next start would show up as them being
        // filled again.
        AppPrefs.setStickerJson("");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TextUtils.isEmpty(AppPrefs.getFrameJson()));
        assertTrue(TextUtils.isEmpty(AppPrefs.getStickerJson()));
    }

    @Test
    public void aFailedDownloadKeepsTheOldDataVersionSoTheNextStartFetchesAgain() {
        // Moving the sticker JSON aside in the directory named by the stub.firebase.dir property
        // makes its download fail.
        File stickers = new File(System.getProperty("stub.firebase.dir"), "storage/GhostPhoto/jsons/ghost_stickers.json");
        File aside = new File(stickers.getPath() + ".aside");
        assertTrue(stickers.renameTo(aside));
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so a failed start cannot leave the file missing for later tests.
            assertTrue(aside.renameTo(stickers));
        }
        // The version stays 0, which makes the next start fetch again.
        assertEquals(0, AppPrefs.getDataVersion());

        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPrefs.getDataVersion() > 0);
        assertEquals(2, ContentParser.getStickerCategories().size());
    }
}
