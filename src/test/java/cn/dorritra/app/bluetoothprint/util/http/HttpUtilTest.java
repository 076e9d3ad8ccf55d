/*
 * Checks HttpUtil's postJson and download against a StandInServer, a port nobody listens on, and a
 * socket the test drives by hand. Each callback appends an entry to calls, so the tests can
 * compare the exact order: showDialog, addDisposable, then hideDialog before the result callback.
 * awaitLast idles the main looper until the last entry starts with an expected end, and then the
 * list is asserted. The download callback keeps its Disposable so that a test can cancel a
 * transfer mid-stream.
 */
package cn.dorritra.app.bluetoothprint.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dorritra.app.bluetoothprint.MApp;

import com.lzy.okgo.model.Progress;

import hosts.StandInServer;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** HttpUtil's callbacks, in the order it documents, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /**
     * Entries carry data where needed: onSuccess carries the response body, and onNext carries the
     * byte counts, for example "onNext 1000/100000".
     */
    private final List<String> calls = new ArrayList<>();
    private StandInServer server;
    private Disposable download;

    private final HttpCallBack callBack = new HttpCallBack() {
        @Override public void showDialog() { calls.add("showDialog"); }
        @Override public void hideDialog() { calls.add("hideDialog"); }
        @Override public void addDisposable(Disposable d) { calls.add("addDisposable"); }
        @Override public void onSuccess(String response) { calls.add("onSuccess " + response); }
        @Override public void onError(String errorMessage) { calls.add("onError"); }
    };

    private final HttpDownloadCallBack downloadCallBack = new HttpDownloadCallBack() {
        @Override public void showDialog() { calls.add("showDialog"); }
        @Override public void hideDialog() { calls.add("hideDialog"); }
        // The saved Disposable lets disposingADownloadDropsTheTransfer cancel the transfer while
        // it is running.
        @Override public void addDisposable(Disposable d) { calls.add("addDisposable"); download = d; }
        @Override public void onNext(Progress progress) { calls.add("onNext " + progress.currentSize + "/" + progress.totalSize); }
        @Override public void onError(String errorMessage) { calls.add("onError"); }
        @Override public void onComplete() { calls.add("onComplete"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Runs the main looper until the last call is one of these; false after 10 s. */
    private boolean awaitLast(String... last) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit. Matching is by prefix, so "onNext" matches any
        // progress entry and "onSuccess" matches any body.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!calls.isEmpty()) {
                String call = calls.get(calls.size() - 1);
                for (String end : last) {
                    if (call.startsWith(end)) return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void postJsonAnswersInOrder() throws Exception {
        JSONObject body = new JSONObject().put("compno", "C01").put("fixno", "A0001").put("mtypeno", "M01");

        new HttpUtil().postJson(server.url() + "cut_app/app/pdaopt/mtype/query", body.toString(), callBack);

        // The wait can stop at the first hideDialog, before onSuccess arrives. The extra idle lets
        // the remaining callbacks run before the size check.
        assertTrue(awaitLast("hideDialog", "onError"));
        shadowOf(Looper.getMainLooper()).idle();
        // On success hideDialog is reported twice, once before and once after onSuccess, which
        // gives five entries.
        assertEquals(5, calls.size());
        assertEquals("showDialog", calls.get(0));
        assertEquals("addDisposable", calls.get(1));
        assertEquals("hideDialog", calls.get(2));
        JSONObject answer = new JSONObject(calls.get(3).substring("onSuccess ".length()));
        assertEquals("1", answer.getString("success"));
        assertEquals("M0102", answer.getJSONArray("data").getJSONObject(1).getString("mtypeno"));
        assertEquals("hideDialog", calls.get(4));
    }

    @Test
    public void refusedPostReachesOnError() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a port that was free a moment ago, so the
        // post meets a closed port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }

        new HttpUtil().postJson("http://127.0.0.1:" + port + "/cut_app/app/pdaopt/mtype/query", "{}", callBack);

        assertTrue(awaitLast("onError", "onSuccess"));
        assertEquals(List.of("showDialog", "addDisposable", "hideDialog", "onError"), calls);
    }

    @Test
    public void downloadWritesTheFileThenCompletes() throws Exception {
        File dir = new File(MApp.saveFileDir);

        new HttpUtil().download(server.url() + "Userfile/Partpic/sample.png", MApp.saveFileDir, "sample.png", downloadCallBack);

        assertTrue(awaitLast("onComplete", "onError"));
        byte[] shipped;
        // The expected bytes are the copy under hosts/server, matching the path in the download
        // URL.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("hosts/server/Userfile/Partpic/sample.png")) {
            shipped = in.readAllBytes();
        }
        assertArrayEquals(shipped, Files.readAllBytes(new File(dir, "sample.png").toPath()));
        int n = calls.size();
        assertEquals(List.of("showDialog", "addDisposable"), calls.subList(0, 2));
        // The entry third from the end is the last progress report, and it must show the full
        // length twice: a 1234-byte file gives "onNext 1234/1234".
        assertEquals("onNext " + shipped.length + "/" + shipped.length, calls.get(n - 3));
        assertEquals(List.of("hideDialog", "onComplete"), calls.subList(n - 2, n));
    }

    @Test
    public void failedDownloadReachesOnError() throws Exception {
        // missing.png is absent on the server, so the list ends in onError, with no onNext and no
        // onComplete.
        new HttpUtil().download(server.url() + "Userfile/Partpic/missing.png", MApp.saveFileDir, "missing.png", downloadCallBack);

        assertTrue(awaitLast("onError", "onComplete"));
        assertEquals(List.of("showDialog", "addDisposable", "hideDialog", "onError"), calls);
    }

    @Test
    public void disposingADownloadDropsTheTransfer() throws Exception {
        // The test plays the server by hand on loopback, so it controls exactly how much of the
        // body arrives.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new HttpUtil().download("http://127.0.0.1:" + listener.getLocalPort() + "/big.bin", MApp.saveFileDir, "big.bin", downloadCallBack);
            listener.setSoTimeout(10_000);
            try (Socket peer = listener.accept()) {
                // the first kilobyte of a hundred
                peer.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // Sending 1000 of the 100000 promised bytes keeps the transfer open with progress
                // already reported.
                peer.getOutputStream().write(new byte[1000]);
                peer.getOutputStream().flush();
                assertTrue(awaitLast("onNext"));

                download.dispose();
                // the app lets go of the connection: its request, then the end of the stream
                peer.setSoTimeout(5_000);
                InputStream in = peer.getInputStream();
                // If the app keeps the connection, the read times out after 5 s and throws, which
                // fails the test. Reaching -1 is the real check.
                while (in.read() != -1) {
                }
            }
        }
    }
}
