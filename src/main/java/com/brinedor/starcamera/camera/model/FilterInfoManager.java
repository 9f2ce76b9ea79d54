package com.brinedor.starcamera.camera.model;

import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.tiffany.palette.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The app's filter set, read once from res/raw/filters.txt. Lines are
 * id|name|name_cn|name_tw|matrix, where matrix is 20 numbers or "-" for none; blank lines and
 * lines starting with # are skipped. A malformed line is a fault in the shipped data and throws.
 */
public class FilterInfoManager {
    private static FilterInfoManager instance;
    private final ArrayList<FilterInfo> filterInfos = new ArrayList<FilterInfo>();

    private FilterInfoManager() {
        InputStream in = InstaCameraApplication.appContext.getResources().openRawResource(R.raw.filters);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    filterInfos.add(parse(line));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("filters.txt could not be read", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static FilterInfo parse(String line) {
        String[] fields = line.split("\\|");
        if (fields.length != 5) {
            throw new IllegalStateException("filters.txt: expected 5 fields in " + line);
        }
        FilterInfo info = new FilterInfo();
        info.id = Integer.parseInt(fields[0].trim());
        info.name = fields[1].trim();
        info.name_cn = fields[2].trim();
        info.name_tw = fields[3].trim();
        String matrix = fields[4].trim();
        if (!matrix.equals("-")) {
            String[] numbers = matrix.split("\\s+");
            if (numbers.length != 20) {
                throw new IllegalStateException("filters.txt: expected 20 matrix numbers in " + line);
            }
            info.colorMatrix = new float[20];
            for (int i = 0; i < 20; i++) {
                info.colorMatrix[i] = Float.parseFloat(numbers[i]);
            }
        }
        return info;
    }

    public static synchronized FilterInfoManager getInstance() {
        if (instance == null) {
            instance = new FilterInfoManager();
        }
        return instance;
    }

    /** The filters in the order of the data file, the original first; a copy the caller may keep. */
    public ArrayList<FilterInfo> getFilterInfos() {
        return new ArrayList<FilterInfo>(filterInfos);
    }

    /** The filter with that id, or null when there is none. */
    public FilterInfo getFilterInfoById(int id) {
        for (FilterInfo info : filterInfos) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }
}
