// Stand-in for the Bluetooth film cutter (a device), test side: see the class comment.
package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothChatService;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.Instructions;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth film cutter (a device): the far end of the app's RFCOMM link. It sits
 * on Robolectric's RFCOMM socket (ShadowBluetoothDevice hands every device one shared socket until
 * it is reset, so one cutter at a time), reads what the app writes and answers the protocol
 * written in Instructions and BluetoothChatService from the settings below, which it also changes
 * when it is told to (sizes, speed, pressure, auto feed, material, firmware version).
 */
public class StandInCutter {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** encoded digit -> digit, the reverse of the digit table the app writes cut files with */
    private static final String DIGITS = "1083645279";
    /** where the digit table is read from a cut file's 15-digit key, by the key's last digit 1, 2, 3, 8, 9 */
    private static final int[][] KEY_PICKS = {{2, 4, 6, 8, 10, 12, 14, 3, 5, 7}, {3, 12, 0, 7, 4, 1, 9, 13, 8, 11},
            {3, 5, 6, 8, 4, 1, 9, 13, 7, 11}, {1, 3, 7, 9, 2, 6, 4, 12, 13, 5}, {2, 4, 7, 9, 3, 6, 4, 10, 13, 1}};
    private static final int TICK = 2;

    // Settings
    public String pid = "P10086";
    public String sver = "S1.2.0";
    public String hver = "H2.0";
    public String mode = "CUT-A3";
    public String pghead = "PG7";
    public String devno = "A0001";
    public String rbsver = "B1.0";
    public String url = "http://127.0.0.1:8080";
    public String compno = "C01";
    /** widest material, mm */
    public int maxWidth = 300;
    public int speed = 2;
    public int pressure = 3;
    public boolean autoFeed;
    /** material loaded, "width,length" mm */
    public String page = "300,110";
    /** size list: {type (0 built in, 1 added), width, length} */
    public final List<int[]> sizes = new ArrayList<>();
    public long cutMillis = 100;
    public boolean paired = true;
    /** the PIN it pairs with */
    public String pin = "1234";
    /** answers the connect challenge wrongly */
    public boolean wrongChallenge;
    /** reads everything and answers nothing */
    public boolean silent;
    /** busy with a job of its own: reports itself busy when asked for its state */
    public boolean busy;
    /** takes every answer to its state challenge as wrong */
    public boolean refusesAnswers;

    // What it did
    public volatile int cuts;
    public volatile String lastJob;
    public volatile String led;
    public volatile int jog;
    public volatile int testCuts;
    public volatile int firmwareBytes;

    public final BluetoothDevice device;
    private final Random random = new Random();
    private volatile Session session;

    public StandInCutter(String address, String name) {
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        sizes.add(new int[]{0, 300, 110});
        sizes.add(new int[]{0, 300, 60});
        sizes.add(new int[]{0, 200, 150});
    }

