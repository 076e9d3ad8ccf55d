// Stand-in for the network photo printer (a device), test side: see the class comment.
package hosts;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for a network photo printer, the device the bundled jp.co.fenrovex SDK prints to.
 * It listens on 127.0.0.1 and speaks the SDK's printer protocol (described in the SDK's
 * PrinterConnection): it says who it is and what it can print (paper 9 "5x7" and 28 "7x10" at
 * 300 dpi, media 2 and 5, colour, one- or two-sided, JPEG and JPEG pages), checks each job's
 * settings against that, keeps the jobs it takes with their pages, prints them sheet by sheet
 * (ink and battery go down), reports its status as it changes, and can be set to paper out,
 * paper jam or cover open. Cancel, reset and power off act on it.
 */
public final class PhotoPrinter implements Closeable {

    /** A job the printer took. */
    public static final class Job {
        public final String mode;
        public final int copies;
        /** The settings record as sent. */
        public final Map<String, String> settings;
        /** The pages as sent. */
        public final List<byte[]> pages;
        public final int totalSheets;
        public volatile int printedSheets;
        /** printing, printed, canceled or failed. */
        public volatile String result = "printing";
        volatile boolean canceled;

        Job(String mode, int copies, Map<String, String> settings, List<byte[]> pages) {
            this.mode = mode;
            this.copies = copies;
            this.settings = settings;
            this.pages = pages;
            int sheets = "2".equals(settings.get("duplexprint")) ? (pages.size() + 1) / 2 : pages.size();
            this.totalSheets = sheets * copies;
        }
    }

    /** Paper sizes: id, borderless width and length, bordered width and length, duplex width and length (pixels). */
    private static final int[][] SIZES = {
            {9, 1500, 2100, 1430, 2030, 0, 0},
            {28, 2100, 3000, 2030, 2930, 0, 0},
    };
    /** Media types; each takes border and borderless prints, colour mode 1 and duplex modes 1 and 2. */
    private static final int[] MEDIA = {2, 5};
    private static final String[] INK_COLORS = {"cyan", "magenta", "yellow"};

    public final String name;
    private final String serial;
    private final ServerSocket server;
    private final List<Job> jobs = new CopyOnWriteArrayList<>();
    private Job current;
    private boolean paperOut;
    private boolean jam;
    private boolean coverOpen;
    private boolean poweredOff;
    private int resets;
    private int sessions;
    private final int[] inkLevels = {80, 70, 60};
    private int batteryLevel = 100;
    /** Time one sheet takes to print. */
    public volatile long sheetMillis = 100;
    /** Whether it takes 7x10 paper (28); a model without it takes 5x7 only. */
    public volatile boolean takes7x10 = true;

    /**
     * Starts the printer on 127.0.0.1; port 0 takes a free port.
     */
    public PhotoPrinter(String name, String serial, int port) throws IOException {
        this.name = name;
        this.serial = serial;
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "PhotoPrinter");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public List<Job> jobs() {
        return jobs;
    }

    public synchronized void setPaperOut(boolean paperOut) {
        this.paperOut = paperOut;
        notifyAll();
    }

    public synchronized void setJam(boolean jam) {
        this.jam = jam;
        notifyAll();
    }

    public synchronized void setCoverOpen(boolean coverOpen) {
        this.coverOpen = coverOpen;
        notifyAll();
    }

    public synchronized boolean isPoweredOff() {
        return poweredOff;
    }

    public synchronized int resets() {
        return resets;
    }

