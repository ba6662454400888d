/*
 * Gson model of one TV channel and of the channel list response. Both are Serializable, so TVPage
 * can pass the whole list to the player inside an Intent.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A TV channel: stream is the base stream, stream_hq the better one or null.
 */
public class Channel implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("stream")
    private String stream;

    @SerializedName("stream_hq")
    private String stream_hq;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStream() {
        return stream;
    }

    public String getStream_hq() {
        return stream_hq;
    }

    /**
     * The channel list; selected_id is the id of the channel to play, set by the screen that
     * opens the player.
     */
    public static class Response implements Serializable {
        @SerializedName("channels")
        public ArrayList<Channel> channels = new ArrayList<Channel>();

        @SerializedName("selected_id")
        public int selected_id;
    }
}
