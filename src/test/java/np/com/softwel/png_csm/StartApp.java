/*
 * Launches HomeActivity2 once under Robolectric with native graphics and renders its window into
 * target/screenshot.png. The local server is started first and stopped in a finally block, so a
 * failed launch, draw or write still stops it. AppHost.prepare is called before the activity is
 * built.
 */
package np.com.softwel.png_csm;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import np.com.softwel.png_csm.activities.HomeActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The README's start command: starts the stand-in server, launches the manifest's launcher activity
 * and saves a screenshot of its screen as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            AppHost.prepare();
            // MAIN plus LAUNCHER makes the intent match a launcher start, and setClass binds it
            // explicitly to HomeActivity2.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), HomeActivity2.class);
            // setup drives the activity through create, start, post-create, resume and visible;
            // idling the main looper afterwards runs work posted during those callbacks before the
            // window size is read.
            HomeActivity2 activity = Robolectric.buildActivity(HomeActivity2.class, launcher).setup().get();
            ShadowLooper.idleMainLooper();
            View decor = activity.getWindow().getDecorView();
            int w = decor.getWidth(), h = decor.getHeight();
            // A zero width or height means no layout pass sized the decor view, and createBitmap
            // rejects zero dimensions, so the view is measured exactly at 480 by 800 and laid out
            // at the origin.
            if (w == 0 || h == 0) {
                w = 480;
                h = 800;
                decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, w, h);
            }
            // At 480 by 800, four bytes per ARGB_8888 pixel gives a 1,536,000-byte bitmap.
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File shot = new File("target/screenshot.png");
            try (OutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality of 100 is ignored. The target folder must
                // already exist because FileOutputStream does not create parent directories.
                assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("Screenshot of " + activity.getLocalClassName() + ": " + shot.getAbsolutePath());
        } finally {
            StubServer.stop();
        }
    }
}
