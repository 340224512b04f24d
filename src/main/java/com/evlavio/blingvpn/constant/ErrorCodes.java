/*
 * Numeric status and error codes shared across the app. Codes 2000 to 2004 name connection phases
 * and 2005 to 2010 name failure causes, while -1 marks an unknown code.
 */
package com.evlavio.blingvpn.constant;

public class ErrorCodes {

    public static int codeUnknown = -1;

    public static int codeConnecting = 2000;
    public static int codeConnected = 2001;
    public static int codeDisconnected = 2002;
    public static int codeStarting = 2003;
    public static int codeStopping = 2004;

    public static int codeFailed = 2005;
    public static int codeTimeout = 2006;
    public static int codeAuthFailed = 2007;
    public static int codeNetworkError = 2008;
    public static int codeServerError = 2009;
    public static int codeCancelled = 2010;
}
