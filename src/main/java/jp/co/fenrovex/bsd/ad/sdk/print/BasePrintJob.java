package jp.co.fenrovex.bsd.ad.sdk.print;

/**
 * A print job for one printer, started once.
 */
public abstract class BasePrintJob {
    /** Print mode of the printer: 2 JPEG, 3 JPEG pages. */
    public int deviceMode;
    /** Model name of the printer. */
    public String deviceName;
    /** IPv4 address of the printer; set before the job is started. */
    public String address;

    protected BasePrintJob(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    /**
     * Error of the job: 0 none, 1 printer not reachable or connection lost, 2 refused by the
     * printer, 3 paper jam, 5 settings the printer does not support.
     */
    public abstract int getErrorCode();

    /**
     * Sends the job to the printer and follows it to its end, reporting to the listener.
     *
     * @return 0 when the printer took the job, whatever its end; another value when it did not
     */
    public abstract int start(PrintListener theListener);

    /**
     * The job's final state (3 printed, 5 canceled, 7 failed), or -1 while it has none.
     */
    public abstract int getResultCode();

    /**
     * The printer's last support code for the job.
     */
    public abstract String getStatusMessage();
}
