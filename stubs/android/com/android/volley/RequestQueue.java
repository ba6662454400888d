/*
 * Stand-in for the VolleyPlus library (not the real one): runs requests on a small pool of worker
 * threads (Network does the HTTP) and delivers responses and errors on the main looper.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private static final int THREADS = 4;

    private final Set<Request<?>> current = new HashSet<>();
    private final Cache cache = new Cache();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(THREADS, runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Work begins here at once: unlike Volley, no start() call is needed to launch the
     * dispatchers.
     */
    public <T> Request<T> add(final Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        executor.execute(() -> dispatch(request));
        return request;
    }

    /** Cancels every queued or running request with this tag; they deliver nothing. */
    public void cancelAll(Object tag) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (Objects.equals(tag, request.getTag()))
                    request.cancel();
            }
        }
    }

    public Cache getCache() {
        return cache;
    }

    private <T> void dispatch(final Request<T> request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        Response<T> response;
        try {
            String url = Network.urlOf(request);
            boolean get = request.getMethod() == Request.Method.GET;
            // Every GET uses the cache, unlike Volley, which checks shouldCache() and revalidates
            // expired entries.
            Cache.Entry entry = get ? cache.get(url) : null;
            NetworkResponse network = entry != null
                    ? new NetworkResponse(200, entry.data, entry.responseHeaders)
                    : Network.perform(request, url, main);
            response = request.parseNetworkResponse(network);
            if (get && entry == null && response.cacheEntry != null)
                cache.put(url, response.cacheEntry);
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        final Response<T> result = response;
        main.post(() -> {
            finish(request);
            if (request.isCanceled())
                return;
            if (result.error == null)
                request.deliverResponse(result.result);
            else
                request.deliverError(result.error);
        });
    }

    private void finish(Request<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }
}
