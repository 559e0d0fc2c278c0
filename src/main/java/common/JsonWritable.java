/*
 * Lets a type serialize itself as JSON through an Android JsonWriter that the caller owns.
 */
package common;

import android.util.JsonWriter;

public interface JsonWritable {
    void writeTo(JsonWriter writer);
}
