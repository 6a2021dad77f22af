package com.common.lib.listener;

/**
 * Result of the server list request; msg is the whole reply, whose data is the list.
 */
public interface OnGetServerListListener {

    void onSuccess(String msg);

    void onFailed(int code, String msg);
}
