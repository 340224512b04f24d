package com.evlavio.blingvpn.constant;

public class StateChecks {

    public static boolean isState4(int status) {
        return status == 4;
    }

    public static boolean isState3(int status) {
        return status == 3;
    }

    public static boolean isState1Or6(int status) {
        return status == 1 || status == 6;
    }

    public static boolean isState5(int status) {
        return status == 5;
    }

    public static boolean isState2(int status) {
        return status == 2;
    }
}
