/*
 * Runs print jobs and status queries against one printer without blocking the caller. print()
 * checks the device and the job, claims a one-job-at-a-time flag under a lock, and posts message 5
 * to a PrintHandler on the main looper. The handler moves a job through numbered messages: sizing
 * and a RenderThread (5), building the printer settings and starting a PrintJobThread (6), then
 * cleanup, the final notification and release of the flag (7). Messages 1 to 4 start, repeat every
 * three seconds and stop status reports. isPrintableConfiguration and getParameterList read the
 * printer's capability data to check a job's settings or list the values the printer supports.
 */
package jp.co.fenrovex.android.print.ij.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import jp.co.fenrovex.android.print.ij.printing.PrinterStatusMonitor;
import jp.co.fenrovex.android.print.ij.internal.PrintValueMapper;
import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssPrinterStatus;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.CapabilityNegotiator;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.ClssPrintSettings;

public final class CanonPrintDevice extends CanonPrintDeviceBase {

    private static final String TAG = CanonPrintDevice.class.getSimpleName();

    /**
     * Printer device's status.
     *
     */
    public static enum DeviceStatus {
        /**
         * Printer is Idle.
         */
        Idle,

        /**
         * Printer is printing.
         */
        Printing,

        /**
         * Printer is busy.
         */
        Busy,

        /**
         * Printer paper is empty.
         */
        PaperEmpty,

        /**
         * Printer paper is jammed.
         */
        PaperJammed,

        /**
         * Printer cover is opened.
         */
        CoverOpened,

        /**
         * Printer reports a general error.
         */
        GeneralError,

        /**
         * Printing is canceled.
         */
        Canceled,

        /**
         * Printer status is unknown.
         */
        Unknown
    }

    /**
     * Status monitor.
     *
     */
    PrinterStatusMonitor printerStatus;

    /**
     * Callback.
     *
     */
    CanonPrintCallback callback;

    /**
     * Lock object.
     *
     */
    private final Object lock = new Object();

    /**
     * Printing handler.
     *
     */
    PrintHandler printHandler = null;

    /**
     * Is printing status?
     *
     */
    private boolean printing = false;

    /**
     * Constructor.
     *
     * @param context Application context.
     * @param device  Instance of printer information.
     */
    protected CanonPrintDevice(Context context, ClssDevice device) {
        super(context, device);
    }

    /**
     * Start the print job.<br><br>
     * Returns immediately without waiting for completion after handing the print job to the main thread handler.
     *
     * @param job      Properties of PrintJob information
     * @param callback Callback for print job.
     * @return true: Successful, false: Failed.
     */
    @Override
    public final boolean print(CanonPrintJob job, CanonPrintCallback callback) {
        /* Validation check of device */
        if (isReadyDevice() == false) {
            // A device that is not ready rejects the job before the printing flag is touched, so
            // nothing needs to be released.
            return false;
        }
        // A job is refused when it is null, already finished, canceled, or has no print file; in
        // each case the flag stays clear and no handler is made.
        if (job == null || job.isFinished() || job.canceled || job.printFile == null) {
            return false;
        }

        /* Whether print is possible? */
        if (beginPrint() == false) {
            // Another job on this device still holds the flag, which is released only when message
            // 7 runs for that job.
            return false;
        }

        /* Start the print job thread. */
        this.callback = callback;
        // A new monitor and handler are made for each job that gets the device. The device fields
        // keep them strongly reachable for the handler's weak references.
        printerStatus = new PrinterStatusMonitor(context);
        // The handler runs on the main looper, so every numbered message for this job is handled
        // on the main thread, whichever thread called print().
        printHandler = new PrintHandler(context, Looper.getMainLooper(), this, printerStatus, this.callback);

        // Message 5 carries the job as its object; the handler case for 5 casts it back to the job
        // type.
        Message message = printHandler.obtainMessage(5, job);
        printHandler.sendMessage(message);

        // True means only that the job was queued; progress and the result arrive later through
        // the callback.
        return true;
    }

