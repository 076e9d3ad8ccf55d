/*
 * Builds a CLSS PrintJob from a CapabilityNegotiator printer, ClssPrintSettings and a
 * PrintFileList; supports() tells the registry whether both inputs are of those types. create
 * validates the inputs, then copies protocol, device mode, page and media values from the
 * negotiator into the job's package fields. The job's deviceMode decides which PrintState its
 * start() builds.
 */
package jp.co.fenrovex.bsd.ad.sdk.cs.print;

import android.content.Context;

import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrintSettings;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.Printer;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.CapabilityNegotiator;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.ClssPrintSettings;
import jp.co.fenrovex.bsd.ad.sdk.print.BasePrintJob;
import jp.co.fenrovex.bsd.ad.sdk.print.PrintFileList;
import jp.co.fenrovex.bsd.ad.sdk.print.PrintJobFactoryRegistry;

/**
 * Clss specific PrintJob factory.
 */
public final class PrintJobFactory implements PrintJobFactoryRegistry.Factory {
	
    /**
     * instanceof is false for null, so a null printer or settings gives false rather than an
     * exception.
     */
    @Override public final boolean supports(final Printer thePrinterSettings, final PrintSettings thePrintSettings) {
        final boolean result;
        /** CLSS specific test */
        if ((thePrinterSettings instanceof CapabilityNegotiator) &&
            (thePrintSettings instanceof ClssPrintSettings)) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override public final BasePrintJob create(final Context theContext, final int deviceMode, 
                                        final Printer thePrinterSettings,
                                        final PrintSettings thePrintSettings, final PrintFileList thePrintFileList) {
        /** CLSS specific program */
        final CapabilityNegotiator theNegotiatedSettings = 
        		(CapabilityNegotiator)thePrinterSettings;
        final ClssPrintSettings theCastedSettings = (ClssPrintSettings) thePrintSettings;
        final List theFileList = thePrintFileList.files;

        // Casting null does not throw, so a null printer or settings reaches this check and is
        // rejected here; a non-null object of the wrong type has already failed the cast.
        if (theNegotiatedSettings == null || thePrintSettings == null) {
            throw new IllegalArgumentException("printer and settings cannot be null");
        }

        if ((theFileList == null) || (theFileList.size() == 0)) {
            throw new IllegalArgumentException("files must contain at least one file");
        }

        // 最低設定の保証
        if (theCastedSettings.copies <= 0) {
            throw new IllegalArgumentException("Invalid print settings: copies must be larger than 0");
        }

        final PrintJob theJob = new PrintJob(theContext, deviceMode);
        theJob.protocol = theNegotiatedSettings.getProtocol();
        // Replaces the mode passed to the constructor with the negotiator's mode; PrintJob.start()
        // picks its state from this value when the protocol is not 1.
        theJob.deviceMode = theNegotiatedSettings.getDeviceMode();
        theJob.deviceName = theNegotiatedSettings.deviceName;
        theJob.hasPageRange = thePrintFileList.hasPageRange;
        // With a page range the list's own count is used; otherwise one page per file, so three
        // files give a pageCount of 3.
        if (thePrintFileList.hasPageRange) {
            theJob.pageCount = thePrintFileList.pageCount;
        } else {
            // default to nb of files
            theJob.pageCount = theFileList.size();
        }
        theJob.settings = new ClssPrintSettings(theCastedSettings);
        theJob.files = theFileList;
        theJob.copies = theNegotiatedSettings.getCopies();
        theJob.printerName = theNegotiatedSettings.printerName;
        theJob.mediaType = theNegotiatedSettings.getMediaType();
        // Only a duplex value of 2 is kept; any other value, such as 1 or 65535, becomes 0.
        theJob.duplexMode = (theNegotiatedSettings.getDuplex() == 2) ? 2 : 0;
        theJob.jpegEnabled = theNegotiatedSettings.getJpegMode() == 2;
        theJob.startPage = theNegotiatedSettings.getStartPage();
        theJob.endPage = theNegotiatedSettings.getEndPage();
        theJob.paperSize = theNegotiatedSettings.getPaperSize();
        theJob.borderless = theNegotiatedSettings.isBorderless();

        // 65535 is the same value the negotiator uses for fields it leaves unspecified.
        if (theNegotiatedSettings.isInputBinSupported()) {
            theJob.inputBin = 0;
        } else {
            theJob.inputBin = 65535;
        }
       
        return theJob;
    }
}
