/*
 * Keeps a film's title, page url and poster for list cards, with Gson names matching the reply
 * keys, and is Serializable so it can be passed between screens.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A film link as shown in lists: title, page url (the "query" of the film request) and poster.
 */
public class Recommend implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("poster")
    private String poster;

    public Recommend(String title, String url, String poster) {
        this.title = title;
        this.url = url;
        this.poster = poster;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPoster() {
        return poster;
    }

    /**
     * The poster is the only field that can change after construction; title and url stay fixed,
     * so a poster can be swapped without rebuilding the item.
     */
    public void setPoster(String poster) {
        this.poster = poster;
    }
}
