/*
 * Extends Recommend with an image and a description that only Gson fills, since the constructor
 * sets just the inherited fields.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

/**
 * One sector of the roulette wheel. It is opened as a Recommend, so it carries the film url.
 */
public class RoulleteItem extends Recommend {

    @SerializedName("image")
    private String image;

    @SerializedName("description")
    private String description;

    /**
     * Items built with this constructor keep image and description null.
     */
    public RoulleteItem(String title, String url, String poster) {
        super(title, url, poster);
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
