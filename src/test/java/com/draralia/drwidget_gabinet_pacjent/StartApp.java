/*
 * Walks through the app screen by screen for viewing, without asserting anything. start() picks
 * the first activity from the start system property. It then alternates show(), which prints a
 * screen's visible texts and saves a 480 by 800 PNG, with Hosts.next(), which follows the activity
 * that screen launched. Hosts.stop() sits in finally, so it runs even when a screen throws.
 */
package com.draralia.drwidget_gabinet_pacjent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README): the host's part and no more. It starts the stand-ins, launches
 * Splash (or the activity named by -Dstart, e.g. LoginActivity) and follows each activity that the
 * app starts, printing each screen's visible texts and writing a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Hosts.start();
        try {
            String start = System.getProperty("start", "Splash");
            // Any name other than Splash is resolved in the activities package. An unknown name
            // throws ClassNotFoundException, and asSubclass throws ClassCastException for a class
            // that is not an activity.
            Class<?> first = Class.forName(start.equals("Splash") ? Splash.class.getName()
                    : "com.draralia.drwidget_gabinet_pacjent.activities." + start);
            Activity activity = Robolectric.buildActivity(first.asSubclass(Activity.class)).setup().get();
            Hosts.idle();
            // The loop ends when Hosts.next returns null or after screen 10, so activities that
            // keep starting one another cannot run it forever.
            for (int screen = 1; activity != null && screen <= 10; screen++) {
                show(activity, screen);
                activity = Hosts.next(activity);
            }
        } finally {
            Hosts.stop();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen + ": " + activity.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.print(texts);
        // Measuring and laying out the decor view at exactly 480 by 800 gives it the same size as
        // the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        // mkdirs creates target/screens on first use. Because names are built from the screen
        // number and class, a later run overwrites the same files.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   PNG " + file);
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
