/*
 * Builds a printer's print capability from a key-value map of its CAPABILITY answer, then checks
 * print settings against it. parse turns the tables into paper-size and media entries and the
 * comma lists into int arrays, with 65535 standing for an absent value. isPrintableSettings first
 * checks each setting against the flat lists. In mode 1 it also checks the size and media entries
 * whose ids match the settings. Lists that are missing or empty become null, and a null list
 * allows only unset settings.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import java.util.Map;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBorderInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSImageProcessInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSMediaInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * What a printer can print, from its answer to CAPABILITY. In that answer, lists are separated by
 * ",", entries of a table by ";" and the fields of an entry by ":".
 */
public final class CLSSCapabilityResponsePrint {
    /** Unset value of a setting. */
    private static final int UNSET = 65535;

    public CLSSPaperSizeInfo[] sizeinfo;
    public CLSSMediaInfo[] mediainfo;
    public CLSSImageProcessInfo imageProcessPhoto;
    public CLSSBorderInfo[] borderInfo;
    public int[] availableSizeSettings;
    public int[] availableMediaSettings;
    public int[] availableColorSettings;
    public int[] availableDuplexSettings;
    public int[] availableBorderSettings;
    public int[] availableInputBinSettings;
    public boolean availableFitToPaper;
    public boolean jpeg;
    public boolean jpegpage;

    /**
     * Reads the capability from a CAPABILITY answer.
     * sizeinfo entries are id:borderlessWidth:borderlessLength:borderWidth:borderLength:duplexWidth:duplexLength,
     * mediainfo entries are id:border(0|1):borderless(0|1):colour modes:duplex modes.
     */
    public static CLSSCapabilityResponsePrint parse(Map<String, String> values) {
        CLSSCapabilityResponsePrint capability = new CLSSCapabilityResponsePrint();
        // Each size entry must hold seven fields; this split drops trailing empty strings, so a
        // blank last field leaves too few.
        String[] sizes = entries(values.get("sizeinfo"));
        capability.sizeinfo = new CLSSPaperSizeInfo[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            String[] f = sizes[i].split(":");
            CLSSPaperSizeInfo size = new CLSSPaperSizeInfo();
            // An empty field becomes 65535; text that is not a number throws
            // NumberFormatException.
            size.papersizeID = toInt(f[0]);
            size.borderlessprintWidth = toInt(f[1]);
            size.borderlessprintLength = toInt(f[2]);
            size.borderprintWidth = toInt(f[3]);
            size.borderprintLength = toInt(f[4]);
            size.duplexprintWidth = toInt(f[5]);
            size.duplexprintLength = toInt(f[6]);
            capability.sizeinfo[i] = size;
        }
        String[] media = entries(values.get("mediainfo"));
        capability.mediainfo = new CLSSMediaInfo[media.length];
        for (int i = 0; i < media.length; i++) {
            // The -1 limit keeps trailing empty fields, so "7:1:0::" still has f[3] and f[4], and
            // toInts turns both into null.
            String[] f = media[i].split(":", -1);
            CLSSMediaInfo info = new CLSSMediaInfo();
            info.papertypeID = toInt(f[0]);
            // Only the exact text "1" counts as available; "0", an empty field or anything else
            // means not available.
            info.borderprintAvailable = "1".equals(f[1]);
            info.borderlessprintAvailable = "1".equals(f[2]);
            info.colormodeID = toInts(f[3]);
            info.duplexID = toInts(f[4]);
            capability.mediainfo[i] = info;
        }
        capability.imageProcessPhoto = new CLSSImageProcessInfo();
        // orUnset turns a missing list into the single value 65535 rather than null.
        capability.imageProcessPhoto.imagecorrection = orUnset(toInts(values.get("imagecorrection")));
        capability.imageProcessPhoto.sharpness = orUnset(toInts(values.get("sharpness")));
        // Without borderextension there is exactly one CLSSBorderInfo, whose extension is 65535.
        int[] extensions = orUnset(toInts(values.get("borderextension")));
        capability.borderInfo = new CLSSBorderInfo[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            capability.borderInfo[i] = new CLSSBorderInfo();
            capability.borderInfo[i].extension = extensions[i];
        }
        // These lists stay null when the key is absent, and allows then accepts only 65535 for
        // that setting.
        capability.availableSizeSettings = toInts(values.get("sizes"));
        capability.availableMediaSettings = toInts(values.get("media"));
        capability.availableColorSettings = toInts(values.get("colors"));
        capability.availableDuplexSettings = toInts(values.get("duplexes"));
        capability.availableBorderSettings = toInts(values.get("borders"));
        capability.availableInputBinSettings = toInts(values.get("inputbins"));
        capability.availableFitToPaper = "1".equals(values.get("fittopaper"));
        capability.jpeg = "1".equals(values.get("jpeg"));
        capability.jpegpage = "1".equals(values.get("jpegpage"));
        return capability;
    }

