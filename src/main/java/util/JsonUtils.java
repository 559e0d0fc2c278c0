/*
 * Helpers over org.json and JsonWriter that tolerate null: parsing and reading give null instead
 * of throwing, and writing skips null values.
 */
package util;

import android.util.JsonWriter;

import org.json.JSONObject;

import java.io.IOException;

public class JsonUtils {
    /** The object, or null when the text is not a JSON object. */
    public static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** A string field, or null when it is absent or null. */
    public static String getString(JSONObject json, String name) {
        // isNull is true both for an absent name and for a JSON null, so neither case reaches
        // optString.
        return json.isNull(name) ? null : json.optString(name, null);
    }

    /** Writes the field only when the value is not null. */
    public static void writeField(JsonWriter writer, String name, String value) throws IOException {
        if (value != null) {
            // A null value leaves out the field entirely rather than writing "name":null.
            writer.name(name).value(value);
        }
    }
}