    /** Switched on: paired with the phone (if so set) and waiting for the app to connect. */
    public StandInCutter start() {
        if (paired) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
            bonded.add(device);
            shadowOf(adapter).setBondedDevices(bonded);
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        }
        listen();
        return this;
    }

    /**
     * Pairing, as the phone runs it once the app has asked to bond: the phone asks the app
     * (PAIRING_REQUEST, an ordered broadcast), the cutter is bonded if the app confirmed with its
     * PIN, and the phone reports the bond state. False if the app did not answer so.
     */
    public boolean pair() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device), null);
        shadowOf(Looper.getMainLooper()).idle();
        boolean bonded = Boolean.TRUE.equals(shadowOf(device).getPairingConfirmation())
                && Arrays.equals(pin.getBytes(StandardCharsets.ISO_8859_1), shadowOf(device).getPin());
        if (bonded) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> devices = new HashSet<>(adapter.getBondedDevices());
            devices.add(device);
            shadowOf(adapter).setBondedDevices(devices);
        }
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, device.getBondState()));
        shadowOf(Looper.getMainLooper()).idle();
        return bonded;
    }

    /** Switched off: the app reads the end of the stream, and the phone reports a link the app
     * had (ACL) gone. */
    public synchronized void stop() {
        Session s = session;
        session = null;
        if (s != null) {
            s.end();
            if (s.socket.isConnected()) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            }
        }
    }

    /** The cutter drops its link, as when switched off, and waits for the app to connect again. */
    public void drop() {
        stop();
        listen();
    }

    private synchronized void relisten(Session ended) {
        if (session == ended) {
            listen();
        }
    }

    private synchronized void listen() {
        ShadowBluetoothDevice.reset();
        try {
            session = new Session(device.createRfcommSocketToServiceRecord(SPP_UUID));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        session.start();
    }

    /** One link: a thread that reads the app's bytes and writes the answers. */
    private class Session extends Thread {
        private final BluetoothSocket socket;
        private final PipedInputStream fromApp;
        private final PipedOutputStream toApp;
        private final StringBuilder in = new StringBuilder();
        private final StringBuilder raw = new StringBuilder();
        private volatile boolean running = true;
        private int rawLeft;
        private boolean firmware;
        private String firmwareVersion;
        private long challenge = -1;
        private boolean handshaken;
        private long cutLeft = -1;

        Session(BluetoothSocket socket) {
            this.socket = socket;
            setDaemon(true);
            ShadowBluetoothSocket shadow = shadowOf(socket);
            fromApp = shadow.getOutputStreamSink();
            toApp = shadow.getInputStreamFeeder();
        }

        void end() {
            running = false;
            try {
                toApp.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            boolean linked = false;
            try {
                while (running) {
                    if (socket.isConnected()) {
                        linked = true;
                    } else if (linked) {
                        // the app closed the link: wait for the next one
                        relisten(this);
                        return;
                    }
                    int n = fromApp.available();
                    if (n > 0) {
                        n = fromApp.read(buffer, 0, Math.min(n, buffer.length));
                        // wake the app if it waits for room in the pipe
                        synchronized (fromApp) {
                            fromApp.notifyAll();
                        }
                        take(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
                    } else {
                        Thread.sleep(TICK);
                        if (cutLeft >= 0 && (cutLeft -= TICK) < 0) {
                            cuts++;
                            send(BluetoothChatService.CUT_FINISHED);
                        }
                    }
                }
            } catch (IOException | InterruptedException e) {
                running = false;
            }
        }

        private void take(String data) throws IOException {
            in.append(data);
            while (in.length() > 0) {
                // a firmware body starts with ';': anything else before it is the header again
                if (rawLeft > 0 && !(firmware && raw.length() == 0 && in.charAt(0) != ';')) {
                    int k = Math.min(rawLeft, in.length());
                    raw.append(in, 0, k);
                    in.delete(0, k);
                    rawLeft -= k;
                    if (rawLeft == 0) {
                        received(raw.toString());
                    }
                    continue;
                }
                int end = in.indexOf(";");
                if (end < 0) {
                    return;
                }
                String cmd = in.substring(0, end).trim();
                in.delete(0, end + 1);
                if (!cmd.isEmpty() && !silent) {
                    command(cmd);
                }
            }
        }

        private void command(String cmd) throws IOException {
            switch (cmd) {
                case "RPID": send("PID=" + pid + ";"); return;
                case "RSVER": send("SVER=" + sver + ";"); return;
                case "RHVER": send("HVER=" + hver + ";"); return;
                case "RMODE": send("MODE=" + mode + ";"); return;
                case "RPGHEAD": send("PGHEAD=" + pghead + ";"); return;
                case "RDEVNO": send("DEVNO=" + devno + ";"); return;
                case "RIP": send("URL=" + url + ";COMPNO=" + compno + ";"); return;
                case "RINFO":
                    send("PGHEAD=" + pghead + ";PID=" + pid + ";SVER=" + sver + ";HVER=" + hver + ";RBSVER=" + rbsver + ";");
                    return;
            }
            if (cmd.startsWith("SJM") && cmd.contains("FSIZE")) {
                // the cut file gives length then width, digit-encoded by its key (SJM=<key>)
                String[] lw = cmd.substring(cmd.indexOf("FSIZE") + 5).trim().split(",");
                String table = table(cmd.substring(3, cmd.indexOf("FSIZE")).replace("=", "").trim());
                send("FSIZE=" + decode(table, lw[1]) + "," + decode(table, lw[0]) + ";PAGE=" + page + ";");
                return;
            }
            if (cmd.startsWith("LED")) {
                led = cmd.substring(3);
                return;
            }
            if (!cmd.startsWith("BD:")) {
                return;
            }
            String[] a = cmd.substring(3).split(",");
            int[] v = new int[a.length];
            for (int i = 0; i < a.length; i++) {
                try {
                    v[i] = Integer.parseInt(a[i].trim());
                } catch (NumberFormatException e) {
                    v[i] = -1;
                }
            }
            // a command with fields missing or not numbers is ignored; the link goes on
            try {
                answer(cmd, a, v);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException ignored) {
            }
        }

        private void answer(String cmd, String[] a, int[] v) throws IOException {
            switch (v[0]) {
                case 100: // max width
                    send("RCMD=100,20," + maxWidth + ";");
                    break;
                case 33: // size list
                    if (v.length == 1) {
                        StringBuilder list = new StringBuilder();
                        for (int i = 0; i < sizes.size(); i++) {
                            int[] s = sizes.get(i);
                            list.append("RCMD=33,").append(i + 1).append(',').append(s[0]).append(',')
                                    .append(s[1]).append(',').append(s[2]).append(';');
                        }
                        send(list.toString());
                    } else if (v.length == 5) {
                        send("RCMD=33," + (editSizes(v[2], v[3], v[4]) ? 0 : 1) + ";");
                    }
                    break;
                case 11: // the app checks the cutter
                    long answer = Instructions.Cmd_DePassU32(Integer.parseInt(a[1])) + (wrongChallenge ? 1 : 0);
                    send("RCMD=11,0," + answer + ";");
                    break;
                case 10: // state, with a challenge for the app
                    if (v.length > 1 && v[1] == 2) {
                        send("CNT=" + cuts + ";");
                    } else if (cutLeft >= 0 || busy) {
                        send("RCMD=10,1;");
                    } else {
                        challenge = random.nextInt(1000000);
                        send("RCMD=10,0;" + cuts + "," + challenge + ";");
                    }
                    break;
                case 12: // the cutter checks the app
                    handshaken = !refusesAnswers && challenge >= 0 && Instructions.getHandshake(challenge).equals(cmd + ";");
                    challenge = -1;
                    send(handshaken ? "RCMD=12,0;" : "RCMD=12,1;");
                    break;
                case 9: // cut file of v[1] bytes
                    rawLeft = v[1];
                    firmware = false;
                    raw.setLength(0);
                    break;
                case 90: // firmware header
                    rawLeft = v[1];
                    firmware = true;
                    firmwareVersion = a.length > 2 ? a[2] : null;
                    raw.setLength(0);
                    send(BluetoothChatService.FIRMWARE_HEADER_ACCEPTED);
                    break;
                case 34: // auto feed
                    if (v.length > 1) {
                        autoFeed = v[1] == 1;
                    }
                    send("RCMD=34," + (autoFeed ? 1 : 0) + ";");
                    break;
                case 35: // speed, pressure
                    if (v.length > 2) {
                        if (v[1] == 0) {
                            speed = v[2];
                        } else {
                            pressure = v[2];
                        }
                    }
                    send("RCMD=35," + speed + "," + pressure + ";");
                    break;
                case 20:
                    jog = v.length > 1 ? v[1] : 0;
                    break;
                case 21:
                    testCuts++;
                    break;
                case 22:
                    led = "rgb";
                    break;
            }
        }

        private void received(String data) throws IOException {
            if (firmware) {
                firmwareBytes = data.length();
                if (firmwareVersion != null) {
                    sver = firmwareVersion;
                }
                send(BluetoothChatService.FIRMWARE_WRITTEN);
                return;
            }
            // a cut file is taken only after the app passed the handshake
            if (!handshaken) {
                return;
            }
            handshaken = false;
            lastJob = data;
            for (String part : data.split(";")) {
                String[] m = part.trim().split(",");
                if (m.length == 3 && m[0].equals("BD:33")) {
                    page = m[1] + "," + m[2];
                }
            }
            cutLeft = cutMillis;
        }

        /** type 1 adds a size, type 0 removes an added one, type 0 with 0,0 removes all added ones */
        private boolean editSizes(int type, int width, int length) {
            if (type == 1) {
                if (width <= 0 || width > maxWidth || length <= 0) {
                    return false;
                }
                sizes.add(new int[]{1, width, length});
                return true;
            }
            if (width == 0 && length == 0) {
                sizes.removeIf(s -> s[0] == 1);
                return true;
            }
            return sizes.removeIf(s -> s[0] == 1 && s[1] == width && s[2] == length);
        }

        private void send(String reply) throws IOException {
            toApp.write(reply.getBytes(StandardCharsets.ISO_8859_1));
            toApp.flush();
        }
    }

    /** encoded digit -> digit for a key: the picked key digits, a repeat replaced by the lowest unused digit */
    private static String table(String key) {
        int t = key.length() == 15 && key.chars().allMatch(Character::isDigit) ? "12389".indexOf(key.charAt(14)) : -1;
        if (t < 0) {
            return DIGITS;
        }
        char[] digits = new char[10];
        String picked = "";
        for (int i = 0; i < 10; i++) {
            char c = key.charAt(KEY_PICKS[t][i]);
            digits[i] = picked.indexOf(c) < 0 ? c : 's';
            picked += c;
        }
        for (int i = 0, unused = 0; i < 10; i++) {
            if (digits[i] == 's') {
                while (picked.indexOf('0' + unused) >= 0) unused++;
                digits[i] = (char) ('0' + unused++);
            }
        }
        char[] reverse = new char[10];
        for (int i = 0; i < 10; i++) {
            reverse[digits[i] - '0'] = (char) ('0' + i);
        }
        return new String(reverse);
    }

    private static String decode(String table, String encoded) {
        StringBuilder s = new StringBuilder();
        for (char c : encoded.trim().toCharArray()) {
            s.append(Character.isDigit(c) ? table.charAt(c - '0') : c);
        }
        return s.toString();
    }
}
