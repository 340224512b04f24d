/*
 * Callback run on the guard thread when a guarded child exits within a second of launch.
 */
package app.process;

public interface StopListener {
    void onExitTooFast();
}
