package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * One paper size of a printer with its printable area in pixels for each kind of print. A width
 * or length of 0 means the size cannot be printed that way.
 */
public final class CLSSPaperSizeInfo {
    public int papersizeID;
    public int borderlessprintWidth;
    public int borderlessprintLength;
    public int borderprintWidth;
    public int borderprintLength;
    public int duplexprintWidth;
    public int duplexprintLength;
}