    /**
     * Whether the printer can print these settings.
     *
     * @param settings     the settings record
     * @param imageMode    1 for a photo, which the printer must take as JPEG
     * @param settingsMode 0 checks each setting against the printer's lists; 1 also checks that
     *                     the paper size and the media allow the border, colour and duplex chosen
     */
    public boolean isPrintableSettings(CLSSPrintSettingsInfo settings, int imageMode, int settingsMode) {
        // A photo needs JPEG support, with either jpeg or jpegpage set to 1.
        if (imageMode == 1 && !jpeg && !jpegpage) {
            return false;
        }
        // Each setting must be 65535 or appear in the printer's list for it.
        if (!allows(availableSizeSettings, settings.papersize) || !allows(availableMediaSettings, settings.mediatype)
                || !allows(availableBorderSettings, settings.borderlessprint)
                || !allows(availableColorSettings, settings.colormode)
                || !allows(availableDuplexSettings, settings.duplexprint)
                || !allows(availableInputBinSettings, settings.inputbin)) {
            return false;
        }
        // Mode 0, and every other value except 1, stops here.
        if (settingsMode == 0) {
            return true;
        }
        // If ids are duplicated, the last matching entry wins.
        CLSSPaperSizeInfo size = null;
        for (CLSSPaperSizeInfo s : sizeinfo) {
            if (s.papersizeID == settings.papersize) {
                size = s;
            }
        }
        CLSSMediaInfo media = null;
        for (CLSSMediaInfo m : mediainfo) {
            if (m.papertypeID == settings.mediatype) {
                media = m;
            }
        }
        // A size or media type the printer lists but does not describe, including 65535, fails
        // here.
        if (size == null || media == null) {
            return false;
        }
        // borderlessprint 2 needs borderless support and non-zero borderless dimensions, and 1
        // needs the bordered ones; other values skip this check.
        if (settings.borderlessprint == 2) {
            if (!media.borderlessprintAvailable || size.borderlessprintWidth == 0 || size.borderlessprintLength == 0) {
                return false;
            }
        } else if (settings.borderlessprint == 1) {
            if (!media.borderprintAvailable || size.borderprintWidth == 0 || size.borderprintLength == 0) {
                return false;
            }
        }
        // duplexprint 2 needs non-zero duplex dimensions; for example, a size entry ending in
        // ":0:0" rejects it.
        if (settings.duplexprint == 2 && (size.duplexprintWidth == 0 || size.duplexprintLength == 0)) {
            return false;
        }
        // The media's own colour and duplex lists must also allow the chosen values; a null list
        // allows only 65535.
        return allows(media.colormodeID, settings.colormode) && allows(media.duplexID, settings.duplexprint);
    }

    /** An unset value is always allowed; any other value must be listed. */
    private static boolean allows(int[] list, int value) {
        if (value == UNSET) {
            return true;
        }
        if (list != null) {
            for (int v : list) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String[] entries(String table) {
        // An empty table gives zero entries, whereas split would return one empty entry.
        return table == null || table.isEmpty() ? new String[0] : table.split(";");
    }

    private static int[] orUnset(int[] list) {
        return list == null ? new int[] {UNSET} : list;
    }

    /** The value, or 65535 when there is none. */
    static int toInt(String value) {
        // Example: " 42" gives 42, and "" or null gives 65535.
        return value == null || value.isEmpty() ? UNSET : Integer.parseInt(value.trim());
    }

    /** The list, or null when it is empty. */
    static int[] toInts(String list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Example: "1,,3" gives {1, 65535, 3}, and "1,2," gives {1, 2}, since split drops trailing
        // empty items.
        String[] items = list.split(",");
        int[] values = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = toInt(items[i]);
        }
        return values;
    }
}
