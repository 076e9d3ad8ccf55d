package jp.co.fenrovex.android.genie;

/**
 * This class contains values that define the trimming box range<br>
 * Define the trimming range using four parameters<br>
 * (top, bottom, left, right) with (0, 0) as top-left corner
 */
public class TrimmingBox {

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constant variable definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final double INT_MAX = 2147483647.0;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Variable declarations
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private int offsetTop_;                        /*!< @brief The number of points needed to be trimmed from the top */
    /**
     * Each side is validated on its own; nothing relates opposite offsets to each other or to a
     * page size.
     */
    private int offsetBottom_;                     /*!< @brief The number of points needed to be trimmed from the bottom */
    private int offsetLeft_;                       /*!< @brief The number of points needed to be trimmed from the left */
    private int offsetRight_;                      /*!< @brief The number of points needed to be trimmed from the right */

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Property definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @name Get Method
     */
    //@{
    /**
     * @return The number of points needed to be trimmed from the top
     */
    public int getOffsetTop(){
        return offsetTop_;
    }

    /**
     * @return The number of points needed to be trimmed from the bottom
     */
    public int getOffsetBottom(){
        return offsetBottom_;
    }

    /**
     * @return The number of points needed to be trimmed from the left
     */
    public int getOffsetLeft(){
        return offsetLeft_;
    }

    /**
     * @return The number of points needed to be trimmed from the right
     */
    public int getOffsetRight(){
        return offsetRight_;
    }
    //@}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Worker function of constructor
     * @param  offsetTop 	The number of points needed to be trimmed from the top
     * @param  offsetBottom The number of points needed to be trimmed from the bottom
     * @param  offsetLeft   The number of points needed to be trimmed from the left
     * @param  offsetRight  The number of points needed to be trimmed from the right
     */
    public TrimmingBox(int offsetTop, int offsetBottom, int offsetLeft, int offsetRight) {
        // Current constraints
        // Limit the value to an integer whose range would be 0 to 2147483647.
        if(offsetTop < 0 || (Integer.MAX_VALUE < offsetTop && offsetTop > INT_MAX) )
            throw new IllegalArgumentException("Invalid offsetTop");
        // Same rule as for offsetTop: any negative value throws, and the message names the
        // offending side.
        if(offsetBottom < 0 || (Integer.MAX_VALUE < offsetBottom && offsetBottom > INT_MAX) )
            throw new IllegalArgumentException("Invalid offsetBottom");
        if(offsetLeft < 0 || (Integer.MAX_VALUE < offsetLeft &&  offsetLeft > INT_MAX) )
            throw new IllegalArgumentException("Invalid offsetLeft");
        if(offsetRight < 0 || (Integer.MAX_VALUE < offsetRight && offsetRight > INT_MAX) )
            throw new IllegalArgumentException("Invalid offsetRight");

        // An int can never exceed Integer.MAX_VALUE, so the checks above reject only negatives.
        // Zero and every positive value are stored.
        offsetTop_    = offsetTop ;
        offsetBottom_ = offsetBottom;
        offsetLeft_   = offsetLeft;
        offsetRight_  = offsetRight;
    }

}
