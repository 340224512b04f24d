package com.google.firebase.heartbeat;

/**
 * Marks a component that wants heartbeats sent.
 */
public interface HeartBeatConsumer {
}
