package jp.co.fenrovex.android.genie;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fenrovex.android.genie.GenieDefine.OutputFormat;

/**
 * Caller can set rendering options to this class, and can set the whole render settings at one time by this class.<br>
 * @see RenderStep
 */
public class RenderSettings {
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constant definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final List validListDpiOfPrintSize_ = new ValidDpiOfPrintSizeList(7);
    /**
     * Both lists are checked with contains() on an autoboxed Integer, so they match only if they
     * hold Integer elements.
     */
    private static final List validListBandHeight_ = new ValidBandHeightList(5);

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Variable declarations
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private OutputFormat outputFormat_ = OutputFormat.OUTPUT_JPEG_YCbCr_888;                /*!< @brief Output image format */
    private PrintSize printSize_ = null;                                                    /*!< @brief Print size */
    /**
     * Every public constructor sets this, from the print size or directly, or else throws.
     */
    private int dpiOfPrintSize_ = 0;                                                        /*!< @brief Dpi value of print size */
    /**
     * Null or empty means no page range was given; it is stored unchanged.
     */
    private String pageRange_ = null;                                                       /*!< @brief Page range */
    /**
     * Kept at 32 unless the output format is raw and a listed band height is passed.
     */
    private int bandHeight_ = 32;                                                           /*!< @brief Band height */
    /**
     * Only the five-argument constructors set this; all others leave it null.
     */
    private Finishing finishing_ = null;                                                    /*!< @brief Finishing mode */

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Property definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @name   Get Method(Setting recording order)
     */
    //@{
    /**
     * @return Output format
     * @throws n/a
     */
    OutputFormat getOutputFormat() {
        return outputFormat_;
    }

    /**
     * @return Print size
     * @throws n/a
     */
    PrintSize getPrintSize() {
        return printSize_;
    }

    /**
     * @return Dpi of print size
     * @throws n/a
     */
    int getDpiOfPrintSize() {
        return dpiOfPrintSize_;
    }

    /**
     * @return Page range
     * @throws n/a
     */
    String getPageRange() {
        return pageRange_;
    }

    /**
     * @return Band height
     * @throws n/a
     */
    int getBandHeight() {
        return bandHeight_;
    }

