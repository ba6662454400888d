/*
 * Stand-in for the VolleyPlus library (not the real one): a GET whose body is written to the given
 * path; the listener gets the path. Progress goes to the listener set by setOnProgressListener.
 */
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadRequest extends Request<String> implements Response.ProgressListener {
    private final String downloadPath;
    private final Response.Listener<String> listener;
    private Response.ProgressListener progressListener;

    public DownloadRequest(String url, String downloadPath, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.downloadPath = downloadPath;
        this.listener = listener;
    }

    public void setOnProgressListener(Response.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onProgress(long transferredBytes, long totalSize) {
        if (progressListener != null)
            progressListener.onProgress(transferredBytes, totalSize);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try (FileOutputStream out = new FileOutputStream(downloadPath)) {
            out.write(response.data);
        } catch (IOException e) {
            return Response.error(new VolleyError(e));
        }
        return Response.success(downloadPath, null);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null)
            listener.onResponse(response);
    }
}
