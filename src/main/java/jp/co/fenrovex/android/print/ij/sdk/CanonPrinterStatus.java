/*
 * Holds one status snapshot: the device state, a support code, and optional ink and battery
 * details. Equality and hashing use only the state and the support code.
 */
package jp.co.fenrovex.android.print.ij.sdk;

import java.util.Objects;

/**
 * Printer Status.
 */
public final class CanonPrinterStatus {
  /** LIBRARY ERROR */
  public static final String ERROR_LIBRARY = "ERROR_LIBRARY";
  private CanonPrintDevice.DeviceStatus status;
  private String supportCode = "";
  private CanonPrinterInkInfo inkInfos[];
  private CanonPrinterBatteryInfo batteryInfo;

  /**
   * Leaves ink and battery info null; the four-argument constructor supplies them.
   */
  protected CanonPrinterStatus(CanonPrintDevice.DeviceStatus status, String supportCode) {
    this.status = status;
    this.supportCode = supportCode;
    this.inkInfos = null;
    this.batteryInfo = null;
  }

  protected CanonPrinterStatus(
      CanonPrintDevice.DeviceStatus status,
      String supportCode,
      CanonPrinterInkInfo inkInfos[],
      CanonPrinterBatteryInfo batteryInfo) {
    this.status = status;
    this.supportCode = supportCode;
    this.inkInfos = inkInfos;
    this.batteryInfo = batteryInfo;
  }

  public final CanonPrintDevice.DeviceStatus getStatus() {
    return this.status;
  }

  public final String getSupportCode() {
    return this.supportCode;
  }

  public final CanonPrinterInkInfo[] getInkInfos() {
    // Returns the stored array itself, which is null when the short constructor was used.
    return this.inkInfos;
  }

  public final CanonPrinterBatteryInfo getBatteryInfo() {
    return this.batteryInfo;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof CanonPrinterStatus)) {
      return false;
    }
    CanonPrinterStatus ps = (CanonPrinterStatus) o;
    // Ink and battery details are ignored, so two snapshots that differ only there compare equal.
    // A null supportCode on the argument throws here.
    return ps.status == this.status && ps.supportCode.equals(this.supportCode);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(this.status, this.supportCode);
  }
}
