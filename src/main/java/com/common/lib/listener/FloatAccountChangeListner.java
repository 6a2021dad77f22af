package com.common.lib.listener;

/**
 * Told when the user switches account (float menu) or changes the password (web page).
 */
public interface FloatAccountChangeListner {

    void onsuccess();

    void onfailed();
}
