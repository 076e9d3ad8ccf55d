/*
 * Reads the printer status once on a worker thread and always hands the outcome to
 * PrintHandler.notifyStatus with the given callback. It connects through a DeviceCommunicator
 * built from the owning device's printerInfo. A connect result of 0 leads to a status query whose
 * response is converted; -1 yields an empty ClssPrinterStatus, and any other value leaves the
 * status null.
 */
package jp.co.fenrovex.android.print.ij.sdk;

import android.os.Looper;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssPrinterStatus;
import jp.co.fenrovex.bsd.ad.sdk.core.device.DeviceCommunicator;
import jp.co.fenrovex.bsd.ad.sdk.core.network.PrinterConnection;

/**
 * Thread for status request
 */
class StatusThread extends Thread {

    final CanonPrintDevice.PrintHandler owner;

    final CanonStatusCallback statusCallback;

    StatusThread(CanonPrintDevice.PrintHandler handler, CanonStatusCallback callback) {
        super();
        this.owner = handler;
        this.statusCallback = callback;
    }

    /**
     * Always ends with notifyStatus, even when no status could be read.
     */
    @Override
    public void run() {
        ClssDevice device = owner.deviceRef.get().printerInfo;
        // The network calls below must not run on the main looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }
        DeviceCommunicator communicator = new DeviceCommunicator(device.ipAddress, device.getProtocol(),
                device.macAddress, device.getConnectMode());
        PrinterConnection connection = communicator.openConnection();
        int error = DeviceCommunicator.connect(connection, communicator.endpoint);
        ClssPrinterStatus status = null;
        // Only -1 produces a default status object; other non-zero results fall through with
        // status still null.
        if (error != -1) {
            if (error == 0) {
                CLSSStatusResponsePrint response = communicator.getStatus(connection);
                // A null response leaves status null, which notifyStatus still receives.
                if (response != null) {
                    status = DeviceCommunicator.toPrinterStatus(response);
                }
                connection.close();
            }
        } else {
            status = new ClssPrinterStatus();
        }
        CanonPrintDevice.PrintHandler.notifyStatus(status, statusCallback);
    }
}
