package jp.co.fenrovex.android.print.ij.sdk;

import jp.co.fenrovex.android.print.ij.internal.PageRenderer;

/**
 * Thread for rendering print data
 */
class RenderThread extends Thread {

    final CanonPrintDevice.PrintHandler owner;

    final CanonPrintJob job;

    final int width;

    final int height;

    /**
     * width and height are the page size in pixels to render to; the job's own startPage and
     * endPage are passed separately.
     */
    RenderThread(CanonPrintDevice.PrintHandler handler, CanonPrintJob job, int width, int height) {
        super();
        this.owner = handler;
        this.job = job;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        PageRenderer renderer = new PageRenderer(owner.contextRef.get());

        // Each rendered page and the final outcome come back through a RenderCallback tied to this
        // thread.
        renderer.render(job.printFile, job.endPage,
                width, height,
                job.startPage, new RenderCallback(this));
    }
}
