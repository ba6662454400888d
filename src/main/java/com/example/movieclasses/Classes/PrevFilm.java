/*
 * Adds a short description to the title, url and poster kept by Recommend, so a list card can show
 * a line of text under the poster.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

/**
 * A film of a category, search or premieres page: a Recommend with a short description.
 */
public class PrevFilm extends Recommend {

    /**
     * Gson fills this from the "description" key, while films built by hand get it through the
     * constructor.
     */
    @SerializedName("description")
    private String description;

    public PrevFilm(String title, String url, String poster, String description) {
        super(title, url, poster);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
