package jp.co.fenrovex.bsd.ad.sdk.cs.print;

/**
 * Sends a job as JPEG pages, for printers in device mode 3.
 */
final class ExtendedPrintState extends StandardPrintState {
    ExtendedPrintState(final PrintJob job) {
        super(job, "jpegpage");
    }
}
