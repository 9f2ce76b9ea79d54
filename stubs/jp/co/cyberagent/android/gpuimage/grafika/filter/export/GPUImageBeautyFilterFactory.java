/*
 * Stand-in for the camera library's filter factory (jp.co.cyberagent gpuimage "grafika" export),
 * which no registry serves. Only its filter-type enum is used: one constant per colour filter of
 * the app's set (res/raw/filters.txt), named after the filter's English name in upper case.
 */
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

public class GPUImageBeautyFilterFactory {
    public enum BEAUTYCAM_FILTER_TYPE {
        WARM, COOL, MONO, SEPIA, VIVID, FADE
    }
}
