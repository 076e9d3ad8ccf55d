package androidx.cardview;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int cardBackgroundColor = 0x7f030073;
        public static final int cardCornerRadius    = 0x7f030074;
        public static final int cardElevation       = 0x7f030075;
        public static final int cardMaxElevation    = 0x7f030077;
        public static final int cardPreventCornerOverlap = 0x7f030078;
        public static final int cardUseCompatPadding    = 0x7f030079;
        public static final int cardViewStyle           = 0x7f03007a;
        public static final int contentPadding          = 0x7f0300c5;
        public static final int contentPaddingBottom    = 0x7f0300c6;
        public static final int contentPaddingLeft      = 0x7f0300c7;
        public static final int contentPaddingRight     = 0x7f0300c8;
        public static final int contentPaddingTop       = 0x7f0300c9;
    }

    public static final class color {
        private color() {}

        public static final int cardview_dark_background      = 0x7f06003b;
        public static final int cardview_light_background     = 0x7f06003c;
        public static final int cardview_shadow_end_color     = 0x7f06003d;
        public static final int cardview_shadow_start_color   = 0x7f06003e;
    }

    public static final class dimen {
        private dimen() {}

        public static final int cardview_compat_inset_shadow   = 0x7f070056;
        public static final int cardview_default_elevation     = 0x7f070057;
        public static final int cardview_default_radius        = 0x7f070058;
    }

    public static final class style {
        private style() {}

        public static final int Base_CardView   = 0x7f120013;
        public static final int CardView        = 0x7f1200e7;
        public static final int CardView_Dark   = 0x7f1200e8;
        public static final int CardView_Light  = 0x7f1200e9;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] CardView = {
                0x0101013f,
                0x01010140,
                0x7f030073,
                0x7f030074,
                0x7f030075,
                0x7f030077,
                0x7f030078,
                0x7f030079,
                0x7f0300c5,
                0x7f0300c6,
                0x7f0300c7,
                0x7f0300c8,
                0x7f0300c9
        };

        public static final int CardView_android_minHeight          = 1;
        public static final int CardView_android_minWidth           = 0;
        public static final int CardView_cardBackgroundColor        = 2;
        public static final int CardView_cardCornerRadius           = 3;
        public static final int CardView_cardElevation              = 4;
        public static final int CardView_cardMaxElevation           = 5;
        public static final int CardView_cardPreventCornerOverlap   = 6;
        public static final int CardView_cardUseCompatPadding       = 7;
        public static final int CardView_contentPadding             = 8;
        public static final int CardView_contentPaddingBottom       = 9;
        public static final int CardView_contentPaddingLeft         = 10;
        public static final int CardView_contentPaddingRight        = 11;
        public static final int CardView_contentPaddingTop          = 12;
    }
}
