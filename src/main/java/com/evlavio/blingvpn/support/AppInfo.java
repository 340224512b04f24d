/*
 * Serves fixed build metadata from a lazily created single instance; every getter returns a
 * literal, so changing a value means editing this class.
 */
package com.evlavio.blingvpn.support;

public class AppInfo {

    private static AppInfo instance = null;

    private AppInfo() {

    }

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }


    public String getAppId() {
        return "com.evlavio.blingvpn";
    }

    public String getChannel() {
        return "gp";
    }

    public boolean isDebuggable() {
        return false;
    }

    public int getBuildId() {
        // The string is parsed on every call; its value is below Integer.MAX_VALUE, so parsing
        // does not overflow.
        return Integer.valueOf("1651807364");
    }

    public int getVersionCode() {
    	return 1018;
    }

    public int getMinCompatibleCode() {
        return 150;
    }

    public String getVersionName() {
    	return "1.0.18";
    }
}
