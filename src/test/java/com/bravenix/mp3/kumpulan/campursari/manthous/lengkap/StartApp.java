/*
 * A command-line launcher that shows one screen of the app without a device. main puts the screen
 * name in a system property and runs the nested Phone test class with JUnitCore, which builds
 * Phone itself and takes no arguments for it. Inside Robolectric's sandbox, Phone reads the name,
 * opens that activity through ScreenDriver, and prints its title, the numbered row titles and the
 * player bar. It then saves a 480x800 screenshot and closes the driver whatever happened.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, the phone's stand-in: the media stub, the services, and the
 * screen named on the command line (Audio428936 by default). It prints what the screen shows and,
 * where Robolectric's native graphics run, saves a screenshot under target/.
 * Run with: mvn -q test-compile exec:exec@start [-Dscreen=Audio428958]
 */
public class StartApp {

    public static void main(String[] args) {
        // With no argument the Audio428936 screen is opened.
        System.setProperty("start.screen", args.length > 0 ? args[0] : "Audio428936");
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when Phone's test passed, so a calling script can test it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone: runs inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void start() throws Exception {
            String name = System.getProperty("start.screen");
            // The name must be a simple class name in the app's package. A missing class or a
            // non-Activity throws, which fails the test, and main then prints the trace.
            Class<? extends Activity> screen = Class.forName(StartApp.class.getPackage().getName() + "." + name).asSubclass(Activity.class);
            ScreenDriver<? extends Activity> driver = new ScreenDriver<Activity>((Class<Activity>) screen);
            // The driver is closed in finally, so it is torn down even when printing or opening
            // fails.
            try {
                Activity activity = driver.open();
                System.out.println("Screen: " + activity.getTitle());
                int row = 1;
                for (String title : driver.rowTitles()) {
                    System.out.println("  " + row++ + ". " + title);
                }
                System.out.println("Player bar: " + driver.text(R.id.track_title) + "  "
                        + driver.text(R.id.time_current) + " / " + driver.text(R.id.time_total));
                // The path is relative to the working directory; if target/ is missing, the write
                // fails inside screenshot and only a message is printed.
                screenshot(activity, new File("target/" + name + ".png"));
            } finally {
                driver.close();
            }
        }

        private static void screenshot(Activity activity, File file) {
            try {
                View root = activity.getWindow().getDecorView();
                // The decor view is measured exactly and laid out at 480x800 so that it has that
                // size before it is drawn into a bitmap of the same size.
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 800);
                Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality value 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                System.out.println("Screenshot: " + file.getPath());
            } catch (Throwable noNativeGraphics) {
                System.out.println("No screenshot: " + noNativeGraphics);
            }
        }
    }
}
