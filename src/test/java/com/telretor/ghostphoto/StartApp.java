/*
 * Launches the app from its launcher intent under Robolectric and walks through the screens it
 * opens. Each activity is set up, drawn to a PNG and given six simulated seconds. The activity it
 * started next becomes the next screen, until one starts nothing. FileHost runs for the whole
 * walk.
 */
package com.telretor.ghostphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.core.app.ApplicationProvider;

import filehost.FileHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the app as a launcher does, under
 * Robolectric, follows each screen it opens, and writes a PNG of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        FileHost.start();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Context context = ApplicationProvider.getApplicationContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int screen = 1; intent != null; screen++) {
            // The class comes from the intent's component, so only explicit intents can be
            // followed.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            save(activity, screen + "-" + type.getSimpleName() + ".png");
            System.out.println("screen " + screen + ": " + type.getName());
            // Lets timed work such as a delayed start run; anything scheduled later than six
            // seconds is not seen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // This is null when the activity started nothing, which ends the loop; only the oldest
            // queued start is followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        FileHost.stop();
    }

    private static void save(Activity activity, String name) throws Exception {
        // Drawing the decor view captures the whole window, not just the content view.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
