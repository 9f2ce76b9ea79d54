package unnamed;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events, passed on to FlurryAgent.
 */
public class AnalyticsLogger {
    public static final String EVENT_ERROR = "Error";
    public static final String EVENT_PHOTO_SOURCE = "PhotoSource";
    public static final String EVENT_RATIO = "CameraRatio";
    public static final String EVENT_FILTER_STATS = "FilterStats";

    /** Logs an error message (the camera's failure reports). */
    public static void logError(String message) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("message", message);
        FlurryAgent.logEvent(EVENT_ERROR, params);
    }

    /** Logs where the edited photo came from ("Camera", "PickPhoto"). */
    public static void logPhotoSource(String source) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", source);
        FlurryAgent.logEvent(EVENT_PHOTO_SOURCE, params);
    }

    /** Logs the camera's preview ratio against the wanted one. */
    public static void logRatio(String cameraRatio, String desiredRatio) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cameraRatio", cameraRatio);
        params.put("desiredRatio", desiredRatio);
        FlurryAgent.logEvent(EVENT_RATIO, params);
    }

    /** Starts a timed event. */
    public static void startTimer(String name) {
        FlurryAgent.logEvent(name, true);
    }

    /** Ends a timed event started by startTimer. */
    public static void endTimer(String name) {
        FlurryAgent.endTimedEvent(name);
    }

    /** Logs the filter settings of a saved or shared photo. */
    public static void logEvent(Map<String, String> params) {
        FlurryAgent.logEvent(EVENT_FILTER_STATS, params);
    }
}
