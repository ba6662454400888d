/*
 * Gson model of the start page and of the response that carries it, with the key for each field
 * named in its annotation. The lists start empty, so missing keys give empty lists rather than
 * null.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The start page: the home block (recommended strip and the first home page) and the categories.
 */
public class IndexPage implements Serializable {

    @SerializedName("index")
    private Index index;

    @SerializedName("categories")
    private ArrayList<Category> categories = new ArrayList<Category>();

    public Index getIndex() {
        return index;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public static class Index implements Serializable {

        @SerializedName("recommends")
        private ArrayList<Recommend> recommends = new ArrayList<Recommend>();

        @SerializedName("page")
        private Page page;

        public ArrayList<Recommend> getRecommends() {
            return recommends;
        }

        public Page getPage() {
            return page;
        }
    }

    /**
     * The page comes under "message"; the other keys are settings sent beside it.
     */
    public static class Response {
        @SerializedName("message")
        public IndexPage message;

        /**
         * The key is spelled "tecnical_message" as the JSON spells it; a differently spelled key
         * would leave this field null.
         */
        @SerializedName("tecnical_message")
        public String tecnical_message;

        /**
         * Gson leaves this false and the string fields null when their keys are absent.
         */
        @SerializedName("without_ads")
        public boolean without_ads;

        @SerializedName("ads_link")
        public String ads_link;

        @SerializedName("ads_image")
        public String ads_image;

        @SerializedName("new_version")
        public boolean new_version;
    }
}
