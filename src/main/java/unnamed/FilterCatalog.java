package unnamed;

import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/** The filter list the camera and the template screen show, built from FilterInfoManager. */
public class FilterCatalog {

    public static List<FilterItem> getFilterList() {
        List<FilterItem> items = new ArrayList<FilterItem>();
        for (FilterInfo info : FilterInfoManager.getInstance().getFilterInfos()) {
            items.add(new FilterItem(info.id, info.name));
        }
        return items;
    }

    /**
     * The camera's filter type for that filter: the constant named after the filter's English name
     * in upper case. Null for the original (no matrix), an unknown id or a name without a constant.
     */
    public static GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE getFilterType(int id) {
        FilterInfo info = FilterInfoManager.getInstance().getFilterInfoById(id);
        if (info == null || info.colorMatrix == null) {
            return null;
        }
        try {
            return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.valueOf(info.name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
