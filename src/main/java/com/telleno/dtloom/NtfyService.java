/*
 * Runs as a sticky foreground service that alternates one ntfy session with a backoff wait.
 * onCreate creates the channels, enters the foreground, registers a default-network callback and
 * launches runLoop; runLoop calls connectOnce, which fetches the config with the WebView's session
 * cookie, opens the WebSocket and blocks until SocketListener reports a close or failure. Each
 * socket line goes to onEvent, which either hands a call to the main thread (ringtone, banner or
 * full-screen notification, expiry timer) or posts a message notification. lock keeps loopJob,
 * socket and configCall consistent, so forceReconnect can cancel everything of the old session
 * before a fresh loop starts.
 */
package com.telleno.dtloom;

import app.dispatch.DispatchTask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Keeps a WebSocket subscription to the ntfy topic that the app server names, in the foreground
 * from the start. Call messages ring and show the banner (or the full-screen call screen); any
 * other message becomes a notification that opens its click URL in MainActivity.
 */
public final class NtfyService extends Service {
    public static final String ACTION_STOP_RINGTONE = "com.telleno.dtloom.STOP_RINGTONE";
    public static final String ACTION_RECONNECT = "com.telleno.dtloom.NTFY_RECONNECT";
    public static final String CONFIG_URL = "https://app-server.example/api/ntfy-config";
    public static final String COOKIE_URL = "https://app-server.example";
    public static final String EVENTS_LOG = "ntfy-events.log";

    public static final String CHANNEL_SERVICE = "ntfy";
    public static final String CHANNEL_CALLS = "calls";
    public static final String CHANNEL_MESSAGES = "messages";
    public static final int FOREGROUND_ID = 1;
    public static final int CALL_NOTIFICATION_ID = 2;

    /** Wait before the next connection try, by the number of failed tries so far; the last entry repeats. */
    public static final long[] backoffMillis = {1000L, 2000L, 5000L, 10000L, 30000L, 60000L};

    /**
     * Pings every 30 s keep the socket alive and let a dead connection surface as a failure
     * instead of an endless wait in connectOnce.
     */
    public final OkHttpClient client = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();
    /**
     * SupervisorJob keeps a failed child from cancelling the scope, so startLoop can still launch
     * after a loop ends in an error; the IO dispatcher fits the blocking calls in connectOnce.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Guards loopJob, socket and configCall, so a reconnect never leaves an old session running. */
    public final Object lock = new Object();
    /**
     * incrementAndGet starts at 101, so message notification ids stay clear of FOREGROUND_ID and
     * CALL_NOTIFICATION_ID.
     */
    public final AtomicInteger messageIds = new AtomicInteger(100);
    /**
     * One fixed Runnable, so removeCallbacks in showCall and onDestroy finds the timer that was
     * posted.
     */
    public final Runnable expiryTask = this::endCall;

    /**
     * The current loop's job; set in startLoop and cancelled by cancelConnection.
     */
    public Job loopJob;
    /**
     * The live session handles that cancelConnection can cut; each is cleared by its owner only if
     * it is still its own.
     */
    public WebSocket socket;
    public Call configCall;
    /** Failed tries since the last open connection; picks the entry of backoffMillis. */
    public volatile int attempt;
    /**
     * Kept so onDestroy can unregister it; stays null when registration failed.
     */
    public NetworkAvailabilityCallback networkCallback;

