/*
 * Runs the app's launcher activity as a manual start rather than a check. It resolves the launch
 * intent from the package manager, builds that activity under Robolectric, and lets it run for a
 * few seconds. It then prints the visible text depth-first and renders the decor view to a PNG.
 * The native graphics mode is what lets the draw produce real pixels.
 */
package com.app.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.io.FileOutputStream;

/**
 * The app's start (README), not a test: `mvn test -Dtest=Start` creates the Application and the
 * manifest's launcher activity under Robolectric, lets it settle, prints the window's visible text
 * and saves it as target/start.png. Its name keeps it out of surefire's test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Thirty rounds of a 100 ms real sleep followed by draining the main looper give about
        // three seconds for background replies, which reach the UI only when the looper is idled.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View window = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getName() + ":");
        print(window);
        // The bitmap takes the decor view's laid-out size; the quality argument of 100 has no
        // effect for PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Walks the view tree depth-first. An invisible or gone view is skipped along with its whole
     * subtree. A text view with empty text prints its hint instead, and nothing if both are empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
