/*
 * Robolectric tests drive HomeActivity and the print screen against a PhotoPrinter listening on a
 * local port. setUp hands that port to the SDK through the PrinterConnection system property and
 * makes the shadowed Wi-Fi report 127.0.0.1. Screens open through printScreen, which writes two
 * JPEGs and passes the extras, and each controller is recorded so tearDown can destroy it before
 * the device cache is cleared and the printer closed. Discovery and printing run on other threads,
 * so await keeps idling the main looper and polling a condition until a deadline, and toasts()
 * collects the toast texts the assertions check.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;

import hosts.PhotoPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDeviceBase;
import jp.co.fenrovex.bsd.ad.sdk.core.network.PrinterConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Printing the edited picture on the stand-in network photo printer: Home's discovery, then the
 * print screen as the editor opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanonPrintActivityTest {
    /**
     * The printer each test may tune (sheetMillis, takes7x10, paper out) before opening a screen,
     * and whose recorded jobs() it checks afterwards.
     */
    private PhotoPrinter printer;
    private Context context;
    private ActivityController<HomeActivity> home;
    /**
     * Every print screen opened, in order; a test can open several, and tearDown takes each one
     * through pause, stop and destroy.
     */
    private final List<ActivityController<CanonPrintActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The port passed here is 0 and port() is read back on the next line, so the property
        // holds whatever port the printer actually reports.
        printer = new PhotoPrinter("Photo PRO stand-in", "SN0000001", 0);
        System.setProperty(PrinterConnection.PORT_PROPERTY, String.valueOf(printer.port()));
        context = RuntimeEnvironment.getApplication();
        // The saved serial number and IP would otherwise carry one test's chosen printer into the
        // next; tests that need a remembered printer put these keys back themselves.
        MApp.mSp.remove("CanonPintSerialNumber");
        MApp.mSp.remove("CanonPintIp");
        // The shadowed connection info gives the phone the loopback address, the same address the
        // printer listens on.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() throws Exception {
        // Screens and Home are destroyed before the cache is cleared, so no screen still holds a
        // device when the next test starts discovery.
        for (ActivityController<CanonPrintActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        // Discovery ends on its own thread; the next test starts a new one.
        await(CanonPrintDeviceBase::clearDeviceCache);
        printer.close();
        System.clearProperty(PrinterConnection.PORT_PROPERTY);
    }

    @Test
    public void homeFindsThePrinterAndThePickedOneIsUsedAndRestored() throws Exception {
        startHome();
        // Home's list already holds the device at this point, because startHome waited for
        // isReadyDevice; the "(ready)" text depends on that wait.
        assertEquals("Photo PRO stand-in (ready)", HomeActivity.mPrinterList.get(0).toString());

        CanonPrintActivity screen = printScreen(0);
        Button printerButton = screen.findViewById(R.id.printer_button);
        printerButton.performClick();
        // The printer button opens an AlertDialog listing the printers Home found, and
        // ShadowDialog returns the latest dialog shown.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Photo PRO stand-in (ready)", list.getAdapter().getItem(0));
        // Picking row 0 posts work to the main looper, so idle() runs it before the button is
        // checked.
        list.performItemClick(null, 0, 0);
        idle();

        assertEquals("Photo PRO stand-in", printerButton.getText().toString());
        // Green text and an enabled prepare button are how the screen shows the printer is in use.
        assertEquals(Color.GREEN, printerButton.getCurrentTextColor());
        assertTrue(screen.findViewById(R.id.prepare_button).isEnabled());
        // The next time, the printer found with the saved serial number is taken again.
        Button next = printScreen(0).findViewById(R.id.printer_button);
        assertEquals("Photo PRO stand-in", next.getText().toString());
    }

    @Test
    public void withoutThatPrinterAmongThoseFoundTheSavedIpIsUsed() throws Exception {
        // The saved serial SN0000009 matches no found printer (this one reports SN0000001), so the
        // screen has to fall back to the saved IP; the final assert shows the real serial replaces
        // the saved one.
        MApp.mSp.put("CanonPintSerialNumber", "SN0000009");
        MApp.mSp.put("CanonPintIp", "127.0.0.1");

        Button printerButton = printScreen(0).findViewById(R.id.printer_button);
        // Advancing the clock by 1 s runs delayed posts before await starts polling for the
        // connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "Photo PRO stand-in".equals(printerButton.getText().toString()));

        assertEquals("SN0000001", MApp.mSp.getString("CanonPintSerialNumber"));
    }

    @Test
    public void searchAgainFindsThePrinterAnew() throws Exception {
        startHome();
        CanonPrintActivity screen = printScreen(0);

        screen.findViewById(R.id.but_search).performClick();
        // A fresh search is given 30 s instead of the default 20 s.
        await(() -> toasts().contains("Printers found: 1"), 30_000);
    }

    @Test
    public void connectsToATypedIp() throws Exception {
        CanonPrintActivity screen = printScreen(0);
        screen.findViewById(R.id.btn_extend).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ip_input).getVisibility());
        // The four fields hold one IPv4 octet each and are filled with 127, 0, 0, 1 in that order.
        int[] fields = {R.id.editText0, R.id.editText1, R.id.editText2, R.id.editText3};
        String[] octets = {"127", "0", "0", "1"};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(octets[i]);
        }

        screen.findViewById(R.id.unicast_button).performClick();

        Button printerButton = screen.findViewById(R.id.printer_button);
        await(() -> "Photo PRO stand-in".equals(printerButton.getText().toString()));
        // Connecting by typed address also saves that address as the remembered IP.
        assertEquals("127.0.0.1", MApp.mSp.getString("CanonPintIp"));
    }

    @Test
    public void printsTheCopiesAndClosesOnceDone() throws Exception {
        // sheetMillis is raised before the screen opens, so the status toasts Printing and Idle
        // can be seen while the job runs.
        printer.sheetMillis = 2000;
        // canonType 1 is used here; the papersize and mediatype checked below are compared as the
        // strings the printer recorded for the job.
        CanonPrintActivity screen = screenWithPrinter(1);
        screen.findViewById(R.id.prepare_button).performClick();
        await(() -> toasts().contains("Printer ready"));
        ((EditText) screen.findViewById(R.id.et_copyNum)).setText("2");

        screen.findViewById(R.id.print_button).performClick();
        // Advancing the clock before the job reaches the printer would make the 3 s poll find
        // nothing, so this wait comes first.
        await(() -> printer.jobs().size() == 1);
        // The screen polls the printer every 3 s while the job runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(screen::isFinishing);

        PhotoPrinter.Job job = printer.jobs().get(0);
        assertEquals("printed", job.result);
        assertEquals(2, job.copies);
        assertEquals(1, job.pages.size());
        assertEquals("28", job.settings.get("papersize"));
        assertEquals("5", job.settings.get("mediatype"));
        // The message text is the list itself, so a failure shows every toast that was shown.
        List<String> shown = toasts();
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Printing", "Idle",
                "Succeeded [Printed: 2 / 2 pages]", "Printing complete")));
    }

    @Test
    public void aPaperSizeThePrinterLacksShowsTheConfigurationMessage() throws Exception {
        // With takes7x10 false the printer rejects the settings this canonType 1 screen asks for:
        // a message appears and no job is created.
        printer.takes7x10 = false;
        CanonPrintActivity screen = screenWithPrinter(1);

        screen.findViewById(R.id.print_button).performClick();
        idle();

        assertTrue(toasts().contains("The printer cannot print with these settings"));
        assertTrue(printer.jobs().isEmpty());
    }

    @Test
    public void paperOutShowsAndTheJobCanBeCanceled() throws Exception {
        // A 60 s sheet time keeps the job unfinished while paper-out is set and the job is
        // canceled.
        printer.sheetMillis = 60_000;
        CanonPrintActivity screen = screenWithPrinter(0);
        screen.findViewById(R.id.print_button).performClick();
        await(() -> printer.jobs().size() == 1);

        printer.setPaperOut(true);
        // Each 3 s the screen asks how the job goes.
        await(() -> {
            // Each pass moves the main-looper clock by 3 s so the status poll runs, while await's
            // real-time sleeps let the printer's threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return toasts().contains("PaperEmpty");
        });
        screen.findViewById(R.id.cancel_button).performClick();
        await(() -> toasts().contains("Canceled [Printed: 0 / 1 pages]"));

        assertEquals("canceled", printer.jobs().get(0).result);
        // Unlike a finished job, a canceled one leaves the print button enabled and the screen
        // open.
        assertTrue(screen.findViewById(R.id.print_button).isEnabled());
        assertFalse(screen.isFinishing());
    }

    /** Starts Home, whose discovery finds the stand-in printer. */
    private void startHome() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The wait needs both one printer in the list and that printer ready, since later string
        // checks include the "(ready)" state.
        await(() -> HomeActivity.mPrinterList.size() == 1 && HomeActivity.mPrinterList.get(0).device.isReadyDevice());
    }

    /** Opens the print screen with the printer at the saved IP in use. */
    private CanonPrintActivity screenWithPrinter(int canonType) throws Exception {
        // The saved IP lets the screen reach the printer without Home's discovery running first.
        MApp.mSp.put("CanonPintIp", "127.0.0.1");
        CanonPrintActivity screen = printScreen(canonType);
        Button printerButton = screen.findViewById(R.id.printer_button);
        // The 1 s advance releases the screen's delayed connection step; await then waits for the
        // printer name to appear on the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "Photo PRO stand-in".equals(printerButton.getText().toString()));
        // Then the screen sets one copy and the settings for the photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /** Opens the print screen with the extras the editor gives. */
    private CanonPrintActivity printScreen(int canonType) throws Exception {
        // The sheet (300 x 420) and the preview (280 x 400) go into the cache dir and are passed
        // as filePath and origFilePath.
        File sheet = jpeg("sheet.jpeg", 300, 420);
        File preview = jpeg("preview.jpeg", 280, 400);
        Intent intent = new Intent(context, CanonPrintActivity.class)
                .putExtra("filePath", sheet.getPath())
                .putExtra("origFilePath", preview.getPath())
                .putExtra("iTempId", "12")
                .putExtra("deviceId", "B0042")
                .putExtra("canonType", canonType);
        // setup() runs create, start and resume. The controller is kept in screens so tearDown can
        // destroy it.
        screens.add(Robolectric.buildActivity(CanonPrintActivity.class, intent).setup());
        CanonPrintActivity screen = screens.get(screens.size() - 1).get();
        idle();
        return screen;
    }

    private File jpeg(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One solid colour is enough for a decodable JPEG at quality 90.
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the toasts shown so far. */
    private static List<String> toasts() {
        // Texts are kept in the order shown, duplicates included, so contains() matches any
        // earlier toast.
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
        }
        return texts;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The default limit is 20 s.
        await(condition, 20_000);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked before anything else, so an already-true condition returns at
        // once. Otherwise the loop fails with "timed out" once the deadline passes, idles the
        // looper, and sleeps 10 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }
}