    /**
     * Only allows entry if a print job is not already executing.
     *
     * @return true: Printing may start, false: Already printing.
     */
    private boolean beginPrint() {
        // The check and the set happen under one lock, so if two threads call print() together,
        // only one sees the flag clear and sets it, and the other gets false.
        synchronized (lock) {
            if (printing == true) {
                return false;
            }
            printing = true;
            return true;
        }
    }

    /**
     * Start getting printer status.<br><br>
     * Returns immediately without waiting for completion after handing the status acquisition to the main thread handler.
     *
     * @param callback Callback for print job status.
     * @return true: Successful, false: Failed.
     */
    @Override
    public final boolean getStatus(CanonStatusCallback callback) {
        // With no callback there is nowhere to report, so nothing is queued.
        if (callback == null) {
            return false;
        }

        // A separate handler is made for each call, with no status monitor or print callback, so
        // this query does not touch the handler of a running job.
        PrintHandler printHandler = new PrintHandler(context, Looper.getMainLooper(), this, null, null);
        // Message 3 removes any queued 3 and starts a StatusThread with this callback.
        Message message = printHandler.obtainMessage(3, callback);
        printHandler.sendMessage(message);

        return true;
    }

    /**
     * Print job handler.
     *
     */
    static final class PrintHandler extends Handler {

        static final String TAG = PrintHandler.class.getSimpleName();

        /**
         * Weak references let the handler outlive the objects it uses; the device keeps the
         * monitor and callback reachable through its fields while a job runs.
         */
        final WeakReference<Context> contextRef;
        final WeakReference<CanonPrintDevice> deviceRef;
        final WeakReference<PrinterStatusMonitor> statusRef;
        final WeakReference<CanonPrintCallback> callbackRef;
        /**
         * Set when message 6 starts sending data and cleared by onProcessCompleted.
         */
        CanonPrintJob job = null;

        /**
         * Constructor.
         *
         * @param context  GUI thread context.
         * @param looper   Main thread looper.
         * @param device   Device instance.
         * @param status   PrinterStatusMonitor instance or null.
         * @param callback Print job callback instance or null.
         */
        public PrintHandler(Context context, Looper looper, CanonPrintDevice device, PrinterStatusMonitor status, CanonPrintCallback callback) {
            // Passing the looper ties handleMessage to that looper's thread, here the main thread.
            super(looper);

            contextRef = new WeakReference<>(context);
            deviceRef = new WeakReference<>(device);
            statusRef = new WeakReference<>(status);
            callbackRef = new WeakReference<>(callback);
        }

