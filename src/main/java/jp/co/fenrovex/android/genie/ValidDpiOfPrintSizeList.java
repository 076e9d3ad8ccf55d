package jp.co.fenrovex.android.genie;

import java.util.ArrayList;

/**
 * The output resolutions a render accepts, the same as those of PrintSize.
 */
class ValidDpiOfPrintSizeList extends ArrayList<Integer> {
    ValidDpiOfPrintSizeList(int capacity) {
        super(capacity);
        add(300); add(600); add(720); add(1200); add(1440); add(2400); add(2880);
    }
}
