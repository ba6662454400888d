package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.backend.Backend;
import host.tv.TvProviderStandIn;

/**
 * Host stand-in: does for the app what the Android device does and Robolectric leaves out.
 * It starts the backend stand-in and points every request at it (system property movies.backend),
 * gives the device an ANDROID_ID, registers the TV home-screen provider stand-in, and lets the
 * start and the tests wait for responses and look at a screen.
 */
public final class Host {
    /**
     * Every run reports this same ANDROID_ID, where a device has its own 64-bit hex value.
     */
    public static final String DEVICE_ID = "device-0001";

    private Host() {
    }

    /** Call once per Robolectric test (each test has a fresh application and a fresh backend). */
    public static void setUp() throws java.io.IOException {
        Backend.stop();
        System.setProperty("movies.backend", Backend.start());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Robolectric.setupContentProvider(TvProviderStandIn.class, "android.media.tv");
        // As on a device, the public Download folder lies under the external storage root; each
        // test has storage of its own, so FileProvider forgets the roots it saw before.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Runs the main looper until the condition holds; responses come from worker threads. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper for a while, so that pending responses and animations settle. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits for the screen, writes target/NAME.png of it and prints the texts shown. */
    public static void show(Activity activity, String name) throws Exception {
        idleUntil(() -> texts(activity.getWindow().getDecorView()).size() > 3, 20000);
        idleFor(1500);
        File file = new File("target/" + name + ".png");
        screenshot(activity, file);
        System.out.println("Screen written to " + file.getPath() + "; texts shown:");
        for (String text : texts(activity.getWindow().getDecorView()))
            System.out.println("  " + text);
    }

    /** Every shown text of a view tree, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1280;
        int height = root.getHeight() > 0 ? root.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
