package com.common.lib.listener;

/**
 * Result of a purchase verification (delivery).
 */
public interface OnPayListener {

    void onSuccess(String message);

    void onFailed(int code, String message);
}
