package jp.co.fenrovex.android.print.ij.sdk;

/**
 * Battery information of a printer.
 */
public final class CanonPrinterBatteryInfo {
  private final int status;
  private final int level;

  /**
   * @param status 0 no battery, 1 on battery, 2 charging
   * @param level  Percent left
   */
  protected CanonPrinterBatteryInfo(int status, int level) {
    this.status = status;
    this.level = level;
  }

  public final int getLevel() {
    return this.level;
  }
}
