/*
 * Stand-in for the VolleyPlus library (not the real one): the error for HTTP 401 and 403.
 */
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class AuthFailureError extends VolleyError {

    /**
     * Only this constructor; Volley's no-argument and Intent forms are absent.
     */
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
