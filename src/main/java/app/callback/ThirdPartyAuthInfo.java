/*
 * Immutable holder of third-party authorization tokens, created only through the nested Builder;
 * build takes the user name separately and stores it as openId.
 */
package app.callback;

import app.utils.StringUtils;

/**
 * 第三方授权信息
 */
public class ThirdPartyAuthInfo {
    /**
     * access_token和refresh_token均为第三方授权token
     */
    private final String   accessToken;
    private final String   refreshToken;
    private final String   openId;
    private final long     expiresIn;

    @Override
    public String toString() {
        return "ThirdPartyAuthInfo{" + "accessToken='" + accessToken + '\'' + ", refreshToken='" + refreshToken + '\'' + ", openId='" + openId + '\'' + ", expiresIn=" + expiresIn + '}';
    }

    /**
     * The appID argument becomes openId; build passes its username here.
     */
    private ThirdPartyAuthInfo(String appID, Builder builder) {
        this.accessToken = builder.accessToken;
        this.refreshToken = builder.refreshToken;
        this.openId = appID;
        this.expiresIn = builder.expiresIn;
    }

    public static class Builder {
        private String accessToken;
        private String refreshToken;
        /**
         * Stays 0 unless setExpiresIn is called before build.
         */
        private long   expiresIn;

        /**
         * Returns null instead of an object when username is empty, so callers must check the
         * result; the builder can be reused for further builds.
         */
        public ThirdPartyAuthInfo build(String username) {
            if (StringUtils.isEmpty(username)) {
                return null;
            }
            return new ThirdPartyAuthInfo(username, this);
        }

        public Builder setExpiresIn(long expiresIn) {
            this.expiresIn = expiresIn;
            return this;
        }

        public Builder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }
    }
}