        /**
         * Sends status to client application.
         */
        final void reportStatus(CanonStatusCallback callback) {
            // A null callback or a monitor that has been collected means there is no status to
            // send, and nothing is reported.
            if (callback == null) {
                return;
            }

            PrinterStatusMonitor status = statusRef.get();
            if (status == null) {
                return;
            }

            // The monitor's state picks the first level of the mapping; the error type matters
            // only for states 6 and 7.
            int cStatus = status.getState();
            int errorType = status.getErrorType();
            String description = status.getSupportCode();
            // A missing support code becomes an empty string, so callers never get null as the
            // description.
            if (description == null) {
                description = "";
            }

            // States 1 and 3 give Idle, 2 gives Printing, 4 and 5 give Canceled, 6 and 7 are split
            // by error type, and any other state gives Unknown.
            switch (cStatus) {
                case 1:
                case 3: {
                    CanonPrinterStatus printerStatus = new CanonPrinterStatus(DeviceStatus.Idle, description);
                    callback.onGotStatus(printerStatus);
                    break;
                }
                case 2: {
                    CanonPrinterStatus printerStatus = new CanonPrinterStatus(DeviceStatus.Printing, description);
                    callback.onGotStatus(printerStatus);
                    return;
                }
                case 4:
                case 5: {
                    CanonPrinterStatus printerStatus = new CanonPrinterStatus(DeviceStatus.Canceled, description);
                    callback.onGotStatus(printerStatus);
                    return;
                }
                case 6:
                case 7: {
                    // For example, state 6 with error type 2 reports PaperEmpty, and state 7 with
                    // error type 9 falls to the default and reports Unknown.
                    switch (errorType) {
                        case 1: {
                            CanonPrinterStatus printerStatus = new CanonPrinterStatus(DeviceStatus.Busy, description);
                            callback.onGotStatus(printerStatus);
                            return;
                        }
                        case 2: {
                            CanonPrinterStatus printerStatus = new CanonPrinterStatus(DeviceStatus.PaperEmpty, description);
                            callback.onGotStatus(printerStatus);
                            return;
                        }
                        case 3: {
                            CanonPrinterStatus printerStatus = new CanonPrinterStatus(DeviceStatus.PaperJammed, description);
                            callback.onGotStatus(printerStatus);
                            // Only the jammed case clears the monitor's error after reporting it;
                            // the monitor is fetched again because the weak reference may have
                            // been cleared.
                            if (statusRef.get() != null) {
                                statusRef.get().clearError();
                            }
                            return;
                        }
                        case 4: {
                            CanonPrinterStatus printerStatus = new CanonPrinterStatus(DeviceStatus.CoverOpened, description);
                            callback.onGotStatus(printerStatus);
                            return;
                        }
                        case 5:
                        case 6:
                        case 7:
                        case 8: {
                            CanonPrinterStatus printerStatus = new CanonPrinterStatus(DeviceStatus.GeneralError, description);
                            callback.onGotStatus(printerStatus);
                            return;
                        }
                        default: {
                            CanonPrinterStatus printerStatus = new CanonPrinterStatus(DeviceStatus.Unknown, description);
                            callback.onGotStatus(printerStatus);
                            return;
                        }
                    }
                }
                // States outside 1 to 7, such as 0, report Unknown with the support code.
                default: {
                    CanonPrinterStatus printerStatus = new CanonPrinterStatus(DeviceStatus.Unknown, description);
                    callback.onGotStatus(printerStatus);
                    return;
                }
            }
        }

