package jp.co.fenrovex.bsd.ad.sdk.cs.printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.annotation.ObjectField;
import jp.co.fenrovex.bsd.ad.sdk.core.annotation.ValueField;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.Printer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.DebugLog;

/**
 CLSS printer that negotiates print settings from the printer capability and configuration.
 */
public final class CapabilityNegotiator extends Printer {
	/** size index */
	@ValueField
	private int sizeIndex = -1;
	/** primary print settings */
	@ObjectField
	public ClssPrintSettings primarySettings;
	/** secondary print settings */
	@ObjectField
    private ClssPrintSettings secondarySettings;

    /**
     Default constructor. Instantiate data members and set the default device mode.
     */
    public CapabilityNegotiator() {
        super();
        this.primarySettings = new ClssPrintSettings();
        this.secondarySettings = new ClssPrintSettings();

        // The device mode starts at 1. selectJpegMode may later change it to 3 or 2.
        this.deviceMode = 1;
    }

    /**
     Select jpeg page mode or jpeg mode depending on the capability and set it as device mode.
     */
    @Override public final int selectJpegMode() {
        // Jpeg page mode is checked first, so it wins when both are supported. With no capability
        // loaded, the mode is left as is and 0 is still returned.
        if(this.getCapability() != null) {
            if(this.getCapability().jpegpage) {
                this.setDeviceMode(3);
            } else if(this.getCapability().jpeg) {
                this.setDeviceMode(2);
            } else {
                return -1;
            }
        }
        
        return 0;
    }

