package com.brinedor.starcamera.camera.model;

/**
 * One filter of the set shipped in res/raw/filters.txt: its id, its names in English, simplified
 * and traditional Chinese, and the colour matrix it applies (null for the original, "OR").
 */
public class FilterInfo {
    public int id;
    public String name;
    public String name_cn;
    public String name_tw;
    /** Android's 4x5 ColorMatrix, row by row; null when the filter leaves the picture as it is. */
    public float[] colorMatrix;
}
