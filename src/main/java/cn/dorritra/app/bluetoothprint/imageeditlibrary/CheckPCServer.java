package cn.dorritra.app.bluetoothprint.imageeditlibrary;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import cn.dorritra.app.bluetoothprint.MApp;

import com.blankj.utilcode.util.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 在手机所在的局域网中查找 PC 打印服务或 UV 打印机<br/>
 * The phone's Wi-Fi address (from WifiManager) gives the /24 to scan: each of its 254 hosts is
 * asked on the saved port, or on DEFAULT_PORT when none is saved. The first host that answers as
 * the server is stored in the preferences the print screens read back, then the listener hears of
 * success; when none answers, of failure. The scan runs in the background and the listener is
 * called on a worker thread.
 */
public class CheckPCServer {

    public interface CheckListener {
        void onNotifyCheckSuccess();

        void onNotifyCheckFailed();
    }

    private static final String DEFAULT_PORT = "12480";
    private static final int THREADS = 32;
    // The print screen's own connection test sends the same fixed numbers.
    private static final String TEST_SERIAL_NO = "SY202008150X494O";
    private static final String TEST_PRODUCT_ID = "6615";

    private final Context mContext;
    private CheckListener mListener;

    public CheckPCServer(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setCheckListener(CheckListener listener) {
        mListener = listener;
    }

    /**
     * The phone's IPv4 address on Wi-Fi, e.g. "192.168.1.23"; "" when it has none.
     */
    public String getIPAddress() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return "";
        }
        // WifiInfo keeps the first octet in the lowest byte.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * Looks for the PC print server; with isSave the address found goes to print_ip/print_port.
     */
    public void startCheck(boolean isSave) {
        startScan("print_ip", "print_port", isSave, false);
    }

    /**
     * Looks for the UV printer; with isSave the address found goes to uvprint_ip/uvprint_port.
     */
    public void startUvPrintCheck(boolean isSave) {
        startScan("uvprint_ip", "uvprint_port", isSave, true);
    }

    private void startScan(String ipKey, String portKey, boolean isSave, boolean isUv) {
        final String address = getIPAddress();
        String savedPort = MApp.mSp.getString(portKey);
        final String port = TextUtils.isEmpty(savedPort) ? DEFAULT_PORT : savedPort;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String found = TextUtils.isEmpty(address) ? null : scan(address, port, isUv);
                if (found == null) {
                    if (mListener != null) {
                        mListener.onNotifyCheckFailed();
                    }
                    return;
                }
                LogUtils.v("CheckPCServer found " + found + ":" + port);
                if (isSave) {
                    MApp.mSp.put(ipKey, found);
                    MApp.mSp.put(portKey, port);
                }
                if (mListener != null) {
                    mListener.onNotifyCheckSuccess();
                }
            }
        }).start();
    }

    /**
     * Asks hosts 1 to 254 of the address's /24 in parallel; returns the first that answers, or
     * null.
     */
    private String scan(String address, String port, boolean isUv) {
        String prefix = address.substring(0, address.lastIndexOf('.') + 1);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        final AtomicBoolean done = new AtomicBoolean(false);
        final String[] result = new String[1];
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        for (int i = 1; i <= 254; i++) {
            final String host = prefix + i;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    if (done.get()) {
                        return;
                    }
                    boolean hit = isUv ? isUvPrinter(client, host, port) : isPcServer(client, host, port);
                    if (hit && done.compareAndSet(false, true)) {
                        result[0] = host;
                    }
                }
            });
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
        return result[0];
    }

    /**
     * The PC print server answers the connection test (/print/cloud/appDelImage) with HTTP 2xx.
     */
    private boolean isPcServer(OkHttpClient client, String host, String port) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("serialNo", TEST_SERIAL_NO)
                .addFormDataPart("productId", TEST_PRODUCT_ID)
                .build();
        Request request = new Request.Builder()
                .url("http://" + host + ":" + port + "/print/cloud/appDelImage")
                .post(body)
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The UV printer answers /rest/connect with JSON whose type is "success".
     */
    private boolean isUvPrinter(OkHttpClient client, String host, String port) {
        Request request = new Request.Builder()
                .url("http://" + host + ":" + port + "/rest/connect")
                .get()
                .build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            return "success".equals(new JSONObject(body).optString("type"));
        } catch (Exception e) {
            return false;
        }
    }
}
