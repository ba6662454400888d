/*
 * Holds one paid feature as Gson reads it, and Response wraps the "message" array so a whole reply
 * parses in one fromJson call.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A paid feature. can_pay is false once this device owns it.
 */
public class Product implements Serializable {

    @SerializedName("slug")
    private String slug;

    /**
     * The field has no initialiser, so it stays false when a reply omits the "can_pay" key.
     */
    @SerializedName("can_pay")
    private boolean can_pay;

    @SerializedName("title")
    private String title;

    @SerializedName("price")
    private String price;

    public String getSlug() {
        return slug;
    }

    public boolean isCan_pay() {
        return can_pay;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Read as a whole reply; each array element becomes one Product with the four fields above.
     */
    public static class Response {
        @SerializedName("message")
        public ArrayList<Product> message;
    }
}
