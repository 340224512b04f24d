package com.evlavio.blingvpn.model;

/**
 * A connection event: its code, the node it concerns and the node's address.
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

    public int getEvent() {
        return code;
    }

    public String getNode() {
        return message;
    }

    public String getAddress() {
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
