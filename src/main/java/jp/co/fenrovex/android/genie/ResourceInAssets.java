package jp.co.fenrovex.android.genie;

import android.content.res.AssetManager;

import java.io.IOException;

/**
 * When using resources (such as the ICC profile and/or the font for glyph printing) stored in the<br>
 * assets folder from RenderStep, create an instance of this class
 * @see RenderStep
 */
public class ResourceInAssets {
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Variable declarations
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private AssetManager assetManager_;     /*!< @brief An 'AssetManager' instance */
    /**
     * Set only by the four-argument constructor. getFontFileNames reads through it, so it needs an
     * instance built with font names.
     */
    private FontResource fontResource_;     /*!< @brief An 'FontResource' instance */
    private IccResource iccResource_;       /*!< @brief An 'IccResource' instance */

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Property definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @name   Get Method(Setting recording order)
     */
    //@{
    /**
     * @return AssetManager instance
     * @throws n/a
     */
    AssetManager getAssetManager() {
        return assetManager_;
    }

    /**
     * @return Font filename array in assets/resources
     * @throws n/a
     */
    String[] getFontFileNames() {
        // The caller's array is stored and returned as is, so changes made through either
        // reference are seen by both.
        return fontResource_.fontFileNames_;
    }

    /**
     * @return RGB ICC filename in assets/resources
     * @throws n/a
     */
    String getIccRgb() {
        return iccResource_.icc_rgb_;
    }

    /**
     * @return CMYK ICC filename in assets/resources
     * @throws n/a
     */
    String getIccCmyk() {
        return iccResource_.icc_cmyk_;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private ResourceInAssets() {
    }

    /**
     * worker function of constructor
     * @param  assetManager AssetManager instance
     * @param  icc_rgb RGB ICC file name
     * @param  icc_cmyk CMYK ICC file name
     */
    public ResourceInAssets(AssetManager assetManager, String icc_rgb, String icc_cmyk) {
        if (assetManager == null)
            throw new IllegalArgumentException("Invalid asset manager");
        // Must be assigned before the inner resources are built, because their constructors open
        // files through this outer field.
        assetManager_ = assetManager;
        iccResource_ = new IccResource(icc_rgb, icc_cmyk);
    }

    /**
     * worker function of constructor
     * @param  assetManager AssetManager instance
     * @param  fontFileNames Font filename array
     * @param  icc_rgb RGB ICC filename in assets/resources
     * @param  icc_cmyk CMYK ICC filename in assets/resources
     */
    public ResourceInAssets(AssetManager assetManager, String[] fontFileNames,
                            String icc_rgb, String icc_cmyk) {
        // The ICC files are checked before the fonts. A failure in either check throws out of this
        // constructor.
        this(assetManager, icc_rgb, icc_cmyk);
        fontResource_ = new FontResource(fontFileNames);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner class
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * ICC profile class
     */
    public class IccResource {
        private String icc_rgb_;    /*!< @brief RGB ICC filename in assets/resources */
        private String icc_cmyk_;   /*!< @brief CMYK ICC filename in assets/resources */

        /**
         * constructor
         * @param  icc_rgb RGB ICC filename in assets/resources
         * @param  icc_cmyk CMYK ICC filename in assets/resources
         */
        public IccResource(String icc_rgb, String icc_cmyk) {
            // Both ICC names are required; null or an empty string throws before any file is
            // touched.
            if (icc_rgb == null || icc_rgb.length() == 0 ||
                icc_cmyk == null || icc_cmyk.length() == 0)
                throw new IllegalArgumentException("Invalid icc filepath (empty)");
            try {
                // Each open serves only as an existence check and is closed at once. Any
                // IOException is reported as a missing file.
                assetManager_.open(icc_rgb).close();
                assetManager_.open(icc_cmyk).close();
            } catch (IOException ex) {
                throw new IllegalArgumentException("Invalid icc filepath (not exist file)");
            }
            this.icc_rgb_ = icc_rgb;
            this.icc_cmyk_ = icc_cmyk;
        }
    }

    /**
     * Font class
     */
    public class FontResource {
        private String[] fontFileNames_;    /*!< @brief Font filename array */

        /**
         * constructor
         * @param  fontFileNames Font filename array
         */
        public FontResource(String[] fontFileNames) {
            // A null or zero-length array is rejected. After that, every name must open from the
            // assets, or the whole array is refused.
            if (fontFileNames == null || fontFileNames.length == 0)
                throw new IllegalArgumentException("Invalid font filename array (empty)");
            for (String fontFileName: fontFileNames) {
                try {
                    assetManager_.open(fontFileName).close();
                } catch (IOException ex) {
                    throw new IllegalArgumentException("Invalid font filename array (not exist file)");
                }
            }
            // The caller's array is kept without copying.
            this.fontFileNames_ = fontFileNames;
        }
    }
}
