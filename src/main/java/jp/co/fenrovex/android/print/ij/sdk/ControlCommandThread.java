/*
 * Runs one printer control command on a worker thread and reports Succeeded or Failed to the
 * callback. run picks a path from the command: PowerOff sends a power-off, and Reset either resets
 * the connection directly when connect mode is 0 or cancels the device's current print job and
 * then sends a reset command. Any other command returns with no callback at all. Each send helper
 * builds a DeviceCommunicator from the printer's IP address, protocol, MAC address and connect
 * mode, then opens and connects. Each helper returns 0 on success and -1 if it never got a result.
 */
package jp.co.fenrovex.android.print.ij.sdk;

import android.os.Looper;

import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDeviceBase.ControlCommand;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDeviceBase.ControlResult;
import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.device.DeviceCommunicator;
import jp.co.fenrovex.bsd.ad.sdk.core.network.PrinterConnection;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ResettableConnection;

/**
 * Thread for issuing control commands.
 */
class ControlCommandThread extends Thread {

    final CanonPrintDevice device;

    final ControlCommand command;

    final CanonControlCallback callback;

    ControlCommandThread(CanonPrintDevice printer, ControlCommand command, CanonControlCallback callback) {
        super();
        this.device = printer;
        this.command = command;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Starts at -1 so a helper that never sets a result is reported as Failed.
        int result = -1;
        if (command == ControlCommand.PowerOff) {
            result = sendPowerOff(device.printerInfo);
        } else if (command == ControlCommand.Reset) {
            // Connect mode 0 takes the direct-clear path, which leaves any print job held by the
            // print handler untouched.
            if (device.printerInfo.getConnectMode() == 0) {
                result = sendClearDirect(device.printerInfo);
            } else {
                // Cancel print job
                if (device.printHandler != null) {
                    // Both null checks let a reset go ahead when the device has no handler or no
                    // active job; the job is cancelled before the reset command is sent.
                    if (device.printHandler.job != null) {
                        device.printHandler.job.cancel();
                    }
                }
                // Send reset command
                result = sendReset(device.printerInfo);
            }
        } else {
            // Other commands are not processed and not reported
            return;
        }
        if (callback != null) {
            // Only 0 counts as success; any other value, such as the -1 default or a non-zero code
            // from the communicator, is reported as Failed.
            if (result == 0) {
                callback.onProcessedControlCommand(command, ControlResult.Succeeded);
            } else {
                callback.onProcessedControlCommand(command, ControlResult.Failed);
            }
        }
    }

    private static int sendPowerOff(ClssDevice printer) {
        // The connect and send calls must not run on the main looper thread, so run has to be
        // executed by starting this thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }
        DeviceCommunicator communicator = new DeviceCommunicator(printer.ipAddress, printer.getProtocol(),
                printer.macAddress, printer.getConnectMode());
        PrinterConnection connection = communicator.openConnection();
        int result = -1;
        // powerOff is sent only when connect returns 0; otherwise result stays -1.
        if (DeviceCommunicator.connect(connection, communicator.endpoint) == 0) {
            result = DeviceCommunicator.powerOff(connection);
            connection.close();
        }
        return result;
    }

    private static int sendClearDirect(ClssDevice printer) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }
        DeviceCommunicator communicator = new DeviceCommunicator(printer.ipAddress, printer.getProtocol(),
                printer.macAddress, printer.getConnectMode());
        PrinterConnection connection = communicator.openConnection();
        int result = -1;
        // Only connections of this kind can be reset in this mode
        if (connection instanceof ResettableConnection) {
            // The return value of connect is not checked here, so result depends only on
            // resetConnection returning true.
            DeviceCommunicator.connect(connection, communicator.endpoint);
            if (ResettableConnection.resetConnection(communicator.endpoint)) {
                result = 0;
            }
            connection.close();
        }
        return result;
    }

    private static int sendReset(ClssDevice printer) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }
        DeviceCommunicator communicator = new DeviceCommunicator(printer.ipAddress, printer.getProtocol(),
                printer.macAddress, printer.getConnectMode());
        PrinterConnection connection = communicator.openConnection();
        int result = -1;
        // As with power-off, reset is sent only after connect returns 0.
        if (DeviceCommunicator.connect(connection, communicator.endpoint) == 0) {
            result = DeviceCommunicator.reset(connection);
            connection.close();
        }
        return result;
    }
}
