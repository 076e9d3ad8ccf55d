// Stand-in for the cutter's server (the `cut_app/app/pdaopt/...` HTTP endpoints), on 127.0.0.1 at
// a free port. It answers from the company data it ships (hosts/server/companies.json on the class
// path) and from what each request sends: compno picks the company, fixno the machine, mtypeno the
// parent category; it serves the files it ships under hosts/server/Userfile/ at /Userfile/ (file
// paths in its data are answered as full URLs). It is a billing stand-in: every machine's balance is
// 0 unless test code sets it, and each use it is told of (fixqty/append) takes one off, none below 0.
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements Closeable {
    private static final String BASE = "/cut_app/app/pdaopt/";

    private final JsonObject companies;
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, Integer> used = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final List<String> appended = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final HttpServer server;

    public StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("hosts/server/companies.json")) {
            companies = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE, this::handle);
        server.createContext("/Userfile/", this::file);
        server.start();
    }

    /** The base URL, ending in "/", as the cutter reports it to the app. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** For tests only: the prints a machine has paid for. */
    public synchronized void setBalance(String fixno, int balaqty) {
        balances.put(fixno, balaqty);
    }

    /** Paths (after cut_app/app/pdaopt/) of the requests received so far. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The parts whose use it has taken off a balance, in order. */
    public synchronized List<String> appended() {
        return new ArrayList<>(appended);
    }

    /** Paths of the files it has served. */
    public synchronized List<String> downloads() {
        return new ArrayList<>(downloads);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(BASE.length());
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            reply(exchange, 400, failure("0", "request body is not JSON"));
            return;
        }
        JsonObject answer;
        synchronized (this) {
            received.add(endpoint);
            JsonObject company = companies.getAsJsonObject(text(body, "compno"));
            if (company == null) {
                answer = failure("0", "unknown company");
            } else {
                switch (endpoint) {
                    case "apk/list":
                        answer = success(apks(company));
                        break;
                    case "system/info":
                        answer = success(company.get("system"));
                        break;
                    case "mtype/queryTags":
                        answer = success(company.get("tags"));
                        break;
                    case "mtype/query":
                        answer = success(located(children(company.getAsJsonArray("mtypes"), text(body, "mtypeno"))));
                        break;
                    case "partlist":
                        answer = success(located(children(company.getAsJsonArray("parts"), "mtypeno", text(body, "mtypeno"))));
                        break;
                    case "fixqty/append":
                        answer = append(company, text(body, "fixno"), text(body, "partno"), text(body, "useqty"));
                        break;
                    case "fixbala/query":
                        answer = balance(company, text(body, "fixno"));
                        break;
                    default:
                        reply(exchange, 404, failure("0", "no such endpoint"));
                        return;
                }
            }
        }
        reply(exchange, 200, answer);
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream in = path.contains("..") ? null
                : StandInServer.class.getClassLoader().getResourceAsStream("hosts/server" + path);
        if (in == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes;
        try (InputStream file = in) {
            bytes = read(file);
        }
        synchronized (this) {
            downloads.add(path);
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The categories under the given parent; "" gives the top ones. */
    private static JsonArray children(JsonArray mtypes, String parentno) {
        return children(mtypes, "parentno", parentno);
    }

    private static JsonArray children(JsonArray items, String key, String value) {
        JsonArray children = new JsonArray();
        for (JsonElement item : items) {
            if (text(item.getAsJsonObject(), key).equals(value)) children.add(item);
        }
        return children;
    }

    /** Copies of the items with their file paths (attfile, picfile) as URLs of this server. */
    private JsonArray located(JsonArray items) {
        JsonArray copies = new JsonArray();
        for (JsonElement item : items) {
            JsonObject copy = item.getAsJsonObject().deepCopy();
            for (String key : new String[]{"attfile", "picfile"}) {
                if (text(copy, key).startsWith("/")) copy.addProperty(key, url() + text(copy, key).substring(1));
            }
            copies.add(copy);
        }
        return copies;
    }

    /** Takes the uses off a registered, normal machine's balance; refuses ("0") what it has not paid for. */
    private JsonObject append(JsonObject company, String fixno, String partno, String useqty) {
        JsonElement state = company.getAsJsonObject("devices").get(fixno);
        if (state == null) return failure("0", "machine not registered");
        if (state.getAsString().equals("abnormal")) return failure("2", "machine abnormal");
        int uses;
        try {
            uses = Integer.parseInt(useqty);
        } catch (NumberFormatException e) {
            return failure("0", "bad useqty");
        }
        int balance = balances.getOrDefault(fixno, 0);
        if (uses < 1 || balance < uses) return failure("0", "balance insufficient");
        balances.put(fixno, balance - uses);
        used.put(fixno, used.getOrDefault(fixno, 0) + uses);
        appended.add(partno);
        return success(new JsonObject());
    }

    /** "1" with the counts for a machine of the company, "2" for one marked abnormal. */
    private JsonObject balance(JsonObject company, String fixno) {
        JsonElement state = company.getAsJsonObject("devices").get(fixno);
        if (state == null) return failure("0", "machine not registered");
        if (state.getAsString().equals("abnormal")) return failure("2", "machine abnormal");
        JsonObject data = new JsonObject();
        data.addProperty("balaqty", String.valueOf(balances.getOrDefault(fixno, 0)));
        data.addProperty("useqty", String.valueOf(used.getOrDefault(fixno, 0)));
        return success(data);
    }

    /** The company's app and firmware files; paths as URLs of this server. */
    private JsonArray apks(JsonObject company) {
        JsonArray apks = new JsonArray();
        for (JsonElement apk : company.getAsJsonArray("apk")) {
            JsonObject copy = apk.getAsJsonObject().deepCopy();
            for (String key : new String[]{"binFilePath", "appFilePath"}) {
                if (text(copy, key).startsWith("/")) copy.addProperty(key, url() + text(copy, key).substring(1));
            }
            apks.add(copy);
        }
        return apks;
    }

    private static JsonObject success(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "1");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject failure(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", code);
        answer.addProperty("msg", message);
        return answer;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
