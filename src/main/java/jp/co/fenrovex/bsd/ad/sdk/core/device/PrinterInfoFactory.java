package jp.co.fenrovex.bsd.ad.sdk.core.device;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.Printer;

/**
 * Registry of the factory that turns a found printer into one with negotiated settings.
 */
public final class PrinterInfoFactory {

    /**
     * Makes a printer with negotiated settings from a found one.
     */
    public interface Factory {
        /**
         * @return the new printer, or null when the printer cannot be used
         */
        Printer create(Printer theSettings);
    }

    private static Factory settingsFactory;

    private PrinterInfoFactory() {
    }

    public static synchronized void setSettingsFactory(Factory factory) {
        settingsFactory = factory;
    }

    /**
     * Returns the registered factory's printer for the device, or the device itself when no
     * factory applies to it.
     */
    public static ClssDevice create(ClssDevice device) {
        Factory factory;
        synchronized (PrinterInfoFactory.class) {
            factory = settingsFactory;
        }
        if (factory == null || !(device instanceof Printer)) {
            return device;
        }
        return factory.create((Printer) device);
    }
}
