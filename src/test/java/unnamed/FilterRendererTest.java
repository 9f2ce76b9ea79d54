/*
 * Renders a 4x4 bitmap of one colour through FilterRenderer with each filter from
 * FilterInfoManager. For each, it requires that the source bitmap is neither returned nor changed.
 * Strength 0 must give back the input colour, strength 1 must change it, and strength 0.5 must
 * land midway in red, within 3. The first entry, id 10000, must pass through unchanged and have no
 * catalog type.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How each filter of the shipped set renders at strength 0, 0.5 and 1. */
@RunWith(RobolectricTestRunner.class)
public class FilterRendererTest {
    private static final int PIXEL = 0xFF3366CC;

    private int render(FilterInfo info, float strength) {
        Context c = RuntimeEnvironment.getApplication();
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        src.eraseColor(PIXEL);
        Bitmap out = FilterRenderer.render(c, src, FilterEffectProvider.get(c).create(info), strength);
        assertNotSame(src, out);
        assertEquals(PIXEL, src.getPixel(2, 2));
        return out.getPixel(2, 2);
    }

    @Test
    public void strengthZeroKeepsPixelsFullChangesThemOriginalPassesThrough() {
        List<FilterInfo> infos = FilterInfoManager.getInstance().getFilterInfos();
        FilterInfo original = infos.get(0);
        assertEquals(10000, original.id);
        assertEquals(PIXEL, render(original, 1f));
        assertNull(FilterCatalog.getFilterType(10000));
        assertTrue(infos.size() > 1);
        for (FilterInfo info : infos.subList(1, infos.size())) {
            assertEquals(info.name, PIXEL, render(info, 0f));
            int full = render(info, 1f);
            assertNotEquals(info.name, PIXEL, full);
            int half = render(info, 0.5f);
            // Red of PIXEL is 0x33, which is 51. If a full render had red 151, the half-strength
            // render would need red 101 ± 3.
            int mid = (Color.red(PIXEL) + Color.red(full)) / 2;
            assertEquals(info.name, mid, Color.red(half), 3);
            assertNotNull(info.name, FilterCatalog.getFilterType(info.id));
        }
    }
}
