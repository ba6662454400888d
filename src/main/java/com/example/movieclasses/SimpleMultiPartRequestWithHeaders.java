/*
 * A multipart request that decodes the response body to a string and passes it to the listener
 * together with the response headers in a VoleyCustomResponse, so callers can inspect headers such
 * as Crypt. It delivers results through its own stored listener by overriding deliverResponse.
 */
package com.example.movieclasses;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SimpleMultiPartRequestWithHeaders extends MultiPartRequest<VoleyCustomResponse> {
    private final Response.Listener<VoleyCustomResponse> mListener;
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * Always uses POST; the second constructor takes the method as an argument.
     */
    public SimpleMultiPartRequestWithHeaders(String url, Response.Listener<VoleyCustomResponse> listener,
                                             Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.mListener = listener;
    }

    /**
     * Creates a new request with the given parameters.
     *
     * @param method the request {@link Method} to use
     * @param url    URL to fetch the string at
     */
    public SimpleMultiPartRequestWithHeaders(int method, String url, Response.Listener<VoleyCustomResponse> listener,
                                             Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(VoleyCustomResponse response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<VoleyCustomResponse> parseNetworkResponse(NetworkResponse response) {
        // The charset comes from the response's Content-Type header via HttpHeaderParser; if the
        // JVM does not support that name, the bytes are decoded with the platform default charset
        // instead.
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The headers map is passed on as received, alongside cache data parsed from the same
        // response.
        return Response.success(new VoleyCustomResponse(parsed, response.headers), HttpHeaderParser.parseCacheHeaders(response));
    }
}
