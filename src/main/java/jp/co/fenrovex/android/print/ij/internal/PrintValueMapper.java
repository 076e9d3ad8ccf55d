package jp.co.fenrovex.android.print.ij.internal;

/**
 * Maps the SDK's configuration values to the printer's (CLSS) ids and back. The SDK numbers its
 * values as the printer does, so each value passes unchanged; 65535 is unset on both sides.
 */
public final class PrintValueMapper {
    private PrintValueMapper() {
    }

    public static int toClssPaperSize(int value) {
        return value;
    }

    public static int toClssMediaType(int value) {
        return value;
    }

    public static int toClssColorMode(int value) {
        return value;
    }

    public static int toClssBorderless(int value) {
        return value;
    }

    public static int toClssDuplex(int value) {
        return value;
    }

    public static int toSdkPaperSize(int id) {
        return id;
    }

    public static int toSdkMediaType(int id) {
        return id;
    }

    public static int toSdkColorMode(int id) {
        return id;
    }

    public static int toSdkBorderless(int id) {
        return id;
    }

    public static int toSdkDuplex(int id) {
        return id;
    }
}
