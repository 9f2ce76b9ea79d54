package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A template: its aspect ratio (width / height) and the regions that hold one photo each. */
public class TemplateInfo {
    public float aspectRatio;
    public List<FaceRegion> regions = new ArrayList<FaceRegion>();
}
