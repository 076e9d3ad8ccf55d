package jp.co.fenrovex.android.genie.pdf;

/**
 * Error raised while opening or reading a PDF document.
 */
public class PDFException extends Exception {

    /** Kind of the error. */
    public enum ErrorCode {
        CNPL_ERROR_GENERAL,
        CNPL_ERROR_INVALID_ARGUMENT,
        CNPL_ERROR_PRINT_NOT_ALLOWED,
        CNPL_ERROR_OPEN_PASSWORD_NEEDED,
        CNPL_ERROR_PASSWORD_WRONG,
    }

    public PDFException(ErrorCode errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