    /**
     Set the print configurations into primarySettings and secondarySettings
     
     @param isPrimary : if set for primary setting, it will be true
     @return 0 if set successfully,otherwise return other values.
     */
    private int applyPrintSettings(final boolean isPrimary) {
        final CLSSConfigurationResponsePrint aConfiguration = this.getConfiguration();
        final CLSSCapabilityResponsePrint deviceCapabilities = this.getCapability();
        // This method returns -1 only for a missing configuration or a missing or empty size or
        // media list. Every later failure is absorbed by the catch below and still yields 0.
        if(aConfiguration == null) {
            return -1;
        }

        // Both lists must be non-empty because index 0 of each is the fallback size and media.
        if(deviceCapabilities == null ||
            deviceCapabilities.sizeinfo == null || deviceCapabilities.mediainfo == null || 
            deviceCapabilities.sizeinfo.length == 0 ||
            deviceCapabilities.mediainfo.length == 0) {
            return -1;
        }

        final ClssPrintSettings target;
        if (isPrimary) {
            target = this.primarySettings;
        } else {
        	target = this.secondarySettings;
        }

        /* copies */
        target.copies = 1;

        /* papersize in this.configuration*/
        target.paperSize = aConfiguration.papersize;

        /* mediatype in this.configuration  */
        target.mediaType = aConfiguration.mediatype;

        /* borderlessprint in this.configuration */
        target.borderlessPrint = aConfiguration.borderlessprint;

        /* colormode in this.configuration */
        target.colorMode = aConfiguration.colormode;

        /* duplexprint in this.configuration */
        target.duplexPrint = aConfiguration.duplexprint;
        
        target.imageMode = 1;

        /* quality in this.configuration */
        target.quality = aConfiguration.quality;

        /* inputbin in this.configuration */
        target.inputBin = aConfiguration.inputbin;

        /* papergap in this.configuration */
        target.paperGap = aConfiguration.papergap;

        /* loadmediatype in this.configuration */
        target.loadMediaType = aConfiguration.loadmediatype;
        
        /* multitraytype in this.configuration */
        target.multiTrayType = aConfiguration.multitraytype;
        
        /* multitraypos in this.configuration */
        target.multiTrayPosition = aConfiguration.multitraypos;
        
        /* imagecorrection, calculated later */
        target.imageCorrection = 65535;
        
        /* sharpness, calculated later */
        target.sharpness = 65535;
        
        /* fittopaper, calculated later */
        target.fitToPaper = 65535;
        
        /* borderextension, calculated later */
        target.borderExtension = 65535;
        
        // This runs before the unset check, so the secondary settings never take the fallback.
        // Their size is 1 or 4 depending on isPaperSelectable, and their media is always 1.
        if (!isPrimary) {
            target.paperSize = this.isPaperSelectable() ? 1 : 4;
            target.mediaType = 1;
        }

        /* in case those fields are not specified */
        boolean isResetNeeded = target.paperSize == 65535;
        isResetNeeded = isResetNeeded || target.mediaType == 65535;

        /* fall back to the first supported size and media */
        if(isResetNeeded) {
            // Size and media are both replaced even when only one of them was 65535, so the pair
            // always comes from index 0 of the capability lists.
            target.paperSize = deviceCapabilities.sizeinfo[0].papersizeID;
            target.mediaType = deviceCapabilities.mediainfo[0].papertypeID;
        }
        
        
        // Any exception here, including a size or media ID absent from the capability, resets
        // borderless, color, duplex, image correction, sharpness and border extension to 65535.
        // Paper size, media and fitToPaper keep whatever was already set.
        try {
            // A borderless value of 65535 skips the border choice. Any other configured value is
            // replaced by 1 or 2 taken from the capability.
            if(target.borderlessPrint != 65535) {
                final int aPaperSize = target.paperSize;
                final int aMediaType = target.mediaType;
                int aPrintType;

                // 2 for the primary settings, 1 for the secondary. It only selects which border
                // type is tried first.
                final int aPreferredPrintType = isPrimary ? 2 : 1;

                if(this.getCapability() == null || this.getCapability().sizeinfo == null || this.getCapability().mediainfo == null || aPaperSize < 0 || aMediaType < 0) {
                    throw new Exception();
                }

                final int sizeIndex = this.findSizeIndex(aPaperSize);
                
                final int mediaIndex = this.findMediaIndex(aMediaType);

                /* primary settings prefer borderless printing, secondary settings prefer bordered printing */
                if(aPreferredPrintType == 2) {
                    // Primary: borderless (2) needs a non-zero borderless length and width for the
                    // size and borderless support for the media. Otherwise bordered (1) is used,
                    // and the method throws when neither is possible.
                    if(this.getCapability().sizeinfo[sizeIndex].borderlessprintLength == 0 || this.getCapability().sizeinfo[sizeIndex].borderlessprintWidth == 0 || !this.getCapability().mediainfo[mediaIndex].borderlessprintAvailable) {
                        if((this.getCapability().sizeinfo[sizeIndex].borderprintLength == 0 || this.getCapability().sizeinfo[sizeIndex].borderprintWidth == 0 || !this.getCapability().mediainfo[mediaIndex].borderprintAvailable)) {
                            throw new Exception();
                        }
                        aPrintType = 1;
                    } else {
                        aPrintType = 2;
                    }
                } else {
                    // Secondary: bordered (1) is tried first and borderless (2) is the fallback,
                    // under the same conditions.
                    if((this.getCapability().sizeinfo[sizeIndex].borderprintLength == 0 || this.getCapability().sizeinfo[sizeIndex].borderprintWidth == 0 || !this.getCapability().mediainfo[mediaIndex].borderprintAvailable)) {

                        if((this.getCapability().sizeinfo[sizeIndex].borderlessprintLength == 0 || this.getCapability().sizeinfo[sizeIndex].borderlessprintWidth == 0 || !this.getCapability().mediainfo[mediaIndex].borderlessprintAvailable)) {
                            throw new Exception();
                        }
                        aPrintType = 2;
                    } else {
                        aPrintType = 1;
                    }
                }
                target.borderlessPrint = aPrintType;
            }

            if(target.colorMode != 65535) {
                // The color is checked against the media type after any fallback, so this must
                // stay after the reset above.
                target.colorMode = this.mapColorMode(target.mediaType, target.colorMode);
            }

            if(target.duplexPrint != 65535) {
                // Duplex likewise depends on the final size and media, and on the duplex value
                // already being set.
                target.duplexPrint = this.mapDuplexMode(target.paperSize, target.mediaType, target.duplexPrint);
            }

            // Image correction and sharpness are computed only for the primary settings, and
            // fitToPaper only for the secondary. Each stays 65535 otherwise.
            if (isPrimary) {
                target.imageCorrection = this.getImageCorrection(isPrimary);
                target.sharpness = this.getSharpness(isPrimary);
            } else {
                if(this.getCapability() == null ) {
                    throw new Exception();
                }
                target.fitToPaper = this.getCapability().availableFitToPaper ? 1 : 65535;
            }
            // This uses the border type chosen above, so it must run after that step. A border
            // type of 65535 or 1 gives 65535.
            target.borderExtension = this.getBorderExtension(target.borderlessPrint);
        } catch(final Exception theException) {
            DebugLog.log(theException.toString());
            target.borderlessPrint = 65535;
            target.colorMode = 65535;
            target.duplexPrint = 65535;
            target.imageCorrection = 65535;
            target.sharpness = 65535;
            target.borderExtension = 65535;
        }
        return 0;
    }

