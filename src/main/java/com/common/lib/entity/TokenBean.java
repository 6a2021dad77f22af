/*
 * Holds the refresh-token reply's data, a new token with its expiry, both kept as strings.
 */
package com.common.lib.entity;

/**
 * Refresh-token reply.
 */
public class TokenBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The new token and its expiry (epoch seconds).
     */
    public static class DataBean {

        private String token;
        /**
         * As a string, the expiry must be parsed before it is compared with the current time in
         * seconds, for example System.currentTimeMillis() / 1000.
         */
        private String token_expire;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getToken_expire() {
            return token_expire;
        }

        public void setToken_expire(String token_expire) {
            this.token_expire = token_expire;
        }
    }
}
