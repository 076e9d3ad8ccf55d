/*
 * An immutable pair of a 180-degree rotation mode and a reverse flag, read through package-private
 * getters.
 */
package jp.co.fenrovex.android.genie;

public class Finishing {
    private GenieDefine.OutputRotation180 outputRotation180_;

    GenieDefine.OutputRotation180 getOutputRotation180() {
        return outputRotation180_;
    }

    private boolean reverse_;

    boolean isReverse() {
        return reverse_;
    }

    /**
     * The private no-argument constructor means every instance comes from the public constructor,
     * which requires a non-null rotation.
     */
    private Finishing() {
    }

    public Finishing(GenieDefine.OutputRotation180 outputRotation180, boolean reverse) {
        if (outputRotation180 == null) {
            throw new IllegalArgumentException("Invalid output rotation 180");
        }
        this.outputRotation180_ = outputRotation180;
        this.reverse_ = reverse;
    }
}
