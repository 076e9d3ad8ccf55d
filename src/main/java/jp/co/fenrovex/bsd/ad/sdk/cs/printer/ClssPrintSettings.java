/*
 * Holds the CLSS printer options as public int fields, each starting at 65535 so that an unset
 * option can be told apart from a chosen one, and copies them reflectively in the copy
 * constructor.
 */
package jp.co.fenrovex.bsd.ad.sdk.cs.printer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrintSettings;

/**
 * Print settings of a CLSS printer. 65535 means unset.
 */
public class ClssPrintSettings extends PrintSettings {
    public int quality = 65535;
    public int inputBin = 65535;
    public int paperGap = 65535;
    public int loadMediaType = 65535;
    public int multiTrayType = 65535;
    public int multiTrayPosition = 65535;
    public int additionalSetting = 65535;
    public int imageCorrection = 65535;
    public int sharpness = 65535;
    public int fitToPaper = 65535;
    public int borderExtension = 65535;
    /** 1 for a photo. */
    public int imageMode = 65535;
    public int zoom = 65535;
    public int reductionRotate = 65535;
    public int minCopies = 65535;
    public int maxCopies = 65535;
    public int minZoom = 65535;
    public int maxZoom = 65535;
    public int red = 65535;
    public int logicalPaperWidth = 65535;
    public int logicalPaperLength = 65535;
    public int logicalXaxisOffset = 65535;
    public int logicalYaxisOffset = 65535;

    public ClssPrintSettings() {
    }

    /**
     * A copy of every setting of theSettings.
     */
    public ClssPrintSettings(ClssPrintSettings theSettings) {
        // getFields lists public fields, including those inherited from PrintSettings, so every
        // public int instance field is copied without a list to keep in step; fields of other
        // types are not copied, and a null theSettings throws NullPointerException.
        for (Field field : ClssPrintSettings.class.getFields()) {
            if (field.getType() == int.class && !Modifier.isStatic(field.getModifiers())) {
                try {
                    field.setInt(this, field.getInt(theSettings));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
