package jp.co.fenrovex.android.print.ij.sdk;

/**
 * Callback for control commands.
 */
public interface CanonControlCallback {
  /**
   * The command was processed.
   *
   * @param command Control command
   * @param result  Result
   */
  void onProcessedControlCommand(CanonPrintDeviceBase.ControlCommand command, CanonPrintDeviceBase.ControlResult result);
}
