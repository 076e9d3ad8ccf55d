package cn.dorritra.app.bluetoothprint.util.bluetoothp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.bean.event.BluetoothRMessageEvent;
import cn.dorritra.app.bluetoothprint.bean.event.FirmwareUpdate;
import cn.dorritra.app.bluetoothprint.bean.event.PrintOver;

import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙串口服务: owns the RFCOMM link to the cutter. One command is answered at a time; a reply is
 * whatever arrives from the first byte until the line stays quiet for QUIET_GAP, so replies of
 * several ';' segments come back whole. The command texts are in Instructions.
 */
public class BluetoothChatService {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** 等待回复的最长时间 */
    private static final long REPLY_TIMEOUT = 3000;
    /** 回复结束: nothing more for this long */
    private static final long QUIET_GAP = 80;

    /*
     * Data the cutter sends by itself, not as the reply to a command. It is recognised here and
     * nowhere else, and kept out of replies.
     * A firmware file is "<header>;;;;<body>": the app sends "<header>;" until the header is
     * accepted, then the rest of the file. The header is "BD:90,<bytes of the rest>,<software
     * version>".
     */
    /** 切割完成: posts PrintOver(true) while a cut job is printing */
    public static final String CUT_FINISHED = "RCMD=9,0;";
    /** 固件头已接收: posts FirmwareUpdate(true, 1) */
    public static final String FIRMWARE_HEADER_ACCEPTED = "RCMD=90,1;";
    /** 固件已写入: posts FirmwareUpdate(true, 2) */
    public static final String FIRMWARE_WRITTEN = "RCMD=90,2;";

    public BluetoothDevice mDevice;
    public volatile boolean isConnected;

    private final KCallBack mCBI = new KCallBack();
    private final KCallBack mCBIBle = new KCallBack();
    /** one command and its reply at a time */
    private final Semaphore mTurn = new Semaphore(1, true);
    private final LinkedBlockingQueue<String> mIncoming = new LinkedBlockingQueue<>();
    private final Object mWriteLock = new Object();
    private volatile boolean isPrint;
    /** counts links, so that the threads of an old link leave the new one alone */
    private volatile int mLink;
    private BluetoothSocket mSocket;
    private volatile OutputStream mOut;

    public BluetoothChatService() {
    }

    /**
     * 连接设备: asynchronous. The connection state goes to the setCBIBle listener on the main
     * thread: "STATE_CONNECTED", or "STATE_CONNECT_FAIL".
     */
    public synchronized void connect(BluetoothDevice device) {
        stop();
        mDevice = device;
        final int link = mLink;
        new Thread() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                InputStream in;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    in = socket.getInputStream();
                    synchronized (BluetoothChatService.this) {
                        if (link != mLink) {
                            return;
                        }
                        mSocket = socket;
                        mOut = socket.getOutputStream();
                        isConnected = true;
                    }
                } catch (IOException e) {
                    LogUtils.e("BluetoothChatService", "connect " + e.getMessage());
                    close(socket);
                    if (link == mLink) {
                        report("STATE_CONNECT_FAIL");
                    }
                    return;
                }
                MApp.mSp.put("Device_Address", device.getAddress());
                report("STATE_CONNECTED");
                read(link, in);
            }
        }.start();
    }

    /**
     * 断开连接
     */
    public synchronized void stop() {
        mLink++;
        isConnected = false;
        mOut = null;
        close(mSocket);
        mSocket = null;
    }

    /**
     * 发送指令并等待回复. Blocks; never returns null: (false, "") when there is no link or no reply.
     */
    public BluetoothMessage callback(String cmd) {
        String reply = exchange(cmd);
        return new BluetoothMessage(!TextUtils.isEmpty(reply), reply);
    }

    /**
     * 发送指令, the reply comes as a BluetoothRMessageEvent(pageTag, cmd, reply). Returns false
     * when there is no link.
     */
    public boolean callback(String pageTag, String cmd) {
        if (!isConnected) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                EventBus.getDefault().post(new BluetoothRMessageEvent(pageTag, cmd, exchange(cmd)));
            }
        }.start();
        return true;
    }

    /**
     * 发送指令, no reply expected
     */
    public void callbackNotReturn(String cmd) {
        write(cmd.getBytes());
    }

    public void callbackNotReturn(byte[] data) {
        write(data);
    }

    /**
     * 是否正在切割: only then does CUT_FINISHED post PrintOver
     */
    public void setPrint(boolean print) {
        isPrint = print;
    }

    /**
     * 接收数据监听: every piece of data received
     */
    public void setCBI(KCallBack.CallBackInterface cbi) {
        mCBI.setCBI(cbi);
    }

    /**
     * 连接状态监听
     */
    public void setCBIBle(KCallBack.CallBackInterface cbi) {
        mCBIBle.setCBI(cbi);
    }

    private String exchange(String cmd) {
        if (!isConnected) {
            return "";
        }
        mTurn.acquireUninterruptibly();
        try {
            mIncoming.clear();
            if (!write(cmd.getBytes())) {
                return "";
            }
            StringBuilder reply = new StringBuilder();
            String part = mIncoming.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
            while (part != null) {
                reply.append(part);
                part = mIncoming.poll(QUIET_GAP, TimeUnit.MILLISECONDS);
            }
            return reply.toString();
        } catch (InterruptedException e) {
            return "";
        } finally {
            mTurn.release();
        }
    }

    private boolean write(byte[] data) {
        synchronized (mWriteLock) {
            OutputStream out = mOut;
            if (!isConnected || out == null) {
                return false;
            }
            try {
                out.write(data);
                out.flush();
                return true;
            } catch (IOException e) {
                LogUtils.e("BluetoothChatService", "write " + e.getMessage());
                return false;
            }
        }
    }

    private void read(int link, InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            int length;
            while ((length = in.read(buffer)) > 0 && link == mLink) {
                received(new String(buffer, 0, length));
            }
        } catch (IOException e) {
            LogUtils.e("BluetoothChatService", "read " + e.getMessage());
        }
        // 连接断开: the state broadcasts tell the app; here the link is only marked down
        synchronized (this) {
            if (link == mLink) {
                isConnected = false;
            }
        }
    }

    private void received(String data) {
        KCallBack.CallBackInterface cbi = mCBI.getCBI();
        if (cbi != null) {
            cbi.sendToData(data);
        }
        if (data.contains(CUT_FINISHED)) {
            data = data.replace(CUT_FINISHED, "");
            if (isPrint) {
                EventBus.getDefault().post(new PrintOver(true));
            }
        }
        if (data.contains(FIRMWARE_HEADER_ACCEPTED)) {
            data = data.replace(FIRMWARE_HEADER_ACCEPTED, "");
            EventBus.getDefault().post(new FirmwareUpdate(true, 1));
        }
        if (data.contains(FIRMWARE_WRITTEN)) {
            data = data.replace(FIRMWARE_WRITTEN, "");
            EventBus.getDefault().post(new FirmwareUpdate(true, 2));
        }
        if (!data.isEmpty()) {
            mIncoming.offer(data);
        }
    }

    private void report(String state) {
        new Handler(Looper.getMainLooper()).post(() -> {
            KCallBack.CallBackInterface cbi = mCBIBle.getCBI();
            if (cbi != null) {
                cbi.sendToData(state);
            }
        });
    }

    private static void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtils.e("BluetoothChatService", "close " + e.getMessage());
            }
        }
    }
}
