/*
 * Stand-in for the VolleyPlus library (not the real one): a request whose body is
 * multipart/form-data built from addMultipartParam and addFile. Upload progress goes to the
 * listener set by setOnProgressListener. Subclasses parse and deliver the answer.
 */
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MultiPartRequest<T> extends Request<T> implements Response.ProgressListener {
    private final String boundary = "----part-boundary-" + System.nanoTime();
    /** name → {content type, value} */
    private final Map<String, String[]> params = new LinkedHashMap<>();
    /** name → file path */
    private final Map<String, String> files = new LinkedHashMap<>();
    private Response.ProgressListener progressListener;

    /** The listener is the subclass's to deliver to. */
    public MultiPartRequest(int method, String url, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public void addMultipartParam(String name, String contentType, String value) {
        params.put(name, new String[]{contentType, value});
    }

    public void addFile(String name, String filePath) {
        files.put(name, filePath);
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
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String[]> param : params.entrySet()) {
            writePart(out, "name=\"" + param.getKey() + "\"", param.getValue()[0] + "; charset=UTF-8",
                    param.getValue()[1].getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            File source = new File(file.getValue());
            try {
                writePart(out, "name=\"" + file.getKey() + "\"; filename=\"" + source.getName() + "\"",
                        "application/octet-stream", Files.readAllBytes(source.toPath()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        out.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private void writePart(ByteArrayOutputStream out, String disposition, String contentType, byte[] data) {
        out.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition
                + "\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.writeBytes(data);
        out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
    }
}
