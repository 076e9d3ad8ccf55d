// The start (test side, not a test): starts the app as a user does and saves each screen it
// reaches as a PNG. See the class comment; README "Start" gives the command.
package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its user does: the stand-in server listens on 127.0.0.1, the stand-in cutter
 * "CUT-A3" is switched on, bonded with the phone, and its URL setting points at the server; its
 * address is saved as the app saves it after an earlier connection, so the launcher activity
 * reconnects by itself. The server is unpaid (balance 0). The user then opens the settings hub
 * (the button at Home's top left), goes back, and goes down the catalogue to a part's cut screen,
 * each time tapping the first entry. Each screen reached is written to target/screens/ as
 * NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final File SCREENS = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        for (File old : SCREENS.listFiles()) {
            old.delete();
        }
        try (StandInServer server = new StandInServer()) {
            StandInCutter cutter = new StandInCutter("00:11:22:33:44:55", "CUT-A3");
            cutter.url = server.url();
            cutter.start();
            MApp.mSp.put("Device_Address", cutter.device.getAddress());

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = open(launch);
            shot(splash, "splash");

            Activity home = next();
            TextView balance = home.findViewById(R.id.tv_balaqty);
            TextView state = home.findViewById(R.id.tv_state);
            RecyclerView categories = home.findViewById(R.id.rv_item);
            await(() -> state.length() > 0 && categories.getChildCount() > 0); // the balance answer is shown
            shot(home, "home");

            home.findViewById(R.id.ib_left).performClick();
            Activity settings = next();
            shot(settings, "settings");
            settings.finish();

            // down the catalogue: a category, a brand, a model, a part
            tap(categories, 0);
            String[] names = {"category", "brand", "model", "part"};
            for (int i = 0; i < names.length; i++) {
                Activity screen = next();
                RecyclerView list = screen.findViewById(R.id.rv_item);
                await(() -> list == null || list.getChildCount() > 0);
                Thread.sleep(500); // pictures
                shot(screen, names[i]);
                if (list != null && i < names.length - 1) {
                    tap(list, 0);
                }
            }
            System.out.println("StartApp: balance " + balance.getText() + ", " + shots + " screens in " + SCREENS);
            cutter.stop();
        } finally {
            MApp.mBluetoothChatService.stop();
        }
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The app's next screen, waiting for it up to 10 s; what the system shows is passed over. */
    private static Activity next() throws Exception {
        Intent[] started = new Intent[1];
        await(() -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started[0] != null && started[0].getComponent() == null) {
                System.out.println("StartApp: the system is asked to show " + started[0]);
                started[0] = null;
            }
            return started[0] != null;
        });
        if (started[0] == null) {
            throw new AssertionError("no screen opened");
        }
        return open(started[0]);
    }

    /** Runs the main looper until the condition holds, up to 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up on a row of the list, a second after the last tap. */
    private static void tap(RecyclerView list, int row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: " + file);
    }
}
