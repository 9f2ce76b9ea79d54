package unnamed;

import android.content.Context;

import com.brinedor.starcamera.camera.model.FilterInfo;

/** Makes the effect of a filter of the set. One instance serves the whole app. */
public class FilterEffectProvider {
    private static final FilterEffectProvider instance = new FilterEffectProvider();

    /** The effects are plain data and need nothing from the context. */
    public static FilterEffectProvider get(Context context) {
        return instance;
    }

    public FilterEffect create(FilterInfo info) {
        return new FilterEffect(info.colorMatrix);
    }
}
