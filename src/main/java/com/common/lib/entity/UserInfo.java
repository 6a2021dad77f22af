/*
 * Holds the login or register reply's data: account id, name, token with expiry, a new-account
 * flag and the bound email. Unset string fields stay null.
 */
package com.common.lib.entity;

/**
 * Login / register reply: {"code","msg","data"}.
 */
public class UserInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The logged-in account: token_expire is epoch seconds, is_new is 1 for a new account,
     * email is empty when none is bound.
     */
    public static class DataBean {

        private String id;
        private String name;
        private String token;
        /**
         * Epoch seconds kept as text, so it must be parsed before any comparison with the current
         * time.
         */
        private String token_expire;
        /**
         * An int, unlike the string fields, so a reply without is_new leaves the Java default 0,
         * which reads as an existing account.
         */
        private int is_new;
        /**
         * An empty string means no email is bound; null means the field was never set.
         */
        private String email;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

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

        public int getIs_new() {
            return is_new;
        }

        public void setIs_new(int is_new) {
            this.is_new = is_new;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
