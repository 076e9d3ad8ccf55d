/*
 * Holds a pair of non-negative center margins checked at construction, and clears one of them for
 * 2-up output depending on the output orientation.
 */
package jp.co.fenrovex.android.genie;

public class CenterMargin {

    private double x_;
    private double y_;

    public double getCenterMarginX() { return x_; }
    public double getCenterMarginY() { return y_; }

    private static final double DOUBLE_MAX = Double.MAX_VALUE;

    public CenterMargin(double x, double y) {
        // NaN is error also.
        if (!(0 <= x) || !(x <= DOUBLE_MAX)) {
            throw new IllegalArgumentException("Invalid x");
        }
        if (!(0 <= y) || !(y <= DOUBLE_MAX)) {
            throw new IllegalArgumentException("Invalid y");
        }
        this.x_ = x;
        this.y_ = y;
    }

    /**
     * Only outputNup 2 changes anything: portrait zeroes x, landscape zeroes y, and SAME_AS_INPUT
     * or any other n-up leaves both margins as they are.
     */
    public void ResetCenterMargin(int outputNup, GenieDefine.OutputOrientation orientation) {
        if (outputNup == 2) {

            if (orientation == GenieDefine.OutputOrientation.ORIENTATION_PORTRAIT) {
                // Portrait
                x_ = 0;
            } else if (orientation == GenieDefine.OutputOrientation.ORIENTATION_LANDSCAPE) {
                // Landscape
                y_ = 0;
            }
        }
    }
}
