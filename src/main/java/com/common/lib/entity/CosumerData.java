/*
 * Plain serializable holder of the game role's ids, names and level, all kept as strings, with a
 * getter and setter for each and no checks. Implementing Serializable is what lets the object be
 * put into an Intent as an extra.
 */
package com.common.lib.entity;

import java.io.Serializable;

/**
 * The game's role data (server_id: platform server id, cpsid: the game's own server id).
 * Travels as an Intent extra.
 */
public class CosumerData implements Serializable {

    /**
     * A fixed serialVersionUID keeps a serialized copy readable after compatible changes to the
     * class; without it Java computes one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String role_id;
    private String role_name;
    /**
     * Level is a string, not a number, so whatever text the game sets is kept unchanged.
     */
    private String role_level;
    private String server_id;
    private String server_name;
    /**
     * cpsid and server_id are separate ids for the same server, the game's own and the platform's.
     */
    private String cpsid;
    private String game_id;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getCpsid() {
        return cpsid;
    }

    public void setCpsid(String cpsid) {
        this.cpsid = cpsid;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }
}