    // Touched on the main thread only
    public Ringtone ringtone;
    public CallOverlay callOverlay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_SERVICE, "Подключение", NotificationManager.IMPORTANCE_MIN));
        NotificationChannel calls = new NotificationChannel(CHANNEL_CALLS, "Звонки", NotificationManager.IMPORTANCE_HIGH);
        // The service plays the ringtone itself.
        calls.setSound(null, null);
        manager.createNotificationChannel(calls);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_MESSAGES, "Сообщения", NotificationManager.IMPORTANCE_HIGH));
        Notification notification = new Notification.Builder(this, CHANNEL_SERVICE)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("dt-loom")
                .setContentText("Ожидание звонков и сообщений")
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Enters the foreground before any network work, with the minimal-importance notification
        // that opens MainActivity.
        startForeground(FOREGROUND_ID, notification);
        // A failed registration is only logged; the loop still runs, only without the network
        // callback.
        try {
            ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
            NetworkAvailabilityCallback callback = new NetworkAvailabilityCallback(this);
            connectivity.registerDefaultNetworkCallback(callback);
            this.networkCallback = callback;
        } catch (Throwable e) {
            Log.w("NtfyService", "network callback failed: " + e.getMessage());
        }
        startLoop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_STOP_RINGTONE.equals(action)) {
            stopRingtone();
        } else if (ACTION_RECONNECT.equals(action)) {
            forceReconnect("reconnect-intent");
        } else {
            // A plain start launches a loop only when none is running, so repeated starts never
            // run two sessions; monitors are reentrant, so startLoop's own synchronized block runs
            // under this hold.
            synchronized (this.lock) {
                if (this.loopJob == null || !this.loopJob.isActive()) {
                    startLoop();
                }
            }
        }
        // Sticky: a service killed by the system is recreated, onCreate starts the loop, and the
        // following null intent takes the plain-start branch, which finds that loop active.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The session is cut and the loop cancelled under the lock before the scope is cancelled,
        // so a blocked connectOnce is released and creates no new call or socket.
        synchronized (this.lock) {
            cancelConnection();
            this.loopJob = null;
        }
        CoroutineScopeKt.cancel(this.scope, null);
        if (this.networkCallback != null) {
            try {
                getSystemService(ConnectivityManager.class).unregisterNetworkCallback(this.networkCallback);
            } catch (Throwable e) {
            }
            this.networkCallback = null;
        }
        // Main-thread call state is cleared last: the pending expiry, the ringtone and the banner.
        this.mainHandler.removeCallbacks(this.expiryTask);
        stopRingtone();
        if (this.callOverlay != null) {
            this.callOverlay.dismiss();
            this.callOverlay = null;
        }
        super.onDestroy();
    }

    /** Launches runLoop as the service's coroutine. */
    public final void startLoop() {
        // The coroutine body passes its continuation to runLoop, which resumes itself after each
        // delay.
        Function2<CoroutineScope, Continuation<? super Unit>, Object> body = (s, c) -> runLoop(this, c);
        Job job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, body);
        // Stored under the lock so cancelConnection and onStartCommand see the newest loop.
        synchronized (this.lock) {
            this.loopJob = job;
        }
    }

    /** Cuts the current wait or connection and connects again at once, from the first backoff step. */
    public final void forceReconnect(String reason) {
        Log.i("NtfyService", "reconnect: " + reason);
        // Reset before the old session is cut, so the new loop's first failure waits 1000 ms.
        this.attempt = 0;
        synchronized (this.lock) {
            // The old loop is cancelled before the new job is stored, so this cancelConnection
            // never reaches the new one.
            cancelConnection();
            startLoop();
        }
    }

    // Caller holds lock
    private void cancelConnection() {
        if (this.configCall != null) {
            // Cancelling makes the blocking execute in fetchConfig throw; connectOnce catches it
            // and returns.
            this.configCall.cancel();
            this.configCall = null;
        }
        if (this.socket != null) {
            // Releases the socket at once, without a close handshake.
            this.socket.cancel();
            this.socket = null;
        }
        if (this.loopJob != null) {
            // The cancelled loop stops at its next check: ensureActive after connectOnce, or the
            // delay.
            this.loopJob.cancel((CancellationException) null);
        }
    }

    /**
     * The service's coroutine: one connection at a time, then the backoff wait, for as long as the
     * coroutine is not cancelled. Suspends only in delay; the rest runs blocking on Dispatchers.IO.
     */
    public static Object runLoop(NtfyService service, Continuation continuation) {
        ServiceContinuation cont;
        // A continuation of this type with the top bit set is this loop resuming after its delay:
        // the bit is cleared and the saved state is used. Any other continuation means a first
        // call, and a new ServiceContinuation wraps it.
        if (continuation instanceof ServiceContinuation
                && (((ServiceContinuation) continuation).state & Integer.MIN_VALUE) != 0) {
            cont = (ServiceContinuation) continuation;
            cont.state -= Integer.MIN_VALUE;
        } else {
            cont = new ServiceContinuation(service, (ContinuationImpl) continuation);
        }
        Object result = cont.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // State 0 is the first entry; state 1 is the return from delay, where the saved service is
        // restored and a failed result, such as a cancellation during the wait, is thrown and ends
        // the loop.
        switch (cont.state) {
            case 0:
                ResultKt.throwOnFailure(result);
                break;
            case 1:
                service = cont.owner;
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        while (true) {
            service.connectOnce(cont.getContext());
            // A reconnect cancelled this coroutine: end here, before it touches the attempt count.
            JobKt.ensureActive(cont.getContext());
            int step = service.attempt;
            service.attempt = step + 1;
            // Attempt 0 waits 1000 ms, attempt 3 waits 10000 ms, and from attempt 5 on each wait
            // is 60000 ms, since the index is capped at the last entry.
            long wait = backoffMillis[Math.min(step, backoffMillis.length - 1)];
            Log.i("NtfyService", "next try in " + wait + " ms");
            // The service and state 1 are saved before delay so the resumed call goes on at the
            // second case of the switch.
            cont.owner = service;
            cont.state = 1;
            // When delay suspends, runLoop returns the marker and is called again with this
            // continuation after the wait; if delay returns at once, the loop goes straight on.
            if (DelayKt.delay(wait, cont) == suspended) {
                return suspended;
            }
        }
    }

    /**
     * Fetches the config and holds one WebSocket session until it closes or fails. Blocking; every
     * failure ends up as a plain return so the loop waits and tries again.
     */
    public final void connectOnce(CoroutineContext context) {
        try {
            NtfyConfig config = fetchConfig(context);
            // No cookie, a cancelled job or a bad answer gives null; the loop then waits its
            // backoff and asks again.
            if (config == null) {
                return;
            }
            Request.Builder request = new Request.Builder().url(config.wsUrl);
            // An empty token sends no Authorization header.
            if (!config.token.isEmpty()) {
                request.header("Authorization", "Bearer " + config.token);
            }
            CountDownLatch closed = new CountDownLatch(1);
            WebSocket ws;
            synchronized (this.lock) {
                // Checked under the lock so no socket is opened after cancelConnection ran for
                // this job, since cancelConnection could not reach a socket created after it.
                if (!JobKt.isActive(context)) {
                    return;
                }
                ws = this.client.newWebSocket(request.build(), new SocketListener(this, closed));
                this.socket = ws;
            }
            // Blocks the IO thread until SocketListener counts the latch down on a close or a
            // failure.
            closed.await();
            synchronized (this.lock) {
                // Cleared only if it is still this session's socket; a reconnect may have removed
                // it already.
                if (this.socket == ws) {
                    this.socket = null;
                }
            }
        } catch (Throwable e) {
            // Any error, including a cancelled config call, is logged and swallowed, so the loop
            // goes on to its wait.
            Log.w("NtfyService", "connect failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /** The ntfy settings from the app server, or null without a session cookie or on an error answer. */
    public final NtfyConfig fetchConfig(CoroutineContext context) throws Exception {
        // Until the WebView holds a cookie for the app server, there is no config to fetch.
        String cookie = CookieManager.getInstance().getCookie(COOKIE_URL);
        if (cookie == null || cookie.isEmpty()) {
            Log.i("NtfyService", "no session cookie yet");
            return null;
        }
        Call call;
        synchronized (this.lock) {
            // The same check as for the socket: no call starts once this job is cancelled, so
            // cancelConnection can reach any call in flight.
            if (!JobKt.isActive(context)) {
                return null;
            }
            call = this.client.newCall(new Request.Builder().url(CONFIG_URL).header("Cookie", cookie).build());
            this.configCall = call;
        }
        // try-with-resources closes the response on every path.
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.w("NtfyService", "ntfy-config status=" + response.code());
                return null;
            }
            JSONObject json = new JSONObject(body.string());
            // connectOnce itself reads only wsUrl and token from the config.
            String baseUrl = json.optString("base_url", "");
            String topic = json.optString("topic", "");
            String wsUrl = json.optString("ws_url", "");
            // ws_url is the only required field; token defaults to empty.
            if (wsUrl.isEmpty()) {
                Log.w("NtfyService", "ntfy-config without ws_url");
                return null;
            }
            return new NtfyConfig(baseUrl, topic, json.optString("token", ""), wsUrl);
        } finally {
            // Clears only its own call, not one stored by a newer session.
            synchronized (this.lock) {
                if (this.configCall == call) {
                    this.configCall = null;
                }
            }
        }
    }

    /** One event line from the socket: logged, then acted on when it is a message. */
    public final void onEvent(String line) {
        // Every line is logged first, whether or not it parses or is a message.
        appendEventLog(line);
        try {
            JSONObject event = new JSONObject(line);
            // Any event other than "message" is only logged.
            if (!"message".equals(event.optString("event"))) {
                return;
            }
            String message = event.optString("message", "");
            JSONObject call = null;
            try {
                // The message body is parsed as JSON in turn, and only an object with type "call"
                // counts as a call; a text such as "hi" fails to parse and, like JSON of another
                // type, becomes a plain notification.
                JSONObject parsed = new JSONObject(message);
                if ("call".equals(parsed.optString("type"))) {
                    call = parsed;
                }
            } catch (JSONException notJson) {
            }
            if (call != null) {
                onCall(call);
            } else {
                // A missing title or click becomes an empty string, which postMessage replaces
                // with the app name or leaves out.
                postMessage(event.optString("title", ""), message, event.optString("click", ""));
            }
        } catch (Throwable e) {
            Log.w("NtfyService", "bad event: " + e.getMessage());
        }
    }

    /**
     * synchronized on the service, so lines from overlapping sessions are written whole and one
     * after another; the file is opened in append mode for each line.
     */
    public final synchronized void appendEventLog(String line) {
        try {
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), EVENTS_LOG), true)) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            Log.w("NtfyService", "events log write failed: " + e.getMessage());
        }
    }

    public final void onCall(JSONObject call) {
        // Called on the socket thread; missing fields default to empty, and a missing exp to 0,
        // which showCall takes as no expiry.
        String caller = call.optString("caller", "").trim();
        String callerName = caller.isEmpty() ? "Собеседник" : caller;
        CallPushMeta meta = new CallPushMeta(call.optString("cid", ""), call.optString("call_id", ""),
                call.optString("kind", ""), call.optLong("exp", 0L));
        // Ringtone, banner and expiry timer are main-thread state, so the rest runs there.
        this.mainHandler.post(() -> showCall(callerName, meta));
    }

    // Main thread
    public final void showCall(String callerName, CallPushMeta meta) {
        Log.i("NtfyService", "incoming call " + meta.callId + " from " + callerName);
        startRingtone();
        // A newer call drops the earlier call's expiry timer before setting its own.
        this.mainHandler.removeCallbacks(this.expiryTask);
        if (meta.expiresAtSec > 0) {
            // exp is in epoch seconds: an expiry 30 s ahead gives a delay of 30000 ms, and one
            // already past gives a negative delay, which the handler runs at once.
            this.mainHandler.postDelayed(this.expiryTask, meta.expiresAtSec * 1000L - System.currentTimeMillis());
        }
        if (Settings.canDrawOverlays(this)) {
            // The earlier banner is taken down, so only the latest call shows.
            if (this.callOverlay != null) {
                this.callOverlay.dismiss();
            }
            CallOverlay overlay = new CallOverlay(this, callerName, meta);
            this.callOverlay = overlay;
            // Attached now, so that an expiry already past, posted above, takes the banner down too.
            new DispatchTask(overlay, callerName, meta.kind, 12).run();
            return;
        }
        // Without overlay permission the call goes out as a high-importance notification whose
        // full-screen intent opens IncomingCallActivity.
        Intent intent = new Intent(this, IncomingCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("caller_name", callerName);
        meta.writeToIntent(intent);
        // A fixed request code with FLAG_UPDATE_CURRENT lets a newer call replace the extras of
        // this pending intent, and the fixed notification id replaces the earlier notification.
        PendingIntent pending = PendingIntent.getActivity(this, CALL_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this, CHANNEL_CALLS)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(callerName)
                .setContentText("video".equals(meta.kind) ? "Входящий видеозвонок" : "Входящий аудиозвонок")
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setFullScreenIntent(pending, true)
                .build();
        getSystemService(NotificationManager.class).notify(CALL_NOTIFICATION_ID, notification);
    }

    /** At the call's expiry: silence, and take down whatever shows the call. Main thread. */
    public final void endCall() {
        stopRingtone();
        if (this.callOverlay != null) {
            this.callOverlay.dismiss();
            this.callOverlay = null;
        }
        // Clears both the notification and the full-screen activity, whichever path showed the
        // call.
        getSystemService(NotificationManager.class).cancel(CALL_NOTIFICATION_ID);
        IncomingCallActivity activity = IncomingCallActivity.activeInstance.get();
        if (activity != null) {
            activity.finish();
        }
    }

    // Main thread
    public final void startRingtone() {
        stopRingtone();
        try {
            Ringtone tone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            // With no usable default ringtone, nothing plays and no tone is kept.
            if (tone == null) {
                return;
            }
            // setLooping exists from API 28; on earlier versions the tone plays once.
            if (Build.VERSION.SDK_INT >= 28) {
                tone.setLooping(true);
            }
            tone.play();
            // Stored only after play returned, so stopRingtone never acts on a tone that failed to
            // start.
            this.ringtone = tone;
        } catch (Throwable e) {
            Log.w("NtfyService", "ringtone failed: " + e.getMessage());
        }
    }

    // Main thread
    public final void stopRingtone() {
        Ringtone tone = this.ringtone;
        // The field is cleared before stop, so a second call finds nothing to stop.
        this.ringtone = null;
        if (tone != null) {
            try {
                tone.stop();
            } catch (Throwable e) {
            }
        }
    }

    public final void postMessage(String title, String text, String click) {
        Intent intent = new Intent(this, MainActivity.class);
        // Without a click URL the notification opens MainActivity with no data.
        if (!click.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(click));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fresh id serves as both notification id and request code, so each message keeps its
        // own notification and pending intent instead of replacing the last.
        int id = this.messageIds.incrementAndGet();
        PendingIntent pending = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this, CHANNEL_MESSAGES)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title.isEmpty() ? "dt-loom" : title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build();
        getSystemService(NotificationManager.class).notify(id, notification);
    }

    /** Hands each event line to the service and releases connectOnce when the socket ends. */
    public static final class SocketListener extends WebSocketListener {
        public final NtfyService service;
        public final CountDownLatch closed;

        public SocketListener(NtfyService service, CountDownLatch closed) {
            this.service = service;
            this.closed = closed;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.i("NtfyService", "connected");
            // An open connection restarts the backoff, so the next drop waits 1000 ms.
            this.service.attempt = 0;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Runs on OkHttp's socket thread, so the log write and message notifications happen
            // there, while calls are posted to the main thread.
            this.service.onEvent(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close with a normal close, code 1000; onClosed then releases
            // the latch.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.i("NtfyService", "closed: " + code + " " + reason);
            this.closed.countDown();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.w("NtfyService", "socket failed: " + t.getClass().getSimpleName() + ": " + t.getMessage()
                    + (response != null ? " (HTTP " + response.code() + ")" : ""));
            // A failure releases connectOnce just as a close does, so the loop always reaches its
            // wait.
            this.closed.countDown();
        }
    }
}
