/*
 * Runs two countdowns for the core service and keeps the connected ad unit in MmkvStore. The
 * remaining-time countdown reads its length in seconds from a stored key and writes the seconds
 * left back to that key on every tick. It raises events to the service as it runs and stops the
 * service when it runs out. The disconnect countdown calls stopIfConnected after ten seconds. Each
 * start cancels the earlier timer of the same kind, so at most one of each is live.
 */
package com.evlavio.blingvpn.coreservice.timer;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import app.util.ThreadUtils;

import com.evlavio.blingvpn.MainApplication;
import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.support.MmkvStore;

public class ConnectionTimers {
    private CoreService service;
    private CountDownTimer remainingTimer = null;
    private CountDownTimer disconnectTimer = null;
    /**
     * Makes the five-minute warning fire once per start of the remaining timer.
     */
    private boolean warningShown = false;

    public ConnectionTimers(CoreService service) {
        this.service = service;
    }

    public void cancelRemainingTimer() {
        if (remainingTimer != null) {
            remainingTimer.cancel();
            remainingTimer = null;
        }
    }

    public void cancelDisconnectTimer() {
        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer = null;
        }
    }

    public void clearConnectedAdUnit() {
        MmkvStore.getInstance(MainApplication.getAppContext()).putString(false,
                "key_core_process_flutter_connected_ad_unit", "");
    }

    public void setConnectedAdUnit(String adUnit) {
        // Null or empty units leave the stored value as it is; clearConnectedAdUnit is the way to
        // blank it.
        if (!TextUtils.isEmpty(adUnit)) {
            MmkvStore.getInstance(MainApplication.getAppContext()).putString(false,
                    "key_core_process_flutter_connected_ad_unit", adUnit);
        }
    }

    public void startRemainingTimer() {
        cancelRemainingTimer();

        // Falls back to 45 * 60 = 2700 seconds when nothing is stored.
        int remaining = MmkvStore.getInstance(MainApplication.getAppContext())
                .getInt(false, "key_core_process_flutter_remaining_time_total_new", 45 * 60);
        Log.e("CoreServiceConnected", "remaining time :" + remaining);

        warningShown = false;

        remainingTimer = new CountDownTimer(remaining * 1000, 1000L) {
            @Override
            public void onFinish() {
                Log.e("CoreServiceConnected", "#### onFinish");
                // Zeroes the stored time and sends event -100 first; stopping and the limit
                // notification follow 150 ms later.
                MmkvStore.getInstance(MainApplication.getAppContext())
                        .putInt(false,
                                "key_core_process_flutter_remaining_time_total_new",
                                0);
                service.notifyEvent(-100);

                ThreadUtils.postDelayed(() -> {
                    service.requestStop(false);
                    if (service.getConnectionManager() != null) {
                        service.getConnectionManager().showLimitNotification();
                    }
                }, 150);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds, rounded down: 299500 ms left gives 299.
                long sec = millisUntilFinished / 1000L;
                Log.d("CoreServiceConnected", "#### onTick:" + sec);

                MmkvStore.getInstance(MainApplication.getAppContext())
                        .putLong(false,
                                "key_core_process_flutter_remaining_time_total_new",
                                sec);

                // Fires event 100 once, the first time the count is between 181 and 300 seconds.
                if (sec <= 5 * 60 && sec > 3 * 60 && !warningShown) {
                    warningShown = true;
                    service.notifyEvent(100);
                }

                // Fires event 200 at each whole multiple of 2700 seconds left, such as 5400 or
                // 2700, but never at zero.
                if (sec != 0 && sec % (45 * 60) == 0) {
                    service.notifyEvent(200);
                }
            }
        };

        remainingTimer.start();
    }

    public void startDisconnectTimer() {
        cancelDisconnectTimer();

        // Runs ten seconds, ticking each second only to log.
        disconnectTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("CoreServiceConnected", "#### dis onTick:" + millisUntilFinished / 1000L);
            }

            @Override
            public void onFinish() {
                Log.e("CoreServiceConnected", "#### dis onFinish");
                service.stopIfConnected(false);
            }
        };

        disconnectTimer.start();
    }

    public void addRemainingTime(int sec) {
        // Cancelled before reading so the old timer's ticks stop rewriting the stored total. For
        // example, 600 stored plus 300 gives 900, and the timer restarts from 900.
        cancelRemainingTimer();

        int current = MmkvStore.getInstance(MainApplication.getAppContext())
                .getInt(false, "key_core_process_flutter_remaining_time_total_new", 45 * 60);
        MmkvStore.getInstance(MainApplication.getAppContext())
                .putInt(false, "key_core_process_flutter_remaining_time_total_new", current + sec);

        startRemainingTimer();
    }
}
