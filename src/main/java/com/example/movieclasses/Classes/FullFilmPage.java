/*
 * Gson model of a film page: its texts and images, the favorite flag, what to play and the
 * recommendations. The player takes the film or the playlist from here; only the favorite flag
 * changes after parsing. Response is the wrapper that the page arrives in under "message".
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The details of one film or serial. A film has film set and an empty playlist; a serial has no
 * film and its seasons in playlist.
 */
public class FullFilmPage implements Serializable {

    @SerializedName("url")
    private String url;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("poster")
    private String poster;

    /**
     * The list fields start empty, so JSON that lacks a key gives an empty list rather than null.
     */
    @SerializedName("photos")
    private ArrayList<String> photos = new ArrayList<String>();

    @SerializedName("favorite")
    private boolean favorite;

    @SerializedName("film")
    private Film film;

    @SerializedName("playlist")
    private ArrayList<Serial> playlist = new ArrayList<Serial>();

    /**
     * The key is spelled "recomends" as the JSON spells it; changing it would leave the list
     * empty.
     */
    @SerializedName("recomends")
    private ArrayList<Recommend> recomends = new ArrayList<Recommend>();

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPoster() {
        return poster;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        // Changes only this object; nothing here sends the change anywhere.
        this.favorite = favorite;
    }

    public Film getFilm() {
        return film;
    }

    public ArrayList<Serial> getPlaylist() {
        return playlist;
    }

    public ArrayList<Recommend> getRecomends() {
        return recomends;
    }

    /**
     * Not Serializable, unlike the page itself, so only the unwrapped message can go in a Bundle.
     */
    public static class Response {
        @SerializedName("message")
        public FullFilmPage message;
    }
}
