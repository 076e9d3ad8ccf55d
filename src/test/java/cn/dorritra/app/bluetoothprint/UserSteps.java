package cn.dorritra.app.bluetoothprint;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/** What the user and the phone do for the tests: open screens, follow the app to the next, tap. */
public class UserSteps {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the activity the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** The launcher activity of the manifest. */
    <T extends Activity> T launch() throws ClassNotFoundException {
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The next screen of the app that is started (system screens are passed over); null if none. */
    static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The next screen of the app that is started, waiting up to 10 s for it. */
    static Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        assertNotNull("a screen is started", started[0]);
        return started[0];
    }

    /** Opens the screen the app starts next, waiting up to 10 s for it. */
    <T extends Activity> T next() throws Exception {
        return open(awaitStarted());
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A small picture, as the editor leaves it in the cache for printing. */
    public static File editedPicture() throws IOException {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.png");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        return picture;
    }

    /** A finger put down on the view at (x, y), moved by dy in steps, and lifted. */
    static void swipe(View view, float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        int steps = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps + 10, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A tap in the middle of a child of the view group (a row of a list), a second after the last. */
    static void tap(android.view.ViewGroup list, int child) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.getChildAt(child);
        swipe(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes every screen opened, last first. */
    void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = opened.get(i);
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already closed
            }
        }
        opened.clear();
    }
}
