package com.evlavio.blingvpn.state;

import com.evlavio.blingvpn.constant.ErrorCodes;

/**
 * Errors the local socket threads report to CoreService.
 */
public class VpnStatus {

    public static final int PROTECT_BIND_ERROR = ErrorCodes.codeNetworkError;
    public static final int TRAFFIC_BIND_ERROR = ErrorCodes.codeNetworkError;
}
