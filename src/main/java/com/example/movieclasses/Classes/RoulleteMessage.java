/*
 * Gson-mapped data class holding a list of roulette items and a roulette string. The nested
 * Response reads it from a "message" key, and the class is Serializable so it can be passed whole.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RoulleteMessage  implements  Serializable {

    /**
     * Public as well as exposed by a getter and setter.
     */
    @SerializedName("list")
    public   ArrayList<RoulleteItem> list;

    public ArrayList<RoulleteItem> getList() {
        return list;
    }



    public void setList(ArrayList<RoulleteItem> list) {
        this.list = list;
    }

    @SerializedName("roulette")
    private String roulette;

    public String getRoulette() {
        return roulette;
    }

    public void setRoulette(String roulette) {
        this.roulette = roulette;
    }


    public static class Response {
        @SerializedName("message")
        public RoulleteMessage message;
    }
}
