package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.utils;

/**
 * A 3x3 matrix in the row-major order of android.graphics.Matrix.getValues.
 */
public class Matrix3 {
    private final float[] data;

    public Matrix3(float[] values) {
        data = values.clone();
    }

    /**
     * The inverse through the adjugate over the determinant. A singular matrix (determinant 0,
     * e.g. a zero scale) has no inverse and gives the identity.
     */
    public Matrix3 inverseMatrix() {
        float a = data[0], b = data[1], c = data[2];
        float d = data[3], e = data[4], f = data[5];
        float g = data[6], h = data[7], i = data[8];
        float c00 = e * i - f * h;
        float c01 = c * h - b * i;
        float c02 = b * f - c * e;
        float det = a * c00 + d * c01 + g * c02;
        if (det == 0) {
            return new Matrix3(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
        }
        float[] inv = new float[]{
                c00, c01, c02,
                f * g - d * i, a * i - c * g, c * d - a * f,
                d * h - e * g, b * g - a * h, a * e - b * d};
        for (int k = 0; k < inv.length; k++) {
            inv[k] /= det;
        }
        return new Matrix3(inv);
    }

    public float[] getValues() {
        return data.clone();
    }
}
