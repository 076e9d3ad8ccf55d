package jp.co.fenrovex.android.print.ij.sdk;

import jp.co.fenrovex.android.print.ij.printing.PrinterStatusMonitor;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintJob.PrintJobStatus;

// Progress callback
class ProgressCallback implements PrinterStatusMonitor.ProgressListener {

    final PrintJobThread owner;

    private long lastUpdateTime;

    private float lastProgress;

    ProgressCallback(PrintJobThread owner) {
        this.owner = owner;
        // Starts the throttle clock at construction, so the first notification waits for a full
        // second or for progress above 0.1.
        lastUpdateTime = System.currentTimeMillis();
        lastProgress = 0f;
    }

    @Override
    public final void onProgress(float progress) {
        // Nothing to update without a status monitor
        PrinterStatusMonitor status = owner.owner.statusRef.get();
        if (status == null) {
            return;
        }
        owner.updateProgress(status);

        // Update progress (20 - 100%)
        owner.job.jobProgress = 0.2f + 0.8f * progress;

        // Notify the current job status
        // when more than 1 second has passed since the last notification
        // or the progress has advanced over 10%
        if (owner.owner.callbackRef.get() != null) {
            long currentTime = System.currentTimeMillis();
            // Both markers are reset only when a notification is sent, so small steps add up until
            // one limit is passed.
            if (currentTime - lastUpdateTime > 1000 || progress - lastProgress > 0.1f) {
                owner.owner.callbackRef.get().onChangedJobStatus(owner.job);

                lastUpdateTime = currentTime;
                lastProgress = progress;
            }
        }
    }

    @Override
    public final void onPrintFinished() {
        // Set the final job status
        int status = owner.owner.statusRef.get().getState();
        int errorCode = owner.owner.statusRef.get().getErrorCode();

        // Error code 5 takes priority over any state value.
        if (errorCode == 5) {
            owner.job.status = PrintJobStatus.Failed_InvalidConfig;
        } else if (status == 7) {
            // Print failed
            owner.job.status = PrintJobStatus.Failed;
        } else if (status == 5) {
            // Canceled
            owner.job.status = PrintJobStatus.Canceled;
        } else {
            owner.job.status = PrintJobStatus.Succeeded;
        }

        // Every finished print ends in finishJob, which sends the job's completion message.
        owner.finishJob();
    }
}
