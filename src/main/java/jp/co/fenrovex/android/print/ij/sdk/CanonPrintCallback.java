package jp.co.fenrovex.android.print.ij.sdk;

/**
 * Callback for a print job.
 */
public interface CanonPrintCallback {
  /**
   * The job's status or progress changed.
   *
   * @param job Print job
   */
  void onChangedJobStatus(CanonPrintJob job);

  /**
   * The printer's status changed while the job runs.
   *
   * @param job    Print job
   * @param status Printer status
   */
  void onChangedPrinterStatus(CanonPrintJob job, CanonPrinterStatus status);
}
