/*
 * Starts the app's launcher activity in Robolectric with native graphics, prints the visible texts
 * of its window and renders that window to a PNG file. The activity class is found through the
 * package manager's launch intent, so the test follows whatever the manifest declares. The
 * window's decor view is printed first, then measured, laid out and drawn onto a bitmap of the
 * same fixed size before being compressed to disk.
 */
package com.quatalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;

/**
 * The README's start command: creates the app (com.MaApplication, from the manifest) and its launcher activity,
 * prints the texts of the views on the screen that shows, and writes that screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager returns null when no activity is declared as launcher, so the
        // assertion gives a readable failure before getComponent would throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        // The class is loaded from the intent's component name, and asSubclass throws if it is no
        // Activity; setup drives it through create, start and resume so its views exist.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName() + " (app " + context.getClass().getName() + ")");
        printTexts(root);
        // Exact 1080 by 1920 specs and a matching layout make the decor view fill the whole bitmap
        // that draw paints; these sizes must stay equal to the ones given to createBitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // Creates target when it is missing, so the stream below can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Depth first: a view that is not VISIBLE returns at once, so none of its children print
     * either; buttons and edit fields are TextViews and print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Views without an id have getId() of View.NO_ID (-1) and print "-"; the others print
            // the id's entry name without its package.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            String hint = tv.getHint() == null ? "" : " (hint: " + tv.getHint() + ")";
            System.out.println("  " + name + ": \"" + tv.getText() + "\"" + hint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
