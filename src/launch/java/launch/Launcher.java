/*
 * Boots the app under Robolectric from its launch intent, then uses Screens.follow to bring up
 * each further activity the app starts, until none starts in time. The last activity reached is
 * drawn to a bitmap and saved, and the summary line is both printed and written to
 * target/screen.txt.
 */
package launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The program's start on this machine (./run.sh start): Robolectric is the host. It launches the
 * manifest's launcher activity with App, follows the screens the app opens until it settles, prints
 * the screen it reached and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class Launcher {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher component's class name is loaded by reflection, so whichever activity the
        // manifest marks as launcher is built.
        Class<Activity> activityClass = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // The first wait allows 30 s for startup work; later screens get 5 s each, and the first
        // timeout ends the loop.
        for (Activity next = Screens.follow(30000); next != null; next = Screens.follow(5000)) {
            activity = next;
        }
        // A condition that never holds makes this a plain 1.5 s pump of the main looper before
        // drawing.
        Screens.waitUntil(() -> false, 1500);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        String line = "Reached " + activity.getClass().getName()
                + (dialog != null && dialog.isShowing() ? " (a dialog is showing)" : "")
                + "; screen saved to target/screen.png";
        System.out.println(line);
        Files.write(Paths.get("target/screen.txt"), (line + "\n").getBytes());
    }
}
