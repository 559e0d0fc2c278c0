/*
 * Stores a cache entry inside a JSON wrapper holding a format version, the write time and the
 * entry. It reads the wrapper back with the time-to-live shortened by the record's age. decode
 * covers a whole array; any read failure gives null instead of an exception.
 */
package app.account;

import android.util.JsonReader;
import android.util.JsonWriter;

import core.data.cache.model.CacheEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public abstract class JsonCodec {
    public static CacheEntry decode(long nowMs, byte[] data) {
        return decodeRange(nowMs, data, 0, data.length);
    }

    public static CacheEntry decodeRange(long nowMs, byte[] data, int offset, int length) {
        CacheEntry cacheEntry = null;
        long birth = -1L;
        // Both sides use the platform default charset, matching the OutputStreamWriter in encode.
        // The "ver" field is never checked and falls to skipValue.
        JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(data, offset, length)));
        try {
            reader.beginObject();
            while(reader.hasNext()) {
                String name = reader.nextName();
                if ("birth".equals(name)) {
                    birth = reader.nextLong();
                }
                else if ("data".equals(name)) {
                    cacheEntry = CacheEntry.fromJson(reader);
                }
                else {
                    reader.skipValue();
                }
            }

            reader.endObject();
            reader.close();
            // A missing "data" member or a birth at or below zero (the -1 default when "birth" is
            // absent) makes the record unusable. Example: ttl 60 s, birth 1000 ms, now 31000 ms
            // gives (60000 − 30000) / 1000 = 30 s. Integer division cuts 500 ms left to 0, and an
            // age past the ttl gives a negative value.
            if (cacheEntry == null || birth <= 0L) {
                return null;
            }
            // remaining lifetime in seconds, reduced by the time elapsed since birth
            return cacheEntry.withTtl((cacheEntry.ttlSeconds * 1000L - (nowMs - birth)) / 1000L);
        }
        catch(IOException | RuntimeException e) {
            return null;
        }
    }

    public static byte[] encode(CacheEntry entry, long birth) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(baos));
        writer.beginObject();
        writer.name("ver").value(1L);
        writer.name("birth").value(birth);
        writer.name("data");
        entry.writeTo(writer);
        writer.endObject();
        writer.close();
        return baos.toByteArray();
    }
}
