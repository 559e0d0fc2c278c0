/*
 * Turns a JSON response body into an immutable access token with its lifetime. A null body throws,
 * while text that yields no JSON object or has an empty token gives null.
 */
package app.account;

import util.JsonUtils;
import app.utils.StringUtils;

import org.json.JSONObject;

public class AccessToken {
    public final String accessToken;
    public final int expiresIn;

    public static AccessToken parse(String data) {
        if(data == null) {
            throw new IllegalArgumentException("parameters error");
        }

        JSONObject json = JsonUtils.parseObject(data);
        if(json == null) {
            return null;
        }

        String accessToken = json.optString("access_token", "");
        if(StringUtils.isEmpty(accessToken)) {
            return null;
        }

        // A missing expires_in becomes 0 through optInt, so a zero lifetime may mean absent.
        int expiresIn = json.optInt("expires_in");
        return new AccessToken(accessToken, expiresIn);
    }

    public AccessToken(String accessToken, int expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}
