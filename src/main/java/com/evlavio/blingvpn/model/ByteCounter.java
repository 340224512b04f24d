package com.evlavio.blingvpn.model;

public class ByteCounter {

    private long rxBytes = 0;
    private long txBytes = 0;
    private long rxPackets = 0;
    private long txPackets = 0;

    public ByteCounter(long rxBytes, long txBytes, long txPackets, long rxPackets) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
        this.txPackets = txPackets;
        this.rxPackets = rxPackets;
    }

    public ByteCounter() {

    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getRxPackets() {
        return rxPackets;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getTxPackets() {
        return txPackets;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public void setRxPackets(long rxPackets) {
        this.rxPackets = rxPackets;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setTxPackets(long txPackets) {
        this.txPackets = txPackets;
    }
}
