/*
 * Holds the activation reply's data object, whose four URL strings are read back through getters.
 * Any field missing from the reply stays null.
 */
package com.common.lib.entity;

/**
 * Activation reply with the web page URLs.
 */
public class ActiveUrlInfo {

    /**
     * Null until set, so a caller reading the URLs must check it before calling
     * getData().getUser() or the other getters.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Web entries: user center, pay, support and password recovery.
     */
    public static class DataBean {

        private String user;
        private String pay;
        private String support;
        private String passopt;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPay() {
            return pay;
        }

        public void setPay(String pay) {
            this.pay = pay;
        }

        public String getSupport() {
            return support;
        }

        public void setSupport(String support) {
            this.support = support;
        }

        public String getPassopt() {
            return passopt;
        }

        public void setPassopt(String passopt) {
            this.passopt = passopt;
        }
    }
}
