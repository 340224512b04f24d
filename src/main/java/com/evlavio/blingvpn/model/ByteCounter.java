/*
 * Holds four long byte counts, rxBytes and txBytes plus rxTotal and txTotal, with plain getters
 * and setters and no arithmetic of its own.
 */
package com.evlavio.blingvpn.model;

public class ByteCounter {

    private long rxBytes = 0;
    private long txBytes = 0;
    private long rxTotal = 0;
    private long txTotal = 0;

    /**
     * Parameter order is rx, tx, then txTotal before rxTotal, which differs from the field order.
     * Callers must pass the totals in that order or the two totals get swapped.
     */
    public ByteCounter(long rxBytes, long txBytes, long txTotal, long rxTotal) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
        this.txTotal = txTotal;
        this.rxTotal = rxTotal;
    }

    public ByteCounter() {

    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getRxTotal() {
        return rxTotal;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getTxTotal() {
        return txTotal;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public void setRxTotal(long rxTotal) {
        this.rxTotal = rxTotal;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setTxTotal(long txTotal) {
        this.txTotal = txTotal;
    }
}
