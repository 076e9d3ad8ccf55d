package jp.co.fenrovex.android.print.ij.sdk;

/**
 * Callback for printer status.
 */
public abstract class CanonStatusCallback {
  /**
   * Called with the printer's status, on a worker thread or the main thread.
   *
   * @param status Printer status
   */
  public abstract void onGotStatus(CanonPrinterStatus status);
}
