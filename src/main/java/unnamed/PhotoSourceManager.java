package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** Holds the camera photos handed to the template screen. */
public class PhotoSourceManager {

    private static PhotoSourceManager instance;

    private final ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

    public static synchronized PhotoSourceManager getInstance() {
        if (instance == null) {
            instance = new PhotoSourceManager();
        }
        return instance;
    }

    /** The live list: whoever hands photos over adds them here, the screen reads them. */
    public ArrayList<Bitmap> getPhotos() {
        return photos;
    }
}
