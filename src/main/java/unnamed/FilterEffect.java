package unnamed;

/**
 * What a filter does to pixels: nothing (passThrough, the original) or a colour matrix.
 */
public class FilterEffect {
    public final boolean passThrough;
    /** Android's 4x5 ColorMatrix, row by row; null when passThrough. */
    public final float[] colorMatrix;

    public FilterEffect(float[] colorMatrix) {
        this.colorMatrix = colorMatrix == null ? null : colorMatrix.clone();
        this.passThrough = colorMatrix == null;
    }
}
