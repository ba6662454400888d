/*
 * Stand-in for the VolleyPlus library (not the real one): an in-memory response cache. GET
 * responses are kept while their Cache-Control max-age lasts and served from here meanwhile.
 */
package com.android.volley;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {

    public static class Entry {
        public final byte[] data;
        public final Map<String, String> responseHeaders;
        /** Time (ms since the epoch) until which the entry is fresh. */
        public final long ttl;

        public Entry(byte[] data, Map<String, String> responseHeaders, long ttl) {
            this.data = data;
            this.responseHeaders = responseHeaders;
            this.ttl = ttl;
        }

        boolean isExpired() {
            return ttl <= System.currentTimeMillis();
        }
    }

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    /** The fresh entry for the key, or null. */
    Entry get(String key) {
        Entry entry = entries.get(key);
        return entry == null || entry.isExpired() ? null : entry;
    }

    /**
     * put drops an entry that has already expired and get hides one, unlike Volley, whose cache
     * keeps expired entries so they can be revalidated.
     */
    void put(String key, Entry entry) {
        if (!entry.isExpired())
            entries.put(key, entry);
    }

    public void clear() {
        entries.clear();
    }
}
