/*
 * Asks the package manager for the launch intent and builds whatever activity it names. It takes
 * that activity through setup and drains the main looper before reading the list's attached rows.
 * Last, it draws the window's decor view into a bitmap the size of the window.
 */
package com.drasara.safetyplan.safetyplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, with Robolectric as the Android host: prints the rows that
 * the list shows and writes a picture of its window to target/start.png. Run by the README's start
 * command; its name keeps it out of a plain "mvn test".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this follows whichever activity is
        // declared as the launcher instead of naming one.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible in order, and idling the
        // main looper afterwards runs the work posted during startup before the list is read.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        System.out.println("Started " + launcherClass.getSimpleName() + "; the list shows:");
        // getChildCount counts only the rows laid out in the window, not the adapter's items, so
        // rows below the 640dp height are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.name)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.category)).getText() + ")");
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp
        // qualifiers; NATIVE graphics mode makes draw render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the list: target/start.png");
    }
}
