/*
 * Holds an option's label and value as fixed fields, with a status and font that can change after
 * the item is built.
 */
package com.datas;

import android.graphics.Typeface;

/** One option of the details page's settings grids: the label shown, the value it stands for, its state and font. */
public class DetailsRvItem {
    private final String key;
    private final String val;
    // 0 selected, 1 normal, 2 not selected
    private int status;
    /**
     * Status and font are the only mutable parts, so an item can be updated through their setters
     * instead of being replaced.
     */
    private Typeface font;

    public DetailsRvItem(String key, String val, int status, Typeface font) {
        this.key = key;
        this.val = val;
        this.status = status;
        this.font = font;
    }

    public String getKey() { return key; }
    public String getVal() { return val; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public Typeface getFont() { return font; }
    public void setFont(Typeface font) { this.font = font; }
}
