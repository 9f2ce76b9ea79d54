/*
 * Collects image files by walking the public DCIM and Pictures folders recursively at creation. It
 * sorts them once, newest first, and shows them in a three-column grid of square thumbnails. Both
 * the adapter and the click handler index the same photos list, so a grid position always maps to
 * the file shown there. Each thumbnail is decoded in getView in two steps. A bounds-only read
 * comes first, then a subsampled decode just large enough to fill the cell.
 */
package com.brinedor.starcamera.main.photoselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brinedor.tiffany.palette.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lets the user pick one photo: the image files under the public DCIM and Pictures folders (where
 * the app saves too), newest first, as a grid of thumbnails. A tap returns RESULT_OK with the
 * photo's file Uri as the Intent data; back returns RESULT_CANCELED.
 */
public class SinglePhotoSelectorActivity extends Activity {
    private static final int COLUMNS = 3;
    private final ArrayList<File> photos = new ArrayList<File>();
    private int thumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_photo_selector);

        collectPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collectPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a reverses the order, so larger lastModified values, the newer
                // files, come first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        // Each cell is a third of the screen width, e.g. 1080 px wide gives 360 px thumbnails.
        thumbSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = (GridView) findViewById(R.id.photo_grid);
        grid.setNumColumns(COLUMNS);
        // With no photos found, the empty view is shown in place of the grid.
        grid.setEmptyView(findViewById(R.id.photo_empty));
        grid.setAdapter(new PhotoAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(photos.get(position))));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Adds the image files in folder and its subfolders. */
    private void collectPhotos(File folder) {
        // listFiles gives null for a missing or unreadable folder, and such a folder is skipped.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            // The name is lowercased with Locale.US so that upper-case extensions such as .JPG
            // match and the result does not depend on the device language.
            String name = files[i].getName().toLowerCase(Locale.US);
            if (files[i].isDirectory()) {
                // Subfolders are walked depth first, so their files sit next to the parent's until
                // the sort reorders them.
                collectPhotos(files[i]);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                photos.add(files[i]);
            }
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since files have no id of their own.
            return position;
        }

        /** A square thumbnail, decoded at the smallest power-of-two reduction still covering it. */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(SinglePhotoSelectorActivity.this);
                image.setLayoutParams(new GridView.LayoutParams(thumbSize, thumbSize));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = photos.get(position).getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // The sample size keeps doubling while the next step still leaves the shorter side at
            // least thumbSize. E.g. with 4000x3000 and thumbSize 360, the divisors 2, 4 and 8 give
            // 1500, 750 and 375; 16 would give 187, so 8 is used. For an unreadable file the sides
            // are -1, the size stays 1 and the decode returns null.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= thumbSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            image.setImageBitmap(BitmapFactory.decodeFile(path, options));
            return image;
        }
    }
}
