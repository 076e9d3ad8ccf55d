/*
 * Runs one print job over a PrinterConnection. start sends a JOB header, the encoded settings, a
 * blank line and each file as a sized PAGE block. It then reads the printer's OK or ERR answer
 * and, once the job is taken, STATE and DONE lines until a DONE arrives or the stream ends. Each
 * line updates the PrintState state and error and goes to the listener, while resultCode and
 * statusMessage keep the outcome for the getters; subclasses change only the mode word.
 */
package jp.co.fenrovex.bsd.ad.sdk.cs.print;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

import jp.co.fenrovex.bsd.ad.sdk.core.network.PrinterConnection;
import jp.co.fenrovex.bsd.ad.sdk.core.util.DebugLog;
import jp.co.fenrovex.bsd.ad.sdk.print.PrintListener;

/**
 * Sends a job as JPEG and follows it at the printer until it ends. The other print states send the
 * same way in their own mode.
 */
class StandardPrintState extends PrintState {
    /** Mode word of the JOB request. */
    private final String mode;
    /**
     * Stays -1 until a DONE line or the failure path sets a final state.
     */
    private int resultCode = -1;
    private String statusMessage = "";

    StandardPrintState(final PrintJob job) {
        this(job, "jpeg");
    }

    StandardPrintState(final PrintJob job, final String mode) {
        super(job);
        this.mode = mode;
    }

    @Override
    public int start(final PrintListener theListener) {
        setState(2);
        final PrinterConnection connection = new PrinterConnection();
        // A connect failure returns before the try, so there is nothing to close and resultCode
        // stays -1.
        if (connection.connect(new InetSocketAddress(job.address, PrinterConnection.port())) != 0) {
            setStateAndError(7, 1);
            return -1;
        }
        boolean accepted = false;
        try {
            connection.send("JOB");
            connection.send("mode=" + mode);
            connection.send("copies=" + job.copies);
            connection.send(job.buildSettingsInfo().encode());
            // The empty line ends the header; each page then follows as a PAGE line with its byte
            // count, then its bytes.
            connection.send("");
            for (final Object path : job.files) {
                final byte[] page = read(new File((String) path));
                connection.send("PAGE " + page.length);
                connection.send(page);
            }
            connection.send("END");
            connection.flush();

            // "OK <job id>" or "ERR <code> <text>"
            final String answer = connection.readLine();
            connection.readBlock();
            if (answer == null || !answer.startsWith("OK")) {
                // Split into at most three fields so the text keeps its spaces: "ERR 5 paper not
                // supported" gives error 5 and that text, while a null answer or a bare "ERR"
                // gives error 1; a code that is not a number throws and ends on the failure path.
                final String[] f = answer == null ? new String[0] : answer.split(" ", 3);
                statusMessage = f.length > 2 ? f[2] : "";
                setStateAndError(7, f.length > 1 ? Integer.parseInt(f[1]) : 1);
                return -1;
            }
            // From here a lost stream still counts as taken, and the failure path returns 0.
            accepted = true;
            connection.waitWithoutTimeout();
            // "STATE|DONE <state> <error> <printed> <total> <support code>"
            String line;
            while ((line = connection.readLine()) != null) {
                // "DONE 3 0 2 2" gives state 3, error 0, 2 of 2 sheets and an empty message; a
                // line with fewer than five fields throws and takes the failure path.
                final String[] f = line.split(" ", 6);
                final int state = Integer.parseInt(f[1]);
                final int error = Integer.parseInt(f[2]);
                statusMessage = f.length > 5 ? f[5] : "";
                if ("DONE".equals(f[0])) {
                    setStateAndError(state, error);
                    resultCode = state;
                } else {
                    setState(state);
                }
                theListener.onStatusChanged(state, error, statusMessage, Integer.parseInt(f[3]), Integer.parseInt(f[4]));
                // Only DONE sets resultCode, so the loop ends just after the listener hears the
                // final state.
                if (resultCode != -1) {
                    return 0;
                }
            }
        } catch (IOException | RuntimeException e) {
            DebugLog.log("print job: " + e);
        } finally {
            // Runs on every path after connecting, including both returns inside the try.
            connection.close();
        }
        // The connection ended or the printer answered out of protocol. A job the printer took
        // has ended as failed; any other was never printed.
        setStateAndError(7, 1);
        resultCode = 7;
        return accepted ? 0 : -1;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String getStatusMessage() {
        return statusMessage;
    }

    private static byte[] read(final File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Reads the whole file into one array; a missing file throws IOException, so the job
            // fails without being taken.
            final byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            return data;
        }
    }
}
