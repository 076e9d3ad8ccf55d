/*
 * Gathers the constants and enums that the Genie engine shares: output formats and their integer
 * indexes, n-up order, orientation and 180-degree rotation settings, callback notice and error
 * codes, and warning kinds. OutputFormatUtil converts between an OutputFormat and its fixed index
 * in both directions, and isOutputJpeg and isOutputRaw split the formats into a JPEG group and a
 * raw group. The only state is the static map, filled once when OutputFormatUtil is loaded.
 */
package jp.co.fenrovex.android.genie;

import java.util.EnumMap;

/**
 * GenieDefine class...
 * Defines common data used by Genie.
 */


public final class GenieDefine {

    // **************** A.Engine constants ****************

    /** Output format */
    public enum OutputFormat {
        OUTPUT_JPEG_YCbCr_888,
        OUTPUT_JPEG_GRAY_8,
        OUTPUT_RAW_RGB_888,
        OUTPUT_RAW_BGR_888,
        OUTPUT_RAW_GRAY_8
    }

    /**
     * The two JPEG formats return true here and the three raw formats return true in isOutputRaw,
     * so exactly one of the two holds for any non-null format; switching on null throws
     * NullPointerException.
     */
    static boolean isOutputJpeg(OutputFormat format) {
        switch (format) {
            case OUTPUT_JPEG_YCbCr_888:
            case OUTPUT_JPEG_GRAY_8:
                return true;
            default:
                return false;
        }
    }

    /**
     * The default branch covers the JPEG formats, so a new OutputFormat constant counts as neither
     * until it is added to one of the switches.
     */
    static boolean isOutputRaw(OutputFormat outputFormat) {
        switch (outputFormat) {
            case OUTPUT_RAW_RGB_888:
            case OUTPUT_RAW_BGR_888:
            case OUTPUT_RAW_GRAY_8:
                return true;
            default:
                return false;
        }
    }

    /**
     * The indexes are chained by +1 from 0, giving 0 to 4 in the same order as the OutputFormat
     * declarations; a new format needs an index here and a put in the static block.
     */
    static private final int IDX_OUTPUT_JPEG_YCbCr_888 = 0;
    static private final int IDX_OUTPUT_JPEG_GRAY_8 = IDX_OUTPUT_JPEG_YCbCr_888 + 1;
    static private final int IDX_OUTPUT_RAW_RGB_888 = IDX_OUTPUT_JPEG_GRAY_8 + 1;
    static private final int IDX_OUTPUT_RAW_BGR_888 = IDX_OUTPUT_RAW_RGB_888 + 1;
    static private final int IDX_OUTPUT_RAW_GRAY_8 = IDX_OUTPUT_RAW_BGR_888 + 1;


    /** Maps each OutputFormat to its integer index. */
    public static class OutputFormatUtil {
        // init
        private static EnumMap<OutputFormat,Integer> outputFormatMap
                = new EnumMap<OutputFormat,Integer>(OutputFormat.class);

        static{
            // Every OutputFormat must be put here, because enumOf calls equals on the map value
            // for each constant and would hit a null for a missing one.
            outputFormatMap.put(OutputFormat.OUTPUT_JPEG_YCbCr_888, IDX_OUTPUT_JPEG_YCbCr_888);
            outputFormatMap.put(OutputFormat.OUTPUT_JPEG_GRAY_8, IDX_OUTPUT_JPEG_GRAY_8);
            outputFormatMap.put(OutputFormat.OUTPUT_RAW_RGB_888, IDX_OUTPUT_RAW_RGB_888);
            outputFormatMap.put(OutputFormat.OUTPUT_RAW_BGR_888, IDX_OUTPUT_RAW_BGR_888);
            outputFormatMap.put(OutputFormat.OUTPUT_RAW_GRAY_8, IDX_OUTPUT_RAW_GRAY_8);
        }

        // APIs
        public static Integer get(OutputFormat of){
            // Returns null for a format that is not in the map.
            return outputFormatMap.get(of);
        }

        public static boolean containsValue(Integer value){
            // Tests whether an index exists without finding its format; for example 4 is present
            // and 5 is not.
            return outputFormatMap.containsValue(value);
        }
        public static OutputFormat enumOf(Integer value){
            // Scans in declaration order and compares with equals, so a null value matches
            // nothing. For example, enumOf(2) returns OUTPUT_RAW_RGB_888, while enumOf(5) or
            // enumOf(null) throws IllegalArgumentException.
            for(OutputFormat of : OutputFormat.values()){
                if(outputFormatMap.get(of).equals(value)){
                    return of;
                }
            }
            throw new IllegalArgumentException("Input Value not found in OutputFormat.");
        }
    }

