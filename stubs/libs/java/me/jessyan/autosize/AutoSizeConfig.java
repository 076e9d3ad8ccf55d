// Stand-in for AndroidAutoSize's AutoSizeConfig (me.jessyan:autosize, not served): holds the
// settings the app makes and the screen density the device started with. The app declares no
// design size, so no screen is rescaled.
package me.jessyan.autosize;

import android.content.res.Resources;

public class AutoSizeConfig {
    private static AutoSizeConfig instance;

    private final int initDensityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
    private boolean customFragment;
    private onAdaptListener onAdaptListener;

    public static synchronized AutoSizeConfig getInstance() {
        if (instance == null) instance = new AutoSizeConfig();
        return instance;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener onAdaptListener) {
        this.onAdaptListener = onAdaptListener;
        return this;
    }

    public int getInitDensityDpi() {
        return initDensityDpi;
    }
}
