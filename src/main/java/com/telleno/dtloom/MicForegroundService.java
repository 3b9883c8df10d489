/*
 * onStartCommand either handles the end request or builds the ongoing notification with three
 * actions, enters the foreground and restarts the watchdog timer. Each action is a broadcast
 * limited to this app's package, and the watchdog is a MicWatchdogTask posted on the main handler.
 * resetAndStop and onDestroy clear the handler, so no posted task outlives the service.
 */
package com.telleno.dtloom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Keeps the app in the foreground with a microphone notification while the page records. Its
 * actions reach the page through MicActionReceiver; a watchdog stops it when the page never calls
 * endCapture.
 */
public final class MicForegroundService extends Service {
    public static final String ACTION_END = "com.telleno.dtloom.mic.END";
    /**
     * 30 minutes, i.e. 1,800,000 ms.
     */
    public static final long WATCHDOG_MS = 30 * 60 * 1000L;
    public static final int NOTIFICATION_ID = 3;

    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The end request builds no notification; its work is posted as MicWatchdogTask kind 1 on
        // the main handler.
        if (intent != null && ACTION_END.equals(intent.getAction())) {
            handler.post(new MicWatchdogTask(this, 1));
            return START_NOT_STICKY;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("mic", "Микрофон", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "mic")
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle("dt-loom")
                .setContentText("Микрофон включён")
                .setOngoing(true)
                .addAction(action(0, "com.telleno.dtloom.mic.TOGGLE_MUTE", "Без звука"))
                .addAction(action(1, "com.telleno.dtloom.mic.STOP_RECORDING", "Стоп"))
                .addAction(action(2, "com.telleno.dtloom.mic.HANGUP", "Завершить"))
                .build();
        startForeground(NOTIFICATION_ID, notification);
        // Each start clears earlier posts, so the watchdog counts 30 minutes from the latest
        // start, not the first.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new MicWatchdogTask(this, 0), WATCHDOG_MS);
        // Not sticky: a service killed by the system is not recreated without a new start.
        return START_NOT_STICKY;
    }

    private Notification.Action action(int requestCode, String broadcast, String title) {
        Intent intent = new Intent(broadcast).setPackage(getPackageName());
        // Each action has its own request code and action string; FLAG_IMMUTABLE keeps the
        // broadcast intent from being changed by whoever fires it.
        PendingIntent pending = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder(null, title, pending).build();
    }

    public final void resetAndStop() {
        handler.removeCallbacksAndMessages(null);
        // Removes the notification together with the foreground state before the service stops.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
