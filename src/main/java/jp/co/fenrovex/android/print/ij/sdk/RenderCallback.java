/*
 * Receives per-page results from PageRenderer for a RenderThread's job. Each rendered page file is
 * appended to job.items, the page counts and progress are updated, and the handler's callback is
 * notified. Returning false from onPageRendered tells the renderer to stop once the job is
 * canceled. When rendering ends, onRenderFinished posts message 6 with the job to start printing,
 * or message 7 with the job set to Canceled or Failed_Rendering.
 */
package jp.co.fenrovex.android.print.ij.sdk;

import android.os.Message;

import java.io.File;

import jp.co.fenrovex.android.print.ij.internal.PageRenderer;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintJob.PrintJobStatus;

/**
 * Callback for print data rendering
 */
class RenderCallback implements PageRenderer.RenderListener {

    final RenderThread renderThread;

    RenderCallback(RenderThread renderThread) {
        this.renderThread = renderThread;
    }

    @Override
    public final boolean onPageRendered(File page, int maxPage, int workDocMaxPage, boolean printable) {
        // Store page state
        renderThread.job.printable = printable;

        // Add print page
        renderThread.job.items.add(page);

        // Progress below spans 5 to 20%, e.g. maxPage 2 of workDocMaxPage 4 gives 0.05 + 0.15 * 2
        // / 4 = 0.125.
        renderThread.job.pagePerCopy = maxPage;
        renderThread.job.totalPage = workDocMaxPage;

        // Update progress ( 5 - 20%)
        renderThread.job.jobProgress = 0.05f + 0.15f * maxPage / workDocMaxPage;
        renderThread.job.status = PrintJobStatus.Preparing;

        if (renderThread.owner.callbackRef.get() != null) {
            renderThread.owner.callbackRef.get().onChangedJobStatus(renderThread.job);
        }

        // Continue if the job is not canceled
        if (renderThread.job.canceled) {
            // False asks the renderer to stop rendering further pages.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void onRenderFinished(boolean rendered) {
        if (!rendered) {
            if (renderThread.job.canceled) { // Canceled
                renderThread.job.status = PrintJobStatus.Canceled;
            } else { // Rendering failed
                renderThread.job.status = PrintJobStatus.Failed_Rendering;
            }

            Message msg = renderThread.owner.obtainMessage(7, renderThread.job);
            renderThread.owner.sendMessage(msg);
        } else {
            // Start printing
            Message msg = renderThread.owner.obtainMessage(6, renderThread.job);
            renderThread.owner.sendMessage(msg);
        }
    }
}
