package jp.co.fenrovex.android.genie;

/**
 * This class can be used to set or change user setting parameters don't depend on jobs<br>
 * @see RenderStep
 */
public class UserSettings {
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constant definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final int USER_SETTINGS_MEM_INVALID = 0x80000000;        /*!< @brief Invalid memory limit */
    /**
     * 0x7FFFFFFF equals Integer.MAX_VALUE, so the upper bound admits every positive int.
     */
    private static final int USER_SETTINGS_MEM_MAX = 0x7FFFFFFF;            /*!< @brief Maximum value of memory limit  */
    private static final int USER_SETTINGS_MEM_MIN = 0;                     /*!< @brief Minimum value of memory limit  */
    /**
     * 16 * 9 = 144 MB. This is used both as the initial value and when 0 is passed.
     */
    private static final int USER_SETTINGS_MEM_VALID = 16 * 9;              /*!< @brief Default memory limit */
    /**
     * -1 is reachable only through the one-argument constructor; loadIntervalOfUpdateProgress
     * rejects it.
     */
    private static final int USER_SETTINGS_INTERVAL_DISABLE = -1;           /*!< @brief Disable receive update progress  */
    private static final int USER_SETTINGS_INTERVAL_ENABLE = 0;             /*!< @brief Enable receive update progress  */

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Variable declarations
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private int memoryLimit_ = USER_SETTINGS_MEM_VALID;     /*!< @brief Memory limit [MB] */
    /**
     * Stays -1 unless the two-argument constructor supplies a value of 0 or more.
     */
    private int intervalOfUpdateProgress_ = USER_SETTINGS_INTERVAL_DISABLE;  /*!< @brief Interval time [msec] */

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Property definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @name Get Method
     */
    //@{
    /**
     * @return Memory limit [MB]
     */
    public int getMemoryLimit() {
        return memoryLimit_;
    }

    /**
     * @return Interval time [msec]
     */
    public int getIntervalOfUpdateProgress() {
        return intervalOfUpdateProgress_;
    }
    //@}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private UserSettings() {
    }

    /**
     * Worker function of constructor
     * @param  memoryLimit Memory limit [MB]
     */
    public UserSettings(int memoryLimit) {
        this();

        // The interval is not touched here, so it keeps the disable value -1.
        loadMemoryLimit(memoryLimit);
    }

    /**
     * Worker function of constructor
     * @param  memoryLimit Memory limit [MB]
     * @param  intervalOfUpdateProgress Interval time [msec]
     */
    public UserSettings(int memoryLimit, int intervalOfUpdateProgress) {
        this();

        loadMemoryLimit(memoryLimit);
        loadIntervalOfUpdateProgress(intervalOfUpdateProgress);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Setter
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @brief   Load memory limit
     * @details If memory limit was 0, apply the default value(Current value is 16*9MB)<br>
     *          But the caller can get value of memory limit after loading.<br>
     *          If value < 0 or value > 2147483647 then throw IllegalArgumentException.
     * @param   memoryLimit Memory limit [MB]
     * @exception IllegalArgumentException
     */
    private void loadMemoryLimit(int memoryLimit) {
        // 0 selects the 144 MB default and any negative value throws. Other values are stored as
        // given, for example 512 stays 512.
        if (memoryLimit == USER_SETTINGS_MEM_MIN)
            memoryLimit_ = USER_SETTINGS_MEM_VALID;
        else if (memoryLimit <= USER_SETTINGS_MEM_MIN
                 || memoryLimit > USER_SETTINGS_MEM_MAX)
            throw new IllegalArgumentException("Invalid memory limit");
        else
            memoryLimit_ = memoryLimit;
    }

    /**
     * @brief Load Interval of updateProgress
     * @param intervalOfUpdateProgress Interval time [msec]
     *        if intervalOfUpdateProgress is 0, receive all updateProgress event<br>
     *        if intervalOfUpdateProgress > 0, receive Throttling as intervalOfUpdateProgress.<br>
     *        only int value. if value < 0 then throw IllegalArgumentException<br>
     * @exception IllegalArgumentException
     */
    private void loadIntervalOfUpdateProgress(int intervalOfUpdateProgress) {
        // 0 and above are accepted; any negative, including -1, throws.
        if (intervalOfUpdateProgress < USER_SETTINGS_INTERVAL_ENABLE)
            throw new IllegalArgumentException("Invalid interval of update progress");
        intervalOfUpdateProgress_ = intervalOfUpdateProgress;
    }
}
