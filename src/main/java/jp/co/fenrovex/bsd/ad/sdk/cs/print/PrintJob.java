package jp.co.fenrovex.bsd.ad.sdk.cs.print;

import android.content.Context;

import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.ClssPrintSettings;
import jp.co.fenrovex.bsd.ad.sdk.print.BasePrintJob;
import jp.co.fenrovex.bsd.ad.sdk.print.PrintListener;

/**
 * <p>Print job for a CLSS printer.
 * It holds the protocol, printer settings and files, and creates a print state
 * that runs the printing. It can be started only once.
 * </p>
 */
public final class PrintJob extends BasePrintJob {
    /** protocol */
    int protocol;
    /** ClssPrintSettings settings */
    ClssPrintSettings settings;
    /** print file list */
    List files;
    /** printing copies */
    int copies;
    /** printer name */
    String printerName;
    /** true if specifying print page ranges. */
    boolean hasPageRange;
    /** the number of pages */
    int pageCount;

    /** true once printing has been started */
    private boolean started;
    /** duplex mode */
    int duplexMode;
    /** borderless printing */
    boolean borderless;
    /** true if jpeg mode is used */
    boolean jpegEnabled;
    /** start page */
    int startPage;
    /** end page */
    int endPage;
    /** size id */
    int paperSize;
    /** media type */
    int mediaType;
    /** paper source location */
    int inputBin;
    /** Android context */
	Context context;
    /**
     * Null until start runs. Meanwhile the getters return 0, -1 and null.
     */
    private PrintState state;
    
    /**
     * Constructor.
     *
     * @param context Android context
     * @param theDeviceMode device mode
     */
    public PrintJob(final Context context, final int theDeviceMode) {
        super(theDeviceMode);
        this.context = context;
    }

    /* get error code */
    @Override public final int getErrorCode() {
        return state != null ? state.getErrorCode() : 0;
    }

    /**
     * build CLSS settings.
     */
    public final CLSSPrintSettingsInfo buildSettingsInfo() {
        // settings must be assigned before this call. The arguments are positional, and fields
        // that ClssPrintSettings does not carry are passed as fixed values.
        final CLSSPrintSettingsInfo aSettings = new CLSSPrintSettingsInfo();
        aSettings.set(
        		this.settings.paperSize, this.settings.mediaType, this.settings.borderlessPrint,
        	    this.settings.colorMode, this.settings.duplexPrint, this.settings.quality,
        	    this.settings.inputBin, this.settings.paperGap, this.settings.loadMediaType,
        	    this.settings.multiTrayType, this.settings.multiTrayPosition, 65535,
        	    65535, 65535, this.settings.additionalSetting, 65535,
        	    Integer.MAX_VALUE, Integer.MAX_VALUE, 0xFFFFFFFFL,
        	    0xFFFFFFFFL, 65535, 65535, 65535,
        	    65535, 65535, 65535,
        	    0xFFFFFFFFL, 0xFFFFFFFFL,
        	    this.settings.imageCorrection, this.settings.sharpness, this.settings.fitToPaper,
        	    this.settings.borderExtension);

        return aSettings;
    }

    @Override
    public final int start(final PrintListener theListener) {
        // started is set before the state is created, so a second call throws even if the first
        // call threw for an unknown mode.
        if (this.started) {
            throw new IllegalStateException("this method can be invoked only once");
        }
        
        this.started = true;

        // Protocol 1 uses AlternatePrintState whatever the device mode is. Otherwise only modes 3
        // (JPEG pages), 2 (JPEG) and 0 are accepted.
        if (this.protocol == 1) {
            this.state = new AlternatePrintState(this);
        } else {
            final int theMode = this.deviceMode;

            if (theMode == 3) {
                this.state = new ExtendedPrintState(this);
            } else if (theMode == 0 || theMode == 2) {
                this.state = new StandardPrintState(this);
            } else {
                throw new IllegalStateException("Unknown protocol " + theMode);
            }
        }

        return this.state.start(theListener);
    }

    @Override public final int getResultCode() {
        return state != null ? state.getResultCode() : -1;
    }

    @Override public final String getStatusMessage() {
        return state != null ? state.getStatusMessage() : null;
    }
}
