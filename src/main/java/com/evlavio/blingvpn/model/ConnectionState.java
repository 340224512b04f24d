/*
 * Records one attempt against a VpnServer: start and end times, latency and a score. isSuccess
 * needs a positive score, while isConnectable needs a server and positive start and end times
 * regardless of score.
 */
package com.evlavio.blingvpn.model;

public class ConnectionState {

    private VpnServer server = null;
    private long startTime = 0;
    private long endTime = 0;
    private long latency = 0;
    private int score = 0;

    public long getLatency() {
        return latency;
    }

    public void setLatency(long latency) {
        this.latency = latency;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * A score of 0, which is the default, or any negative value counts as a failure.
     */
    public boolean isSuccess() {
        return score > 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public VpnServer getServer() {
        return server;
    }

    /**
     * Both times must have been set above 0. An attempt with only a start time is not connectable.
     */
    public boolean isConnectable() {
        return (
                server != null &&
                endTime > 0 &&
                startTime > 0
        );
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setServer(VpnServer server) {
        this.server = server;
    }
}
