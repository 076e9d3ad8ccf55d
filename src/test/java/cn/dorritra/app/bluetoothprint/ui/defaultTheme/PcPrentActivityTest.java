/*
 * Runs PcPrentActivity under Robolectric against a PcPrintServer on a local port. It checks four
 * things: that Print uploads the edited picture with the device serial and template id, that the
 * connection test and the auto scan store the address in MApp.mSp, that refused input sends
 * nothing, and that failed uploads leave the screen open. setUp blanks the saved print_ip and
 * print_port and makes a fresh edited picture, keeping its bytes. tearDown closes the server and
 * empties the static HomeActivity.activities, which editor() fills, so no screen registered in one
 * test is finished in the next.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import static cn.dorritra.app.bluetoothprint.UserSteps.await;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.UserSteps;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;

import hosts.PcPrintServer;
import hosts.UvPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

/** Printing the edited picture through the PC print server, as the editor hands it on. */
@RunWith(RobolectricTestRunner.class)
public class PcPrentActivityTest {

    private PcPrintServer server;
    private File picture;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        server = new PcPrintServer();
        // Blanks any address a previous test saved, so open() shows an empty form unless a test
        // writes its own value afterwards.
        MApp.mSp.put("print_ip", "");
        MApp.mSp.put("print_port", "");
        picture = UserSteps.editedPicture();
        png = Files.readAllBytes(picture.toPath());
    }

    @After
    public void tearDown() {
        server.close();
        HomeActivity.activities.clear();
    }

    /** The text of the last toast shown. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet; otherwise the text of the standard message view
        // inside the toast.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The editor screen the picture came from, as it stands in the activity list. */
    static Activity editor() {
        // Only constructed, never set up: the object just has to exist in HomeActivity.activities
        // so that going home can finish it, which printUploads… checks through isFinishing.
        Activity editor = Robolectric.buildActivity(EditImageActivity.class).get();
        HomeActivity.activities.add(editor);
        return editor;
    }

    private PcPrentActivity open() {
        // A0001 is the serial the upload test expects to arrive as upload.serialNo.
        return open("A0001");
    }

    private PcPrentActivity open(String deviceId) {
        // iTempId is expected back as upload.productId and deviceId as upload.serialNo; filePath
        // points at the picture made in setUp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PcPrentActivity.class)
                .putExtra("filePath", picture.getPath())
                .putExtra("iTempId", "6621")
                .putExtra("deviceId", deviceId);
        PcPrentActivity activity = Robolectric.buildActivity(PcPrentActivity.class, intent).setup().get();
        // Every test presses btn_extend right after opening and only then types into the address
        // and copy fields.
        activity.findViewById(R.id.btn_extend).performClick();
        return activity;
    }

    private static void type(PcPrentActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(PcPrentActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void printUploadsThePictureWithItsNumbersAndGoesBackHome() throws Exception {
        Activity editor = editor();
        PcPrentActivity activity = open();
        type(activity, R.id.print_ip, "127.0.0.1");
        type(activity, R.id.print_prot, String.valueOf(server.port()));
        // Two presses that both must be refused: 11 copies with a good address, then a three-part
        // address with 2 copies.
        type(activity, R.id.et_copyNum, "11");
        activity.findViewById(R.id.btn_print).performClick();
        type(activity, R.id.print_ip, "127.0.0");
        type(activity, R.id.et_copyNum, "2");
        activity.findViewById(R.id.btn_print).performClick();
        // Gives any upload started in the background time to reach the server, so the empty check
        // below is meaningful.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.uploads().isEmpty());
        assertFalse(activity.isFinishing());

        // Only the address is corrected; the port and the copy count of 2 stay, so this third
        // press is the first valid one.
        type(activity, R.id.print_ip, "127.0.0.1");
        activity.findViewById(R.id.btn_print).performClick();

        assertTrue(await(activity::isFinishing));
        assertTrue(editor.isFinishing());
        assertEquals(activity.getString(R.string.back_to_home), toast());
        assertEquals(1, server.uploads().size());
        PcPrintServer.Upload upload = server.uploads().get(0);
        assertEquals("A0001", upload.serialNo);
        assertEquals("6621", upload.productId);
        assertArrayEquals(png, upload.bytes);
        assertFalse(picture.exists());
        assertEquals("127.0.0.1", MApp.mSp.getString("print_ip"));
    }

    @Test
    public void connectionTestSavesTheAddressFilledInNextTime() throws Exception {
        PcPrentActivity activity = open();
        type(activity, R.id.print_ip, "127.0.0.1");
        type(activity, R.id.print_prot, String.valueOf(server.port()));
        activity.findViewById(R.id.btn_update).performClick();

        String port = String.valueOf(server.port());
        // The port is saved only after an asynchronous answer, hence the wait rather than a direct
        // read.
        assertTrue(await(() -> port.equals(MApp.mSp.getString("print_port"))));
        assertEquals(1, server.connectionTests());
        assertTrue(server.uploads().isEmpty());

        // A second screen reads the saved address when it opens, so its fields come back filled.
        PcPrentActivity next = open();
        assertEquals("127.0.0.1", text(next, R.id.print_ip));
        assertEquals(port, text(next, R.id.print_prot));
    }

    @Test
    public void autoFindsTheServerOnThePhonesNetwork() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        // The scan asks each host of the /24 on the saved port.
        MApp.mSp.put("print_port", String.valueOf(server.port()));
        PcPrentActivity activity = open();

        activity.findViewById(R.id.tvAutoIP).performClick();

        assertTrue(await(() -> text(activity, R.id.print_ip).equals("127.0.0.1")));
        assertEquals("127.0.0.1", MApp.mSp.getString("print_ip"));
        // The scan's probe that found the server counts as exactly one connection test on it.
        assertEquals(1, server.connectionTests());
    }

    @Test
    public void aPortNoAddressTakesIsRefused() {
        PcPrentActivity activity = open();
        type(activity, R.id.print_ip, "127.0.0.1");
        // 99999 is above the highest TCP port, 65535, so the press is refused with a toast before
        // any connection is made.
        type(activity, R.id.print_prot, "99999");

        activity.findViewById(R.id.btn_update).performClick();

        assertEquals(activity.getString(R.string.msg_prit_port_error), toast());
        assertEquals(0, server.connectionTests());
    }

    @Test
    public void anAnswerThatIsNoResultSaysTheUploadFailedAndKeepsThePicture() throws Exception {
        // the UV printer's port typed by mistake: it knows no such page
        try (UvPrinter other = new UvPrinter(false)) {
            PcPrentActivity activity = open();
            type(activity, R.id.print_ip, "127.0.0.1");
            // The UV printer answers on this port, but its answer is not a print result.
            type(activity, R.id.print_prot, String.valueOf(other.port()));
            activity.findViewById(R.id.btn_print).performClick();

            assertTrue(await(() -> activity.getString(R.string.msg_upload_file).equals(toast())));
            assertTrue(picture.exists());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void withoutTheSerialNumberTheUploadFails() throws Exception {
        // A null deviceId leaves the upload without a serial; the server is expected to record
        // nothing.
        PcPrentActivity activity = open(null);
        type(activity, R.id.print_ip, "127.0.0.1");
        type(activity, R.id.print_prot, String.valueOf(server.port()));
        activity.findViewById(R.id.btn_print).performClick();

        assertTrue(await(() -> activity.getString(R.string.msg_upload_file).equals(toast())));
        assertTrue(server.uploads().isEmpty());
    }
}
