package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Image processing a printer offers for photos.
 */
public final class CLSSImageProcessInfo {
    public int[] imagecorrection;
    public int[] sharpness;
}