    /**
     * mapping duplex mode
     * @param thePaperSize paper size ID
     * @param theMediaType printing media type ID
     * @param theDuplexMode duplex mode ID
     * @return duplex mode ID
     */
    private int mapDuplexMode(final int thePaperSize, final int theMediaType, final int theDuplexMode) throws Exception {
        // A thrown exception here makes the caller reset every derived field, not just duplex.
        if(this.getCapability() == null || this.getCapability().sizeinfo == null || this.getCapability().mediainfo == null ||
           thePaperSize < 0 || theMediaType < 0 || theDuplexMode == 65535) {
            throw new Exception();
        }

        final int sizeIndex = this.findSizeIndex(thePaperSize);
        
        final int mediaIndex = this.findMediaIndex(theMediaType);
        // A missing duplex list, or one starting with 65535, leaves duplex unset for this media.
        if(this.getCapability().mediainfo[mediaIndex].duplexID == null || this.getCapability().mediainfo[mediaIndex].duplexID.length == 0) {
            return 65535;
        }

        if(this.getCapability().mediainfo[mediaIndex].duplexID[0] ==  65535){
            return 65535;
        }

        // A requested mode is kept only if the media lists it and the size has a non-zero duplex
        // length and width. Otherwise 1 is returned. Example: list {1,2}, request 2 and duplex
        // width 0 give 1.
        for(int i = 0; i < this.getCapability().mediainfo[mediaIndex].duplexID.length; i++) {
            if(this.getCapability().mediainfo[mediaIndex].duplexID[i] == theDuplexMode) {
                if(this.getCapability().sizeinfo[sizeIndex].duplexprintLength == 0 || this.getCapability().sizeinfo[sizeIndex].duplexprintWidth == 0) {
                    // paper size does not allow duplex printing
                    return 1;
                } else {
                    return theDuplexMode;
                }
            }
        }

        return 1;
    }

    /**
     Get the best image correction setting from deviceCapabilities.imageProcessPhoto.imagecorrection list.
     
     @param isPrimary : if set for primary setting, it will be true
     @return best image correction setting
     */
    private int getImageCorrection(final boolean isPrimary) throws Exception {
        if(this.getCapability() == null || this.getCapability().imageProcessPhoto == null) {
            throw new Exception();
        }

        // 65535 at index 0 means the capability offers no setting, so the result stays unset.
        if(this.getCapability().imageProcessPhoto.imagecorrection[0] == 65535) {
            return 65535;
        }

        if(!isPrimary) {
            return 65535;
        }
        // 2 is preferred wherever it appears, otherwise the first entry is used. Example: {1,3}
        // gives 1, {1,2} gives 2.
        for(int i = 0; i < this.getCapability().imageProcessPhoto.imagecorrection.length; i++) {
            if(this.getCapability().imageProcessPhoto.imagecorrection[i] == 2) {
                return 2;
            }
        }
        return this.getCapability().imageProcessPhoto.imagecorrection[0];
    }

	/**
	 Get the best sharpness value from deviceCapabilities.imageProcessPhoto.sharpness list.
	 
	 @param isPrimary : if set for primary setting, it will be true
	 @return best sharpness setting
	 */
    private int getSharpness(final boolean isPrimary) throws Exception {
        if(this.getCapability() == null || this.getCapability().imageProcessPhoto == null) {
            throw new Exception();
        }

        if(this.getCapability().imageProcessPhoto.sharpness[0] == 65535) {
            return 65535;
        }

        if(!isPrimary) {
            return 65535;
        }
        // Same rule as image correction: 2 if it is listed, else the first entry.
        for(int i = 0; i < this.getCapability().imageProcessPhoto.sharpness.length; i++) {
            if(this.getCapability().imageProcessPhoto.sharpness[i] == 2) {
                return 2;
            }
        }

        return this.getCapability().imageProcessPhoto.sharpness[0];
    }

