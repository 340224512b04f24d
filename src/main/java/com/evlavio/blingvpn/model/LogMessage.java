package com.evlavio.blingvpn.model;

/**
 * A connection event: its code (event), the node it concerns (message) and the node's address (log).
 */
public class LogMessage {

    private int code = 0;
    private String message = null;
    private String log = null;

    public LogMessage() {
    }

    public LogMessage(int code, String message, String log) {
        this.code = code;
        this.message = message;
        this.log = log;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLog() {
        return log;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
