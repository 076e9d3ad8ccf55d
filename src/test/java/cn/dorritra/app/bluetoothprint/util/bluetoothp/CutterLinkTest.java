/*
 * Drives BluetoothUtils against a StandInCutter that plays the device end of the link. Connecting
 * runs a handshake whose readings land in MApp.mSp and MApp.mPrintListType, and outcomes arrive as
 * BluetoothEvent messages on EventBus. The test instance subscribes to these events and queues
 * each message, and await idles the Robolectric main looper while polling that queue. The cases
 * cover a good connect, a refused size change, a wrong challenge answer, a silent cutter, the
 * adapter turning off, and a dropped link that reconnects.
 */
package cn.dorritra.app.bluetoothprint.util.bluetoothp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.bean.event.BluetoothEvent;

import hosts.StandInCutter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The cutter link: connect and handshake, and the Bluetooth state monitor MApp registers. */
@RunWith(RobolectricTestRunner.class)
public class CutterLinkTest {

    /**
     * EventBus's default delivery runs the handler on the posting thread, which need not be the
     * test thread, so messages go through a blocking queue that the test polls.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private StandInCutter cutter;

    @Subscribe
    public void onBluetoothEvent(BluetoothEvent<?> event) {
        events.add(event.getMessage());
    }

    @Before
    public void setUp() {
        // The tests depend on MApp's static link service, its preferences and the state monitor it
        // registers, so they stop early if Robolectric built another application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MApp);
        cutter = new StandInCutter("00:11:22:33:44:55", "CUT-A3");
        // Registering before any connect means no event is missed. tearDown unregisters and stops
        // both ends of the link, so each test starts disconnected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        MApp.mBluetoothChatService.stop();
        cutter.stop();
    }

    /** The next of these events, running the main looper meanwhile; null after 10 s. */
    private String await(String... wanted) throws InterruptedException {
        // 500 rounds of up to 20 ms give the 10 s limit. Messages outside wanted are dropped, so
        // waiting for CONNECT_SUC cannot return a stray ACTION_ACL_DISCONNECTED.
        for (int i = 0; i < 500; i++) {
            // Idling before each poll lets handlers queued on the main thread post their events.
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null && Arrays.asList(wanted).contains(event)) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void connectReadsTheCutter() throws Exception {
        cutter.devno = "B0042";
        cutter.url = "http://127.0.0.1:8123/cut";
        cutter.start();

        BluetoothUtils.bluetoothConnect(cutter.device);

        assertEquals("CONNECT_SUC", await("CONNECT_SUC", "CONNECT_ERR"));
        assertTrue(MApp.mBluetoothChatService.isConnected);
        assertEquals("P10086", MApp.mSp.getString("PID"));
        assertEquals("S1.2.0", MApp.mSp.getString("SVER"));
        assertEquals("H2.0", MApp.mSp.getString("HVER"));
        assertEquals("CUT-A3", MApp.mSp.getString("MODE"));
        assertEquals("PG7", MApp.mSp.getString("PGHEAD"));
        assertEquals("B0042", MApp.mSp.getString("DEVNO"));
        assertEquals("http://127.0.0.1:8123/cut/", MApp.mSp.getString("URL"));
        assertEquals("C01", MApp.mSp.getString("COMPNO"));
        assertEquals(Arrays.asList("110*300", "60*300", "150*200"), MApp.mPrintListType);
        assertEquals("00:11:22:33:44:55", MApp.mSp.getString("Device_Address"));
    }

    @Test
    public void aSizeChangeTheCutterRefusesFails() throws Exception {
        cutter.start();
        BluetoothUtils.bluetoothConnect(cutter.device);
        assertEquals("CONNECT_SUC", await("CONNECT_SUC", "CONNECT_ERR"));
        MApp.mSp.put("MaxWidth", 300);   // as the print screens read it from the cutter

        // deleting a size the cutter does not hold
        assertFalse(BluetoothUtils.cmdPrintTypeSize(0, 500, 400));
    }

    @Test
    public void wrongChallengeAnswerFailsTheConnect() throws Exception {
        // With this flag the cutter gives a wrong challenge answer, so the handshake must end in
        // CONNECT_ERR.
        cutter.wrongChallenge = true;
        cutter.start();

        BluetoothUtils.bluetoothConnect(cutter.device);

        assertEquals("CONNECT_ERR", await("CONNECT_SUC", "CONNECT_ERR"));
    }

    @Test
    public void silentCutterFailsTheConnect() throws Exception {
        // The cutter never replies, and the connect must still end, with CONNECT_ERR, inside
        // await's 10 s.
        cutter.silent = true;
        cutter.start();

        BluetoothUtils.bluetoothConnect(cutter.device);

        assertEquals("CONNECT_ERR", await("CONNECT_SUC", "CONNECT_ERR"));
    }

    @Test
    public void adapterOffStopsTheLink() throws Exception {
        cutter.start();
        BluetoothUtils.bluetoothConnect(cutter.device);
        assertEquals("CONNECT_SUC", await("CONNECT_SUC", "CONNECT_ERR"));

        // The shadow adapter is switched off and the state broadcast is sent as well, so the
        // monitor sees STATE_OFF while the adapter reports the same.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));

        assertEquals("STATE_OFF", await("STATE_OFF"));
        assertFalse(MApp.mBluetoothChatService.isConnected);
        // After the link stops, an ID query returns a result that is not successful.
        assertFalse(MApp.mBluetoothChatService.callback(Instructions.getID()).isSuccess());
    }

    @Test
    public void droppedLinkIsMadeAgain() throws Exception {
        cutter.start();
        BluetoothUtils.bluetoothConnect(cutter.device);
        assertEquals("CONNECT_SUC", await("CONNECT_SUC", "CONNECT_ERR"));
        // Changing the PID after the first handshake lets the test tell the second handshake's
        // reading apart from the first.
        cutter.pid = "P20000";

        cutter.drop();

        // The disconnect event comes first, then a fresh CONNECT_SUC, with no second
        // bluetoothConnect call from the test.
        assertEquals("ACTION_ACL_DISCONNECTED", await("ACTION_ACL_DISCONNECTED"));
        assertEquals("CONNECT_SUC", await("CONNECT_SUC", "CONNECT_ERR"));
        assertEquals("P20000", MApp.mSp.getString("PID"));
        assertEquals("PID=P20000;", MApp.mBluetoothChatService.callback(Instructions.getID()).getContent());
    }
}
