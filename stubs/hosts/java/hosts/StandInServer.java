// Stand-in for the cutter's server (the `cut_app/app/pdaopt/...` HTTP endpoints), on 127.0.0.1 at
// a free port. It answers from the company data it ships (hosts/server/companies.json on the class
// path) and from what each request sends: compno picks the company, fixno the machine, mtypeno the
// parent category; it serves the files it ships under hosts/server/Userfile/ at /Userfile/ (file
// paths in its data are answered as full URLs). It is a billing stand-in: every machine's balance is
// 0 unless test code sets it, and each use it is told of (fixqty/append) takes one off, none below 0;
// it accepts no recharge code unless test code sets one. The usage counts (count/line, count/pie) are
// computed from the uses it took, each dated by its clock.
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
import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer implements Closeable {
    private static final String BASE = "/cut_app/app/pdaopt/";
    private static final DateTimeFormatter SALEDATE = DateTimeFormatter.ofPattern("MMM/dd/yyyy", Locale.ENGLISH);

    private final JsonObject companies;
    /** recharge codes test code has set, with the prints each is worth */
    private final Map<String, Integer> codes = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private record Use(String fixno, String partno, LocalDate day) {}
    private final List<Use> uses = new ArrayList<>();
    /** The clock the uses are dated by; tests may set another. */
    public volatile Clock clock = Clock.systemDefaultZone();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, Integer> used = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final List<String> arrived = new CopyOnWriteArrayList<>();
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
        server.createContext("/cut_app/app/appFeedback/save", this::feedback);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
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

    /** For tests only: a recharge code worth the given prints, taken once. */
    public synchronized void addCode(String codeno, int prints) {
        codes.put(codeno, prints);
    }

    /** The prints a machine has left. */
    public synchronized int balance(String fixno) {
        return balances.getOrDefault(fixno, 0);
    }

    /** The feedback it has kept, each as sent. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Paths (after cut_app/app/pdaopt/) of the requests received so far. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Paths of the requests whose body has come in, answered or still waiting for the server. */
    public List<String> arrived() {
        return new ArrayList<>(arrived);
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
        arrived.add(endpoint);
        synchronized (this) {
            received.add(endpoint);
            JsonObject company = companies.getAsJsonObject(text(body, "compno"));
            if (company == null) {
                answer = failure("0", "unknown company");
            } else {
                switch (endpoint) {
                    case "apk/list":
                        answer = success(located(company.getAsJsonArray("apk"), "binFilePath", "appFilePath"));
                        break;
                    case "system/info":
                        answer = success(company.get("system"));
                        break;
                    case "mtype/queryTags":
                        answer = success(company.get("tags"));
                        break;
                    case "mtype/query":
                        answer = success(located(children(company.getAsJsonArray("mtypes"), text(body, "mtypeno")), "attfile", "picfile"));
                        break;
                    case "partlist":
                        answer = success(located(children(company.getAsJsonArray("parts"), "mtypeno", text(body, "mtypeno")), "attfile", "picfile"));
                        break;
                    case "fixqty/append":
                        answer = append(company, text(body, "fixno"), text(body, "partno"), text(body, "useqty"));
                        break;
                    case "fixbala/query":
                        answer = balance(company, text(body, "fixno"));
                        break;
                    case "fixqty/recharge":
                        answer = recharge(company, text(body, "fixno"), text(body, "codeno"));
                        break;
                    case "count/line":
                        answer = success(line(text(body, "fixno")));
                        break;
                    case "count/pie":
                        answer = success(pie(company, text(body, "fixno"), text(body, "kind")));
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

    /** Copies of the items with their file paths (under the given keys) as URLs of this server. */
    private JsonArray located(JsonArray items, String... keys) {
        JsonArray copies = new JsonArray();
        for (JsonElement item : items) {
            JsonObject copy = item.getAsJsonObject().deepCopy();
            for (String key : keys) {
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
        for (int i = 0; i < uses; i++) this.uses.add(new Use(fixno, partno, LocalDate.now(clock)));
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

    /** A code test code has set credits a registered machine once; any other code is refused. */
    private JsonObject recharge(JsonObject company, String fixno, String codeno) {
        if (!company.getAsJsonObject("devices").has(fixno)) return failure("0", "machine not registered");
        Integer prints = codes.remove(codeno);
        if (prints == null) return failure("0", "code not accepted");
        balances.put(fixno, balances.getOrDefault(fixno, 0) + prints);
        JsonObject data = new JsonObject();
        data.addProperty("balaqty", String.valueOf(balances.get(fixno)));
        return success(data);
    }

    /** A machine's uses per day, oldest first. */
    private JsonArray line(String fixno) {
        Map<LocalDate, Integer> days = new TreeMap<>();
        for (Use use : uses) {
            if (use.fixno().equals(fixno)) days.merge(use.day(), 1, Integer::sum);
        }
        JsonArray rows = new JsonArray();
        days.forEach((day, count) -> {
            JsonObject row = new JsonObject();
            row.addProperty("saledate", SALEDATE.format(day));
            row.addProperty("sumcnt", String.valueOf(count));
            rows.add(row);
        });
        return rows;
    }

    /**
     * A machine's uses per part, in catalogue order: kind "0" of the last 7 days, "1" of the last 30,
     * else all; counts as decimal text ("2.0000").
     */
    private JsonArray pie(JsonObject company, String fixno, String kind) {
        LocalDate today = LocalDate.now(clock);
        LocalDate from = kind.equals("0") ? today.minusDays(6) : kind.equals("1") ? today.minusDays(29) : LocalDate.MIN;
        Map<String, Integer> counts = new HashMap<>();
        for (Use use : uses) {
            if (use.fixno().equals(fixno) && !use.day().isBefore(from)) counts.merge(use.partno(), 1, Integer::sum);
        }
        JsonArray rows = new JsonArray();
        for (JsonElement element : company.getAsJsonArray("parts")) {
            JsonObject part = element.getAsJsonObject();
            Integer count = counts.get(text(part, "partno"));
            if (count == null) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"engna", "partna", "partno"}) row.add(key, part.get(key));
            row.addProperty("sumcnt", String.format(Locale.ROOT, "%.4f", (double) count));
            rows.add(row);
        }
        return rows;
    }

    /** appFeedback/save: keeps a company's remark; its answer's success is a boolean. */
    private void feedback(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            JsonObject body = JsonParser.parseString(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            boolean kept = companies.has(text(body, "compno")) && !text(body, "remark").isEmpty();
            if (kept) {
                synchronized (this) {
                    feedback.add(body);
                }
            }
            answer.addProperty("success", kept);
        } catch (RuntimeException e) {
            answer.addProperty("success", false);
        }
        reply(exchange, 200, answer);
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
