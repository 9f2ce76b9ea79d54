package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo cell of a template. points are the polygon's corners as fractions of the template's
 * width and height; borders is the optional outline of a frame around the cell, also in fractions.
 */
public class FaceRegion {
    public List<PointF> points = new ArrayList<PointF>();
    public List<PointF> borders = new ArrayList<PointF>();
}
