package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * One media type of a printer and what it can be printed with.
 */
public final class CLSSMediaInfo {
    public int papertypeID;
    public boolean borderprintAvailable;
    public boolean borderlessprintAvailable;
    public int[] colormodeID;
    public int[] duplexID;
}
