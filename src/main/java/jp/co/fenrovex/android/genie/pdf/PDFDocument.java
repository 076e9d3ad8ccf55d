package jp.co.fenrovex.android.genie.pdf;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import jp.co.fenrovex.android.genie.MediaInchBox;
import jp.co.fenrovex.android.genie.pdf.PDFException.ErrorCode;
import lombok.SneakyThrows;

/**
 * This class defines the attributes of the print source PDF.<br>
 * @see RenderTarget
 */
public class PDFDocument {

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Static block
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    static {
        // Load native library
        System.loadLibrary("genie");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constant definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    static private final int IDX_ENCRYPTION_UNDEFINED = -1;                 /*!< @brief Value in case of failure */
    /**
     * These indices are the ints the native layer passes to setPrintableFlag. Only 0, 1 and 2 map
     * to a flag.
     */
    static private final int IDX_ENCRYPTION_HQ_OK = 0;                      /*!< @brief PCNPL_PRINT_ALLOWED_HQ_ONLY */
    static private final int IDX_ENCRYPTION_LQ_LIMIT = 1;                   /*!< @brief PCNPL_PRINT_ALLOWED_LQ_ONLY */
    static private final int IDX_ENCRYPTION_NOT_ALLOWED = 2;                /*!< @brief PCNPL_PRINT_NOT_ALLOWED */

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner class definition
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Print permission flag (could not Print / HighQuality Only / OK)
     */
    public static enum PrintableFlag {
        /**
         * Conversion to and from int goes through PrintableFlagUtil's map, not ordinal(). The
         * mapping therefore survives reordering only if that map is kept in step.
         */
        ENCRYPTION_HQ_OK,         /*!< @brief PCNPL_PRINT_ALLOWED_HQ_ONLY */
        ENCRYPTION_LQ_LIMIT,      /*!< @brief PCNPL_PRINT_ALLOWED_LQ_ONLY */
        ENCRYPTION_NOT_ALLOWED    /*!< @brief PCNPL_PRINT_NOT_ALLOWED     */
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Variable declarations
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private File file_;                                         /*!< @brief Print source PDF File object */
    private String password_;                                   /*!< @brief Print source PDF password    */
    private PrintableFlag printableFlag_;                       /*!< @brief ENCRYPTION_NOT_ALLOWED / ENCRYPTION_HQ_OK / ENCRYPTION_LQ_LIMIT */
    /**
     * Stays 0 until the native layer calls setPdfInfoByNative. While it is 0, getMediaInchBox
     * rejects every page index.
     */
    private int numPages_;                                      /*!< @brief Total number of pages included in the print source PDF */
    private boolean aes256_;                                    /*!< @brief Presence of security used for PDF attendant AES/256 */
    /**
     * This field, printableFlag_ and aes256_ are filled only through setPdfInfoByNative.
     */
    private boolean needUserPassword_;                          /*!< @brief Presence of Open password. Pls check this value before use this class. */
    private List mediaInchBoxArray_;                            /*!< @brief An array of MediaInchBox instances */

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Property definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @name Get Method
     */
    //@{
    /**
     * @return MediaInchBox instance of a specified page
     * @throws PDFException
     */
    @SneakyThrows
    public MediaInchBox getMediaInchBox(int pageIndex) {
        try{
            // Page indices are 1-based. With 3 pages, 1 to 3 are valid and map to list entries 0
            // to 2.
            if (pageIndex <= 0 || this.numPages_ < pageIndex) {
                throw new PDFException(ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid page num.");
            }

            // Internal processing to acquire method
            calcMediaInchBox();

            // Depends on calcMediaInchBox having cached the list. The cast is needed because the
            // list is a raw type.
            return (MediaInchBox)mediaInchBoxArray_.get(pageIndex - 1);
        } finally {
            // Release at new page with calcMediaInchBox(). No release here.
        }
    }

    /**
     * @return An array of MediaInchBox instances
     * @throws PDFException
     */
    public List getMediaInchBoxAllPages() {
        // Release at new page with calcMediaInchBox(). No release here.

        // Internal processing to acquire method
        calcMediaInchBox();

        // Returns the cached list itself, so changes made by callers affect later getMediaInchBox
        // results.
        return mediaInchBoxArray_;
    }
    //@}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * No initialization
     */
    private PDFDocument() {
    }

    /**
     * Constructor for print source PDF without password
     *
     *  @param  file Print source PDF File object
     *  @throws PDFException
     */
    @SneakyThrows
    public PDFDocument(File file) {
        try {
            // The file must be an existing, non-empty, readable regular file; otherwise
            // INVALID_ARGUMENT is thrown before any native call.
            if (file == null || !file.isFile() ||
                file.length() <= 0 || !file.canRead()) {
                throw new PDFException(ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid file.");
            }
            numPages_ = 0;
            try{
                // native function
                if (jniHasPasswordSecurity(file.getAbsolutePath()) == true) {
                    // open-pwd requie or, print not allowerd
                    // if there's no owner password
                    if (this.isPrintNotAllowed()) {
                        //PDF_ERROR_PRINT_NOT_ALLOWED : Print is not allowed
                        throw new PDFException(ErrorCode.CNPL_ERROR_PRINT_NOT_ALLOWED,
                                               "Print not allowed without owner password.");
                    }
                    // Any password-protected file fails this constructor. printableFlag_ is
                    // non-null only if the native call set it, so the check above picks
                    // print-not-allowed only in that case; every other case ends here.
                    throw new PDFException(ErrorCode.CNPL_ERROR_OPEN_PASSWORD_NEEDED, 
                                           "need user password for open.");
                }
                // If open  password was not specified && Print is allowed

            } finally {
            }

            file_ = file;
            // A null password is passed on to jniCalcAllPageSize when page sizes are later
            // requested.
            password_ = null;

        } finally {
        }
    }

    /**
     * Constructor for print source PDF with password
     * 
     *  @param  file Print source PDF File object
     *  @param  password Print source PDF password
     *  @throws PDFException
     */
    @SneakyThrows
    public PDFDocument(File file, String password) {
    try {
        if (file == null || !file.isFile() ||
            file.length() <= 0 || !file.canRead()) {
                throw new PDFException(ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid file.");
        }

        // Password must be given
        if (password == null) {
                // Only null is rejected; an empty string reaches the native password check.
                throw new PDFException(ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid password.");
        }

        numPages_ = 0;

        try{
            // password is wrong.
            if (false == jniIsCorrectPassword(file.getAbsolutePath(), password)) {
                        // A rejected password throws PASSWORD_WRONG. Unlike the one-argument
                        // constructor, this path does not check print permission.
                        throw new PDFException(ErrorCode.CNPL_ERROR_PASSWORD_WRONG,
                                               "Wrong password.");
            }
        } finally {
        }

        // OK
        file_ = file;
        // Stored so that jniCalcAllPageSize can reopen the file later.
        password_ = password;

    } finally {
    }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Getters and setters
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @return File object
     * @throws -
     */
    public File getFile() {
        return file_;
    }

    /**
     * @return Password
     * @throws -
     */
    public String getPassword() {
        return password_;
    }

    /**
     * @brief  Setter(Do not use)
     * @param  numPages Total number of pages included in the print source PDF
     * @throws n/a
     */
    private void setNumPages(int numPages) {
        numPages_ = numPages;
    }

    /**
     * @return Total number of pages included in the print source PDF
     * @throws n/a
     */
    public int getNumPages() {
        return numPages_;
    }

    /**
     * @return Print permission flag (could not Print / HighQuality Only / OK)
     * @throws n/a
     */
    public PrintableFlag getPrintableFlag() {
        return printableFlag_;
    }

    /**
     * @brief  Setter(Do not use)
     * @param  printableFlagValue Print permission flag
     * @return n/a
     * @throws IllegalArgumentException
     */
    private void setPrintableFlag(int printableFlagValue) {
        // Any int other than the three mapped indices throws, and printableFlag_ is left
        // unchanged.
        if (!PrintableFlagUtil.containsValue(printableFlagValue)) {
            throw new IllegalArgumentException("Invalid printableFlag");
        }
        
        printableFlag_ = PrintableFlagUtil.enumOf(printableFlagValue);
    }

    /*!
        @return Presence of security used for PDF attendant AES/256
        @throws n/a
    */
    private boolean isAes256(){
		return aes256_;
	}
	
    private void setAes256(boolean aes256) {
        aes256_ = aes256;
    }

    /**
     * @return Presence of needUserPassword
     *  @throws n/a
     */
    public boolean isNeedUserPassword(){
        return needUserPassword_;
    }

    /**
     * @brief  Setter(Do not use)
     * @param  needUserPassword Presence of Open password
     * @return n/a
     * @throws n/a
     */
    private void setNeedUserPassword(boolean needUserPassword) {
        needUserPassword_ = needUserPassword;
    }
	
    /**
     * @return true if printable flag is ENCRYPTION_NOT_ALLOWED
     * @throws n/a
     */
    public boolean isPrintNotAllowed() {
        return printableFlag_ == PrintableFlag.ENCRYPTION_NOT_ALLOWED;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Internal processing function
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods implemented in c++ code (native) and called from java code
    private native boolean jniHasPasswordSecurity(String filePath);
    /**
     * JNI binds native methods by class, name and signature, so renaming or changing parameters
     * needs a matching change in the genie library.
     */
    private native boolean jniIsCorrectPassword(String filePath, String password);
	private native boolean jniCalcAllPageSize(String filePath, String password);
	
	/*
        @brief  Request processing to set the PDF property using the native layer
        @param  numPages Total number of pages included in the print source PDF
        @param  printableFlag Print permission flag (could not Print / HighQuality Only / OK)
        @return n/a
        @throws n/a
    */
    private void setPdfInfoByNative(int numPages, int printableFlag, boolean aes256, boolean needUserPassword){
        // No Java code here calls this method. The native layer must find it by name and
        // signature, so both have to stay as they are.
        setNumPages(numPages);
        setPrintableFlag(printableFlag);
        setAes256(aes256);
        setNeedUserPassword(needUserPassword);
    }

    /*
        @brief  Request processing to set an array of MediaInchBox instances using the native layer
        @param  mediaInchBoxArray MediaInchBox instances of all pages
        @return n/a
        @throws n/a
    */
    private void setMediaInchBoxArrayNative(MediaInchBox[] mediaInchBoxArray){
        // Each call replaces any earlier list with a fresh one holding the pages in array order.
        mediaInchBoxArray_ = new ArrayList<MediaInchBox>(mediaInchBoxArray.length);
        for (int i = 0; i < mediaInchBoxArray.length; i++) {
            mediaInchBoxArray_.add(i, mediaInchBoxArray[i]);
        }
    }

    /*
        @brief  Call the native function to acquire page size and page type for the set print source PDF<br>
                Does not reacquire if the value could already be retrieved.
        @param  n/a
        @return n/a
        @throws n/a
    */
    @SneakyThrows
    private void calcMediaInchBox(){
        // If acquired information is insufficient, call native function only for acquisition
        try{
            // The native call runs only while no list is cached. A successful call is expected to
            // fill the list through setMediaInchBoxArrayNative, and later calls reuse it.
            if (mediaInchBoxArray_ == null) {
                // native function
                if (false == jniCalcAllPageSize(file_.getAbsolutePath(), password_)) {
                    // If acquisition fails
                    throw new PDFException(ErrorCode.CNPL_ERROR_GENERAL, "Can't get page info");
                }
            }
        } finally {
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Global Inner Class
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    /*!
        @brief ENUM と Integer の相互変換Utilクラス
    */
    public static class PrintableFlagUtil {
        /**
         * Maps each flag to its int index. Values are Integer objects because of autoboxing in the
         * static block.
         */
        static private EnumMap PrintableFlagMap = new EnumMap(PrintableFlag.class);
        
        /*!
            @brief  Map の初期化
            @throws n/a
        */
        static {
            PrintableFlagMap.put(PrintableFlag.ENCRYPTION_HQ_OK, IDX_ENCRYPTION_HQ_OK);
            PrintableFlagMap.put(PrintableFlag.ENCRYPTION_LQ_LIMIT, IDX_ENCRYPTION_LQ_LIMIT);
            PrintableFlagMap.put(PrintableFlag.ENCRYPTION_NOT_ALLOWED, IDX_ENCRYPTION_NOT_ALLOWED);
        }
        
        /*!
            @brief  パラメータが PrintableFlagMap に存在するかどうかを判定する
            @throws n/a
        */
        public static boolean containsValue(Integer printableFlagValue){
            // The int is boxed to Integer so that it compares equal to the boxed map values.
            return PrintableFlagMap.containsValue(printableFlagValue);
        }
        
        /*!
            @brief  パラメータを PrintableFlag 列挙型に変換して返す
            @throws IllegalArgumentException
        */
        public static PrintableFlag enumOf(Integer printableFlagValue){
            for (PrintableFlag flag : PrintableFlag.values()) {
                // Reverse lookup by linear scan over the three flags. containsValue is checked
                // first in setPrintableFlag, so the throw below is not reached from that path.
                if (PrintableFlagMap.get(flag).equals(printableFlagValue)) {
                    return flag;
                }
            }

            //予期しないパラメータ値が渡された場合はIllegalArgumentExceptionをスローする
            throw new IllegalArgumentException("Input Value not found in PrintableFlag.");
        }
    }
}