    /**
     * Waits until the condition about the printer holds, at most millis. Returns whether it holds.
     */
    public synchronized boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            if (current != null) {
                current.canceled = true;
            }
            notifyAll();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread connection = new Thread(() -> serve(socket), "PhotoPrinter connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String command = readLine(in);
            if (command == null) {
                return;
            }
            switch (command) {
                case "IDENTIFY":
                    reply(out, "OK", identity());
                    break;
                case "CAPABILITY":
                    reply(out, "OK", capability());
                    break;
                case "STATUS":
                    reply(out, "OK", status());
                    break;
                case "JOB":
                    job(in, out);
                    break;
                case "CANCEL":
                    reply(out, cancel() ? "OK" : "ERR 2 no job", null);
                    break;
                case "RESET":
                    reset();
                    reply(out, "OK", null);
                    break;
                case "POWEROFF":
                    reply(out, "OK", null);
                    synchronized (this) {
                        poweredOff = true;
                    }
                    close();
                    break;
                default:
                    reply(out, "ERR 2 unknown command", null);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private synchronized Map<String, String> identity() {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("name", name);
        values.put("model", "PhotoPrinter");
        values.put("mac", "00:00:5E:00:53:" + serial.substring(serial.length() - 2));
        values.put("deviceid", "MFG:Stand-in;MDL:PhotoPrinter;CMD:JPEG;PSE:" + serial + ";");
        values.put("protocol", "2");
        values.put("connectmode", "1");
        values.put("type", "1");
        values.put("session", String.valueOf(++sessions));
        return values;
    }

    private Map<String, String> capability() {
        Map<String, String> values = new LinkedHashMap<>();
        StringBuilder sizes = new StringBuilder();
        for (int[] size : SIZES) {
            if (!takes7x10 && size[0] == 28) {
                continue;
            }
            for (int i = 0; i < size.length; i++) {
                sizes.append(i == 0 ? (sizes.length() == 0 ? "" : ";") : ":").append(size[i]);
            }
        }
        values.put("sizeinfo", sizes.toString());
        values.put("mediainfo", "2:1:1:1:1,2;5:1:1:1:1,2");
        values.put("sizes", takes7x10 ? "9,28" : "9");
        values.put("media", "2,5");
        values.put("colors", "1");
        values.put("duplexes", "1,2");
        values.put("borders", "1,2");
        values.put("fittopaper", "0");
        values.put("jpeg", "1");
        values.put("jpegpage", "1");
        values.put("imagecorrection", "1,2");
        values.put("sharpness", "1,2");
        values.put("borderextension", "1,2,3");
        values.put("papersize", "9");
        values.put("mediatype", "2");
        values.put("borderlessprint", "2");
        values.put("colormode", "1");
        values.put("duplexprint", "1");
        values.put("printablemode", "1");
        values.put("paperselectable", "0");
        return values;
    }

    private synchronized Map<String, String> status() {
        int errorType = errorType();
        Map<String, String> values = new LinkedHashMap<>();
        values.put("status", String.valueOf(errorType != 0 ? 4 : current != null ? 2 : 1));
        values.put("errortype", String.valueOf(errorType));
        values.put("supportcode", supportCode(errorType));
        StringBuilder inks = new StringBuilder();
        for (int i = 0; i < inkLevels.length; i++) {
            int inkStatus = inkLevels[i] == 0 ? 2 : inkLevels[i] <= 10 ? 1 : 0;
            inks.append(i == 0 ? "" : ";").append("INK-").append(i + 1).append(':').append(INK_COLORS[i])
                    .append(':').append(inkStatus).append(':').append(inkLevels[i]);
        }
        values.put("ink", inks.toString());
        values.put("battery", "1:" + batteryLevel);
        return values;
    }

    private int errorType() {
        return jam ? 3 : coverOpen ? 4 : paperOut ? 2 : 0;
    }

    private static String supportCode(int errorType) {
        switch (errorType) {
            case 2:
                return "paper-out";
            case 3:
                return "paper-jam";
            case 4:
                return "cover-open";
            default:
                return "";
        }
    }

    private void job(InputStream in, OutputStream out) throws IOException, InterruptedException {
        Map<String, String> header = readBlock(in);
        List<byte[]> pages = new ArrayList<>();
        String line;
        while ((line = readLine(in)) != null && line.startsWith("PAGE ")) {
            byte[] page = new byte[Integer.parseInt(line.substring(5))];
            new DataInputStream(in).readFully(page);
            pages.add(page);
        }
        if (!"END".equals(line)) {
            return;
        }
        String mode = header.remove("mode");
        int copies = Integer.parseInt(header.remove("copies"));
        if (!"jpeg".equals(mode) && !"jpegpage".equals(mode) || copies < 1 || !supports(header)) {
            reply(out, "ERR 5 settings not supported", null);
            return;
        }
        for (byte[] page : pages) {
            // Only the first two bytes of each page are checked against the JPEG start-of-image
            // marker, and the page is never decoded, unlike a real printer, which has to decode an
            // image to print it, so a page that is cut short or damaged after its marker is still
            // taken here.
            if (page.length < 2 || (page[0] & 0xff) != 0xff || (page[1] & 0xff) != 0xd8) {
                reply(out, "ERR 2 page is not JPEG", null);
                return;
            }
        }
        if (pages.isEmpty()) {
            reply(out, "ERR 2 no page", null);
            return;
        }
        Job job = new Job(mode, copies, header, pages);
        synchronized (this) {
            if (current != null) {
                reply(out, "ERR 2 busy", null);
                return;
            }
            current = job;
            jobs.add(job);
            notifyAll();
        }
        reply(out, "OK " + jobs.size(), null);
        print(job, out);
    }

    /** Whether the settings fit the paper sizes and media (65535 is unset and takes the default). */
    private boolean supports(Map<String, String> settings) {
        int paper = value(settings, "papersize");
        int media = value(settings, "mediatype");
        int border = value(settings, "borderlessprint");
        int color = value(settings, "colormode");
        int duplex = value(settings, "duplexprint");
        int[] size = null;
        for (int[] s : SIZES) {
            if (s[0] == (paper == 65535 ? 9 : paper) && (takes7x10 || s[0] != 28)) {
                size = s;
            }
        }
        boolean mediaKnown = media == 65535;
        for (int m : MEDIA) {
            mediaKnown |= m == media;
        }
        return size != null && mediaKnown
                && (border == 65535 || border == 2 && size[1] > 0 || border == 1 && size[3] > 0)
                && (color == 65535 || color == 1)
                && (duplex == 65535 || duplex == 1 || duplex == 2 && size[5] > 0);
    }

    private static int value(Map<String, String> settings, String key) {
        String value = settings.get(key);
        return value == null ? 65535 : Integer.parseInt(value);
    }

    /**
     * Prints the job sheet by sheet, reporting each change on the job's connection.
     */
    private void print(Job job, OutputStream out) throws IOException, InterruptedException {
        String last = "";
        while (true) {
            int state;
            int error;
            synchronized (this) {
                error = errorType();
                if (job.canceled) {
                    state = 5;
                    error = 0;
                } else if (jam) {
                    state = 7;
                } else if (error != 0) {
                    state = 6;
                } else if (job.printedSheets == job.totalSheets) {
                    state = 3;
                } else {
                    state = 2;
                }
                if (state == 3 || state == 5 || state == 7) {
                    job.result = state == 3 ? "printed" : state == 5 ? "canceled" : "failed";
                    current = null;
                    notifyAll();
                }
            }
            String report = state + " " + error + " " + job.printedSheets + " " + job.totalSheets + " " + supportCode(error);
            if (state == 3 || state == 5 || state == 7) {
                send(out, "DONE " + report);
                return;
            }
            if (!report.equals(last)) {
                send(out, "STATE " + report);
                last = report;
            }
            synchronized (this) {
                if (state == 6) {
                    while (!job.canceled && !jam && errorType() != 0) {
                        wait();
                    }
                    continue;
                }
                // One sheet, unless something stops the printer meanwhile.
                long end = System.currentTimeMillis() + sheetMillis;
                long left;
                while (!job.canceled && errorType() == 0 && (left = end - System.currentTimeMillis()) > 0) {
                    wait(left);
                }
                if (!job.canceled && errorType() == 0) {
                    // Printing a sheet never uses up paper: paper out comes only from setPaperOut,
                    // unlike a real printer, whose paper runs out as it prints.
                    job.printedSheets++;
                    for (int i = 0; i < inkLevels.length; i++) {
                        inkLevels[i] = Math.max(0, inkLevels[i] - 1);
                    }
                    batteryLevel = Math.max(0, batteryLevel - 1);
                    notifyAll();
                }
            }
        }
    }

    private synchronized boolean cancel() {
        if (current == null) {
            return false;
        }
        current.canceled = true;
        notifyAll();
        return true;
    }

    private synchronized void reset() {
        if (current != null) {
            current.canceled = true;
        }
        jam = false;
        resets++;
        notifyAll();
    }

    private static void reply(OutputStream out, String result, Map<String, String> values) throws IOException {
        StringBuilder reply = new StringBuilder(result).append('\n');
        if (values != null) {
            for (Map.Entry<String, String> value : values.entrySet()) {
                reply.append(value.getKey()).append('=').append(value.getValue()).append('\n');
            }
        }
        send(out, reply.toString());
    }

    private static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    private static Map<String, String> readBlock(InputStream in) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                values.put(line.substring(0, equals), line.substring(equals + 1));
            }
        }
        return values;
    }
}
