// Stand-in for XPopup (com.github.li-xiaojun:XPopup, not served): the builder of the loading
// popup the app shows while it waits.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.LoadingPopupView;

/**
 * The Builder keeps shadow and outside-touch settings, both true until set, and hands them to the
 * LoadingPopupView that asLoading creates.
 */
public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean hasShadowBg = true;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        public LoadingPopupView asLoading(String title) {
            return new LoadingPopupView(context, title, hasShadowBg, dismissOnTouchOutside);
        }
    }
}
