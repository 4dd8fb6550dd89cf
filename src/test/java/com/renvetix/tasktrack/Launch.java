/*
 * Runs the app's entry screen under Robolectric with native graphics, so layout and drawing give
 * real positions and pixels. The launch intent comes from the package manager, and its component
 * class is loaded by name and built through resume. The main looper is then drained so posted work
 * finishes before anything is read. A recursive walk gathers the shown text views, which are
 * ordered by screen position and printed. Last, the decor view is rendered into a bitmap and
 * written as PNG.
 */
package com.renvetix.tasktrack;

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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity as a phone would, prints the texts
 * visible on its screen top to bottom and writes a picture of the window to target/screen.png.
 * Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity declares MAIN/LAUNCHER, and the
        // next line then fails with a NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and laid out before its views are inspected.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Drains callbacks that the activity posted during startup, so the texts and the picture
        // show the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();

        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        // Orders by top edge, then by left edge within a row. For example, views at (40,100) and
        // (10,100) tie on y, so the one at x 10 comes first.
        texts.sort((a, b) -> {
            int[] pa = new int[2], pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? pa[1] - pb[1] : pa[0] - pb[0];
        });
        System.out.println("== " + launcher.getSimpleName() + " shows:");
        for (TextView text : texts) {
            // A view with empty text prints its hint in brackets. collect never adds a view with
            // neither text nor hint.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }

        // The decor view's laid-out size sets the bitmap size. createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist. try-with-resources closes the stream even if
        // compress throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/screen.png");
    }

    private static void collect(View view, List<TextView> texts) {
        // isShown is false when this view or any ancestor is not visible, so one hidden parent
        // prunes its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Keeping views that have only a hint includes empty input fields that show placeholder
        // text.
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null)) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
