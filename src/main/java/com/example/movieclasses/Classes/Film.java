/*
 * Gson model of one playable item, read from the JSON keys named in the annotations.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A playable video: the film of a page or one episode of a season. last marks the episode watched
 * last, last_time is the position reached in seconds, files maps a quality ("480", "720") to its
 * media URL.
 */
public class Film implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("last")
    private boolean last;

    @SerializedName("last_time")
    private long last_time;

    @SerializedName("files")
    private HashMap<String, String> files = new HashMap<String, String>();

    public String getTitle() {
        return title;
    }

    public boolean getLast() {
        return last;
    }

    public long getLast_time() {
        return last_time;
    }

    public HashMap<String, String> getFiles() {
        return files;
    }
}
