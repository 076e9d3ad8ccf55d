package jp.co.fenrovex.bsd.ad.sdk.core.printer;

/**
 * Settings of a print job that every printer has. 65535 means unset.
 */
public class PrintSettings {
    public int copies = 65535;
    public int paperSize = 65535;
    public int mediaType = 65535;
    /** 1 with border, 2 borderless. */
    public int borderlessPrint = 65535;
    public int colorMode = 65535;
    /** 1 one-sided, 2 two-sided. */
    public int duplexPrint = 65535;
    /** First page of the document to print. */
    public int startPage = 1;
    /** Last page of the document to print; 65535 for the last page there is. */
    public int endPage = 65535;
}
