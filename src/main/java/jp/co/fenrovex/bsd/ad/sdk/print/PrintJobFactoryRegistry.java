package jp.co.fenrovex.bsd.ad.sdk.print;

import android.content.Context;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrintSettings;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.Printer;

/**
 * Registry of the factory that makes print jobs.
 */
public final class PrintJobFactoryRegistry {

    /**
     * Makes print jobs for the printers and settings it supports.
     */
    public interface Factory {
        boolean supports(Printer thePrinterSettings, PrintSettings thePrintSettings);

        BasePrintJob create(Context theContext, int deviceMode, Printer thePrinterSettings,
                            PrintSettings thePrintSettings, PrintFileList thePrintFileList);
    }

    private static Factory factory;

    private PrintJobFactoryRegistry() {
    }

    public static synchronized void setFactory(Factory theFactory) {
        factory = theFactory;
    }

    /**
     * The registered factory's job, or null when no factory supports the printer and settings.
     */
    public static BasePrintJob create(Context context, int deviceMode, Printer printer,
                                      PrintSettings settings, PrintFileList files) {
        Factory theFactory;
        synchronized (PrintJobFactoryRegistry.class) {
            theFactory = factory;
        }
        if (theFactory == null || !theFactory.supports(printer, settings)) {
            return null;
        }
        return theFactory.create(context, deviceMode, printer, settings, files);
    }
}
