/*
 * Stand-in for the VolleyPlus library (not the real one): a failed request. networkResponse holds
 * the server's answer for HTTP status >= 400, and is null when no answer came (no connection,
 * timeout).
 */
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * Only two constructors, unlike Volley, which also takes a message or nothing.
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        this.networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
