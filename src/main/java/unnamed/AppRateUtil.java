package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the app's store page so the user can rate it. */
public class AppRateUtil {
    static final String MARKET_URL = "market://details?id=";
    static final String WEB_URL = "https://play.google.com/store/apps/details?id=";

    /** The store app's page for packageName, or the web page when no store app is installed. */
    public static void openStore(Context context, String packageName) {
        try {
            start(context, MARKET_URL + packageName);
        } catch (ActivityNotFoundException e) {
            start(context, WEB_URL + packageName);
        }
    }

    private static void start(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
