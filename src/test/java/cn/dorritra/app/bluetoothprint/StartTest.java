/*
 * Robolectric tests drive the app from its launch screen as a user would, through UserSteps,
 * against a StandInServer and a StandInCutter made fresh in setUp and stopped in tearDown.
 * startToHome saves the cutter's address so that launch connects and lands on Home. deviceDialog
 * leaves no address saved, so the splash shows the Bluetooth device dialog, and feeds it discovery
 * broadcasts. The tests then check what Home, the dialog, the devices screen and the settings hub
 * show, which requests reached the server, and that each screen opens.
 */
package cn.dorritra.app.bluetoothprint;

import static cn.dorritra.app.bluetoothprint.UserSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dorritra.app.bluetoothprint.bean.ItemBean;
import cn.dorritra.app.bluetoothprint.bean.PartlistBean;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.BluetoothDevicesActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.BluetoothDialog;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.CanonPrintActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.ItemActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.ItemListActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.ItemTwoActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.PcPrentActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.PrintActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.PrintActivityCustom;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.SettingActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.UvPrintActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.DataChartActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.EditSizeActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.FeedbackActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.LocaleActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.ProgressBarActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.SwitchMachineActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.SystemActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.TestActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.TopUpActivity;

import com.google.gson.Gson;

