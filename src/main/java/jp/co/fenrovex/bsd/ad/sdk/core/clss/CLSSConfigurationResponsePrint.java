/*
 * Builds the printer's default job settings from its CAPABILITY answer. There is one int field for
 * each key of the same name, and each value is read through CLSSCapabilityResponsePrint.toInt.
 * parse makes a new instance on every call and keeps no reference to the map.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import java.util.Map;

/**
 * The printer's own default settings, from its answer to CAPABILITY. 65535 means unset.
 */
public final class CLSSConfigurationResponsePrint {
    public int papersize;
    public int mediatype;
    public int borderlessprint;
    public int colormode;
    public int duplexprint;
    public int quality;
    public int inputbin;
    public int papergap;
    public int loadmediatype;
    public int multitraytype;
    public int multitraypos;

    /**
     * Printer.loadConfiguration passes in the whole CAPABILITY map, the same one loadCapability
     * parses. So these default keys sit beside the capability keys in one answer, and the two
     * parsers read different keys of it.
     */
    public static CLSSConfigurationResponsePrint parse(Map<String, String> values) {
        CLSSConfigurationResponsePrint configuration = new CLSSConfigurationResponsePrint();
        configuration.papersize = CLSSCapabilityResponsePrint.toInt(values.get("papersize"));
        configuration.mediatype = CLSSCapabilityResponsePrint.toInt(values.get("mediatype"));
        configuration.borderlessprint = CLSSCapabilityResponsePrint.toInt(values.get("borderlessprint"));
        configuration.colormode = CLSSCapabilityResponsePrint.toInt(values.get("colormode"));
        configuration.duplexprint = CLSSCapabilityResponsePrint.toInt(values.get("duplexprint"));
        configuration.quality = CLSSCapabilityResponsePrint.toInt(values.get("quality"));
        configuration.inputbin = CLSSCapabilityResponsePrint.toInt(values.get("inputbin"));
        configuration.papergap = CLSSCapabilityResponsePrint.toInt(values.get("papergap"));
        configuration.loadmediatype = CLSSCapabilityResponsePrint.toInt(values.get("loadmediatype"));
        configuration.multitraytype = CLSSCapabilityResponsePrint.toInt(values.get("multitraytype"));
        configuration.multitraypos = CLSSCapabilityResponsePrint.toInt(values.get("multitraypos"));
        return configuration;
    }
}
