/*
 * Forwards a printer status to the print callback only when it differs, by equals, from the last
 * one forwarded; the first status is always forwarded. The synchronized block makes concurrent
 * deliveries compare and update lastStatus one at a time.
 */
package jp.co.fenrovex.android.print.ij.sdk;

// Printer status callback
class StatusForwarder extends CanonStatusCallback {

    final PrintJobThread owner;

    private CanonPrinterStatus lastStatus;

    StatusForwarder(PrintJobThread owner) {
        this.owner = owner;
    }

    @Override
    public void onGotStatus(CanonPrinterStatus status) {
        synchronized (this) {
            // Notify status if status has been changed
            if (lastStatus == null || !(lastStatus.equals(status))) {
                lastStatus = status;
                if (owner.printCallback != null) {
                    owner.printCallback.onChangedPrinterStatus(owner.job, status);
                }
            }
        }
    }
}
