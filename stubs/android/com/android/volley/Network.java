/*
 * Stand-in for the VolleyPlus library (not the real one): opens the HTTP connections
 * (HttpURLConnection) for RequestQueue's worker threads.
 *
 * Setting: system property "movies.backend", e.g. http://127.0.0.1:43210. When it is set, the
 * scheme, host and port of every request URL are replaced with it (path and query kept), so no
 * request reaches the real hosts. The FFmpegKit stand-in sends its input URLs through redirect()
 * too.
 */
package com.android.volley;

import android.os.Handler;
import android.os.SystemClock;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Network {
    public static final String BACKEND_PROPERTY = "movies.backend";
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    /**
     * Fixed 15-second connect and read timeouts with no retry, unlike Volley, whose network takes
     * the timeout from the request's RetryPolicy and retries on timeout.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final int CHUNK = 8192;
    private static final long PROGRESS_INTERVAL_MS = 100;

    private Network() {
    }

    /** Puts the movies.backend setting in place of an http(s) URL's scheme, host and port. */
    public static String redirect(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend == null || backend.isEmpty() || !(url.startsWith("http://") || url.startsWith("https://")))
            return url;
        int end = url.indexOf("://") + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0)
            end++;
        return backend.replaceAll("/+$", "") + url.substring(end);
    }

    /** The request's URL with its params in the query string for GET and DELETE. */
    static String urlOf(Request<?> request) throws AuthFailureError {
        String url = request.getUrl();
        Map<String, String> params = request.getParams();
        if ((request.getMethod() != Request.Method.GET && request.getMethod() != Request.Method.DELETE)
                || params == null || params.isEmpty())
            return url;
        StringBuilder result = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            result.append(separator).append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return result.toString();
    }

    /**
     * Sends the request and reads the whole answer. A request that implements
     * Response.ProgressListener gets upload progress when it has a body, download progress
     * otherwise, posted to the main thread. Status >= 400 throws with the answer attached.
     */
    static NetworkResponse perform(Request<?> request, String url, Handler main) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(redirect(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(METHODS[request.getMethod()]);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            Response.ProgressListener progress = request instanceof Response.ProgressListener
                    ? (Response.ProgressListener) request : null;
            long[] lastReport = {0};
            byte[] body = request.getBody();
            if (body != null) {
                if (request.getBodyContentType() != null)
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    for (int done = 0; done < body.length; ) {
                        int n = Math.min(CHUNK, body.length - done);
                        out.write(body, done, n);
                        done += n;
                        report(main, request, progress, lastReport, done, body.length);
                    }
                }
                progress = null;
            }
            int status = connection.getResponseCode();
            long total = connection.getContentLengthLong();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[CHUNK];
                    int n;
                    while (!request.isCanceled() && (n = stream.read(buffer)) != -1) {
                        data.write(buffer, 0, n);
                        report(main, request, progress, lastReport, data.size(), total);
                    }
                }
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null)
                    headers.put(header.getKey(), header.getValue().get(0));
            }
            NetworkResponse response = new NetworkResponse(status, data.toByteArray(), headers);
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN)
                throw new AuthFailureError(response);
            // Every other status of 400 or more becomes a plain VolleyError here, unlike Volley,
            // which throws ServerError or ClientError.
            if (status >= 400)
                throw new VolleyError(response);
            return response;
        } catch (VolleyError e) {
            throw e;
        } catch (Exception e) {
            // Timeouts and failed connections become a plain VolleyError with a null
            // networkResponse, unlike Volley, which throws TimeoutError or NoConnectionError.
            throw new VolleyError(e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static void report(Handler main, final Request<?> request, final Response.ProgressListener progress,
                               long[] lastReport, final long done, final long total) {
        long now = SystemClock.uptimeMillis();
        if (progress == null || (done != total && now - lastReport[0] < PROGRESS_INTERVAL_MS))
            return;
        lastReport[0] = now;
        main.post(() -> {
            if (!request.isCanceled())
                progress.onProgress(done, total);
        });
    }
}
