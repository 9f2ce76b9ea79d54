/*
 * Each call goes straight to FlurryAgent: logEvent sends the category as the event name with
 * action and label as parameters.
 */
package unnamed;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Category/action/label events and timed events, passed on to FlurryAgent.
 */
public class EventTracker {

    public static void logEvent(String category, String action, String label) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("label", label);
        FlurryAgent.logEvent(category, params);
    }

    public static void startTimedEvent(String name) {
        // true opens a timed event that lasts until endTimedEvent is called with the same name.
        FlurryAgent.logEvent(name, true);
    }

    public static void endTimedEvent(String name) {
        FlurryAgent.endTimedEvent(name);
    }
}
