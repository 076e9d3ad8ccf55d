package jp.co.fenrovex.bsd.ad.sdk.print;

/**
 * Follows a print job at the printer.
 */
public interface PrintListener {
    /**
     * The printer reported the job.
     *
     * @param state         1 idle, 2 printing, 3 printed, 4 canceling, 5 canceled, 6 waiting for a
     *                      printer error to be cleared, 7 failed
     * @param errorType     the printer's error: 0 none, 1 busy, 2 paper empty, 3 paper jam, 4 cover
     *                      open, 5 to 8 other errors
     * @param supportCode   the printer's code for its state, or ""
     * @param printedSheets sheets printed so far
     * @param totalSheets   sheets the job has in all
     */
    void onStatusChanged(int state, int errorType, String supportCode, int printedSheets, int totalSheets);
}
