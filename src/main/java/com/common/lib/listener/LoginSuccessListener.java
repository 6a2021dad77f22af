package com.common.lib.listener;

/**
 * Told when a login made in the web page succeeds; data is the login reply.
 */
public interface LoginSuccessListener {

    void onSuccess(String data);
}
