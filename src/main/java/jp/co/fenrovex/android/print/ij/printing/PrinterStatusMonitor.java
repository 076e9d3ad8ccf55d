package jp.co.fenrovex.android.print.ij.printing;

import android.content.Context;

import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.device.DeviceCommunicator;
import jp.co.fenrovex.bsd.ad.sdk.core.network.PrinterConnection;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.Printer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.DebugLog;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.ClssPrintSettings;
import jp.co.fenrovex.bsd.ad.sdk.print.BasePrintJob;
import jp.co.fenrovex.bsd.ad.sdk.print.PrintFileList;
import jp.co.fenrovex.bsd.ad.sdk.print.PrintJobFactoryRegistry;
import jp.co.fenrovex.bsd.ad.sdk.print.PrintListener;

/**
 * Runs one print job at a printer and keeps its state for the status polls.
 * States: 1 idle, 2 printing, 3 printed, 4 canceling, 5 canceled, 6 waiting for a printer error to
 * be cleared, 7 failed. Error codes are those of the print job (3 paper jam, 5 settings not
 * supported); error types are the printer's (1 busy, 2 paper empty, 3 paper jam, 4 cover open).
 */
public class PrinterStatusMonitor implements PrintListener {

    /**
     * Hears of the progress of the job and of its end.
     */
    public interface ProgressListener {
        /**
         * @param progress share of the sheets printed, 0 to 1
         */
        void onProgress(float progress);

        void onPrintFinished();
    }

    /** Sheets printed so far. */
    public int printedSheets;

    private final Context context;
    private int state = 1;
    private int errorType;
    private int errorCode;
    private String supportCode = "";
    private ClssDevice device;
    /** True once the printer has taken the job. */
    private boolean accepted;
    private boolean cancelRequested;
    private boolean cancelSent;
    private ProgressListener progressListener;

    public PrinterStatusMonitor(Context context) {
        this.context = context;
    }

    /**
     * Prints the page files with the settings and follows the job to its end. Blocking.
     *
     * @return 0 when the printer took the job; its end is then reported by onPrintFinished. Any
     * other value when it did not, and nothing is reported.
     */
    public int startPrint(ClssDevice device, ClssPrintSettings settings, List<String> pageFiles, ProgressListener listener) {
        synchronized (this) {
            if (cancelRequested) {
                state = 5;
                return -1;
            }
            this.device = device;
            this.progressListener = listener;
            state = 2;
        }
        if (!(device instanceof Printer)) {
            return fail(2);
        }
        Printer printer = (Printer) device;
        PrintFileList files = new PrintFileList();
        files.files = pageFiles;
        files.pageCount = pageFiles.size();
        // The job takes its copies, paper, media, border and duplex from the printer.
        printer.setPrintSettings(settings);
        BasePrintJob job;
        int result;
        try {
            job = PrintJobFactoryRegistry.create(context, printer.getDeviceMode(), printer, settings, files);
            if (job == null) {
                return fail(2);
            }
            job.address = printer.ipAddress;
            result = job.start(this);
        } catch (RuntimeException e) {
            DebugLog.log("print job: " + e);
            return fail(2);
        }
        synchronized (this) {
            errorCode = job.getErrorCode();
            supportCode = job.getStatusMessage();
            if (result != 0) {
                state = 7;
                return result;
            }
        }
        listener.onPrintFinished();
        return 0;
    }

    @Override
    public void onStatusChanged(int state, int errorType, String supportCode, int printedSheets, int totalSheets) {
        boolean sendCancel;
        synchronized (this) {
            accepted = true;
            // A cancel sent stays "canceling" until the printer has stopped the job.
            if (!(this.state == 4 && state == 2)) {
                this.state = state;
            }
            this.errorType = errorType;
            this.supportCode = supportCode;
            this.printedSheets = printedSheets;
            sendCancel = cancelRequested && !cancelSent;
            cancelSent |= sendCancel;
        }
        if (sendCancel) {
            sendCancel();
        }
        progressListener.onProgress(totalSheets > 0 ? (float) printedSheets / totalSheets : 0f);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized int getErrorType() {
        return errorType;
    }

    public synchronized int getErrorCode() {
        return errorCode;
    }

    public synchronized String getSupportCode() {
        return supportCode;
    }

    /**
     * Forgets the printer's error once it has been reported.
     */
    public synchronized void clearError() {
        errorType = 0;
    }

    /**
     * Cancels the job. Does not block: the printer is told on a thread of its own, or as soon as
     * it has taken the job.
     */
    public void finishJob() {
        synchronized (this) {
            cancelRequested = true;
            if (state == 2 || state == 6) {
                state = 4;
            }
            if (!accepted || cancelSent || state != 4) {
                return;
            }
            cancelSent = true;
        }
        new Thread(this::sendCancel, "PrintCancel").start();
    }

    private void sendCancel() {
        DeviceCommunicator communicator = new DeviceCommunicator(device.ipAddress, device.getProtocol(),
                device.macAddress, device.getConnectMode());
        PrinterConnection connection = communicator.openConnection();
        if (DeviceCommunicator.connect(connection, communicator.endpoint) == 0) {
            DeviceCommunicator.cancel(connection);
            connection.close();
        }
    }

    private synchronized int fail(int code) {
        state = 7;
        errorCode = code;
        return -1;
    }
}
