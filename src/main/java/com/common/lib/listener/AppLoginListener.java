package com.common.lib.listener;

/**
 * Result of a login; data is the whole server reply ({"code","msg","data"}).
 */
public interface AppLoginListener {

    void onLoginSuccess(String data);

    void onLoginFailed(int code, String msg);
}
