/*
 * Parses a membership record from JSON text into an immutable value, using a builder that gathers
 * the fields and reports whether the record is usable. parse throws on null text and returns null
 * when the text gives no object or lacks the short id or expiry time.
 */
package app.account;

import util.JsonUtils;

import org.json.JSONObject;

public class VipInfo {
    public final String shortId;
    public final int status;
    public final String expiredTime;
    public final String vvipExpiredTime;

    public static class Builder {
        private String shortId;
        private int status;
        private String expiredTime;
        private String vvipExpiredTime;

        public Builder() {
            this.shortId = null;
            // -1 marks a status never set. parse always sets it, so there a missing status becomes
            // 0 from optInt instead.
            this.status = -1;
            this.expiredTime = null;
            this.vvipExpiredTime = null;
        }

        public Builder withShortId(String shortId) {
            this.shortId = shortId;
            return this;
        }

        public Builder withStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder withExpiredTime(String expiredTime) {
            this.expiredTime = expiredTime;
            return this;
        }

        public Builder withVvipExpiredTime(String expiredTime) {
            this.vvipExpiredTime = expiredTime;
            return this;
        }

        /**
         * Only the short id and expiry time are required; status and the VVIP expiry may keep
         * their defaults.
         */
        public boolean isValid() {
            return this.shortId != null && this.expiredTime != null;
        }

        public VipInfo build() {
            return new VipInfo(this);
        }
    }

    public static VipInfo parse(String data) {
        if(data == null) {
            throw new IllegalArgumentException("parameters error");
        }

        JSONObject json = JsonUtils.parseObject(data);
        if(json == null) {
            return null;
        }

        VipInfo.Builder builder = new VipInfo.Builder();
        // optString gives an empty string, not null, when vvipExpiredTime is absent, so that field
        // can never make the record invalid.
        builder.withShortId(JsonUtils.getString(json, "shortId"))
                .withStatus(json.optInt("status"))
                .withExpiredTime(JsonUtils.getString(json, "expiredTime"))
                .withVvipExpiredTime(json.optString("vvipExpiredTime"));
        return builder.isValid() ? builder.build() : null;
    }

    private VipInfo(VipInfo.Builder builder) {
        this.shortId = builder.shortId;
        this.status = builder.status;
        this.expiredTime = builder.expiredTime;
        this.vvipExpiredTime = builder.vvipExpiredTime;
    }
}