    /**
     * @return Finishing
     * @throws n/a
     */
    Finishing getFinishing() {
        return finishing_;
    }
    //@}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private RenderSettings() {
    }

    /**
     * Worker function of constructor
     */
    public RenderSettings(PrintSize printSize, String pageRange) {
        this();

        // Any failing load throws out of the constructor, so a half-filled object is never
        // returned.
        loadPrintSize(printSize);
        loadPageRange(pageRange);
    }

    /**
     * Worker function of constructor
     */
    @Deprecated
    public RenderSettings(int dpiOfPrintSize, String pageRange) {
        this();

        loadDpiOfPrintSize(dpiOfPrintSize);
        loadPageRange(pageRange);
    }

    /**
     * Worker function of constructor
     * @param  outputFormat     Output format
     * @param  printSize        Print size
     * @param  pageRange        Page range
     * @param  bandHeight       Band height
     */
    public RenderSettings(OutputFormat outputFormat, PrintSize printSize, String pageRange,
                          int bandHeight) {
        this();

        loadOutputFormat(outputFormat);
        loadPrintSize(printSize);
        loadPageRange(pageRange);
        // The band height is validated and stored only for raw output. For other formats the
        // argument is ignored, even if it is invalid, and 32 stays.
        if (GenieDefine.isOutputRaw(outputFormat))
            loadBandHeight(bandHeight);
    }

    /**
     * Worker function of constructor
     * @param  outputFormat     Output format
     * @param  dpiOfPrintSize   Dpi of print size
     * @param  pageRange        Page range
     * @param  bandHeight       Band height
     */
    @Deprecated
    public RenderSettings(OutputFormat outputFormat, int dpiOfPrintSize, String pageRange,
                          int bandHeight) {
        this();

        loadOutputFormat(outputFormat);
        loadDpiOfPrintSize(dpiOfPrintSize);
        loadPageRange(pageRange);
        if (GenieDefine.isOutputRaw(outputFormat))
            loadBandHeight(bandHeight);
    }

    /**
     * Worker function of constructor
     * @param  outputFormat     Output format
     * @param  printSize        Print size
     * @param  pageRange        Page range
     * @param  bandHeight       Band height
     * @param  finishing        Finishing mode(Staple left, Staple right, etc...)
     */
    public RenderSettings(OutputFormat outputFormat, PrintSize printSize, String pageRange,
                          int bandHeight, Finishing finishing) {
        // Finishing is checked last, after all other settings pass. Null throws here, although the
        // shorter constructors leave it null.
        this(outputFormat, printSize, pageRange, bandHeight);

        loadFinishing(finishing);
    }

    /**
     * Worker function of constructor
     * @param  outputFormat     Output format
     * @param  dpiOfPrintSize   Dpi of Print size
     * @param  pageRange        Page range
     * @param  bandHeight       Band height
     * @param  finishing        Finishing mode
     */
    @Deprecated
    public RenderSettings(OutputFormat outputFormat, int dpiOfPrintSize, String pageRange,
                          int bandHeight, Finishing finishing) {
        this(outputFormat, dpiOfPrintSize, pageRange, bandHeight);

           loadFinishing(finishing);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Setter
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @brief Load output format
     * @param outputFormat Output format
     * @exception IllegalArgumentException
     */
    private void loadOutputFormat(OutputFormat outputFormat) {
        // OUTPUT_RAW_GRAY_8 is rejected along with null, so it can never be the stored format.
        if (outputFormat == null || outputFormat == OutputFormat.OUTPUT_RAW_GRAY_8)
            throw new IllegalArgumentException("Invalid output format");
        outputFormat_ = outputFormat;
    }

    /**
     * @brief Load print size
     * @param printSize Print size
     */
    private void loadPrintSize(PrintSize printSize) {
        if (printSize == null)
            throw new IllegalArgumentException("Invalid print size");
        printSize_ = printSize;
        // The dpi is copied from the print size so that getDpiOfPrintSize gives a value for both
        // constructor families.
        dpiOfPrintSize_ = printSize.getDpiOfPrintSize();
    }

    /**
     * @brief Load dpi of print size
     * @param dpiOfPrintSize Dpi of print size
     * @exception IllegalArgumentException
     */
    private void loadDpiOfPrintSize(int dpiOfPrintSize) {
        // The dpi must be one of the fixed list values. Otherwise nothing is stored.
        if(!validListDpiOfPrintSize_.contains(dpiOfPrintSize))
            throw new IllegalArgumentException("Invalid dpi of print size");
        dpiOfPrintSize_ = dpiOfPrintSize;
    }

    /**
     * @brief Load page range
     * @param pageRange Page range
     * @exception IllegalArgumentException
     */
    private void loadPageRange(String pageRange) {
        // Null and "" skip all checks. Any other string must be digits separated by commas, each
        // optionally written as a-b, with no spaces. For example, "1-3,5,7-9" passes the syntax
        // check and "1, 3" fails it.
        if (pageRange != null && !pageRange.equals("")) {
            // Syntax check
            if (!Pattern.compile("^(\\d+)(-(\\d+))?(,(\\d+)(-(\\d+))?)*$").
                    matcher(pageRange).find()) {
                throw new IllegalArgumentException("Invalid page range");
            }
            // Business logic check
            Matcher m = Pattern.compile("(\\d+)(-(\\d+))?").matcher(pageRange);
            // The second pass walks each page or span. pagePrev holds the last page covered so
            // far, so entries must strictly ascend. "1-3,5" passes; "1-3,3" and "5,2" fail.
            int pagePrev = 0;
            int pageNow;
            while (m.find()) {
                // Get page range
                try {
                    // Integer.valueOf throws NumberFormatException for a digit run beyond int
                    // range, such as "3000000000". The catch below turns that into
                    // IllegalArgumentException.
                    pageNow = Integer.valueOf(m.group(1));
                    // pagePrev starts at 0, so this also rejects page 0 as the first entry.
                    if (pageNow <= pagePrev)
                        throw new IllegalArgumentException("Invalid page range");
                    pagePrev = pageNow;     // Store for next check
                    if (m.group(3) != null) {
                        // A span's end becomes the mark for the next entry. "4-4" is allowed;
                        // "5-4" throws.
                        pagePrev = Integer.valueOf(m.group(3));
                        if (pageNow > pagePrev)
                            throw new IllegalArgumentException("Invalid page range");
                    }
                } catch (NumberFormatException e) {
                    // Overflow
                    throw new IllegalArgumentException("Invalid page range");
                }
            }
        }
        pageRange_ = pageRange;
    }

    /**
     * @brief Load band height
     * @param bandHeight Band height
     * @exception IllegalArgumentException
     */
    private void loadBandHeight(int bandHeight) {
        // Only band heights in the fixed list are accepted.
        if(!validListBandHeight_.contains(bandHeight))
            throw new IllegalArgumentException("Invalid band height");
        bandHeight_ = bandHeight;
    }

    /**
     * @brief Load finishing
     * @param  finishing Finishing mode
     * @exception IllegalArgumentException
     */
    private void loadFinishing(Finishing finishing) {
        if (finishing == null)
            throw new IllegalArgumentException("Invalid finishing");
        finishing_ = finishing;
    }
}
