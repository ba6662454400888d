/*
 * A plain request that, like the multipart variant, returns the decoded body together with the
 * response headers in a VoleyCustomResponse; the shorter constructor defaults to GET.
 */
package com.example.movieclasses;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequstWithHeaders extends Request<VoleyCustomResponse> {
    private final Response.Listener<VoleyCustomResponse> mListener;
    public StringRequstWithHeaders(int method, String url,  Response.Listener<VoleyCustomResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }
    public StringRequstWithHeaders(String url,  Response.Listener<VoleyCustomResponse> listener,
                                   Response.ErrorListener errorListener) {
        this(Method.GET,url,listener, errorListener);
    }
    @Override
    protected void deliverResponse(VoleyCustomResponse response) {
        // A null listener makes delivery a no-op.
        if(mListener != null)
            mListener.onResponse(response);
    }

    @Override
    protected Response<VoleyCustomResponse> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset is taken from the Content-Type header; an unsupported charset name falls
            // back to the platform default decoding.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(new VoleyCustomResponse(parsed, response.headers), HttpHeaderParser.parseCacheHeaders(response));
    }
}
