/*
 * Gson-mapped data class for one page of a film listing: the category, the films on that page, and
 * the current page number and page count. The two navigation checks derive from those two numbers,
 * and the nested Response unwraps the page from a "message" key.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable {

    /**
     * True while the current page is below the total, e.g. page 2 of 3 gives true and page 3 of 3
     * gives false.
     */
    public boolean isNexPage() {
        return currentPage < all;
    }

    /**
     * Needs more than one page in total and a page past the first, so page 2 of 1 gives false.
     */
    public boolean isPrevPage() {
        return all > 1 && currentPage > 1;
    }

    @SerializedName("category")
    private Category category;

    @SerializedName("films")
    private ArrayList<PrevFilm> films = new ArrayList<PrevFilm>();

    @SerializedName("currentPage")

    private int currentPage;

    @SerializedName("all")

    private int all;

    public Category getCategory() {
        return category;
    }
    public void setCategory(Category category) {
        this.category = category;
    }
    public ArrayList<PrevFilm> getFilms() {
        return films;
    }

    public void setFilms(ArrayList<PrevFilm> films) {
        this.films = films;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    /**
     * Envelope whose "message" key holds the Page.
     */
    public static class Response {
        @SerializedName("message")
        public Page message;
    }
}
