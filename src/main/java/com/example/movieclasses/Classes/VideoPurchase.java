package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Read-only Gson data class for a purchase reply carrying two id strings. It has two envelopes:
 * Response wraps it under "message", and ErrorResponse reads "status" and "info".
 */
public class VideoPurchase implements Serializable {

    @SerializedName("atv_id")
    String atv_id;

    @SerializedName("device_id")
    String device_id;

    public String getDevice_id() {
        return device_id;
    }

    public String getAtv_id() {
        return atv_id;
    }

    public static class Response{

        @SerializedName("message")
        public VideoPurchase message;
    }

    public static class ErrorResponse{
        @SerializedName("status")
        public String status;

        /**
         * The JSON key "info" maps to an int field named message.
         */
        @SerializedName("info")
        public int message;
    }
}
