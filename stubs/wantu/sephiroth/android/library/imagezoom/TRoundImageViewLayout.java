// Stand-in for TRoundImageViewLayout of the maker's image view library (wantu imagezoom), which is
// not published anywhere Maven can fetch. It does the same job: photos laid into template cells.
package wantu.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.TemplateConfig;

/**
 * Shows one image cell per template region. Each cell is the region's polygon (pixels of this
 * view) filled with its bitmap, centre-cropped to the polygon's bounds and clipped to the polygon.
 * The spacing is drawn along every cell edge in the background colour, half on each side, so two
 * neighbouring cells end up spacing pixels apart.
 */
public class TRoundImageViewLayout extends View {

    private final List<Path> cellPaths = new ArrayList<Path>();
    private final List<Paint> cellPaints = new ArrayList<Paint>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private TemplateConfig config;
    private final Paint spacingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TRoundImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacingPaint.setStyle(Paint.Style.STROKE);
    }

    /** Builds the cells from the config's regions and shows the config's bitmaps in them. */
    public void configByInfo(TemplateConfig config) {
        this.config = config;
        cellPaths.clear();
        for (List<Point> region : config.regions) {
            Path path = new Path();
            for (int i = 0; i < region.size(); i++) {
                Point p = region.get(i);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            cellPaths.add(path);
        }
        spacingPaint.setStrokeWidth(config.getSpacing());
        if (config.cornerRadius > 0) {
            spacingPaint.setPathEffect(new CornerPathEffect(config.cornerRadius));
        }
        updateBitmaps(config.bitmaps);
    }

    /** Shows bitmap i in cell i from now on (the list is copied) and redraws. */
    public void updateBitmaps(ArrayList<Bitmap> newBitmaps) {
        bitmaps = newBitmaps == null ? new ArrayList<Bitmap>() : new ArrayList<Bitmap>(newBitmaps);
        cellPaints.clear();
        for (int i = 0; i < cellPaths.size(); i++) {
            Bitmap bitmap = i < bitmaps.size() ? bitmaps.get(i) : null;
            cellPaints.add(bitmap == null || bitmap.isRecycled() ? null : cellPaint(cellPaths.get(i), bitmap));
        }
        invalidate();
    }

    /** A paint whose shader centre-crops the bitmap into the bounds of the cell's path. */
    private Paint cellPaint(Path path, Bitmap bitmap) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        if (config != null && config.cornerRadius > 0) {
            paint.setPathEffect(new CornerPathEffect(config.cornerRadius));
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable background = getBackground();
        boolean drawSpacing = config != null && config.getSpacing() > 0 && background instanceof ColorDrawable;
        if (drawSpacing) {
            spacingPaint.setColor(((ColorDrawable) background).getColor());
        }
        for (int i = 0; i < cellPaths.size(); i++) {
            Paint paint = cellPaints.get(i);
            if (paint != null) {
                canvas.drawPath(cellPaths.get(i), paint);
            }
            if (drawSpacing) {
                canvas.drawPath(cellPaths.get(i), spacingPaint);
            }
        }
    }
}
