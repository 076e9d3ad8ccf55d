/*
 * Robolectric tests walk the catalogue from HomeActivity through ItemActivity, ItemTwoActivity and
 * ItemListActivity to PrintActivity, and send cut jobs from PrintActivity and PrintActivityCustom.
 * The HTTP server and the cutter both run locally. setUp points the cutter at the server's url,
 * connects to it over BluetoothUtils, and waits for the CONNECT_SUC event delivered through
 * EventBus to this class. tearDown destroys every opened screen, then stops the chat service, the
 * cutter and the server. Tests set the account balance and MApp.mSp flags. They then assert on
 * what the server recorded (downloads, appended, received), the cutter's lastJob and cuts, and on
 * screen texts. UserSteps.await returns a boolean that each test asserts.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import static cn.dorritra.app.bluetoothprint.UserSteps.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.PartlistBean;
import cn.dorritra.app.bluetoothprint.bean.event.BluetoothEvent;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Browse the server's catalogue from Home down to a part, and cut a part or a custom size on the cutter. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Controllers of any activity type opened by a test, so tearDown can destroy them all.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private StandInServer server;
    private StandInCutter cutter;
    /**
     * The subscriber writes this flag and setUp's await reads it while polling, hence volatile.
     */
    private volatile boolean connected;

    @Subscribe
    public void onBluetoothEvent(BluetoothEvent<?> event) {
        // The OR keeps the flag true once any CONNECT_SUC arrives; later events cannot clear it.
        connected |= "CONNECT_SUC".equals(event.getMessage());
    }

    /** The phone connected to the cutter, which points it at the server. */
    @Before
    public void setUp() throws Exception {
        // All saved preferences are cleared, so flags such as IS_Mirroring, IS_material, MaxWidth
        // and useqty start unset in each test.
        MApp.mSp.clear();
        server = new StandInServer();
        cutter = new StandInCutter("00:11:22:33:44:55", "CUT-A3");
        // The url is set before start() so the cutter uses this server from its first exchange.
        cutter.url = server.url();
        cutter.start();
        // Registering before connecting makes sure the success event cannot arrive before the
        // subscriber is in place.
        EventBus.getDefault().register(this);
        BluetoothUtils.bluetoothConnect(cutter.device);
        assertTrue(await(() -> connected));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        MApp.mBluetoothChatService.stop();
        cutter.stop();
        server.close();
    }

    /** A finger tap on the row shown at this position. */
    private static void tap(RecyclerView list, int position) {
        // The position must already have a bound view holder. The tap point is the row's centre in
        // the list's own coordinates.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real DOWN then UP 50 ms later reaches the list's touch handling, which performClick on
        // the row would bypass.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen this one started, opened. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // The started intent is checked against the expected class and then used to build that
        // activity, so its extras reach the new screen; visible() lays out the views.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The print screen for the iPhone 15 back film, opened as the part list opens it. */
    private PrintActivity openPart() {
        // The JSON holds the same fields the part list sends in "data" (compare the last checks of
        // browseFromHomeToAPart), with cut-file and picture URLs on the local server.
        PartlistBean part = GsonUtils.fromJson("{\"partno\":\"P1502\",\"mtypeno\":\"M010101\",\"partna\":\"苹果15 背膜\","
                + "\"engna\":\"iPhone 15 back\",\"isBack\":\"1\",\"tags\":\"T02\",\"attfile\":\"" + server.url()
                + "Userfile/Partfile/IP15-BACK.plt\",\"picfile\":\"" + server.url() + "Userfile/Partpic/ip15-back.png\"}", PartlistBean.class);
        ActivityController<PrintActivity> screen = Robolectric.buildActivity(PrintActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class).putExtra("data", part)).setup().visible();
        screens.add(screen);
        return screen.get();
    }

    /** Waits for the balance and the cut file's size on the print screen. */
    private static boolean ready(Activity print, String balance) throws InterruptedException {
        // Readiness needs all three: the cut file's size shown, the expected balance, and no OkGo
        // call still running, so later clicks don't overlap pending requests.
        return await(() -> text(print, R.id.tv_size).equals("W:148 L:72 mm") && text(print, R.id.tv_balaqty).equals(balance)
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (ToastUtils shows it in a view of its own). */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String shipped(String path) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the file compares byte for byte with the job
        // the cutter recorded.
        try (InputStream in = CatalogueTest.class.getClassLoader().getResourceAsStream("hosts/server" + path)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void browseFromHomeToAPart() throws Exception {
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        screens.add(homeScreen);
        HomeActivity home = homeScreen.get();
        RecyclerView categories = home.findViewById(R.id.rv_item);
        // The server offers three categories; the third starts PrintActivityCustom directly, which
        // is only checked and not opened.
        assertTrue(await(() -> categories.getAdapter().getItemCount() == 3));

        tap(categories, 2);
        assertEquals(PrintActivityCustom.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The first category opens ItemActivity, which next() then builds from the started intent.
        tap(categories, 0);
        ItemActivity item = next(home, ItemActivity.class);
        assertEquals("Phone film", item.getSupportActionBar().getTitle());
        RecyclerView grid = item.findViewById(R.id.rv_item);
        // The wait covers both entries and the second one's picture, which the server's download
        // log confirms.
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 2
                && ((ImageView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_attfile)).getDrawable() != null));
        assertTrue(server.downloads().contains("/Userfile/Partpic/samsung.png"));
        assertEquals("Phone film", text(item, R.id.tv_title));
        EditText query = item.findViewById(R.id.et_query);
        query.setText("xyz");
        // The filter is applied only after the clock moves 1 s: "xyz" leaves 0 entries and "sam"
        // leaves 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, grid.getAdapter().getItemCount());
        query.setText("sam");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Samsung", text(grid, 0, R.id.tv_mtypena));
        // The clear button empties the query; the further 1 s lets the full list come back before
        // tapping row 0.
        item.findViewById(R.id.ib_clear).performClick();
        assertEquals("", query.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tap(grid, 0);
        ItemTwoActivity two = next(item, ItemTwoActivity.class);
        // Each level's title joins the chosen names with "\t-\t".
        assertEquals("Phone film\t-\tApple", two.getSupportActionBar().getTitle());
        RecyclerView rows = two.findViewById(R.id.rv_item);
        assertTrue(await(() -> rows.getAdapter().getItemCount() == 2));
        assertEquals("iPhone 15", text(rows, 0, R.id.tv_mtypena));
        EditText twoQuery = two.findViewById(R.id.et_query);
        twoQuery.setText("14");
        two.findViewById(R.id.ib_clear).performClick();
        assertEquals("", twoQuery.getText().toString());

        tap(rows, 0);
        ItemListActivity list = next(two, ItemListActivity.class);
        assertEquals("Phone film\t-\tApple\t-\tiPhone 15", list.getSupportActionBar().getTitle());
        RecyclerView parts = list.findViewById(R.id.rv_item);
        TabLayout tags = list.findViewById(R.id.tabLayout);
        // the first tag's parts, then the second's
        assertTrue(await(() -> parts.getAdapter().getItemCount() == 1 && tags.getTabCount() == 2));
        assertEquals("iPhone 15 screen", text(parts, 0, R.id.tv_partna));
        // Clicking the second tab swaps the list to that tag's parts on the next idle.
        tags.getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, parts.getAdapter().getItemCount());
        assertEquals("iPhone 15 back", text(parts, 0, R.id.tv_partna));
        assertTrue(await(() -> ((ImageView) parts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_attfile)).getDrawable() != null));

        tap(parts, 0);
        // Tapping the part only starts PrintActivity; the intent is inspected for the PartlistBean
        // in "data" and not opened.
        Intent print = shadowOf(list).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        PartlistBean part = print.getParcelableExtra("data");
        assertEquals("P1502", part.getPartno());
        assertEquals(server.url() + "Userfile/Partfile/IP15-BACK.plt", part.getAttfile());
    }

    @Test
    public void cutAPaidPart() throws Exception {
        // Account A0001 gets a balance of 2 before the screen asks for it, and mirroring and
        // film-size choice are switched on.
        server.setBalance("A0001", 2);
        MApp.mSp.put("IS_Mirroring", true);
        MApp.mSp.put("IS_material", true);
        PrintActivity print = openPart();
        assertTrue(ready(print, "2"));
        // Once ready, the cut file has been saved under MApp.saveFileDir with its server file
        // name.
        assertTrue(new File(MApp.saveFileDir + "IP15-BACK.plt").exists());
        // the sizes the part fits on (the loaded one ticked), a larger one chosen, mirrored
        LinearLayout material = print.findViewById(R.id.ll_material);
        // ll_material holds rows of checkboxes: row 0 has the ticked loaded size and a disabled
        // narrower one, row 1 the larger size.
        CheckBox loaded = (CheckBox) ((ViewGroup) material.getChildAt(0)).getChildAt(0);
        CheckBox narrow = (CheckBox) ((ViewGroup) material.getChildAt(0)).getChildAt(1);
        CheckBox large = (CheckBox) ((ViewGroup) material.getChildAt(1)).getChildAt(0);
        assertTrue(loaded.isChecked());
        assertFalse(narrow.isEnabled());
        large.performClick();
        // Ticking the larger size unticks the loaded one, so at most one size stays chosen.
        assertFalse(loaded.isChecked());
        print.findViewById(R.id.cb_mirroring).performClick();

        print.findViewById(R.id.bt_start).performClick();

        // The screen finishes only after the cut is done, so both are awaited together.
        assertTrue(await(() -> cutter.cuts == 1 && print.isFinishing()));
        // The job is the command prefix followed by the shipped file verbatim; compare the shorter
        // prefix expected in busyCutterFailedCheckOrRefusedUseSendsNothing.
        assertEquals("BD:8;BD:33,200,150;" + shipped("/Userfile/Partfile/IP15-BACK.plt"), cutter.lastJob);
        // The server records one append per paid cut, keyed by part number.
        assertEquals(Arrays.asList("P1502"), server.appended());
        assertEquals(print.getString(R.string.init_text_18), text(print, R.id.tv_message));
        // the kept file serves the next cut
        assertTrue(ready(openPart(), "1"));
        assertEquals(1, Collections.frequency(server.downloads(), "/Userfile/Partfile/IP15-BACK.plt"));
    }

    @Test
    public void unpaidCutIsRefused() throws Exception {
        // No balance is set for this account, so readiness waits for "0".
        PrintActivity print = openPart();
        assertTrue(ready(print, "0"));

        print.findViewById(R.id.bt_start).performClick();
        // The 1 s advance gives the screen time to refuse; the checks below show no append request
        // reached the server and no job reached the cutter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(print.getString(R.string.init_text_19), text(print, R.id.tv_message));
        assertFalse(server.received().contains("fixqty/append"));
        assertNull(cutter.lastJob);
    }

    @Test
    public void busyCutterFailedCheckOrRefusedUseSendsNothing() throws Exception {
        server.setBalance("A0001", 1);
        MApp.mSp.put("IS_Mirroring", true);
        PrintActivity print = openPart();
        assertTrue(ready(print, "1"));
        print.findViewById(R.id.cb_mirroring).performClick();
        View start = print.findViewById(R.id.bt_start);

        // A busy cutter gives init_text_9 and a cutter refusing answers gives init_text_10; both
        // come before any use is charged.
        cutter.busy = true;
        start.performClick();
        assertTrue(await(() -> text(print, R.id.tv_message).equals(print.getString(R.string.init_text_9))));
        cutter.busy = false;
        cutter.refusesAnswers = true;
        start.performClick();
        assertTrue(await(() -> text(print, R.id.tv_message).equals(print.getString(R.string.init_text_10))));
        cutter.refusesAnswers = false;
        // Here the append request is sent, but with no balance the server records nothing and no
        // job goes out.
        server.setBalance("A0001", 0); // used up elsewhere meanwhile
        start.performClick();
        assertTrue(await(() -> server.received().contains("fixqty/append")
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        // The extra second after the calls end lets any follow-up step run before checking that
        // nothing was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(cutter.lastJob);
        assertEquals(Collections.emptyList(), server.appended());

        // paid again: the same job goes out, mirrored once
        server.setBalance("A0001", 1);
        start.performClick();
        assertTrue(await(() -> cutter.lastJob != null));
        assertEquals("BD:8;" + shipped("/Userfile/Partfile/IP15-BACK.plt"), cutter.lastJob);
    }

    @Test
    public void customCut() throws Exception {
        server.setBalance("A0001", 3);
        ActivityController<PrintActivityCustom> screen = Robolectric.buildActivity(PrintActivityCustom.class).setup().visible();
        screens.add(screen);
        PrintActivityCustom custom = screen.get();
        EditText width = custom.findViewById(R.id.custom_width);
        EditText height = custom.findViewById(R.id.custom_height);
        View start = custom.findViewById(R.id.bt_start);
        // The screen fetches the maximum width and saves it as MaxWidth; the width checks below
        // rely on it being 300.
        assertTrue(await(() -> MApp.mSp.getInt("MaxWidth") == 300));

        // Empty fields give u_custom_msg_wh; width 3 with height 80 gives u_custom_msg_then4;
        // width 299 with height 80 gives u_custom_msg_maxwidth, and none of them sends a job.
        start.performClick();
        assertEquals(custom.getString(R.string.u_custom_msg_wh), toast());
        width.setText("3");
        height.setText("80");
        start.performClick();
        assertEquals(custom.getString(R.string.u_custom_msg_then4), toast());
        width.setText("299");
        start.performClick();
        assertEquals(custom.getString(R.string.u_custom_msg_maxwidth), toast());
        assertNull(cutter.lastJob);

        width.setText("50");
        ((Spinner) custom.findViewById(R.id.select_radius)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        start.performClick();

        // 80 x 50 mm (3200, 2000) from (0, 5 mm) to (0, 75 mm), digits encoded
        assertTrue(await(() -> cutter.lastJob != null));
        assertTrue(cutter.lastJob, cutter.lastJob.startsWith("IN SJM=515167676782828 FSIZE3711,7111;U1,1 D711,1 D3111,1 "));
        assertTrue(cutter.lastJob.endsWith(" U1,1 @ "));
        // One custom cut takes the balance from 3 to 2, records "Custom" as appended, and saves
        // useqty "1".
        assertTrue(await(() -> text(custom, R.id.tv_balaqty).equals("2")));
        assertEquals(Arrays.asList("Custom"), server.appended());
        assertEquals("1", MApp.mSp.getString("useqty"));
    }

    /**
     * The film size the screen ticked in its first row is unticked and start pressed: a toast asks
     * for a size, and in the 2.5 s that follow nothing reaches the cutter.
     */
    private void startWithoutAFilmSize(Activity screen) throws InterruptedException {
        // The screen is expected to have ticked the first size of its first row itself; clicking
        // it leaves no size chosen.
        CheckBox ticked = (CheckBox) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_material)).getChildAt(0)).getChildAt(0);
        assertTrue(ticked.isChecked());
        ticked.performClick();
        screen.findViewById(R.id.bt_start).performClick();
        assertEquals(screen.getString(R.string.u_print_msg_size), toast());
        // The sleeps let real time pass for the cutter's thread, with the looper idled between
        // them, so any job sent in those 2.5 s would show in lastJob.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertNull(cutter.lastJob);
    }

    @Test
    public void filmSizesFetchedLateAreOfferedAndOneMustBeChosen() throws Exception {
        server.setBalance("A0001", 1);
        MApp.mSp.put("IS_material", true);
        // With mPrintListType cleared the screen has to fetch the sizes, and the await waits for
        // the two rows they produce.
        MApp.mPrintListType.clear(); // none came with the connection: the screen asks for them
        PrintActivity print = openPart();
        assertTrue(ready(print, "1"));
        LinearLayout material = print.findViewById(R.id.ll_material);
        assertTrue(await(() -> material.getChildCount() == 2));

        startWithoutAFilmSize(print);
        // Nothing is charged either when no size is chosen.
        assertEquals(Collections.emptyList(), server.appended());
    }

    @Test
    public void customFilmSizesFetchedLateAreOfferedAndOneMustBeChosen() throws Exception {
        MApp.mSp.put("IS_material", true);
        MApp.mPrintListType.clear();
        ActivityController<PrintActivityCustom> screen = Robolectric.buildActivity(PrintActivityCustom.class).setup().visible();
        screens.add(screen);
        PrintActivityCustom custom = screen.get();
        LinearLayout material = custom.findViewById(R.id.ll_material);
        assertTrue(await(() -> material.getChildCount() == 2));
        ((EditText) custom.findViewById(R.id.custom_width)).setText("50");
        ((EditText) custom.findViewById(R.id.custom_height)).setText("80");

        startWithoutAFilmSize(custom);
    }

    @Test
    public void customSizeFieldsKeepOneDecimalUpToTheMaximum() {
        ActivityController<PrintActivityCustom> screen = Robolectric.buildActivity(PrintActivityCustom.class).setup().visible();
        screens.add(screen);
        EditText width = screen.get().findViewById(R.id.custom_width);
        // The field's filter accepts "500" then ".5" as typed, giving 500.5.
        width.setText("500");
        width.getText().append(".");
        width.getText().append("5");
        assertEquals("500.5", width.getText().toString());

        // Each rejected edit leaves the text as it was: a second decimal and a leading 3 (3500.5)
        // are both refused.
        width.getText().insert(4, "3");   // a second decimal, right after the dot
        width.getText().insert(0, "3");   // 3500.5, over the maximum
        assertEquals("500.5", width.getText().toString());
        // Replacing a selection is checked as a whole: "50" becoming "1" gives the allowed 10.5.
        width.getText().replace(0, 2, "1");   // "50" selected, "1" typed over it
        assertEquals("10.5", width.getText().toString());
        width.setText("10");
        // A pasted 2000.55 is refused as a whole and 10 remains, while 12.5 pasted next is kept.
        width.getText().replace(0, 2, "2000.55");   // pasted over the whole text
        assertEquals("10", width.getText().toString());
        width.getText().replace(0, 2, "12.5");
        assertEquals("12.5", width.getText().toString());
    }
}
