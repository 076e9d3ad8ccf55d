/*
 * Turns a generic Printer into a CapabilityNegotiator and loads its data, returning null when that
 * printer cannot be used. create copies the identity fields and the remaining fields, then sets a
 * code for each of two functions from the resolved protocol. It clears the load flags and runs the
 * five loads. It then rejects the result if a required flag stayed false or the capability lists
 * input bin 39.
 */
package jp.co.fenrovex.bsd.ad.sdk.cs.printer;

import jp.co.fenrovex.bsd.ad.sdk.core.device.PrinterInfoFactory;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.Printer;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.ProtocolResolver;
import jp.co.fenrovex.bsd.ad.sdk.core.util.FieldCopier;

/**
 Clss specific factory method to obtain CLSS negotiated printer.
 */
public final class SettingsFactory implements PrinterInfoFactory.Factory {
	/** instance */
    private static SettingsFactory instance;

    static {
        // Created once in the static initializer, so getInstance() returns it without any locking.
        SettingsFactory.instance = new SettingsFactory();
    }

    /** constructor.(prevent to create the instance) */
    private SettingsFactory() {}

    /**
     Get clss setting factory instance.
     
     @return the same instance.
     */
    public static SettingsFactory getInstance() {
        return SettingsFactory.instance;
    }

    
    @Override public final Printer create(final Printer theSettings) {
        final CapabilityNegotiator negotiator = new CapabilityNegotiator();
        negotiator.deviceId = theSettings.deviceId;
        negotiator.deviceName = theSettings.deviceName;
        negotiator.setPrinterType(theSettings.printerType);
        negotiator.sessionId = theSettings.sessionId;

        // copy the remaining fields
        FieldCopier.copy(theSettings, negotiator);

        // Protocol 1 maps function 2 to code 0 and protocol 2 maps it to 3; any other protocol
        // throws.
        final int aFirstProtocol = ProtocolResolver.resolve(negotiator.protocolSetting);
        final int aFirstCode;
        if (aFirstProtocol == 1) {
            aFirstCode = ProtocolCodeMapper.resolveFirstCode(2);
        } else if (aFirstProtocol == 2) {
            aFirstCode = ProtocolCodeMapper.resolveSecondCode(2);
        } else {
            throw new IllegalArgumentException("unknown protocol");
        }
        negotiator.setFirstFunction(aFirstCode);

        // Same resolution for function 3: protocol 1 gives 0 and protocol 2 gives 2. With protocol
        // 2, for example, the first code is 3 and the second is 2.
        final int aSecondProtocol = ProtocolResolver.resolve(negotiator.protocolSetting);
        final int aSecondCode;
        if (aSecondProtocol == 1) {
            aSecondCode = ProtocolCodeMapper.resolveFirstCode(3);
        } else if (aSecondProtocol == 2) {
            aSecondCode = ProtocolCodeMapper.resolveSecondCode(3);
        } else {
            throw new IllegalArgumentException("unknown protocol");
        }
        negotiator.setSecondFunction(aSecondCode);
        // The flags are cleared after the field copy, so only the load calls below can mark data
        // as loaded.
        negotiator.sizeLoaded = negotiator.mediaLoaded = false;

        negotiator.capabilityLoaded = negotiator.configLoaded = negotiator.deviceLoaded = false;
        negotiator.loadCapability();
        negotiator.loadConfiguration();
        negotiator.loadDeviceInfo();
        negotiator.loadStatus();
        negotiator.loadExtras();

        int aResultCode = 0;
        boolean containsInputBin39 = false;
        // A missing capability or bin list leaves the bin-39 flag false; a missing capability is
        // still caught by the capabilityLoaded check.
        if (negotiator.getCapability() != null && negotiator.getCapability().availableInputBinSettings != null) {
            final int[] aInputBinSettings = negotiator.getCapability().availableInputBinSettings;
            for (final int aInputBin : aInputBinSettings) {
                if (aInputBin == 39) {
                    containsInputBin39 = true;
                    break;
                }
            }
        }
        // input bin 39 or incomplete loading makes the printer unusable
        if (containsInputBin39 ||
            !negotiator.deviceLoaded || !negotiator.configLoaded || !negotiator.capabilityLoaded || !negotiator.mediaLoaded) {
            aResultCode = -5;
        }

        // The -5 code is not returned; callers only see null for a rejected printer.
        if (aResultCode != 0) {
            return null;
        }
        return negotiator;
    }
}
