package unnamed;

/** Broadcast actions about images and filters. */
public class ImageActions {
    /** Sent when the filter list has changed. */
    public static final String ACTION_FILTER_UPDATE = "com.brinedor.tiffany.palette.ACTION_FILTER_UPDATE";
}
