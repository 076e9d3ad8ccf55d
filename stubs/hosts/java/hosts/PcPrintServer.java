// Stand-in for the PC print server that PcPrentActivity uploads the edited picture to, on
// 127.0.0.1 at a free port. /print/pcPrint/uploadFile takes a multipart form (serialNo, productId,
// file), checks the file is a picture and keeps it with its numbers as a print job, answering JSON
// {success, msg}; /print/cloud/appDelImage drops the jobs kept for a serialNo and productId (the
// app uses it as its connection test).
package hosts;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Both handlers read the whole body with a multipart parser of their own, which puts CRLF in front
 * of the body so that the first boundary matches the same delimiter as the later ones. They always
 * answer with JSON. Only a body that does not parse as multipart gets 400; any other refusal comes
 * back as 200 with success false. Accepted pictures stay in memory, and tests read them, and the
 * count of connection tests, through uploads() and connectionTests() under the object's lock.
 */
public class PcPrintServer implements Closeable {

    /** A picture sent to print, with the numbers it came with. */
    public static class Upload {
        public final String serialNo;
        public final String productId;
        public final String fileName;
        public final byte[] bytes;
        public final int width;
        public final int height;

        Upload(String serialNo, String productId, String fileName, byte[] bytes, int width, int height) {
            this.serialNo = serialNo;
            this.productId = productId;
            this.fileName = fileName;
            this.bytes = bytes;
            this.width = width;
            this.height = height;
        }
    }

    /** One part of a multipart form: its file name (null for a plain field) and its bytes. */
    static class Part {
        final String fileName;
        final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private final List<Upload> uploads = new ArrayList<>();
    private int connectionTests;
    private final HttpServer server;

    public PcPrintServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/print/pcPrint/uploadFile", this::upload);
        server.createContext("/print/cloud/appDelImage", this::delete);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The pictures kept so far, oldest first. */
    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** How many connection tests (appDelImage) were received. */
    public synchronized int connectionTests() {
        return connectionTests;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, Part> form = form(exchange);
        if (form == null) {
            reply(exchange, 400, answer(false, "not a multipart form"));
            return;
        }
        String serialNo = text(form, "serialNo");
        String productId = text(form, "productId");
        Part file = form.get("file");
        JsonObject answer;
        if (serialNo.isEmpty()) {
            answer = answer(false, "no serial number");
        } else if (file == null || file.fileName == null || file.bytes.length == 0) {
            answer = answer(false, "no file");
        } else {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.bytes));
            if (image == null) {
                answer = answer(false, "the file is not a picture");
            } else {
                synchronized (this) {
                    uploads.add(new Upload(serialNo, productId, file.fileName, file.bytes, image.getWidth(), image.getHeight()));
                    answer = answer(true, "print job " + uploads.size() + " queued");
                }
            }
        }
        reply(exchange, 200, answer);
    }

    private void delete(HttpExchange exchange) throws IOException {
        Map<String, Part> form = form(exchange);
        if (form == null) {
            reply(exchange, 400, answer(false, "not a multipart form"));
            return;
        }
        String serialNo = text(form, "serialNo");
        String productId = text(form, "productId");
        int removed = 0;
        synchronized (this) {
            connectionTests++;
            for (int i = uploads.size() - 1; i >= 0; i--) {
                Upload upload = uploads.get(i);
                if (upload.serialNo.equals(serialNo) && upload.productId.equals(productId)) {
                    uploads.remove(i);
                    removed++;
                }
            }
        }
        reply(exchange, 200, answer(true, removed + " pictures deleted"));
    }

    private static JsonObject answer(boolean success, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static String text(Map<String, Part> form, String name) {
        Part part = form.get(name);
        return part == null ? "" : part.text();
    }

    /** The parts of a multipart/form-data request by name, or null when it is not one. */
    static Map<String, Part> form(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(exchange.getRequestBody());
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) return null;
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Map<String, Part> parts = new HashMap<>();
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) break;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) return null;
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                        Arrays.copyOfRange(data, headersEnd + 4, next)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
