/*
 * Runs the app once under Robolectric with native graphics on a fixed 360 by 640 dp xhdpi screen,
 * so its output can be inspected by hand rather than asserted. The ApiServer lives for the whole
 * class. The MusicService is bound before the activity is built. The main looper is then driven
 * for about three seconds before the window is walked for texts and drawn to a PNG.
 */
package com.zenvitra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.zenvitra.android.musicplayer.service.MusicService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testutil.PlayerScreen;

/**
 * The start (not a test, see README "Start"): starts the stand-in API server, launches the
 * manifest's launcher activity, lets What's New load, prints the visible texts and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Shared by the class: started once before the run and stopped after it.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlayerScreen.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // The launcher activity is looked up through the package manager rather than named, so the
        // run follows whatever the manifest declares as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Launching " + launcher.getName() + " against " + System.getProperty("zenvitra.api.url"));
        // Bound before the activity is set up, so the service is already there when the media
        // browser first connects.
        bindMusicService();
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // What's New arrives on OkHttp's threads and its message of the day a second later.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size, which at xhdpi is twice the dp size, so
        // about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative, so the file lands in a target folder under the working directory,
        // and that folder must already exist.
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Robolectric binds no service by itself: the media browser gets the real MusicService.
     */
    static void bindMusicService() {
        PlayerScreen.bind(Robolectric.buildService(MusicService.class).create());
    }

    /**
     * Depth first. A view that is not shown is skipped together with all its children. Every shown
     * TextView with text is printed, indented by two spaces, and buttons are TextViews, so their
     * labels appear too.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
