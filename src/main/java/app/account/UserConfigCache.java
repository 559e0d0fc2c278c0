/*
 * Keeps user configs by key in a small map guarded by its own lock, so gets and puts from
 * different threads see each other's writes. Null or empty keys are ignored by both methods, and
 * putting null removes the key.
 */
package app.account;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class UserConfigCache {
    private final Map<String, UserConfig> cache;

    public UserConfig get(String key) {
        if(TextUtils.isEmpty(key)) {
            return null;
        }

        synchronized(this.cache) {
            return this.cache.get(key);
        }
    }

    public void put(String key, UserConfig value) {
        if(TextUtils.isEmpty(key)) {
            return;
        }

        synchronized(this.cache) {
            if(value == null) {
                this.cache.remove(key);
            }
            else {
                this.cache.put(key, value);
            }
        }
    }

    UserConfigCache() {
        this.cache = new HashMap<String, UserConfig>(2);
    }
}
