package com.common.lib.listener;

/**
 * Told when a registration made in the web page succeeds; data is the register reply.
 */
public interface RegisterSuccessListener {

    void onSuccess(String data);
}
