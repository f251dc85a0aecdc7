/*
 * Starts the app from a main method instead of a test run. main sets system property defaults,
 * runs its own single test through JUnitCore, and exits with 0 only if it passed. The test builds
 * MainActivity and lets the main looper run for about two seconds. It then draws the window's
 * decor view into a bitmap, saves it as a PNG and prints every visible, non-empty text in the view
 * tree.
 */
package launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zebra.printconnect.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does: Robolectric is the Android host that starts the real
 * MainActivity. Saves the window as target/main-screen.png and prints the texts it shows.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Set before JUnitCore starts, since Robolectric reads it when the runner is created.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // setDefault leaves any value already given on the command line in place. The relative
        // stub roots resolve against the working directory.
        setDefault("zebra.discovery.hosts", "127.0.0.1");
        setDefault("dropbox.stub.root", "stubs/cloud/dropbox");
        setDefault("box.stub.root", "stubs/cloud/box");
        setDefault("dropbox.stub.email", "dropbox.user@example.com");
        setDefault("box.stub.email", "box.user@example.com");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code reports whether the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each of the 20 rounds advances the looper by 100 ms, then sleeps 50 ms of real time so
        // background threads can post their work.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so layout must have given the
        // decor view a size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getTitle());
        printTexts(root, "");
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first. Views that are GONE are skipped together with their children,
     * while INVISIBLE views are still printed. The indent is passed down unchanged, so every line
     * uses the caller's indent.
     */
    private static void printTexts(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() != View.GONE
                && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
