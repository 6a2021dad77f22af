package com.common.lib.entity;

/**
 * Game ids read from the PID and GID meta-data.
 */
public class GameParams {

    private String pid;
    private String gid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
