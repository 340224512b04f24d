/*
 * Derives the core service action string from the app id when the class loads.
 */
package com.evlavio.blingvpn.constant;

import com.evlavio.blingvpn.support.AppInfo;

public class ServiceActions {

    public static final String coreServiceAction = AppInfo.getInstance().getAppId() + ".ACTION.CORE_SERVICE";
}
