/*
 * Prints a rendered job and ends it through the print handler. run first posts message 1 with a
 * StatusForwarder. It then derives pagePerCopy and totalPage from the page files, duplex setting
 * and copy count, and stops early if the job was already canceled. Next it calls startPrint on the
 * status monitor with a ProgressCallback. If startPrint returns non-zero, run sets a canceled or
 * failed status and calls finishJob itself; otherwise finishJob is left to
 * ProgressCallback.onPrintFinished. finishJob posts message 2, refreshes the printed counts, marks
 * a paper jam, requests status, then posts message 7 with the job and calls onProcessCompleted.
 */
package jp.co.fenrovex.android.print.ij.sdk;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.print.ij.printing.PrinterStatusMonitor;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintJob.PrintJobStatus;
import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssDevice;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.ClssPrintSettings;

/**
 * Thread for print
 */
class PrintJobThread extends Thread {

    final CanonPrintDevice.PrintHandler owner;

    final CanonPrintCallback printCallback;

    final CanonPrintJob job;

    final ClssPrintSettings settings;

    final ClssDevice device;

    final CanonStatusCallback statusListener;

    PrintJobThread(CanonPrintDevice.PrintHandler handler, CanonPrintCallback printCb, CanonPrintJob job,
                   ClssPrintSettings settings, ClssDevice device) {
        super();
        this.statusListener = new StatusForwarder(this);
        this.owner = handler;
        this.printCallback = printCb;
        this.job = job;
        this.settings = settings;
        this.device = device;
    }

    @Override
    public void run() {
        Message msg = owner.obtainMessage(1, statusListener);
        owner.sendMessage(msg);

        // Get page items
        List<String> pageFiles = new ArrayList<String>();
        // Iterates a clone of the item list, so later additions to job.items do not affect this
        // loop.
        for (File page : (List<File>) job.items.clone()) {
            pageFiles.add(page.getAbsolutePath());
        }

        // Calculate number with two-sided printing (1 and 65535 mean one-sided)
        int pagePerCopy;
        // duplexPrint values 1 and 65535 mean one-sided; duplex rounds the page count up to even,
        // e.g. 5 pages gives (5+1)/2*2 = 6 and 4 pages stays 4.
        boolean isDuplex = (settings.duplexPrint != 1) && (settings.duplexPrint != 65535);
        if (isDuplex) {
            pagePerCopy = (pageFiles.size() + 1) / 2 * 2;
        } else {
            pagePerCopy = pageFiles.size();
        }
        job.pagePerCopy = pagePerCopy;

        // Calculate page with two-sided printing and number of copy
        job.totalPage = pagePerCopy * settings.copies;

        // Stop job if the job canceled
        if (job.canceled) {
            // Ends through finishJob like every other path, so the device takes the next job.
            job.status = PrintJobStatus.Canceled;
            finishJob();
            return;
        }

        // Start print job
        if (owner.callbackRef.get() != null) {
            owner.callbackRef.get().onChangedJobStatus(job);
        }

        // A non-zero return means printing did not start normally; the status monitor's state and
        // error code then decide the job status.
        int error = owner.statusRef.get().startPrint(device, settings, pageFiles, new ProgressCallback(this));
        if (error != 0) {
            if (owner.statusRef.get().getState() == 4
                    || owner.statusRef.get().getState() == 5) {
                // Canceled
                job.status = PrintJobStatus.Canceled;
            } else {
                if (owner.statusRef.get().getErrorCode() == 5) {
                    job.status = PrintJobStatus.Failed_InvalidConfig;
                } else {
                    // Print failed
                    job.status = PrintJobStatus.Failed;
                }
            }

            // A cancel request on the job overrides any failure status chosen above.
            if (job.canceled) {
                job.status = PrintJobStatus.Canceled;
            }

            finishJob();
            return;
        }
    }

    final void updateProgress(PrinterStatusMonitor status) {
        boolean isDuplex = (settings.duplexPrint != 1) && (settings.duplexPrint != 65535);
        // Converts sheets to pages, e.g. 3 sheets in duplex is 6 pages; with pagePerCopy 6 that
        // makes 6 / 6 = 1 copy, and integer division drops partial copies.
        int totalPrintedPage = status.printedSheets * (isDuplex ? 2 : 1);
        int totalPrintedCopy = totalPrintedPage / job.getPagePerCopy();
        job.totalPrintedPage = totalPrintedPage;
        job.totalPrintedCopy = totalPrintedCopy;
    }

    final void finishJob() {
        Message msg = owner.obtainMessage(2);
        owner.sendMessage(msg);

        // With no status monitor, the counts, jam check and status request are skipped, but
        // messages 7 and onProcessCompleted still follow.
        PrinterStatusMonitor status = owner.statusRef.get();
        if (status != null) {
            // Update total number
            updateProgress(status);

            // Set a paper jam error if paper jam occurs
            if (owner.statusRef.get().getErrorCode() == 3) {
                // Paper jam error
                job.status = PrintJobStatus.Failed_PaperJam;
            }

            // Get printer status
            owner.requestStatus(statusListener);
        }
        // Posted after the counts and status are updated, so the job passed with message 7 carries
        // its final values.
        msg = owner.obtainMessage(7, job);
        owner.sendMessage(msg);
        owner.onProcessCompleted();
    }
}