import hosts.StandInCutter;
import hosts.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The start: from the launcher to Home, with a saved cutter or through the device dialog; Home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    /**
     * Opens and steps through screens; closeAll in tearDown ends whatever a test left open.
     */
    private final UserSteps user = new UserSteps();
    private StandInServer server;
    private StandInCutter cutter;

    @Before
    public void setUp() throws Exception {
        // Empties the saved preferences so that no cutter address carries over; a test that wants
        // a saved cutter puts Device_Address itself.
        MApp.mSp.clear();
        server = new StandInServer();
        cutter = new StandInCutter("00:11:22:33:44:55", "CUT-A3");
        // The cutter is given the server's URL before any test starts it.
        cutter.url = server.url();
    }

    @After
    public void tearDown() {
        // Closes the screens first, then drops the app's Bluetooth connection before the cutter
        // and the server it talks to are stopped.
        user.closeAll();
        MApp.mBluetoothChatService.stop();
        cutter.stop();
        server.close();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> rows(RecyclerView list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return rows;
    }

    /** Home, reached from the launcher with the cutter saved, once its server data is shown. */
    private HomeActivity startToHome() throws Exception {
        // The cutter is started and its address saved before launch, so the splash reconnects to
        // it instead of showing the device dialog.
        cutter.start();
        MApp.mSp.put("Device_Address", cutter.device.getAddress());
        StartActivity splash = user.launch();
        assertEquals("Version V 2.1.5", text(splash, R.id.tv_versionName));
        HomeActivity home = user.next();
        // Home replaces the splash rather than stacking on top of it.
        assertTrue(splash.isFinishing());
        RecyclerView categories = home.findViewById(R.id.rv_item);
        // the balance answer, not only its request: Home shows it as the state
        assertTrue(await(() -> !text(home, R.id.tv_state).isEmpty() && categories.getChildCount() == 3));
        return home;
    }

    @Test
    public void savedCutterLeadsToHome() throws Exception {
        HomeActivity home = startToHome();

        assertEquals("A0001", text(home, R.id.tv_devno));
        assertEquals("0", text(home, R.id.tv_balaqty));
        assertEquals("0", text(home, R.id.tv_useqty));
        // The Bluetooth field shows the name the cutter was given in setUp.
        assertEquals("CUT-A3", text(home, R.id.tv_bluetooth));
        assertEquals(home.getString(R.string.title_text_4), text(home, R.id.tv_state));
        // These are the three rows awaited in startToHome, in display order.
        assertEquals(List.of("Phone film", "Tablet film", "Custom"), rows(home.findViewById(R.id.rv_item), R.id.tv_mtypena));
        // The connection stays up after the start, and the company number is saved in preferences.
        assertTrue(MApp.mBluetoothChatService.isConnected);
        assertEquals("C01", MApp.mSp.getString("COMPNO"));
    }

    @Test
    public void savedCutterFailingTheHandshakeLeadsToTheDeviceDialog() throws Exception {
        // Set before start, so the handshake at launch already fails.
        cutter.wrongChallenge = true;
        cutter.start();
        MApp.mSp.put("Device_Address", cutter.device.getAddress());
        StartActivity splash = user.launch();

        // The dialog comes only after the failed handshake, so the test waits for it rather than
        // reading it at once.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof BluetoothDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A failed handshake reaches no server endpoint.
        assertTrue(server.received().isEmpty());
        user.closeAll();
        assertFalse(dialog.isShowing());
        // Closing the dialog also drops its EventBus subscription, so it stops receiving posted
        // events.
        assertFalse(EventBus.getDefault().isRegistered(dialog));
    }

    /** The device dialog on the splash, once discovery has found these devices. */
    private RecyclerView deviceDialog(BluetoothDevice... found) throws Exception {
        // Granted before launch, as Android delivers Bluetooth discovery results only to apps with
        // location access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        user.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no saved address the splash shows the dialog during launch, so no wait is needed.
        assertTrue(dialog instanceof BluetoothDialog);
        for (BluetoothDevice device : found) {
            // Each device is announced in the given order, duplicates included, as discovery would
            // announce them.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // Runs the queued receiver calls and layout so that the list holds the found rows.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.findViewById(R.id.rv_item);
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void deviceDialogPairsAndConnectsTheTappedCutter() throws Exception {
        // Unpaired, so the tap must go through pairing; setCreatedBond makes createBond succeed.
        cutter.paired = false;
        cutter.start();
        shadowOf(cutter.device).setCreatedBond(true);
        RecyclerView list = deviceDialog(cutter.device, device("00:11:22:33:44:66", "Headset"),
                device("00:11:22:33:44:77", "CUT"), cutter.device, device("00:11:22:33:44:88", "CUT-B7"),
                device("00:11:22:33:44:99", "CUT-A3"));
        // Of the six announcements, the Headset and the bare "CUT" are left out and the second
        // announcement of the cutter adds no row, while two CUT-A3 devices at different addresses
        // both appear.
        assertEquals(List.of("CUT-A3", "CUT-B7", "CUT-A3"), rows(list, R.id.device_name));

        UserSteps.tap(list, 0);
        // the phone pairs and says so
        assertEquals(BluetoothDevice.BOND_BONDED, cutter.device.getBondState());
        // The test sends the bonded broadcast itself; Home follows it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, cutter.device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));

        HomeActivity home = user.next();
        // The tapped cutter's address and device number are saved, and Home queries fixbala/query.
        assertEquals("00:11:22:33:44:55", MApp.mSp.getString("Device_Address"));
        assertEquals("A0001", MApp.mSp.getString("DEVNO"));
        assertTrue(await(() -> "A0001".equals(text(home, R.id.tv_devno)) && server.received().contains("fixbala/query")));
    }

    /**
     * The phone's adapter as on a device: enable() only starts switching it on, and until it is on
     * it lists no bonded devices.
     */
    @Implements(BluetoothAdapter.class)
    public static class SwitchingOnAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            // Leaves the adapter switching on, so the test chooses when it becomes ON.
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }

        @Implementation
        protected Set<BluetoothDevice> getBondedDevices() {
            // Empty while off, so the saved cutter can be found only once the state is ON.
            return isEnabled() ? super.getBondedDevices() : Set.of();
        }
    }

    @Test
    @Config(shadows = SwitchingOnAdapter.class)
    public void savedCutterIsReconnectedOnceBluetoothSwitchedOnAtStartIsOn() throws Exception {
        cutter.start();
        MApp.mSp.put("Device_Address", cutter.device.getAddress());
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Off at launch; any enable() call from the app only moves the adapter to turning on.
        adapter.setState(BluetoothAdapter.STATE_OFF);
        user.launch();

        // The state is set before the broadcast, so the bonded devices are listed when the app
        // handles it.
        adapter.setState(BluetoothAdapter.STATE_ON);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));

        assertTrue(user.next() instanceof HomeActivity);
    }

    @Test
    public void devicesScreenOpenedWithBluetoothOffListsEveryCutterOnceOn() throws Exception {
        cutter.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        // With Bluetooth off, the screen asks the user to enable it, which shows up as the next
        // started activity.
        BluetoothDevicesActivity screen = user.open(new Intent(RuntimeEnvironment.getApplication(), BluetoothDevicesActivity.class));
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // the user lets Bluetooth on; a second cutter of the same model is found nearby
        adapter.enable();
        // Bluetooth is on before the result arrives, so the screen finds it on when it handles
        // RESULT_OK.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:66", "CUT-A3")));
        shadowOf(Looper.getMainLooper()).idle();

        // The started cutter and the found device share the name CUT-A3, and both are listed, each
        // by its MAC.
        assertEquals(List.of("00:11:22:33:44:55", "00:11:22:33:44:66"), rows(screen.findViewById(R.id.device_list_view), R.id.device_mac));
    }

    @Test
    public void cutterFailingTheHandshakeOpensTheSettingsHub() throws Exception {
        cutter.wrongChallenge = true;
        cutter.start();
        // The dialog's only row is the cutter.
        RecyclerView list = deviceDialog(cutter.device);

        UserSteps.tap(list, 0);

        // The settings hub opens, a failure toast shows, and the server gets no request.
        assertEquals(SettingActivity.class.getName(), UserSteps.awaitStarted().getComponent().getClassName());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_connection_failure), toast.getText().toString());
        assertTrue(server.received().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homePullToRefreshQueriesTheServerAgain() throws Exception {
        // the screens draw as on a phone, so the spinner's animation ends and reports the pull
        ShadowView.setUseRealDrawTraversals(true);
        // The draw flag is static, so finally resets it and later tests go back to not drawing.
        try {
            HomeActivity home = startToHome();
            SwipeRefreshLayout refresh = home.findViewById(R.id.s_refresh);
            // Waits out any refresh from the start, so the count below covers only the pull's
            // requests.
            assertTrue(await(() -> !refresh.isRefreshing()));
            int queries = server.received().size();

            // Drags down the middle of the layout from y 20 to y 800.
            UserSteps.swipe(refresh, refresh.getWidth() / 2f, 20, 800);
            // Gives the spinner's animation one second of main-looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            assertTrue(await(() -> server.received().size() >= queries + 4 && !refresh.isRefreshing()));
            // Compared as a set, so the four requests may come in any order.
            assertEquals(Set.of("system/info", "mtype/queryTags", "mtype/query", "fixbala/query"),
                    new HashSet<>(server.received().subList(queries, queries + 4)));
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void homeButtonAndMenuOpenTheSettingsHub() throws Exception {
        HomeActivity home = startToHome();

        home.findViewById(R.id.ib_left).performClick();
        // The button and the menu item each start SettingActivity.
        assertEquals(SettingActivity.class.getName(), UserSteps.nextStarted().getComponent().getClassName());

        shadowOf(home).clickMenuItem(R.id.action_setting);
        assertEquals(SettingActivity.class.getName(), UserSteps.nextStarted().getComponent().getClassName());
    }

    /** Thrown instead of ending the JVM when the app exits. */
    private static class Exit extends SecurityException {
        /**
         * Status passed to System.exit.
         */
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        HomeActivity home = startToHome();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Kept so that finally can restore it and later tests exit as before.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, so the rest of the test runs as it would
            // without a manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // A SecurityException from checkExit stops System.exit and travels back through
                // dispatchKeyEvent to the catch below.
                throw new Exit(status);
            }
        });
        try {
            home.dispatchKeyEvent(back);
            // One back press only arms the exit, and Home stays.
            assertFalse(home.isFinishing());
            home.dispatchKeyEvent(back);
            // Reached only when the second press returns without exiting.
            throw new AssertionError("the app did not leave");
        } catch (Exit exit) {
            // The app exits with status 0.
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void everyScreenOpens() throws Exception {
        HomeActivity home = startToHome();
        RecyclerView categories = home.findViewById(R.id.rv_item);
        // Row 0 is Phone film and row 2 is Custom, as listed in savedCutterLeadsToHome.
        UserSteps.tap(categories, 0);
        assertTrue(user.next() instanceof ItemActivity);
        UserSteps.tap(categories, 2);
        assertTrue(user.next() instanceof PrintActivityCustom);

        home.findViewById(R.id.ib_left).performClick();
        RecyclerView rows = user.<SettingActivity>next().findViewById(R.id.rv_item);
        // The settings hub's first eight rows in display order, each opening the screen at its
        // index.
        List<Class<?>> settings = List.of(ProgressBarActivity.class, LocaleActivity.class, BluetoothDevicesActivity.class,
                TestActivity.class, SystemActivity.class, TopUpActivity.class, DataChartActivity.class, FeedbackActivity.class);
        for (int i = 0; i < settings.size(); i++) {
            UserSteps.tap(rows, i);
            assertEquals(settings.get(i), user.next().getClass());
        }

        // Gson's fromJson reads these lenient strings with single quotes and unquoted names.
        ItemBean phones = new Gson().fromJson("{mtypeno:'M01',parentno:'',mtypena:'手机膜'}", ItemBean.class);
        ItemBean apple = new Gson().fromJson("{mtypeno:'M0101',parentno:'M01',mtypena:'苹果'}", ItemBean.class);
        // The part's picture and cut file point at paths under the server's URL.
        PartlistBean part = new Gson().fromJson("{partno:'P1501',mtypeno:'M010101',partna:'苹果15 屏幕膜',engna:'iPhone 15 screen',"
                + "picfile:'" + server.url() + "Userfile/Partpic/ip15-screen.png',"
                + "attfile:'" + server.url() + "Userfile/Partfile/IP15-SCREEN.plt'}", PartlistBean.class);
        // the editor opens a part's cut file; the printers get the picture it saved
        File cut = new File(MApp.saveFileDir, "IP15-SCREEN.plt");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("hosts/server/Userfile/Partfile/IP15-SCREEN.plt")) {
            // REPLACE_EXISTING lets a rerun overwrite the file left by an earlier run.
            Files.copy(in, cut.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File image = new File(MApp.imageFileDir, "film.png");
        try (OutputStream out = new FileOutputStream(image)) {
            // A blank 60 by 40 PNG gives the printer screens a real image file to load.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Context app = RuntimeEnvironment.getApplication();
        // Screens that sit deeper in the app are opened directly, with the extras each one reads.
        user.open(new Intent(app, ItemTwoActivity.class).putExtra("title", "Phone film").putExtra("data", phones));
        user.open(new Intent(app, ItemListActivity.class).putExtra("title", "Apple").putExtra("data", apple));
        user.open(new Intent(app, PrintActivity.class).putExtra("data", part));
        user.open(new Intent(app, EditSizeActivity.class));
        user.open(new Intent(app, SwitchMachineActivity.class));
        user.open(new Intent(app, EditImageActivity.class).putExtra(EditImageActivity.FILE_PATH, cut.getPath())
                .putExtra(EditImageActivity.EXTRA_OUTPUT, MApp.imageFileDir + "out.jpeg")
                .putExtra("iTempId", "M0101").putExtra("deviceId", "C01").putExtra("title", "iPhone 15"));
        // Each printer screen gets the same picture as both its file and its original.
        for (Class<?> printer : List.of(PcPrentActivity.class, UvPrintActivity.class, CanonPrintActivity.class)) {
            user.open(new Intent(app, printer).putExtra("filePath", image.getPath()).putExtra("origFilePath", image.getPath())
                    .putExtra("iTempId", "M0101").putExtra("deviceId", "C01"));
        }
        // Runs the work the screens posted, so a failure there shows up in this test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
