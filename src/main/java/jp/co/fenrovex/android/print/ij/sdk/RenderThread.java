package jp.co.fenrovex.android.print.ij.sdk;

import jp.co.fenrovex.android.print.ij.internal.PageRenderer;

/**
 * Thread for rendering print data
 */
class RenderThread extends Thread {

    final CanonPrintDevice.PrintHandler owner;

    final CanonPrintJob job;

    final int firstPage;

    final int lastPage;

    /**
     * first and last select the range of pages to render; the job's own startPage and endPage are
     * passed separately.
     */
    RenderThread(CanonPrintDevice.PrintHandler handler, CanonPrintJob job, int first, int last) {
        super();
        this.owner = handler;
        this.job = job;
        this.firstPage = first;
        this.lastPage = last;
    }

    @Override
    public void run() {
        PageRenderer renderer = new PageRenderer(owner.contextRef.get());

        // Each rendered page and the final outcome come back through a RenderCallback tied to this
        // thread.
        renderer.render(job.printFile, job.endPage,
                firstPage, lastPage,
                job.startPage, new RenderCallback(this));
    }
}
