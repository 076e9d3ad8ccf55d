/*
 * Runs UvPrintActivity under Robolectric against a local UvPrinter. It covers HD printing of the
 * edited picture as one order per copy, saving the address, and the refresh that shows
 * btn_hdprint. It also covers the test-page and nozzle-wash tools behind confirm dialogs, Wi-Fi
 * based discovery, and the refusals for a bad port, a missing picture and a printer built with
 * false. editor() and toast() come from PcPrentActivityTest, and await from UserSteps. setUp
 * blanks uvprint_ip and uvprint_port and makes a fresh picture; tearDown closes the printer and
 * clears HomeActivity.activities.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import static cn.dorritra.app.bluetoothprint.UserSteps.await;
import static cn.dorritra.app.bluetoothprint.ui.defaultTheme.PcPrentActivityTest.editor;
import static cn.dorritra.app.bluetoothprint.ui.defaultTheme.PcPrentActivityTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.UserSteps;

import hosts.UvPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.function.IntSupplier;

/** Printing the edited picture on the UV printer, and its tools. */
@RunWith(RobolectricTestRunner.class)
public class UvPrintActivityTest {

    /**
     * Built with true in setUp; aRefusedOrderIsReported swaps in one built with false, which
     * refuses the HD order.
     */
    private UvPrinter printer;
    private File picture;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        printer = new UvPrinter(true);
        MApp.mSp.put("uvprint_ip", "");
        MApp.mSp.put("uvprint_port", "");
        picture = UserSteps.editedPicture();
        // Each order the printer receives must carry exactly these bytes.
        png = Files.readAllBytes(picture.toPath());
    }

    @After
    public void tearDown() {
        printer.close();
        HomeActivity.activities.clear();
    }

    private UvPrintActivity open() {
        return open(picture.getPath());
    }

    /**
     * filePath may be null, as in withoutAPicture…, which expects u_msg_image_error.
     */
    private UvPrintActivity open(String filePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UvPrintActivity.class)
                .putExtra("filePath", filePath)
                .putExtra("iTempId", "6621")
                .putExtra("deviceId", "A0001");
        UvPrintActivity activity = Robolectric.buildActivity(UvPrintActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_extend).performClick();
        return activity;
    }

    private static void type(UvPrintActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void setWifiAddress(String address) throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // With no address set, WifiInfo has none, and the auto search is expected to show
        // device_no_mate instead of scanning.
        if (address != null) shadowOf(wifi).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
    }

    /** Confirms the tool's dialog and waits for the printer's count to move. */
    private static boolean confirm(IntSupplier count) throws Exception {
        // Takes the dialog the tool button just opened. It waits for the count to go from 0 to 1,
        // so each tool can go through this helper once per test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return await(() -> count.getAsInt() == 1);
    }

    @Test
    public void hdPrintSendsOneOrderPerCopyAndGoesBackHome() throws Exception {
        // Saved before opening so the screen finds the printer itself and shows btn_hdprint, which
        // appears only after an asynchronous answer.
        MApp.mSp.put("uvprint_ip", "127.0.0.1");
        MApp.mSp.put("uvprint_port", String.valueOf(printer.port()));
        Activity editor = editor();
        UvPrintActivity activity = open();
        View hd = activity.findViewById(R.id.btn_hdprint);
        assertTrue(await(() -> hd.getVisibility() == View.VISIBLE));

        type(activity, R.id.et_copyNum, "3");
        // A bad address is refused before the wait dialog shows.
        type(activity, R.id.print_ip, "127.0.0");
        hd.performClick();
        // Null or hidden both prove that the bad address was refused before any wait dialog
        // showed.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait == null || !wait.isShowing());
        type(activity, R.id.print_ip, "127.0.0.1");
        hd.performClick();

        assertTrue(await(activity::isFinishing));
        assertTrue(editor.isFinishing());
        // Three copies give three orders of type 2, each with the whole picture.
        assertEquals(3, printer.orders().size());
        for (UvPrinter.Order order : printer.orders()) {
            assertEquals(2, order.type);
            assertArrayEquals(png, order.image);
        }
    }

    @Test
    public void savedAddressRefreshTestPrintAndNozzleWash() throws Exception {
        UvPrintActivity activity = open();
        type(activity, R.id.print_ip, "127.0.0.1");
        type(activity, R.id.print_prot, String.valueOf(printer.port()));
        activity.findViewById(R.id.tvSaveUserIP).performClick();
        // Saving is synchronous, so these reads need no await.
        assertEquals("127.0.0.1", MApp.mSp.getString("uvprint_ip"));
        assertEquals(String.valueOf(printer.port()), MApp.mSp.getString("uvprint_port"));

        activity.findViewById(R.id.btn_update).performClick();
        assertTrue(await(() -> activity.findViewById(R.id.btn_hdprint).getVisibility() == View.VISIBLE));

        activity.findViewById(R.id.tvTest).performClick();
        // The tool only asks first; nothing reaches the printer until the dialog is confirmed.
        assertEquals(0, printer.testPages());
        assertTrue(confirm(printer::testPages));
        assertTrue(await(() -> "test page 1 printed".equals(toast())));
        activity.findViewById(R.id.tvWash).performClick();
        assertEquals(0, printer.washes());
        assertTrue(confirm(printer::washes));
        assertTrue(await(() -> "nozzle wash 1 done".equals(toast())));
        // Still 1 after the wash, so the wash printed no extra page.
        assertEquals(1, printer.testPages());
    }

    @Test
    public void autoFindsThePrinterOnThePhonesNetwork() throws Exception {
        setWifiAddress("127.0.0.1");
        MApp.mSp.put("uvprint_port", String.valueOf(printer.port()));
        UvPrintActivity activity = open();

        activity.findViewById(R.id.tvAutoIP).performClick();

        // Both the saved value and the field are awaited, since the scan result arrives
        // asynchronously.
        assertTrue(await(() -> "127.0.0.1".equals(MApp.mSp.getString("uvprint_ip"))));
        assertTrue(await(() -> ((EditText) activity.findViewById(R.id.print_ip)).getText().toString().equals("127.0.0.1")));
    }

    @Test
    public void autoWithoutAWifiAddressSaysSo() throws Exception {
        setWifiAddress(null);
        UvPrintActivity activity = open();

        activity.findViewById(R.id.tvAutoIP).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.device_no_mate), shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aRefusedOrderIsReported() throws Exception {
        // The printer from setUp is closed first, so tearDown closes only the replacement.
        printer.close();
        printer = new UvPrinter(false);
        MApp.mSp.put("uvprint_ip", "127.0.0.1");
        MApp.mSp.put("uvprint_port", String.valueOf(printer.port()));
        UvPrintActivity activity = open();
        View hd = activity.findViewById(R.id.btn_hdprint);
        assertTrue(await(() -> hd.getVisibility() == View.VISIBLE));

        // HD printing needs a vip printer
        hd.performClick();

        assertTrue(await(() -> activity.getString(R.string.msg_upload_file).equals(toast())));
        // The wait dialog must already have been created, since it is dereferenced, and must be
        // closed again after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(printer.orders().isEmpty());
    }

    @Test
    public void withoutAPictureOrWithAPortNoAddressTakesNothingIsSent() throws Exception {
        UvPrintActivity activity = open(null);
        type(activity, R.id.print_ip, "127.0.0.1");
        // The port check comes first: the missing picture is only reported once the port is valid.
        type(activity, R.id.print_prot, "99999");
        activity.findViewById(R.id.btn_uvprint).performClick();
        assertEquals(activity.getString(R.string.msg_prit_port_error), toast());

        type(activity, R.id.print_prot, String.valueOf(printer.port()));
        activity.findViewById(R.id.btn_uvprint).performClick();

        assertEquals(activity.getString(R.string.u_msg_image_error), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(printer.orders().isEmpty());
    }
}
