/*
 * Pairs the list of quality labels with the chosen one, and is Serializable so the pair can travel
 * in an Intent or Bundle.
 */
package com.example.movieclasses.Classes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The qualities offered for the playing video and the one selected, for the quality sheet.
 */
public class Qualities implements Serializable {

    private String selected;

    /**
     * The list starts empty rather than null, and the getter hands out this same list, so callers
     * add labels straight into it.
     */
    private ArrayList<String> qualities = new ArrayList<String>();

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public ArrayList<String> getQualities() {
        return qualities;
    }
}
