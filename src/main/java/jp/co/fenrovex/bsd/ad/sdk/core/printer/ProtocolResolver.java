package jp.co.fenrovex.bsd.ad.sdk.core.printer;

/**
 * Resolves a printer's protocol setting to the protocol the SDK speaks with it.
 */
public final class ProtocolResolver {
    private ProtocolResolver() {
    }

    /**
     * @return 1 or 2 for a known protocol, 0 for any other setting
     */
    public static int resolve(int protocolSetting) {
        return protocolSetting == 1 || protocolSetting == 2 ? protocolSetting : 0;
    }
}
