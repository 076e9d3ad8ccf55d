/*
 * Tests the screens behind the settings hub the way a user reaches them: a synthetic touch on a
 * SettingActivity row, then the started intent launched. It runs against a local server and a
 * cutter Bluetooth device whose url points at that server. Screens are built through open(), which
 * records each controller in screens so tearDown can destroy them newest first. tearDown then
 * stops the app's Bluetooth chat service, the cutter and the server. Tests that need a live link
 * call connect() first. Asynchronous replies are awaited by this class's own await, which polls
 * while idling the main looper.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.BluetoothDevicesActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.StartActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.SettingActivity;
import cn.dorritra.app.bluetoothprint.bean.event.MessageEvent;
import cn.dorritra.app.bluetoothprint.ui.core.DownloadInfoCore;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothUtils;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonObject;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;

import io.reactivex.plugins.RxJavaPlugins;

import hosts.StandInCutter;
import hosts.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The screens behind the settings hub, each opened from the hub and used as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Adapter positions of the hub's rows, used by fromHub and tap; CHARTS = 6, for example, taps
     * the seventh row, so these must follow the hub's order.
     */
    private static final int PARAMETERS = 0, LANGUAGE = 1, DEVICES = 2, CONSOLE = 3, SYSTEM = 4, TOP_UP = 5, CHARTS = 6,
            FEEDBACK = 7;

    /**
     * Owned here: every screen open() builds, so tearDown can end each lifecycle even when a test
     * fails midway.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private StandInServer server;
    private StandInCutter cutter;

    @Before
    public void setUp() throws Exception {
        // utilcode keeps the application it first saw; this test's is another
        Utils.init(RuntimeEnvironment.getApplication());
        // settings other test classes saved stay in utilcode's shared preferences
        MApp.mSp.clear();
        server = new StandInServer();
        // The name given here is what the device list and the system screen are expected to show.
        cutter = new StandInCutter("00:11:22:33:44:55", "CUT-A3");
        // connect() waits for this address to appear in MApp.mSp under URL, so it reaches the app
        // through the cutter.
        cutter.url = server.url();
    }

    @After
    public void tearDown() {
        // Newest first, the reverse of opening order, so a screen is destroyed before the one that
        // started it.
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // MApp keeps the chat service statically, so a connection would otherwise carry into the
        // next test.
        MApp.mBluetoothChatService.stop();
        cutter.stop();
        server.close();
    }

    /** The cutter switched on and connected, as the app does at start. */
    private void connect() throws InterruptedException {
        cutter.start();
        BluetoothUtils.bluetoothConnect(cutter.device);
        assertTrue(await(() -> server.url().equals(MApp.mSp.getString("URL"))));
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 10);
    }

    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Each round sleeps 20 ms and then idles the main looper so callbacks posted from
        // background threads run; seconds * 50 rounds is about seconds * 1000 ms, e.g. 500 rounds
        // for 10 s.
        for (int i = 0; i < seconds * 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // still counts.
        return condition.getAsBoolean();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // visible() attaches and lays out the views, which tap needs for row coordinates and view
        // holders.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        screens.add(screen);
        // Runs anything the screen posted while it was created, before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The screen the hub's row opens, opened. */
    private <T extends Activity> T fromHub(int row, Class<T> type) {
        SettingActivity hub = open(SettingActivity.class, null);
        tap(hub.findViewById(R.id.rv_item), row);
        return next(hub, type);
    }

    /** The screen this one started, opened. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns; opening with it passes the extras
        // the screen was really started with.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** A finger tap on the row shown at this position. */
    private static void tap(RecyclerView list, int position) {
        // The row must be laid out, since the view holder for an off-screen position is null.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Row left and top are relative to the list, so the centre is in the list's own
        // coordinates, which the list's dispatch expects.
        touch(list, MotionEvent.ACTION_DOWN, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
        touch(list, MotionEvent.ACTION_UP, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 50);
    }

    private static void touch(View view, int action, float x, float y, long after) {
        long now = SystemClock.uptimeMillis();
        // The event time is set after ms past the down time, so a gesture gets a duration without
        // waiting real time.
        MotionEvent event = MotionEvent.obtain(now, now + after, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatch is done.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (ToastUtils shows it in a view of its own). */
    private static String toast() {
        // Empty rather than null when no toast exists, so toast().equals(…) inside await lambdas
        // cannot throw.
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Whether the level image shows lit. */
    private static boolean lit(Activity screen, int id) {
        // Needs a drawable created from a resource id; any other drawable counts as not lit.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_album2;
    }

    @Test
    public void bluetoothDevicesBondsConnectsAndGoesHome() throws Exception {
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(other).setName("CUT-B2");
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        shadowOf(phone).setName("Phone");
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(other, phone)));
        // Not paired, so the cutter first shows as unbonded and the first tap has to bond it.
        cutter.paired = false;
        cutter.start();

        BluetoothDevicesActivity devices = fromHub(DEVICES, BluetoothDevicesActivity.class);
        RecyclerView list = devices.findViewById(R.id.device_list_view);
        // Of the two bonded devices, only one row is expected before discovery reports anything.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Announces the cutter as discovery would, adding it as row 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, cutter.device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("CUT-A3", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.device_name));
        assertEquals(string(R.string.repair), text(list.findViewHolderForAdapterPosition(1).itemView, R.id.device_pair));

        // bonding: the app answers the phone's pairing request with the cutter's PIN
        tap(list, 1);
        assertTrue(cutter.pair());
        assertEquals(string(R.string.repaired), text(list.findViewHolderForAdapterPosition(1).itemView, R.id.device_pair));

        // The second tap on the now-bonded row connects and returns to HomeActivity.
        tap(list, 1);
        assertTrue(await(() -> devices.isFinishing()));
        assertEquals(HomeActivity.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MApp.mBluetoothChatService.isConnected);
        assertEquals(cutter.device, MApp.mBluetoothChatService.mDevice);
        assertEquals(server.url(), MApp.mSp.getString("URL"));
        // DEVNO must be stored by connecting, since setUp cleared all settings.
        assertEquals("A0001", MApp.mSp.getString("DEVNO"));
    }

    @Test
    public void cutterParametersAreReadAndSet() throws Exception {
        // Speed 1 lights only iv_v_1 and pressure 4 lights iv_f_4 but not iv_f_5; Brightness 3 is
        // expected to reach the cutter as LED 255,255,255 once loaded.
        cutter.speed = 1;
        cutter.pressure = 4;
        connect();
        MApp.mSp.put("Brightness", 3);

        ProgressBarActivity parameters = fromHub(PARAMETERS, ProgressBarActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is captured right after opening; the levels are read only once it
        // closes.
        assertTrue(await(() -> !loading.isShowing()));
        assertTrue(lit(parameters, R.id.iv_v_1) && !lit(parameters, R.id.iv_v_2));
        assertTrue(lit(parameters, R.id.iv_f_4) && !lit(parameters, R.id.iv_f_5));
        // Loading sets the switch without sending anything; it stays off until the real press
        // below.
        assertFalse(((Switch) parameters.findViewById(R.id.sw_jinzhi)).isChecked());
        assertTrue(await(() -> "255,255,255".equals(cutter.led)));
        assertEquals("A0001", text(parameters, R.id.tv_devno));

        // One step each: speed 1→2 lights iv_v_2, pressure 4→3 darkens iv_f_4, and the cutter's
        // fields are read after both awaits.
        click(parameters, R.id.ib_y_add);
        assertTrue(await(() -> lit(parameters, R.id.iv_v_2)));
        click(parameters, R.id.ib_t_remove);
        assertTrue(await(() -> !lit(parameters, R.id.iv_f_4)));
        assertEquals(2, cutter.speed);
        assertEquals(3, cutter.pressure);

        // One step down stores Brightness 2 and sends 180,180,180; afterwards iv_ray_3 is lit and
        // iv_ray_4 dark.
        click(parameters, R.id.ib_ray_remove);
        assertTrue(await(() -> "180,180,180".equals(cutter.led)));
        assertEquals(2, MApp.mSp.getInt("Brightness"));
        assertTrue(lit(parameters, R.id.iv_ray_3) && !lit(parameters, R.id.iv_ray_4));

        // auto feed: only a real press is sent
        View feed = parameters.findViewById(R.id.sw_jinzhi);
        // A touch down and up, rather than performClick, so the switch is pressed as a finger
        // would.
        touch(feed, MotionEvent.ACTION_DOWN, 5, 5, 0);
        touch(feed, MotionEvent.ACTION_UP, 5, 5, 50);
        assertTrue(await(() -> cutter.autoFeed));

        // These four are only stored in MApp.mSp; after the clear in setUp, one click each must
        // store true.
        for (int id : new int[]{R.id.sw_mirroring, R.id.sw_et_lock, R.id.sw_material, R.id.sw_print}) click(parameters, id);
        assertTrue(MApp.mSp.getBoolean("IS_Mirroring") && MApp.mSp.getBoolean("START_ET_LOCK")
                && MApp.mSp.getBoolean("IS_material") && MApp.mSp.getBoolean("IS_Print"));

        click(parameters, R.id.bt_test);
        assertTrue(await(() -> cutter.testCuts == 1));

        click(parameters, R.id.btn_edit);
        assertEquals(EditSizeActivity.class.getName(), shadowOf(parameters).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parametersLoadingClosesWhenTheCutterDoesNotAnswer() throws Exception {
        connect();
        // Set after connect so the link itself still completes and only the parameter query goes
        // unanswered.
        cutter.silent = true;
        fromHub(PARAMETERS, ProgressBarActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog must close by itself within await's 10 s even though no answer comes.
        assertTrue(await(() -> !loading.isShowing()));
    }

    /** Adds a size through the add dialog. */
    private static void addSize(EditSizeActivity sizes, String width, String height) {
        // The add dialog's ids are used as spelled, ev_heigth included.
        click(sizes, R.id.bt_add);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.ev_width)).setText(width);
        ((EditText) add.findViewById(R.id.ev_heigth)).setText(height);
        add.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String size(RecyclerView list, int position) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.tv_size);
    }

    private boolean cutterHas(int width, int length) {
        // Matches entries whose first element is 1 and whose next two are the given width and
        // length.
        return cutter.sizes.stream().anyMatch(s -> s[0] == 1 && s[1] == width && s[2] == length);
    }

    @Test
    public void paperSizesAreChangedOnTheCutter() throws Exception {
        // Expected to be copied into MaxWidth in MApp.mSp once the sizes screen opens.
        cutter.maxWidth = 320;
        connect();
        ProgressBarActivity parameters = fromHub(PARAMETERS, ProgressBarActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> !loading.isShowing()));
        click(parameters, R.id.btn_edit);
        EditSizeActivity sizes = next(parameters, EditSizeActivity.class);
        assertTrue(await(() -> MApp.mSp.getInt("MaxWidth") == 320));
        RecyclerView list = sizes.findViewById(R.id.tv_recyclerview);
        // Three rows to start; the two additions below make five, with the 250 × 180 size in row
        // 3.
        assertEquals(3, list.getAdapter().getItemCount());

        addSize(sizes, "250", "180");
        assertTrue(await(() -> list.getAdapter().getItemCount() == 4));
        assertEquals(string(R.string.set_text_20), toast());
        addSize(sizes, "120", "100");
        assertTrue(await(() -> list.getAdapter().getItemCount() == 5));
        assertTrue(cutterHas(250, 180) && cutterHas(120, 100));
        // The label's spacing is asserted exactly, e.g. "<width>: 250  *  <height> :180 (mm)".
        assertEquals(string(R.string.u_edit_width) + ": 250  *  " + string(R.string.u_edit_height) + " :180 (mm)", size(list, 3));

        // swipe the row left and press the delete it shows
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts 20 px from the right edge, then five moves of 40 px at 20 ms steps, 200 px in 100
        // ms; the release is at 220 px from the edge at 120 ms.
        touch(list, MotionEvent.ACTION_DOWN, row.getRight() - 20, y, 0);
        for (int i = 1; i <= 5; i++) touch(list, MotionEvent.ACTION_MOVE, row.getRight() - 20 - 40 * i, y, 20 * i);
        touch(list, MotionEvent.ACTION_UP, row.getRight() - 220, y, 120);
        // Lets the settling animation finish; a scrollX equal to the delete view's width means the
        // row is fully open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View delete = row.findViewById(R.id.tv_delete);
        assertEquals(delete.getWidth(), row.getScrollX());
        // The delete view sits in the last delete.getWidth() px of the row, so its centre is half
        // that width from the right edge.
        touch(list, MotionEvent.ACTION_DOWN, row.getRight() - delete.getWidth() / 2f, y, 0);
        touch(list, MotionEvent.ACTION_UP, row.getRight() - delete.getWidth() / 2f, y, 50);
        confirm();
        assertTrue(await(() -> list.getAdapter().getItemCount() == 4));
        assertFalse(cutterHas(250, 180));
        // Lets the row close again before the next gesture reads positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // a long press on a row deletes it too
        View second = list.findViewHolderForAdapterPosition(3).itemView;
        float y2 = second.getTop() + second.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 100, y2, 0);
        // Advances the looper's clock past the long-press timeout with 200 ms to spare, so the
        // long press fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(list, MotionEvent.ACTION_UP, 100, y2, 800);
        confirm();
        assertTrue(await(() -> list.getAdapter().getItemCount() == 3));
        assertFalse(cutterHas(120, 100));

        addSize(sizes, "300", "150");
        assertTrue(await(() -> list.getAdapter().getItemCount() == 4));
        // Restoring the defaults after confirming drops the 300 × 150 size; both the list and the
        // cutter end with three.
        click(sizes, R.id.bt_def);
        confirm();
        assertTrue(await(() -> list.getAdapter().getItemCount() == 3));
        assertEquals(3, cutter.sizes.size());
    }

    @Test
    public void engineerConsoleSendsTypedCommandsAndMovesWhileHeld() throws Exception {
        cutter.cuts = 7;
        connect();
        TestActivity console = fromHub(CONSOLE, TestActivity.class);

        ((EditText) console.findViewById(R.id.et_data)).setText("BD:10,2;");
        click(console, R.id.bt_send);
        assertTrue(await(() -> text(console, R.id.tv_message).contains("CNT=7;")));
        // The log entry is a timestamp line, the cutter's reply and an empty line.
        assertTrue(text(console, R.id.tv_message).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nCNT=7;\n\n"));
        click(console, R.id.bt_char);
        // bt_char clears the log completely.
        assertEquals("", text(console, R.id.tv_message));

        for (int id : new int[]{R.id.bt_test1, R.id.bt_test2, R.id.bt_test3, R.id.bt_test4, R.id.bt_test5}) click(console, id);
        assertTrue(await(() -> cutter.testCuts == 5));
        click(console, R.id.bt_rgb);
        assertTrue(await(() -> "rgb".equals(cutter.led)));

        // Each pair holds a button id and the jog code the cutter should report while that button
        // is held; 0 means stopped.
        int[][] moves = {{R.id.bt_up, 1}, {R.id.bt_down, 2}, {R.id.bt_left, 3}, {R.id.bt_right, 4}};
        for (int[] move : moves) {
            View button = console.findViewById(move[0]);
            touch(button, MotionEvent.ACTION_DOWN, 5, 5, 0);
            assertTrue(await(() -> cutter.jog == move[1]));
            touch(button, MotionEvent.ACTION_UP, 5, 5, 300);
            assertTrue(await(() -> cutter.jog == 0));
        }
        // a touch that a parent takes over stops the move as well
        View up = console.findViewById(R.id.bt_up);
        touch(up, MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertTrue(await(() -> cutter.jog == 1));
        // A cancel, as a parent sends when it takes the touch, must stop the move like a release.
        touch(up, MotionEvent.ACTION_CANCEL, 5, 5, 300);
        assertTrue(await(() -> cutter.jog == 0));
    }

    @Test
    public void chosenSkinIsKeptOverTheRestart() throws Exception {
        // The alternate skin first, then the default, so the second round proves the choice can be
        // changed back.
        for (int skin : new int[]{R.id.iv_ls, R.id.iv_default}) {
            TestActivity console = fromHub(CONSOLE, TestActivity.class);
            click(console, R.id.bt_skin_set);
            ShadowDialog.getLatestDialog().findViewById(skin).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (relaunch.getComponent() == null) relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(StartActivity.class.getName(), relaunch.getComponent().getClassName());
            open(StartActivity.class, relaunch);
            // iv_ls stores skinType 4 and iv_default stores 0.
            assertEquals(skin == R.id.iv_ls ? 4 : 0, MApp.mSp.getInt("skinType"));
        }
    }

    private static boolean checked(RecyclerView list, int position) {
        return ((CheckBox) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb)).isChecked();
    }

    @Test
    public void pickedLanguageIsAppliedOnTheNextScreenAndKept() throws Exception {
        // Locale.setDefault is global to the JVM, so the phone's locale is restored in finally for
        // later tests.
        Locale system = Locale.getDefault();
        try {
            LocaleActivity languages = fromHub(LANGUAGE, LocaleActivity.class);
            RecyclerView list = languages.findViewById(R.id.rv_item);
            assertTrue(checked(list, 0));

            // Row 5 is expected to be German; a SettingActivity opened afterwards carries
            // Locale.GERMANY.
            tap(list, 5);
            assertTrue(checked(list, 5) && !checked(list, 0));
            SettingActivity next = open(SettingActivity.class, null);
            assertEquals(Locale.GERMANY, next.getResources().getConfiguration().getLocales().get(0));
            open(SettingActivity.class, null);
            assertEquals("de_DE", MApp.mSp.getString("LANGUAGE2"));
            // The stored code also goes out as lang in HttpUtil's common request parameters.
            assertEquals("de_DE", HttpUtil.commonJsonParameters(new JSONObject()).getString("lang"));

            // English is kept on a phone set to another language
            Locale.setDefault(Locale.FRANCE);
            tap(list, 0);
            next = open(SettingActivity.class, null);
            assertEquals(Locale.ENGLISH, next.getResources().getConfiguration().getLocales().get(0));
            assertEquals("en_US", MApp.mSp.getString("LANGUAGE2"));
        } finally {
            Locale.setDefault(system);
        }
    }

    /** The firmware update's password dialog, answered. */
    private static void firmwareUpdate(SystemActivity system, String password) {
        click(system, R.id.bt_f_updata);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_password)).setText(password);
        // bt1 submits the password; a wrong one shows system_text_17 and leaves this dialog open.
        ask.findViewById(R.id.bt1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Password given, the download confirmed. */
    private static void startFirmwareUpdate(SystemActivity system) {
        firmwareUpdate(system, "1212");
        // This bt1 is on the next dialog, the one that starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void systemInfoShowsTheCutterAndUpdatesItsFirmware() throws Exception {
        cutter.cuts = 12;
        connect();
        SystemActivity system = fromHub(SYSTEM, SystemActivity.class);
        assertEquals("CUT-A3", text(system, R.id.tv_system_text_0));
        assertEquals("S1.2.0", text(system, R.id.tv_system_text_1));
        assertEquals("H2.0", text(system, R.id.tv_system_text_2));
        assertEquals("P10086", text(system, R.id.tv_system_text_3));
        assertEquals(AppUtils.getAppVersionName(), text(system, R.id.tv_system_text_5));
        // The cut count arrives after the other fields, hence the wait.
        assertTrue(await(() -> text(system, R.id.tv_system_text_4).equals("12")));

        click(system, R.id.bt_updata);
        Intent page = shadowOf(system).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("/app/yitu/index.html", page.getData().getPath());

        startFirmwareUpdate(system);
        assertTrue(await(() -> toast().equals(string(R.string.system_text_21))));
        // The update asks the server's apk/list before sending the file.
        assertTrue(server.received().contains("apk/list"));
        assertEquals("S1.3.0", cutter.sver);
        // The cutter must have taken exactly as many bytes as this string has and now report the
        // new version.
        assertEquals(";;;PG7-FIRMWARE-S1.3.0".length(), cutter.firmwareBytes);
    }

    @Test
    public void firmwareUpdateFailuresAreShown() throws Exception {
        connect();
        SystemActivity system = fromHub(SYSTEM, SystemActivity.class);
        assertTrue(await(() -> text(system, R.id.tv_system_text_4).equals("0")));

        firmwareUpdate(system, "1234");
        assertEquals(string(R.string.system_text_17), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so the next attempt's getLatestDialog finds the new dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // the server lists a firmware file it does not have
        MApp.mSp.put("COMPNO", "C02");
        startFirmwareUpdate(system);
        assertTrue(await(() -> toast().equals(string(R.string.system_text_19))));

        // the cutter never takes the header
        MApp.mSp.put("COMPNO", "C01");
        cutter.silent = true;
        startFirmwareUpdate(system);
        // A longer wait, 20 s, because the failure shows only after the cutter stays silent;
        // nothing is written and the version is unchanged.
        assertTrue(await(() -> toast().equals(string(R.string.system_text_22)), 20));
        assertEquals(0, cutter.firmwareBytes);
        assertEquals("S1.2.0", cutter.sver);
    }

    /** Presses "next" on the top-up screen, which takes one press a second. */
    private static void next(TopUpActivity topUp, String code) throws InterruptedException {
        ((EditText) topUp.findViewById(R.id.et_qrcode)).setText(code);
        Thread.sleep(1000);
        click(topUp, R.id.bt_next);
    }

    @Test
    public void topUpTakesOnlyACodeTheServerAcceptsAndPassesCutterCommands() throws Exception {
        connect();
        server.setBalance("A0001", 3);
        TopUpActivity topUp = fromHub(TOP_UP, TopUpActivity.class);

        next(topUp, "CARD 0042");
        // A code the server does not know gives system_text_28, re-enables the button and leaves
        // the balance at 3.
        assertTrue(await(() -> toast().equals(string(R.string.system_text_28))));
        assertTrue(topUp.findViewById(R.id.bt_next).isEnabled());
        assertEquals(3, server.balance("A0001"));

        // the code set on the server, read by the scanner
        server.addCode("CARD0042", 20);
        // Opens the scanner; the test then calls QrManager's result callback directly, as a
        // successful scan would.
        click(topUp, R.id.iv_qucode);
        ScanResult scan = new ScanResult();
        scan.content = "CARD0042";
        QrManager.getInstance().getResultCallback().onScanSuccess(scan);
        next(topUp, text(topUp, R.id.et_qrcode));
        assertTrue(await(() -> toast().equals(string(R.string.system_text_27))));
        assertEquals("", text(topUp, R.id.et_qrcode));
        // A code worth 20 on a balance of 3 gives 23, and the field is cleared.
        assertEquals(23, server.balance("A0001"));

        // A cutter command typed in the code field is passed to the cutter, which then reports
        // speed 4.
        next(topUp, "BD:35,0,4");
        assertTrue(await(() -> cutter.speed == 4));

        next(topUp, "DU:" + server.url() + "Userfile/V2/C01/pg7.bin");
        // No idle here; the await below runs the looper while the download proceeds.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
        assertTrue(await(() -> toast().equals(string(R.string.system_text_21))));
        assertEquals("S1.3.0", cutter.sver);
    }

    @Test
    public void feedbackOfTwentyCharactersIsKeptByTheServer() throws Exception {
        connect();
        FeedbackActivity feedback = fromHub(FEEDBACK, FeedbackActivity.class);
        EditText remark = feedback.findViewById(R.id.tv_text);
        // An empty remark gives set_tip_feedback.
        click(feedback, R.id.bt_submit);
        assertEquals(string(R.string.set_tip_feedback), toast());
        // 22 characters as typed but 19 without the surrounding spaces, and it is refused with
        // set_tip_feedback20, so those spaces do not count.
        remark.setText("  nineteen characters ");
        click(feedback, R.id.bt_submit);
        assertEquals(string(R.string.set_tip_feedback20), toast());

        remark.setText("The blade skips on thick film");
        click(feedback, R.id.bt_submit);
        assertTrue(await(() -> toast().equals(string(R.string.com_text_1))));
        // The screen finishes only after a further second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(feedback.isFinishing());
        JsonObject kept = server.feedback().get(0);
        assertEquals("The blade skips on thick film", kept.get("remark").getAsString());
        assertEquals("A0001", kept.get("fixno").getAsString());
    }

    /**
     * Filled by onMessage while this test object is registered with EventBus, in
     * updateQueryPostsTheServersFirstEntry only.
     */
    private final List<MessageEvent<?>> events = new ArrayList<>();

    /**
     * With the default thread mode, EventBus delivers on the thread that posts.
     */
    @Subscribe
    public void onMessage(MessageEvent<?> event) {
        events.add(event);
    }

    @Test
    public void updateQueryPostsTheServersFirstEntry() throws Exception {
        MApp.mSp.put("COMPNO", "C01");
        EventBus.getDefault().register(this);
        try {
            new DownloadInfoCore().downloadInfo(server.url(), true, "update");
            assertTrue(await(() -> !events.isEmpty()));
        } finally {
            // Unregistered in finally, so a failed await does not leave this test object
            // subscribed.
            EventBus.getDefault().unregister(this);
        }
        assertEquals(DownloadInfoCore.DownloadInfo, events.get(0).getEvent());
        // The first entry's file path is built from the server's url and COMPNO C01.
        assertEquals(server.url() + "Userfile/V2/C01/pg7.bin", ((JSONObject) events.get(0).getData()).getString("binFilePath"));
        assertTrue(MApp.mSp.getBoolean("NET_IS_OK"));
    }

    /** One use of the part by the cutter on that day, as the app reports it to the server. */
    private void used(String partno, String day) throws Exception {
        // A fixed clock at 10:00 UTC makes the server record the use on the given day.
        server.clock = Clock.fixed(Instant.parse(day + "T10:00:00Z"), ZoneOffset.UTC);
        JSONObject use = new JSONObject().put("compno", "C01").put("fixno", "A0001").put("partno", partno).put("useqty", "1");
        // Posted straight to the server, not through the app; close() releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "cut_app/app/pdaopt/fixqty/append")
                .post(RequestBody.create(MediaType.get("application/json"), use.toString())).build()).execute().close();
    }

    /** The texts of the list's rows laid out below its chart. */
    private static List<String> rows(Fragment page, int... ids) {
        RecyclerView list = page.getView().findViewById(R.id.rv_item);
        List<String> rows = new ArrayList<>();
        // Starts at 1, skipping the chart row, and stops at the first row that is not laid out, so
        // short screens return fewer rows.
        for (int i = 1; i < list.getAdapter().getItemCount() && list.findViewHolderForAdapterPosition(i) != null; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            StringBuilder texts = new StringBuilder();
            // The texts of the given ids, joined by single spaces.
            for (int id : ids) texts.append(texts.length() > 0 ? " " : "").append(text(row, id));
            rows.add(texts.toString());
        }
        return rows;
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void usageChartsCountTheUsesTheServerTook() throws Exception {
        connect();
        server.setBalance("A0001", 4);
        used("P2401", "2024-06-10");
        used("P1502", "2024-08-10");
        used("P1501", "2024-08-20");
        used("P1501", "2024-08-20");

        DataChartActivity charts = fromHub(CHARTS, DataChartActivity.class);
        Fragment line = charts.getSupportFragmentManager().getFragments().get(0);
        Fragment pie = charts.getSupportFragmentManager().getFragments().get(1);
        assertTrue(await(() -> rows(line, R.id.tv1, R.id.tv2).size() == 3));
        // One row per day, and the two uses on the same day count as 2.
        assertEquals(Arrays.asList("Jun/10/2024 1", "Aug/10/2024 1", "Aug/20/2024 2"), rows(line, R.id.tv1, R.id.tv2));
        assertEquals(20f, ((LineChart) line.getView().findViewById(R.id.lineChart)).getAxisLeft().getAxisMaximum(), 0);

        ((TabLayout) charts.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        assertTrue(await(() -> rows(pie, R.id.tv1).size() == 1));
        assertEquals(Arrays.asList("iPhone 15 screen P1501 2.0000"), rows(pie, R.id.tv1, R.id.tv2, R.id.tv3));
        pie.getView().findViewById(R.id.rb2).performClick();
        // Each further radio button is expected to list one more part, up to all three.
        assertTrue(await(() -> rows(pie, R.id.tv1).size() == 2));
        pie.getView().findViewById(R.id.rb3).performClick();
        assertTrue(await(() -> rows(pie, R.id.tv1).size() == 3));
        assertEquals("Galaxy S24 screen P2401 1.0000", rows(pie, R.id.tv1, R.id.tv2, R.id.tv3).get(2));
        List<PieEntry> slices = ((PieChart) pie.getView().findViewById(R.id.pic_chart)).getData().getDataSet().getEntries();
        // Slice values follow the rows' order: 2, 1, 1.
        assertEquals(Arrays.asList(2f, 1f, 1f), Arrays.asList(slices.get(0).getY(), slices.get(1).getY(), slices.get(2).getY()));
        assertEquals("iPhone 15 back", slices.get(1).getData());
    }

    @Test
    public void chartsLeftBeforeTheirAnswersArriveStayQuiet() throws Exception {
        connect();
        server.setBalance("A0001", 1);
        used("P1501", "2024-08-20");
        SettingActivity hub = open(SettingActivity.class, null);
        tap(hub.findViewById(R.id.rv_item), CHARTS);
        List<Throwable> crashes = new ArrayList<>();
        // Collects errors RxJava could not deliver instead of throwing them; reset in finally
        // restores the default handler.
        RxJavaPlugins.setErrorHandler(crashes::add); // what would end the app
        try {
            // While the test holds the server's lock the requests stay unanswered; both are
            // awaited as arrived, then the screen is destroyed before the lock is released.
            synchronized (server) { // the server answers once the user has left
                DataChartActivity charts = next(hub, DataChartActivity.class);
                ((TabLayout) charts.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
                assertTrue(await(() -> server.arrived().containsAll(Arrays.asList("count/line", "count/pie"))));
                // Removed from screens, so tearDown does not destroy it a second time.
                screens.remove(screens.size() - 1).pause().stop().destroy();
            }
            assertTrue(await(() -> server.received().containsAll(Arrays.asList("count/line", "count/pie"))));
            // Gives the late answers time to arrive and their callbacks time to run before the
            // crash list is checked.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(Collections.emptyList(), crashes);
    }
}
