/*
 * Holds one shared string constant, the service process name.
 */
package com.evlavio.blingvpn.constant;

public class ProcessConstants {

    public static String serviceProcessName = "sp_service_process";
}
