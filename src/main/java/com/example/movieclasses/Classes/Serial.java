/*
 * Groups one season's films under a title, with a flag read from the reply.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One season of a serial; last marks the season watched last.
 */
public class Serial implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("last")
    private boolean last;

    /**
     * Starts as an empty list, so a season whose reply has no "films" key still gives an empty
     * list rather than null.
     */
    @SerializedName("films")
    private ArrayList<Film> films = new ArrayList<Film>();

    public String getTitle() {
        return title;
    }

    /**
     * False when the reply has no "last" key.
     */
    public boolean getLast() {
        return last;
    }

    public ArrayList<Film> getFilms() {
        return films;
    }
}
