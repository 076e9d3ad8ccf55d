package jp.co.fenrovex.bsd.ad.sdk.cs.print;

/**
 * Sends a job to a printer of protocol 1, whatever its device mode: as JPEG when JPEG is enabled,
 * else as JPEG pages.
 */
final class AlternatePrintState extends StandardPrintState {
    AlternatePrintState(final PrintJob job) {
        super(job, job.jpegEnabled ? "jpeg" : "jpegpage");
    }
}
