package com.common.lib.listener;

/**
 * Result of the SDK logout request.
 */
public interface LogoutListener {

    void onLogoutSuccess();

    void onLogoutFailed(String errorMsg);
}
