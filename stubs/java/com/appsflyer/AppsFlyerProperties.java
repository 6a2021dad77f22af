// Stand-in for the AppsFlyer SDK's AppsFlyerProperties: holds the e-mail hashing choices.
package com.appsflyer;

public final class AppsFlyerProperties {

    private AppsFlyerProperties() {
    }

    public enum EmailsCryptType {
        NONE, SHA1, MD5, SHA256
    }
}
