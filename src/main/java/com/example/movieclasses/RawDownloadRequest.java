/*
 * A GET request whose result is the raw response body as a byte array, delivered to a listener
 * along with cache metadata parsed from the response headers. It also forwards transfer progress
 * to an optional listener that is set after construction.
 */
package com.example.movieclasses;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class RawDownloadRequest
        extends Request<byte[]>
        implements Response.ProgressListener {
    private final Response.Listener<byte[]> mListener;

    private Response.ProgressListener mProgressListener;

    public RawDownloadRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener)  {
        super(Method.GET, url, errorListener);
        this.mListener = listener;
    }

    public void setOnProgressListener(Response.ProgressListener progressListener)
    {
        this.mProgressListener = progressListener;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // A null listener makes delivery a no-op.
        if(mListener != null)
            mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Progress reaches the caller only if setOnProgressListener was called; otherwise the updates
     * are dropped.
     */
    @Override
    public void onProgress(long transferredBytes, long totalSize) {
        if(mProgressListener != null)
            mProgressListener.onProgress(transferredBytes,totalSize);
    }
}
