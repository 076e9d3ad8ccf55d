package jp.co.fenrovex.bsd.ad.sdk.cs.print;

import jp.co.fenrovex.bsd.ad.sdk.print.PrintListener;

/**
 * Abstract state machine for print tasks.
 */
public abstract class PrintState {
	/** status */
    private int status;
    /** error code */
    private int errorCode;
    /** Job to execute */
    PrintJob job;

    /**
     * Main constructor.
     *
     * @param job Print job object
     */
    protected PrintState(final PrintJob job) {
        // A new state starts at status 1 with error code 0. A null job throws.
        this.status = 1;
        this.errorCode = 0;

        if (job == null) {
            throw new IllegalArgumentException("job cannot be null");
        }
        
        this.job = job;
    }

    /**
     * Get the state.
     */
    public final synchronized int getState() {
        return this.status;
    }

    /**
     * Set the state.
     *
     * @param state State
     */
    protected synchronized void setState(final int state) {
        // Any state change made without an error clears an earlier error code to 0.
        this.setStateAndError(state, 0);
    }

    /**
     * Set the state.
     *
     * @param state State
     * @param errorCode Error code
     */
    protected synchronized void setStateAndError(final int state, final int errorCode) {
        // Status and error code change in one synchronized step, and both getters lock the same
        // monitor.
        this.status = state;
        this.errorCode = errorCode;
    }

    /**
     * Get the completion code.
     */
    public abstract int getResultCode();

    /**
     * Start the print process.
     *
     * @param theListener listener passed on by the print job
     */
    public abstract int start(PrintListener theListener);

    /**
     * Get the error code.
     */
    public final synchronized int getErrorCode() {
        return this.errorCode;
    }

    /**
      * get status
      */
    public abstract String getStatusMessage();
}
