/*
 * Starts a local VodServer and a MediaRenderer, then runs the app's launcher activity under
 * Robolectric with native graphics. After letting the main looper run for a while, it prints the
 * visible texts of the activity and of any dialog still showing. It then draws both into
 * target/start-screen.png and stops the two helpers.
 */
package com.obnovex.cloudplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import renderer.MediaRenderer;
import vodserver.VodServer;

/**
 * The start command of the README (not part of `mvn test`): runs the app under Robolectric from the
 * manifest's launcher activity, with the server and renderer stand-ins running, prints the visible texts of the
 * screen and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        VodServer server = new VodServer();
        // The port comes from the system property port; without it, 0 is passed.
        server.start(Integer.getInteger("port", 0));
        // Set before the activity is built, so code that reads cloudplayer.server during startup
        // sees this server's base URL.
        System.setProperty("cloudplayer.server", server.baseUrl());
        System.out.println("server stand-in: " + server.baseUrl());
        MediaRenderer renderer = new MediaRenderer("客厅电视");
        renderer.start();
        System.out.println("renderer stand-in: " + renderer.getLocation());

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Starts whatever activity the manifest marks as the launcher, found by its class name.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Forty rounds of running queued main-looper tasks with 25 ms pauses, about one second in
        // all, give background work time to post its results and the looper time to run them.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        View screen = activity.getWindow().getDecorView();
        // The most recent dialog Robolectric recorded; it is drawn only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + launcher.getSimpleName());
        printTexts(screen);
        // A bitmap needs sizes of at least 1, so a screen that was never laid out still yields a
        // 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            printTexts(dialogView);
            // Centers the dialog on the screen: a 1080x1920 screen and a 900x600 dialog give an
            // offset of (90, 660).
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        renderer.stop();
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown() is false when this view or any ancestor is hidden, or when it is not attached,
        // so hidden subtrees are skipped entirely.
        if (!view.isShown()) {
            return;
        }
        // Button and EditText are TextView subclasses, so their texts are printed too.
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
