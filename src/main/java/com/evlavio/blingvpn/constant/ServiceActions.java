package com.evlavio.blingvpn.constant;

import com.evlavio.blingvpn.support.AppInfo;

public class ServiceActions {

    public static final String coreServiceAction = AppInfo.getInstance().getAppId() + ".ACTION.CORE_SERVICE";

    static {
        String disconnectReportAction = AppInfo.getInstance().getAppId() + ".ACTION.DISCONNECT_REPORT_ACTIVITY";
    }
}
