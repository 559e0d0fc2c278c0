/*
 * Holds an immutable value and TTL pair and converts it to and from one JSON object with the
 * android.util streaming reader and writer. fromJson reads what writeTo writes, and withTtl builds
 * a copy with a new lifetime instead of changing the entry.
 */
package core.data.cache.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

/**
 * A cached value with its lifetime in seconds, kept as {"value":..,"ttl":..}.
 */
public class CacheEntry {
    public final String value;
    public final long ttlSeconds;

    public CacheEntry(String value, long ttlSeconds) {
        this.value = value;
        this.ttlSeconds = ttlSeconds;
    }

    public CacheEntry withTtl(long ttlSeconds) {
        return new CacheEntry(value, ttlSeconds);
    }

    public void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("value").value(value);
        writer.name("ttl").value(ttlSeconds);
        writer.endObject();
    }

    /**
     * Accepts fields in any order and skips unknown ones. A missing value stays null and a missing
     * ttl stays 0, so {"ttl":5,"x":1} gives value null and ttl 5.
     */
    public static CacheEntry fromJson(JsonReader reader) throws IOException {
        String value = null;
        long ttl = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("value".equals(name)) {
                value = reader.nextString();
            } else if ("ttl".equals(name)) {
                ttl = reader.nextLong();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new CacheEntry(value, ttl);
    }
}
