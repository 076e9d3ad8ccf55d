package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import java.util.Map;

/**
 * A printer's answer to STATUS, as key=value pairs.
 */
public final class CLSSStatusResponsePrint {
    public final Map<String, String> values;

    public CLSSStatusResponsePrint(Map<String, String> values) {
        this.values = values;
    }
}
