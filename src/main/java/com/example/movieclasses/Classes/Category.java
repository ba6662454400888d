/*
 * Gson model of one category: its id, its title and a new flag, each read from the JSON key named
 * in its annotation. Only the title can be changed after parsing.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Ids with a fixed meaning: 0 home, 9997 TV channels, 9999 watch history.
 */
public class Category implements Serializable {

    /**
     * Compared against the fixed ids listed above; all other values are ordinary categories.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    /**
     * The JSON key "new" is a Java keyword, so the field has another name.
     */
    @SerializedName("new")
    private boolean isNew;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNew() {
        return isNew;
    }
}
