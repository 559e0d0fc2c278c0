/*
 * Callback interface delivering a state string with data, connection and extra JSON objects.
 */
package accel.callback;

import org.json.JSONObject;

public interface ResultCallback {

    void onResult(String state, JSONObject data, JSONObject connection, JSONObject extra);
}
