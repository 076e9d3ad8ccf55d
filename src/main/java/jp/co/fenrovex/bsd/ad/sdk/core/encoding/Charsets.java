package jp.co.fenrovex.bsd.ad.sdk.core.encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character sets of the printer protocol.
 */
public final class Charsets {
    /** Encoding of every text the SDK exchanges with a printer. */
    public static final Charset DEFAULT = StandardCharsets.UTF_8;

    private Charsets() {
    }
}
