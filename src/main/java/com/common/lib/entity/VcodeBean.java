package com.common.lib.entity;

/**
 * Captcha reply.
 */
public class VcodeBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * gvid identifies the captcha; imagebase64 is its picture (may carry a data: prefix).
     */
    public static class DataBean {

        private String gvid;
        private String imagebase64;

        public String getGvid() {
            return gvid;
        }

        public void setGvid(String gvid) {
            this.gvid = gvid;
        }

        public String getImagebase64() {
            return imagebase64;
        }

        public void setImagebase64(String imagebase64) {
            this.imagebase64 = imagebase64;
        }
    }
}