        /**
         * Handler.
         */
        @Override
        public final void handleMessage(Message msg) {
            // Messages 1 to 4 drive status reporting and 5 to 7 drive the print job; each case
            // first removes pending copies of its own message, so a burst of posts runs once.
            switch (msg.what) {
                case 1: {
                    // Message 1 turns into a status report (4) with the same callback object,
                    // which then keeps itself going.
                    removeMessages(1);

                    /* Send message to get status */
                    sendMessage(obtainMessage(4, msg.obj));
                    break;
                }
                case 2: {
                    /* Status retrieval end handling */
                    removeMessages(3);
                    // Removing 3, 4 and 1 together stops status reporting: no StatusThread starts
                    // and the polling loop has no queued message left.
                    removeMessages(4);
                    removeMessages(1);
                    return;
                }
                case 3: {
                    /* Status retrieval start handling */
                    removeMessages(3);
                    // The object of message 3 must be a status callback, or the cast fails.
                    CanonStatusCallback callback = (CanonStatusCallback) msg.obj;
                    // The status query runs on a new thread so the main thread does not wait on
                    // the printer.
                    new StatusThread(this, callback).start();
                    return;
                }
                case 4: {
                    // Message 4 reports the monitor's status and then re-posts itself after 3000
                    // ms; removing pending 4s first keeps a single polling loop, and only message
                    // 2 ends it.
                    removeMessages(4);
                    CanonStatusCallback callback = (CanonStatusCallback) msg.obj;

                    /* send the status to the client */
                    reportStatus(callback);

                    /* Waiting period for status polling */
                    sendMessageDelayed(obtainMessage(4, callback), 3 * 1000);
                    break;
                }
                case 5: {
                    /* Start print job handling */
                    removeMessages(5);
                    // The object of message 5 must be the job that print() posted.
                    CanonPrintJob job = (CanonPrintJob) msg.obj;

                    /* Preparing */
                    job.jobProgress = 0.05f;
                    // The client sees the job as Preparing at 5% progress before any size work
                    // starts.
                    job.status = CanonPrintJob.PrintJobStatus.Preparing;
                    if (callbackRef.get() != null) {
                        callbackRef.get().onChangedJobStatus(job);
                    }

                    /* Calculating print size */
                    int paperSize = job.getPrintConfiguration(CanonPrintJob.Configuration.PaperSize);
                    // Paper size and borderless are the only settings that affect the print area
                    // used for rendering.
                    int paperBorderless = job.getPrintConfiguration(CanonPrintJob.Configuration.Borderless);

                    // The device is taken from the weak reference; the print size comes from the
                    // base class for this paper size and border setting.
                    CanonPrintDevice cpd = deviceRef.get();
                    Point printSize = cpd.getPrintSize(paperSize, paperBorderless);
                    // One is taken off each side of the print size; for example, a size of 1000 by
                    // 700 becomes 999 by 699.
                    Point jobSize = new Point(
                            (printSize.x - 1),
                            (printSize.y - 1));
                    /* The shorter side goes first */
                    int w = 0, h = 0;
                    // The shorter side becomes the width: 999 by 699 gives w = 699 and h = 999,
                    // and 699 by 999 gives the same result.
                    if (jobSize.x > jobSize.y) {
                        h = jobSize.x;
                        w = jobSize.y;
                    } else {
                        w = jobSize.x;
                        h = jobSize.y;
                    }

                    // Rendering runs on its own thread and is given this handler, the job and the
                    // portrait size.
                    new RenderThread(this, job, w, h).start();
                    break;
                }
                case 6: {
                    /* Start sending data handling */
                    removeMessages(6);
                    CanonPrintJob job = (CanonPrintJob) msg.obj;

                    // The handler keeps the job being sent until onProcessCompleted clears it.
                    this.job = job;
                    // The job points back at its device while it prints; message 7 clears this
                    // link.
                    this.job.device = deviceRef.get();
                    this.job.status = CanonPrintJob.PrintJobStatus.Printing;
                    if (callbackRef.get() != null) {
                        callbackRef.get().onChangedJobStatus(this.job);
                    }

                    // The settings sent to the printer come from the same job settings, mapped by
                    // the same helper calls as in isPrintableConfiguration.
                    ClssDevice device = deviceRef.get().printerInfo;
                    ClssPrintSettings clssPrintSettings = new ClssPrintSettings();
                    clssPrintSettings.paperSize = PrintValueMapper.toClssPaperSize(job.getPrintConfiguration(CanonPrintJob.Configuration.PaperSize));
                    clssPrintSettings.mediaType = PrintValueMapper.toClssMediaType(job.getPrintConfiguration(CanonPrintJob.Configuration.MediaType));
                    clssPrintSettings.colorMode = PrintValueMapper.toClssColorMode(job.getPrintConfiguration(CanonPrintJob.Configuration.ColorMode));
                    clssPrintSettings.borderlessPrint = PrintValueMapper.toClssBorderless(job.getPrintConfiguration(CanonPrintJob.Configuration.Borderless));
                    clssPrintSettings.duplexPrint = PrintValueMapper.toClssDuplex(job.getPrintConfiguration(CanonPrintJob.Configuration.Duplex));
                    // Copies go through as the raw job value with no mapping.
                    clssPrintSettings.copies = job.getPrintConfiguration(CanonPrintJob.Configuration.Copies);

                    CanonPrintCallback callback = callbackRef.get();
                    // Sending runs on its own thread and is given this handler, the print callback
                    // taken now from the weak reference, the job, the settings and the device
                    // information.
                    new PrintJobThread(this, callback, this.job, clssPrintSettings, device).start();
                    break;
                }
                case 7: {
                    /* Job termination handling */
                    removeMessages(7);
                    // The object of message 7 is the finished job, which is not necessarily the
                    // one kept in the job field.
                    CanonPrintJob jobItem = (CanonPrintJob) msg.obj;

                    /* Job is complete */
                    jobItem.jobProgress = 1.0f;

                    /* End of temporary file handling */
                    try {
                        // The temp file is deleted and its field cleared, so running message 7
                        // twice does not delete it again.
                        if (jobItem.tempFile != null) {
                            jobItem.tempFile.delete();
                            jobItem.tempFile = null;
                        }
                        // For a printable job, every file in the items list is deleted as well;
                        // the items are cast to a list of files.
                        if (jobItem.printable) {
                            /* Cleanse the original file */
                            for (File file : (ArrayList<File>) jobItem.items) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        // Cleanup failures are ignored
                    }

                    // Clearing the device link before the final callback means the client sees a
                    // job that no longer refers to this device.
                    jobItem.device = null;

                    /* Status update notification */
                    if (callbackRef.get() != null) {
                        // The final status notification comes after cleanup, so the client sees
                        // progress at 1.0 and the temp file already gone.
                        callbackRef.get().onChangedJobStatus(jobItem);
                    }

                    /* Release print flag */
                    CanonPrintDevice device = deviceRef.get();
                    // The flag is released under the device's lock, the same lock beginPrint uses,
                    // so the next print() sees it clear.
                    synchronized (device.lock) {
                        device.printing = false;
                    }
                }
            }
        }

        /**
         * Queries the printer status and reports it through the callback, on the calling worker
         * thread. It does not go through message 3, which message 2 has just removed, so the
         * status reaches the client before message 7 ends the job.
         */
        final void requestStatus(CanonStatusCallback callback) {
            new StatusThread(this, callback).run();
        }

        /**
         * The job has ended and message 7 is on its way; the handler no longer holds it.
         */
        final void onProcessCompleted() {
            this.job = null;
        }

        /**
         * Converts the retrieved device status into a printer status and sends it to the client.
         *
         * @param statusInfo Status retrieved from the device or null.
         * @param callback   Callback for the status.
         */
        static void notifyStatus(ClssPrinterStatus statusInfo, CanonStatusCallback callback) {
            // Without a callback the printer status is dropped.
            if (callback != null) {
                String supportCode = "";
                // A null status reports Unknown with an empty code and no ink or battery data.
                if (statusInfo == null) {
                    callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.Unknown, ""));
                    return;
                }
                // These status numbers map differently from the monitor states in reportStatus:
                // here 1 is Idle, 2 Printing, 3 Canceled, and 4 or 5 are split by error type.
                int status = statusInfo.status;
                int errorType = statusInfo.errorType;
                String code = statusInfo.supportCode;
                if (code != null) {
                    supportCode = code;
                }
                CLSSInkInfo[] inks = statusInfo.inkInfo;
                CanonPrinterBatteryInfo batteryInfo = null;
                int index = 0;
                // When the first ink entry has order -1, the printer is treated as reporting no
                // inks, and the array passed on is null.
                if (inks != null && inks[0].order == -1) {
                    inks = null;
                }
                CanonPrinterInkInfo[] inkInfos;
                if (inks != null) {
                    /* Count the valid entries before the first one with order -1 */
                    int length = inks.length;
                    int count = 0;
                    // Entries are counted up to the first order of -1; for orders [0, 1, -1, 2]
                    // the count is 2, and only the first two entries are copied.
                    for (int i = 0; i < length && inks[i].order != -1; i++) {
                        count++;
                    }
                    // The result array has exactly the counted size, and index runs from 0 to
                    // count - 1 over the same leading entries.
                    inkInfos = new CanonPrinterInkInfo[count];
                    for (; index < count; index++) {
                        inkInfos[index] = new CanonPrinterInkInfo(inks[index].model, inks[index].color, inks[index].inkstatus, inks[index].level,
                                inks[index].order);
                    }
                } else {
                    inkInfos = null;
                }
                // The battery entry is passed on as null when the printer sends none.
                CLSSBatteryInfo battery = statusInfo.batteryInfo;
                if (battery != null) {
                    batteryInfo = new CanonPrinterBatteryInfo(battery.status, battery.level);
                }
                // Status 1 goes straight to Idle; every other value goes through the checks below.
                if (status != 1) {
                    if (status == 2) {
                        callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.Printing, supportCode, inkInfos, batteryInfo));
                        return;
                    }
                    if (status == 3) {
                        callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.Canceled, supportCode, inkInfos, batteryInfo));
                        return;
                    }
                    // The error types map as in reportStatus: 1 Busy, 2 PaperEmpty, 3 PaperJammed,
                    // 4 CoverOpened, 5 to 8 GeneralError, and anything else Unknown.
                    if (status == 4 || status == 5) {
                        switch (errorType) {
                            case 1:
                                callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.Busy, supportCode, inkInfos, batteryInfo));
                                return;
                            case 2:
                                callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.PaperEmpty, supportCode, inkInfos, batteryInfo));
                                return;
                            case 3:
                                callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.PaperJammed, supportCode, inkInfos, batteryInfo));
                                return;
                            case 4:
                                callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.CoverOpened, supportCode, inkInfos, batteryInfo));
                                return;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.GeneralError, supportCode, inkInfos, batteryInfo));
                                return;
                            default:
                                callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.Unknown, supportCode, inkInfos, batteryInfo));
                                return;
                        }
                    }
                    // Statuses 0 and 6 or above fall through to Unknown, still with the ink and
                    // battery data.
                    callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.Unknown, supportCode, inkInfos, batteryInfo));
                } else {
                    callback.onGotStatus(new CanonPrinterStatus(DeviceStatus.Idle, supportCode, inkInfos, batteryInfo));
                }
            }
        }
    }

    /**
     * Executes control commands for the printer on a separate thread.
     *
     * @param command  Control command
     * @param callback Callback
     */
    @Override
    public final void execControlCommand(ControlCommand command, CanonControlCallback callback) {
        // Each command runs on a new thread and this method returns at once; the result is sent
        // only through the control callback.
        new ControlCommandThread(this, command, callback).start();
    }

    /**
     * Check if the print job can be executed using the print settings of the specified PrintJob
     *
     * @return true: executable, false: not executable.
     */
    @Override
    public final boolean isPrintableConfiguration(CanonPrintJob job) {
        // Returns false without asking the printer for a null job or a device that is not ready.
        if (job == null) {
            return false;
        }

        if (isReadyDevice() == false) {
            return false;
        }

        // Only device information that can negotiate capabilities can answer this check; any other
        // kind gives false.
        if (!(printerInfo instanceof CapabilityNegotiator)) {
            return false;
        }

        // The job's settings are mapped into the printer's value space the same way message 6 does
        // it, so this check and the real job agree.
        ClssPrintSettings clssPrintSettings = new ClssPrintSettings();
        clssPrintSettings.paperSize = PrintValueMapper.toClssPaperSize(job.getPrintConfiguration(CanonPrintJob.Configuration.PaperSize));
        clssPrintSettings.mediaType = PrintValueMapper.toClssMediaType(job.getPrintConfiguration(CanonPrintJob.Configuration.MediaType));
        clssPrintSettings.colorMode = PrintValueMapper.toClssColorMode(job.getPrintConfiguration(CanonPrintJob.Configuration.ColorMode));
        clssPrintSettings.borderlessPrint = PrintValueMapper.toClssBorderless(job.getPrintConfiguration(CanonPrintJob.Configuration.Borderless));
        clssPrintSettings.duplexPrint = PrintValueMapper.toClssDuplex(job.getPrintConfiguration(CanonPrintJob.Configuration.Duplex));
        clssPrintSettings.copies = job.getPrintConfiguration(CanonPrintJob.Configuration.Copies);

        CapabilityNegotiator clssDevice = (CapabilityNegotiator) printerInfo;

        // Zero or negative copies fail here, before the capability data is read.
        if (clssPrintSettings.copies <= 0) {
            return false;
        }

        // Without capability data nothing can be checked, so the job is treated as not printable.
        CLSSCapabilityResponsePrint capabilitiesInfo = clssDevice.getCapability();
        if (capabilitiesInfo == null) {
            return false;
        }

        // Paper, media, border, color and duplex come from the job; the other slots are filled
        // from a fresh settings object and fixed constants.
        CLSSPrintSettingsInfo printSettingsInfo = new CLSSPrintSettingsInfo();
        printSettingsInfo.set(
                clssPrintSettings.paperSize,
                clssPrintSettings.mediaType,
                clssPrintSettings.borderlessPrint,
                clssPrintSettings.colorMode,
                clssPrintSettings.duplexPrint,

                clssPrintSettings.zoom,
                clssPrintSettings.reductionRotate,
                clssPrintSettings.minCopies,
                clssPrintSettings.maxCopies,
                clssPrintSettings.minZoom,
                clssPrintSettings.maxZoom,
                65535,
                65535,
                65535,
                clssPrintSettings.red,
                65535,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE,
                4294967295L,
                4294967295L,
                65535,
                65535,
                65535,
                65535,
                65535,
                65535,
                4294967295L,
                4294967295L,
                clssPrintSettings.logicalPaperWidth,
                clssPrintSettings.logicalPaperLength,
                clssPrintSettings.logicalXaxisOffset,
                clssPrintSettings.logicalYaxisOffset
        );

        // The capability data gives the answer, using the device's own printable-settings mode.
        return capabilitiesInfo.isPrintableSettings(printSettingsInfo, 1, clssDevice.printableSettingsMode);
    }

    /**
     * Returns a list of print setting items supported by the printer.
     *
     * @return A list of print settings supported by the printer.
     */
    @Override
    public final Hashtable getParameterList() {
        // Null is returned when the device is not ready or lacks capability data; callers must
        // handle null as well as empty lists.
        if (printerInfo == null || isReadyDevice() == false) {
            return null;
        }

        if ((printerInfo instanceof CapabilityNegotiator) == false) {
            return null;
        }

        // A raw Hashtable keyed by configuration item; each value is the list from
        // getConfigurationValues.
        Hashtable parameterList = new Hashtable();

        // Each of the five items reads the capability data again in its own call.
        parameterList.put(CanonPrintJob.Configuration.ColorMode, getConfigurationValues((CapabilityNegotiator) printerInfo, CanonPrintJob.Configuration.ColorMode));
        parameterList.put(CanonPrintJob.Configuration.PaperSize, getConfigurationValues((CapabilityNegotiator) printerInfo, CanonPrintJob.Configuration.PaperSize));
        parameterList.put(CanonPrintJob.Configuration.MediaType, getConfigurationValues((CapabilityNegotiator) printerInfo, CanonPrintJob.Configuration.MediaType));
        parameterList.put(CanonPrintJob.Configuration.Borderless, getConfigurationValues((CapabilityNegotiator) printerInfo, CanonPrintJob.Configuration.Borderless));
        parameterList.put(CanonPrintJob.Configuration.Duplex, getConfigurationValues((CapabilityNegotiator) printerInfo, CanonPrintJob.Configuration.Duplex));

        // Each of the five keys maps to a list, which is empty when the printer reports no values
        // for that item.
        return parameterList;
    }

    /**
     * Returns the sorted SDK values the printer supports for the given configuration item.
     *
     * @param clssDevice Printer information with capabilities.
     * @param value      Configuration item.
     * @return Supported values, or null for an unsupported item.
     */
    private static ArrayList getConfigurationValues(CapabilityNegotiator clssDevice, CanonPrintJob.Configuration value) {
        // Each case reads one field of the capability data as a list of ints and maps every entry
        // to its SDK value.
        List valList = null;

        ArrayList values = null;

        // Only the five listed items are handled; any other item, such as Copies, returns null.
        switch (value) {
            case PaperSize: {
                // When the capability data is null, valList stays null and the item gets an empty
                // list.
                CLSSCapabilityResponsePrint capabilitiesInfo = clssDevice.getCapability();
                if (capabilitiesInfo != null) {
                    valList = CapabilityNegotiator.toIntList(capabilitiesInfo.availableSizeSettings);
                }
                // A null or empty list returns a new empty list before sorting, so the caller gets
                // an empty list, never null, for a supported item.
                if (valList == null || valList.size() == 0) {
                    values = new ArrayList();
                    return values;
                }

                values = new ArrayList(valList.size());
                for (int i = 0; i < valList.size(); i++) {
                    // Each printer value is unboxed and mapped, so the result lists SDK values,
                    // not printer values.
                    values.add(PrintValueMapper.toSdkPaperSize(((Integer) valList.get(i)).intValue()));
                }
                break;
            }
            case MediaType: {
                CLSSCapabilityResponsePrint capabilitiesInfo = clssDevice.getCapability();
                if (capabilitiesInfo != null) {
                    valList = CapabilityNegotiator.toIntList(capabilitiesInfo.availableMediaSettings);
                }
                if (valList == null || valList.size() == 0) {
                    values = new ArrayList();
                    return values;
                }

                values = new ArrayList(valList.size());
                for (int i = 0; i < valList.size(); i++) {
                    values.add(PrintValueMapper.toSdkMediaType(((Integer) valList.get(i)).intValue()));
                }
                break;
            }
            case ColorMode: {
                CLSSCapabilityResponsePrint capabilitiesInfo = clssDevice.getCapability();
                if (capabilitiesInfo != null) {
                    valList = CapabilityNegotiator.toIntList(capabilitiesInfo.availableColorSettings);
                }
                if (valList == null || valList.size() == 0) {
                    values = new ArrayList();
                    return values;
                }

                values = new ArrayList(valList.size());
                for (int i = 0; i < valList.size(); i++) {
                    values.add(PrintValueMapper.toSdkColorMode(((Integer) valList.get(i)).intValue()));
                }
                break;
            }
            case Duplex: {
                CLSSCapabilityResponsePrint capabilitiesInfo = clssDevice.getCapability();
                if (capabilitiesInfo != null) {
                    valList = CapabilityNegotiator.toIntList(capabilitiesInfo.availableDuplexSettings);
                }
                if (valList == null || valList.size() == 0) {
                    values = new ArrayList();
                    return values;
                }

                values = new ArrayList(valList.size());
                for (int i = 0; i < valList.size(); i++) {
                    values.add(PrintValueMapper.toSdkDuplex(((Integer) valList.get(i)).intValue()));
                }
                break;
            }
            case Borderless: {
                CLSSCapabilityResponsePrint capabilitiesInfo = clssDevice.getCapability();
                if (capabilitiesInfo != null) {
                    valList = CapabilityNegotiator.toIntList(capabilitiesInfo.availableBorderSettings);
                }
                // Unlike the other items, only null is caught here; an empty list goes on and ends
                // up as an empty sorted list.
                if (valList == null) {
                    values = new ArrayList();
                    return values;
                }

                values = new ArrayList(valList.size());
                for (int i = 0; i < valList.size(); i++) {
                    values.add(PrintValueMapper.toSdkBorderless(((Integer) valList.get(i)).intValue()));
                }
                break;
            }
            default: {
                // Returning null here is what marks an item as unsupported.
                return null;
            }
        }

        // The mapped values are sorted by their natural order, so the result does not follow the
        // order the printer reported.
        Collections.sort(values);
        return values;
    }
}
