/*
 * Drives a login with a seed user into MainActivity and renders screens through shot. Shot forces
 * the window's decor view into a fixed pixel layout before drawing, so every image has the same
 * size. Pages are switched without smooth scrolling, so each image shows the page that was just
 * selected.
 */
package com.telverio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.telverio.gui.LoginActivity;
import com.telverio.gui.MainActivity;
import com.telverio.matiasma.gui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, as an example: with the stand-in server already running (see README), it
 * launches LoginActivity, logs in with a seed user, reaches MainActivity and writes a PNG of each
 * screen it reached under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws IOException {
        LoginActivity login = AppTestBase.typeLogin("mario", "mario123");
        shot(login, "login");
        MainActivity main = AppTestBase.next(login, MainActivity.class);
        ViewPager2 pager = main.findViewById(R.id.pager);
        // The file names follow the page index, e.g. main-0 for the first page, and the count
        // comes from the pager's adapter.
        for (int page = 0; page < pager.getAdapter().getItemCount(); page++) {
            pager.setCurrentItem(page, false);
            AppTestBase.waitFor(() -> true);
            shot(main, "main-" + page);
        }
    }

    private static void shot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // 1080 by 1920 pixels matches the configured 360 by 640 dp screen at xxhdpi, which scales
        // by 3 (360 × 3 = 1080, 640 × 3 = 1920).
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked; an existing folder is fine, and a failure surfaces
        // as an IOException when the stream opens.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
