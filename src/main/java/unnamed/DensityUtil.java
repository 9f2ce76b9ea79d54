package unnamed;

import android.content.Context;

import java.util.Locale;

/** Pixel sizes from dp, and the language of the default Locale. */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Simplified Chinese: zh in CN or SG, or written in Hans. */
    public static boolean isChinese() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        return "CN".equals(country) || "SG".equals(country) || "Hans".equals(locale.getScript());
    }

    /** Traditional Chinese: zh in TW, HK or MO, or written in Hant. */
    public static boolean isTraditional() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                || "Hant".equals(locale.getScript());
    }
}
