/*
 * Pairs a decoded response body with the response headers map, so request listeners can check
 * headers such as Crypt along with the text.
 */
package com.example.movieclasses;

import java.util.Map;

public class VoleyCustomResponse {
    public String response;
    public Map<String, String> headers;
    public VoleyCustomResponse(String response, Map<String, String> headers)
    {
        this.response = response;
        this.headers = headers;
    }
}
