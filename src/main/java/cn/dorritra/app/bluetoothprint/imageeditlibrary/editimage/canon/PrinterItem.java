package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.canon;

import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDeviceBase;

/**
 * A discovered network printer in the printer list; its text is the label of the choice dialog.
 */
public class PrinterItem {
    public final CanonPrintDeviceBase device;
    public String strPrepareFinish;
    public String strPrepareWait;

    public PrinterItem(CanonPrintDeviceBase device) {
        this.device = device;
    }

    /**
     * Called on the main thread: prepare() talks to the printer, so it runs on a worker thread.
     * It does nothing once the printer is ready, and the label follows isReadyDevice.
     */
    public void updateStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                device.prepare();
            }
        }).start();
    }

    @Override
    public String toString() {
        return device.getPrinterName() + " " + (device.isReadyDevice() ? strPrepareFinish : strPrepareWait);
    }
}
