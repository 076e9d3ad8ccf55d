package jp.co.fenrovex.android.print.ij.sdk;

/**
 * Callback for device discovery. Called on the discovery thread.
 */
public interface CanonDiscoveryCallback {
  /**
   * A printer was found.
   *
   * @param printer Print device
   */
  void onFoundPrinter(CanonPrintDeviceBase printer);

  /**
   * The discovery has finished.
   *
   * @param hasError True if the discovery could not search the network
   */
  void onFinished(boolean hasError);
}
