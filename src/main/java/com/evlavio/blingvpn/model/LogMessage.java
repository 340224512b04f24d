/*
 * Plain mutable holder for a connection event: an int code and two strings, each with a getter and
 * a setter. The no-argument constructor leaves the code at 0 and both strings null; the other
 * constructor sets all three at once.
 */
package com.evlavio.blingvpn.model;

/**
 * A connection event: its code, the node it concerns and the node's address.
 */
public class LogMessage {

    private int event = 0;
    private String node = null;
    private String address = null;

    public LogMessage() {
    }

    public LogMessage(int event, String node, String address) {
        this.event = event;
        this.node = node;
        this.address = address;
    }

    public int getEvent() {
        return event;
    }

    public String getNode() {
        return node;
    }

    public String getAddress() {
        return address;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
