package jp.co.fenrovex.android.print.ij.sdk;

/**
 * Ink information of a printer.
 */
public final class CanonPrinterInkInfo {
  private final String model;
  private final String color;
  private final int inkStatus;
  private final int level;
  private final int order;

  /**
   * @param model     Ink model
   * @param color     Ink color
   * @param inkStatus 0 enough ink, 1 low, 2 empty
   * @param level     Percent left
   * @param order     Position in the printer's list
   */
  protected CanonPrinterInkInfo(String model, String color, int inkStatus, int level, int order) {
    this.model = model;
    this.color = color;
    this.inkStatus = inkStatus;
    this.level = level;
    this.order = order;
  }

  public final String getColor() {
    return this.color;
  }

  public final int getLevel() {
    return this.level;
  }
}
