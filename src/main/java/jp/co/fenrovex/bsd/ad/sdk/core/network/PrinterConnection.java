package jp.co.fenrovex.bsd.ad.sdk.core.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.fenrovex.bsd.ad.sdk.core.encoding.Charsets;

/**
 * One TCP connection to a printer, speaking the SDK's printer protocol.
 * <p>
 * The printer listens on {@link #port()} of its IPv4 address. Everything is text lines in
 * Charsets.DEFAULT ending in "\n", except the page data. A connection carries one request:
 * <ul>
 * <li>the client sends a command line; a JOB command is followed by a block of key=value lines
 * ended by an empty line, then each page as "PAGE &lt;byte count&gt;" and its bytes, then "END";</li>
 * <li>the printer answers "OK" or "ERR &lt;code&gt; &lt;text&gt;", then key=value lines ended by an
 * empty line.</li>
 * </ul>
 * Commands: IDENTIFY (name, model, mac, deviceid, protocol, connectmode, type, session),
 * CAPABILITY (paper sizes, media, available settings, defaults), STATUS (status, errortype,
 * supportcode, ink, battery), JOB, CANCEL, RESET and POWEROFF. After accepting a job, the printer
 * keeps its connection and reports "STATE &lt;state&gt; &lt;error&gt; &lt;printed&gt; &lt;total&gt;
 * &lt;support code&gt;" on each change, and ends with a "DONE" line of the same form.
 */
public class PrinterConnection {
    /** System property naming the printers' port. */
    public static final String PORT_PROPERTY = "jp.co.fenrovex.printer.port";
    /** Port used when the property is not set. */
    public static final int DEFAULT_PORT = 9620;

    private static final int CONNECT_TIMEOUT = 500;
    private static final int READ_TIMEOUT = 5000;

    private Socket socket;
    private InputStream in;
    private OutputStream out;

    /**
     * The port printers listen on.
     */
    public static int port() {
        return Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    }

    /**
     * Connects to the printer. Returns 0 on success, -1 when nothing answers there.
     */
    public int connect(InetSocketAddress endpoint) {
        try {
            socket = new Socket();
            socket.connect(endpoint, CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            close();
            return -1;
        }
    }

    /**
     * Sends a command and returns the printer's key=value answer, or null when it answers with an
     * error or not at all.
     */
    public Map<String, String> request(String command) {
        try {
            send(command);
            flush();
            String result = readLine();
            Map<String, String> values = readBlock();
            return result != null && result.startsWith("OK") ? values : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void send(String line) throws IOException {
        out.write((line + "\n").getBytes(Charsets.DEFAULT));
    }

    public void send(byte[] data) throws IOException {
        out.write(data);
    }

    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Waits for the printer as long as it takes, as during a print job.
     */
    public void waitWithoutTimeout() throws IOException {
        socket.setSoTimeout(0);
    }

    /**
     * Reads one line without its end, or null at the end of the connection.
     */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), Charsets.DEFAULT);
    }

    /**
     * Reads key=value lines up to an empty line or the end of the connection.
     */
    public Map<String, String> readBlock() throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        String line;
        while ((line = readLine()) != null && !line.isEmpty()) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                values.put(line.substring(0, equals), line.substring(equals + 1));
            }
        }
        return values;
    }

    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
