package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * What a TRoundImageViewLayout needs to lay photos into a template: one polygon per cell (in
 * pixels of the view), the photos in cell order, the corner radius and the spacing between cells.
 */
public class TemplateConfig {

    public final List<List<Point>> regions;
    public final ArrayList<Bitmap> bitmaps;
    public final int cornerRadius;
    private int spacing = 0;

    /**
     * borders, blurEnabled, clipEnabled and rotation are taken as callers pass them; the view
     * lays cells out from regions alone, so they are not kept.
     */
    public TemplateConfig(List<List<Point>> regions, List<List<PointF>> borders, ArrayList<Bitmap> bitmaps,
                          int cornerRadius, boolean blurEnabled, boolean clipEnabled, float rotation) {
        this.regions = regions;
        this.bitmaps = bitmaps;
        this.cornerRadius = cornerRadius;
    }

    /** Space in pixels left between neighbouring cells. */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getSpacing() {
        return spacing;
    }
}