    /**
     Get the best border extension value from deviceCapabilities.borderInfo.extension list.
     
     @param borderPrint : print type (borderless is 2)
     @return best border extension value
     */
    private int getBorderExtension(final int borderPrint) throws Exception {
        if(this.getCapability() == null || this.getCapability().borderInfo == null) {
            throw new Exception();
        }

        if(this.getCapability().borderInfo[0].extension == 65535) {
            return 65535;
        }

        // Only borderless printing (2) gets an extension. 3 is preferred, else the first
        // borderInfo entry is used.
        if(borderPrint != 2) {
            return 65535;
        }
        for(int i = 0; i < this.getCapability().borderInfo.length; i++) {
            if(this.getCapability().borderInfo[i].extension == 3) {
                return 3;
            }
        }

        return this.getCapability().borderInfo[0].extension;
    }

    /**
     Get the size index from deviceCapabilities.sizeinfo
     
     @param theSizeID : size ID
     @return the correct size index
     */
    private int findSizeIndex(final int theSizeID) throws Exception {
        // This is a linear search for the first matching ID. Reaching the end throws, so callers
        // only ever get a valid index. The capability and sizeinfo must be non-null.
        int i = 0;
        while((i < this.getCapability().sizeinfo.length) && (this.getCapability().sizeinfo[i].papersizeID != theSizeID))
            i++;
        if(i == this.getCapability().sizeinfo.length) {
            throw new Exception();
        }
        return i;
    }

    /**
     Get the media index from deviceCapabilities.mediainfo
     
     @param theMediaID : media ID
     @return the correct media index
     */
    private int findMediaIndex(final int theMediaID) throws Exception {
        // Same search over mediainfo by papertypeID, with the same non-null precondition.
        int i = 0;
        while((i < this.getCapability().mediainfo.length) && (this.getCapability().mediainfo[i].papertypeID != theMediaID))
            i++;
        if(i == this.getCapability().mediainfo.length) {
            throw new Exception();
        }
        return i;
    }

    /**
     Get the correct color mode id from deviceCapabilities.mediainfo
     
     @param theMediaID : media ID
     @param theColorModeID : color mode ID
     @return the color mode ID
     */
    private int mapColorMode(final int theMediaID, final int theColorModeID) throws Exception {
        if(this.getCapability() == null || this.getCapability().mediainfo == null || theMediaID < 0) {
            throw new Exception();
        }

        final int aMediaIndex = this.findMediaIndex(theMediaID);

        // Without a color list for this media the color becomes unset (65535) rather than raising
        // an error.
        if(this.getCapability().mediainfo[aMediaIndex].colormodeID == null || this.getCapability().mediainfo[aMediaIndex].colormodeID.length == 0){
            return 65535;
        }

        for(int i = 0; i < this.getCapability().mediainfo[aMediaIndex].colormodeID.length; i++) {
            if(this.getCapability().mediainfo[aMediaIndex].colormodeID[i] == theColorModeID) {
                return theColorModeID;
            }
        }

        // Color mode not in the list: fall back to the first supported one
        return this.getCapability().mediainfo[aMediaIndex].colormodeID[0];
    }

    /**
     Get the sizeInfo values
     
     @return sizeInfo list
     */
    @Override public final List getSizeInfoList() {
        // This needs a loaded capability. The returned list is a fixed-size view backed by the
        // sizeinfo array.
        return Arrays.asList(this.getCapability().sizeinfo);
    }

    /**
     Get an Integer list for the int array.
     
     @param intArray : input int array
     @return output int list, or null if the array is null or empty
     */
    public static List toIntList(final int[] intArray) {
        if(intArray == null || intArray.length == 0) {
            return null;
        }
        final List intList = new ArrayList();
        for(final int i : intArray) {
            intList.add(i);
        }
        return intList;
    }
    
    /**
     Negotiate the primary and secondary print settings.
     
     @return 0 if successful, otherwise return other values.
     */
    @Override public final int negotiate() {
        // Because of the short-circuit, the secondary settings are filled only after the primary
        // ones return 0.
        if ((this.applyPrintSettings(true) == 0) && (this.applyPrintSettings(false) == 0)) {
            return 0;
        } else {
            return -1;
        }
    }
}
