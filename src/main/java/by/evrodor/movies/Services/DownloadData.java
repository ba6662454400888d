/*
 * Serializable value that carries one download's parameters: source URL, destination path,
 * duration for progress, and display name.
 */
package by.evrodor.movies.Services;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DownloadData implements Serializable {
    @SerializedName("destination")
    public String destination;
    @SerializedName("url")
    public String url;
    @SerializedName("duration")
    public long duration;
    @SerializedName("name")
    public String name;
}
