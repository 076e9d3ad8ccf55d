// Stand-in for the UV printer that UvPrintActivity drives (a device), on 127.0.0.1 at a free port.
// Its JSON replies are {type, content}. GET /rest/connect says whether it is a "vip" printer (one
// with HD printing); POST /rest/createOrder takes a multipart form (img in Base64, type 1 UV or
// 2 HD, imageName), checks the picture decodes and the type is one it can print, and keeps the
// order; GET /rest/printTool/2 prints a test page and /rest/printTool/1 washes the nozzles.
package hosts;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class UvPrinter implements Closeable {

    /** An order the printer took. */
    public static class Order {
        /** 1 UV, 2 HD. */
        public final int type;
        public final String imageName;
        /** The picture as decoded from Base64. */
        public final byte[] image;
        public final int width;
        public final int height;

        Order(int type, String imageName, byte[] image, int width, int height) {
            this.type = type;
            this.imageName = imageName;
            this.image = image;
            this.width = width;
            this.height = height;
        }
    }

    private final boolean vip;
    private final List<Order> orders = new ArrayList<>();
    private int testPages;
    private int washes;
    private final HttpServer server;

    /** A vip printer also prints HD (type 2) orders. */
    public UvPrinter(boolean vip) throws IOException {
        this.vip = vip;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/connect", this::connect);
        server.createContext("/rest/createOrder", this::createOrder);
        server.createContext("/rest/printTool/", this::printTool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized int testPages() {
        return testPages;
    }

    public synchronized int washes() {
        return washes;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void connect(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().close();
        PcPrintServer.reply(exchange, 200, answer("success", vip ? "vip" : "normal"));
    }

    private void createOrder(HttpExchange exchange) throws IOException {
        Map<String, PcPrintServer.Part> form = PcPrintServer.form(exchange);
        if (form == null) {
            PcPrintServer.reply(exchange, 400, answer("error", "not a multipart form"));
            return;
        }
        String type = form.containsKey("type") ? form.get("type").text() : "";
        String imageName = form.containsKey("imageName") ? form.get("imageName").text() : "";
        byte[] image;
        BufferedImage picture;
        try {
            image = Base64.getMimeDecoder().decode(form.containsKey("img") ? form.get("img").text() : "");
            picture = ImageIO.read(new ByteArrayInputStream(image));
        } catch (IllegalArgumentException e) {
            image = null;
            picture = null;
        }
        JsonObject answer;
        if (!type.equals("1") && !type.equals("2")) {
            answer = answer("error", "unknown print type " + type);
        } else if (type.equals("2") && !vip) {
            answer = answer("error", "HD printing needs a vip printer");
        } else if (picture == null) {
            answer = answer("error", "the image is not a picture");
        } else {
            synchronized (this) {
                orders.add(new Order(Integer.parseInt(type), imageName, image, picture.getWidth(), picture.getHeight()));
                answer = answer("success", "order " + orders.size() + " queued");
            }
        }
        PcPrintServer.reply(exchange, 200, answer);
    }

    private void printTool(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().close();
        String tool = exchange.getRequestURI().getPath().substring("/rest/printTool/".length());
        JsonObject answer;
        synchronized (this) {
            if (tool.equals("1")) {
                washes++;
                answer = answer("success", "nozzle wash " + washes + " done");
            } else if (tool.equals("2")) {
                testPages++;
                answer = answer("success", "test page " + testPages + " printed");
            } else {
                answer = answer("error", "no such tool " + tool);
            }
        }
        PcPrintServer.reply(exchange, 200, answer);
    }

    private static JsonObject answer(String type, String content) {
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        answer.addProperty("content", content);
        return answer;
    }
}