    /** n-up output order */
    public enum NupOrder {
        ORDER_2UP_TOP_TO_BOTTOM,
        ORDER_2UP_BOTTOM_TO_TOP,
        ORDER_2UP_RIGHT_TO_LEFT,
        ORDER_2UP_LEFT_TO_RIGHT,
        ORDER_NUP_LEFTTOP_TO_RIGHT,
        ORDER_NUP_LEFTTOP_TO_BOTTOM,
        ORDER_NUP_RIGHTTOP_TO_LEFT,
        ORDER_NUP_RIGHTTOP_TO_BOTTOM
    }

    /** page output orientation */
    public enum OutputOrientation {
        ORIENTATION_PORTRAIT,
        ORIENTATION_LANDSCAPE,
        ORIENTATION_SAME_AS_INPUT
    }

    /** whether to output front page rotated by 180 degree */
    public enum OutputRotation180 {
        ROTATION_180_NONE,
        ROTATION_180_EVEN_PAGE,
        ROTATION_180_ODD_PAGE,
        ROTATION_180_ALL_PAGE
    }

    /** file type of input file */
    static final public String FILE_TYPE_PDF = "PDF";

    // **************** Callback Notice Type ****************
    /** Normal */
    static final public int GENIE_NOTIFY_DOCUMENT_START = 0x00000010;
    /**
     * The normal notice kinds are small, distinct positive values, while WARNING, ERROR and FATAL
     * above 0x7fffffff are negative when held in an int.
     */
    static final public int GENIE_NOTIFY_DOCUMENT_FINISH = 0x00000040;
    static final public int GENIE_NOTIFY_PAGE_START = 0x00000020;
    static final public int GENIE_NOTIFY_PAGE_FINISH = 0x00000030;
    static final public int GENIE_NOTIFY_SEND_STRIPE_IMAGE = 0x00000028;

    static final public int GENIE_NOTIFY_UPDATE_PROGRESS = 0x00000050;

    /** Warning */
    static final public int GENIE_NOTIFY_WARNING = 0xd0000000;

    /** Error */
    static final public int GENIE_NOTIFY_ERROR = 0xe0000000;

    /** Fatal error */
    static final public int GENIE_NOTIFY_FATAL = 0xf0000000;

    // **************** Callback Error Type ****************
    static final public int GENIE_SUCCESS = 0x00000000;
    /**
     * Result codes: GENIE_SUCCESS is zero, and every other code in this group is distinct and
     * positive, so a caller can compare them for equality.
     */
    static final public int GENIE_ERROR_INPUTFILE_NOT_FOUND = 0x01000000;
    static final public int GENIE_ERROR_OUTPUTDIR_NOT_FOUND = 0x02000000;
    static final public int GENIE_ERROR_NO_MEMORY = 0x05000000;
    static final public int GENIE_ERROR_CREATING_OUTPUTFILE_FAIL = 0x03000000;
    static final public int GENIE_ERROR_WRITE_OUTPUTFILE_FAIL = 0x04000000;
    static final public int GENIE_ERROR_RENDERING_FAILED = 0x08000000;
    static final public int GENIE_ERROR_IO_EXCEPTION = 0x0a000000;

    /** Invalid input argument */
    static final public int GENIE_ERROR_INVALID_PARAMETER = 0x06000000;
    static final public int GENIE_ERROR_INVALID_SETTING_PARAMS = 0x07000000;

    static final public int GENIE_ERROR_EXCEPTION_OCCURED = 0x0d000000;

    /** Callback failed */
    static final public int GENIE_ERROR_CALLBACK_FAILED = 0x0c000000;

    static final public int GENIE_ERROR_UNSUPPORTED_FILETYPE = 0x09000000;
    static final public int GENIE_ERROR_SECURITY_EXCEPTION = 0x0b000000;

    /** XPI specific errors */
    static final public int GENIE_ERROR_XPI_SYNTAX = 0x00020000;
    /**
     * The XPI codes lie below 0x01000000, so they do not overlap any of the general error codes
     * above.
     */
    static final public int GENIE_ERROR_XPI_GEOMETRICAL = 0x00010000;
    static final public int GENIE_ERROR_XPI_MISSING_REFERENCE = 0x00030000;
    static final public int GENIE_ERROR_XPI_UNSUPPORTED_FEATURE = 0x00050000;
    static final public int GENIE_ERROR_XPI_SCRIPTING_USED = 0x00040000;
    static final public int GENIE_ERROR_XPI_UDI_DRAWING_FATAL = 0x00070000;
    static final public int GENIE_ERROR_XPI_UNSUPPORTED_COMPRESSION = 0x00060000;

    /** Abort by user operation */
    static final public int GENIE_ABORT_BY_USER = 0x10000000;

    // **************** Warning ****************
    public enum Warning {
        WARNING_FONT_SUBSTITUTION,
        WARNING_IMPOSSIBLE_CHARACTER_ENCODING,
        WARNING_CHARACTER_MISSING
    }
}
