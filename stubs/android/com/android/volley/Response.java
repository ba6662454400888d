/*
 * Stand-in for the VolleyPlus library (not the real one): a parsed response or an error, and the
 * listener interfaces, written from the callers in this project.
 */
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** A request that implements this gets the transfer progress on the main thread. */
    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    /**
     * Null on success; there is no isSuccess() or intermediate flag as in Volley.
     */
    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, null, error);
    }
}
