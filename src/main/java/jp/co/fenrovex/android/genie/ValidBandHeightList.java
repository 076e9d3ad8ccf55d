package jp.co.fenrovex.android.genie;

import java.util.ArrayList;

/**
 * The band heights a raw render accepts. Only the default height of 32 rows is known.
 */
class ValidBandHeightList extends ArrayList<Integer> {
    ValidBandHeightList(int capacity) {
        super(capacity);
        add(32);
    }
}
