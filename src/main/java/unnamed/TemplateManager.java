package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.tiffany.palette.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The templates shipped in res/raw/templates.txt, read once through the application context.
 * Each line is "id width:height regions", regions separated by "|", each a list of corners
 * "x,y" (fractions of the template), optionally followed by "/" and the border outline.
 */
public class TemplateManager {

    private static TemplateManager instance;

    private final Map<Integer, TemplateInfo> templates = new LinkedHashMap<Integer, TemplateInfo>();

    public static synchronized TemplateManager getInstance() {
        if (instance == null) {
            instance = new TemplateManager(InstaCameraApplication.appContext);
        }
        return instance;
    }

    private TemplateManager(Context context) {
        try {
            InputStream in = context.getResources().openRawResource(R.raw.templates);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                parseLine(line);
            }
            reader.close();
        } catch (Exception e) {
            Log.e("TemplateManager", "templates not read", e);
        }
    }

    private void parseLine(String line) {
        String[] head = line.split("\\s+", 3);
        String[] ratio = head[1].split(":");
        TemplateInfo info = new TemplateInfo();
        info.aspectRatio = Float.parseFloat(ratio[0]) / Float.parseFloat(ratio[1]);
        for (String part : head[2].split("\\|")) {
            String[] outline = part.split("/");
            FaceRegion region = new FaceRegion();
            readPoints(outline[0], region.points);
            if (outline.length > 1) {
                readPoints(outline[1], region.borders);
            }
            info.regions.add(region);
        }
        templates.put(Integer.parseInt(head[0]), info);
    }

    private static void readPoints(String text, List<PointF> out) {
        for (String pair : text.trim().split("\\s+")) {
            String[] xy = pair.split(",");
            out.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
        }
    }

    /** The template with this id, or null when there is none. */
    public TemplateInfo getTemplate(int id) {
        return templates.get(id);
    }

    /** The template whose aspect ratio (width / height) is nearest to ratio; the first on a tie. */
    public TemplateInfo getTemplateByRatio(float ratio) {
        TemplateInfo best = null;
        for (TemplateInfo info : templates.values()) {
            if (best == null || Math.abs(info.aspectRatio - ratio) < Math.abs(best.aspectRatio - ratio)) {
                best = info;
            }
        }
        return best;
    }
}
