/*
 * Keeps the service's status notification and a separate usage-limit notification in step with the
 * VpnViewModel. The constructor builds both builders and registers a status observer on the
 * service's lifecycle. Each status change does one of three things: it cancels notification 1001,
 * attaches a traffic observer that fills in transfer figures, or shows a state line. Id 1001 is
 * also the foreground id, so every update replaces what startForegroundNotification posted. The
 * limit notification (id 1004) is touched only by its public methods.
 */
package com.evlavio.blingvpn.coreservice.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;

import app.util.LogUtils;

import com.evlavio.blingvpn.R;
import com.evlavio.blingvpn.support.AppInfo;
import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.viewmodel.VpnViewModel;
import com.evlavio.blingvpn.model.ByteCounter;
import com.evlavio.blingvpn.constant.StateChecks;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConnectionManager {
    private static final String TAG = ConnectionManager.class.getSimpleName();

    private NotificationManager notificationManager;
    private VpnViewModel viewModel;
    private CoreService service;
    /**
     * Both builders are reused and changed in place, so text, time and icon from one update stay
     * until the next one overwrites them.
     */
    private NotificationCompat.Builder mainNotificationBuilder;
    private NotificationCompat.Builder limitNotificationBuilder;

    /**
     * Attached only while the latest status is connected. observeState removes it on every status
     * change before deciding whether to attach it again.
     */
    private Observer<ByteCounter> trafficObserver = data -> {
        updateTrafficNotification(data.getTxBytes(), data.getRxBytes());
    };

    public ConnectionManager(CoreService service) {
        this.service = service;
        this.viewModel = service.getViewModel();
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // Ongoing and not auto-cancelled, so the user cannot swipe the connection notification
        // away. Both builders post to the "channel_info" channel.
        mainNotificationBuilder = new NotificationCompat.Builder(service, "channel_info");
        mainNotificationBuilder.setSmallIcon(R.mipmap.ic_rocket);
        mainNotificationBuilder.setColor(Color.parseColor("#333333"));
        mainNotificationBuilder.setOngoing(true);
        mainNotificationBuilder.setAutoCancel(false);
        mainNotificationBuilder.setContentTitle(service.getResources().getString(R.string.common_app_name));

        limitNotificationBuilder = new NotificationCompat.Builder(service, "channel_info");
        limitNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        limitNotificationBuilder.setColor(Color.parseColor("#333333"));
        limitNotificationBuilder.setOngoing(false);
        limitNotificationBuilder.setAutoCancel(true);
        limitNotificationBuilder.setContentText(service.getString(R.string.core_service_use_limit));
        limitNotificationBuilder.setContentTitle(service.getResources().getString(R.string.common_app_name));
        // Two launch intents are fetched so each PendingIntent carries its own extra. Request
        // codes 2 and 3 keep the two PendingIntents distinct, and FLAG_CANCEL_CURRENT replaces any
        // earlier one with the same code. Without a launch intent, tapping the notification does
        // nothing.
        Intent implicitIntent = service.getPackageManager().getLaunchIntentForPackage(AppInfo.getInstance().getAppId());
        Intent implicitIntent2 = service.getPackageManager().getLaunchIntentForPackage(AppInfo.getInstance().getAppId());
        if (implicitIntent != null) {
            implicitIntent.putExtra("key_extra_action", 4);
            mainNotificationBuilder.setContentIntent(PendingIntent.getActivity(this.service, 2, implicitIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
        if (implicitIntent2 != null) {
            implicitIntent2.putExtra("key_extra_action", 5);
            limitNotificationBuilder.setContentIntent(PendingIntent.getActivity(this.service, 3, implicitIntent2, PendingIntent.FLAG_CANCEL_CURRENT));
        }

        observeState();
    }

    /**
     * Detaching the traffic observer first means that after any switch away from connected,
     * traffic figures no longer overwrite the state text. States that are neither connected nor
     * disconnected go to updateStateNotification.
     */
    private void observeState() {
        viewModel.getStatusLiveData().observe(service, statusLiveData -> {
            viewModel.getTrafficLiveData().removeObserver(trafficObserver);
            if (StateChecks.isDisconnected(statusLiveData.getState())) {
                cancelNotification();
            } else if (StateChecks.isConnected(statusLiveData.getState())) {
                viewModel.getTrafficLiveData().observe(service, trafficObserver);
            } else {
                updateStateNotification(statusLiveData.getState(), statusLiveData.getProgress());
            }
        });
    }

    /**
     * Decodes the launcher icon and scales it with filtering to 128 by 128 pixels. This runs again
     * on every notification update.
     */
    private Bitmap createLargeIcon() {
        Resources res = service.getResources();
        Bitmap icon = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        int iconWidth = 128;
        int iconHeight = 128;
        return Bitmap.createScaledBitmap(icon,iconWidth,iconHeight,true);
    }

    /**
     * Negative counts are ignored and the posted notification is left as it was. Each value is
     * divided by 1024, rounded half-up to two places and printed as a double. So 1536 gives "1.5",
     * 1000 gives "0.98" and 2048 gives "2.0".
     */
    private void updateTrafficNotification(long txBytes, long rxBytes) {
        if (txBytes < 0 || rxBytes < 0) {
            return;
        }
        mainNotificationBuilder.setWhen(System.currentTimeMillis());

        mainNotificationBuilder.setLargeIcon(createLargeIcon());

        BigDecimal oneDecimal = new BigDecimal(1024);
        BigDecimal txBytesDecimal = new BigDecimal(txBytes);
        BigDecimal rxBytesDecimal = new BigDecimal(rxBytes);
        String txText = String.valueOf(txBytesDecimal.divide(oneDecimal, 2, RoundingMode.HALF_UP).doubleValue());
        String rxText = String.valueOf(rxBytesDecimal.divide(oneDecimal, 2, RoundingMode.HALF_UP).doubleValue());
        mainNotificationBuilder.setContentText(service.getResources().getString(R.string.core_service_connection_info_notification_content, txText, rxText));

        try {
            notificationManager.notify(1001, mainNotificationBuilder.build());
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable(TAG, "", e);
        }
    }

    /**
     * In testing, the progress is appended as a percentage, so progress 40 shows the testing text
     * followed by " 40%". A state matching no check keeps the previous text but still refreshes
     * the time and icon.
     */
    private void updateStateNotification(int state, int progress) {
        mainNotificationBuilder.setWhen(System.currentTimeMillis());

        mainNotificationBuilder.setLargeIcon(createLargeIcon());


        if (StateChecks.isDisconnected(state)) {
            mainNotificationBuilder.setContentText(service.getString(R.string.core_service_state_disconnected));
        } else if (StateChecks.isTesting(state)) {
            mainNotificationBuilder.setContentText(service.getString(R.string.core_service_state_testing) + " " + progress + "%");
        } else if (StateChecks.isConnecting(state)) {
            mainNotificationBuilder.setContentText(service.getString(R.string.core_service_state_connecting));
        } else if (StateChecks.isConnected(state)) {
            mainNotificationBuilder.setContentText(service.getString(R.string.core_service_state_connected));
        } else if (StateChecks.isDisconnecting(state)) {
            mainNotificationBuilder.setContentText(service.getString(R.string.core_service_state_disconnecting));
        }
        try {
            notificationManager.notify(1001, mainNotificationBuilder.build());
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("error", "", e);
        }
    }

    private void cancelNotification() {
        notificationManager.cancel(1001);
    }

    public void showLimitNotification() {
        limitNotificationBuilder.setWhen(System.currentTimeMillis());
        try {
            notificationManager.notify(1004, limitNotificationBuilder.build());
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("error", "", e);
        }
    }

    /**
     * Posts the main builder's current content and puts the service in the foreground. Later
     * updates under 1001 edit this same notification.
     */
    public void startForegroundNotification() {
        try {
            service.startForeground(1001, mainNotificationBuilder.build());
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable(TAG, "", e);
        }
    }

    public void stopForegroundNotification() {
        // Passing true also removes the foreground notification.
        service.stopForeground(true);
    }

    public void cancelLimitNotification() {
        try {
            notificationManager.cancel(1004);
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable(TAG, "", e);
        }
    }

}
