/*
 * Runs one of fifteen unrelated jobs, chosen by the integer in kind, using the three untyped slots
 * as that job's inputs. The jobs are: completing or transforming futures, sending a named command
 * through a controller, connecting and caching a controller per session record, updating a play
 * queue, forwarding events and errors, building an incoming-call banner as a system overlay,
 * probing a server for a hash, forwarding an intent, and loading a font through a provider. The
 * two fixed constructors set kind 1 or 2 and place their arguments in particular slots. The
 * general constructor leaves kind and slot order to the caller. run holds no state of its own; it
 * casts the slots to whatever types the chosen branch needs.
 */
package app.dispatch

import B.o0_2
import E0.A0_2
import E0.B0_2
import E0.C0_2
import E0.D1_2
import E0.G0_2
import E0.K0_2
import E0.L0_2
import E0.P1
import E0.Q1
import E0.T1
import E0.b1
import E0.t0_2
import E0.v0_2
import E0.w0_2
import I.M_2
import I.V_2
import M0.I_2
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.telleno.dtloom.CallOverlay
import com.telleno.dtloom.DecisionClickListener
import com.telleno.dtloom.MainActivity
import com.telleno.dtloom.WebHapticBridge
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * Runnable whose work is selected by [kind]; the three argument slots hold
 * the objects that the selected task operates on.
 */
class DispatchTask : java.lang.Runnable {
    /**
     * Values 0 through 14 each have their own branch in run. Any other value, negative ones
     * included, falls through to the font-loading branch at the end.
     */
    @JvmField
    val kind: Int

    /**
     * The slots are untyped, and each branch of run casts them on use. If a slot holds the wrong
     * type, the ClassCastException comes when run executes, not at construction.
     */
    @JvmField
    val target: Any?
    @JvmField
    val arg1: Any?
    @JvmField
    val arg2: Any?

    constructor(manager: w0_2?, controller: E0.C_2?, commandName: String?, extras: Bundle?) {
        kind = 2
        target = controller
        arg1 = commandName
        arg2 = extras
    }

    /**
     * Fixes kind 1. The future goes into arg1 and the task into target, which is the order branch
     * 1 reads them back.
     */
    constructor(future: Q0.F_2?, task: PendingTask?, result: T1?) {
        kind = 1
        arg1 = future
        target = task
        arg2 = result
    }

    /**
     * Used for every other kind. The caller must put objects in target, arg1 and arg2 in exactly
     * the order the chosen branch casts them.
     */
    constructor(target: Any?, arg1: Any?, arg2: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.arg1 = arg1
        this.arg2 = arg2
    }

    override fun run() {
        when (kind) {
            0 -> {
                // Completes the future with the transformed result of the source future.
                val source = target as Q0.z_2
                val future = arg1 as Q0.F_2
                val function = arg2 as Q0.q_2
                // Each failure path completes the target future and returns early, so function is
                // never applied to a missing value. An ExecutionException is replaced by its cause
                // when it has one, so the future sees the original throwable. Cancellation is
                // passed on as cancel(false), which does not interrupt.
                val value = try {
                    a.a_2.t(source)
                } catch (e: CancellationException) {
                    future.cancel(false)
                    return
                } catch (e: ExecutionException) {
                    val cause = e.cause
                    future.m(cause ?: e)
                    return
                } catch (e: RuntimeException) {
                    future.m(e)
                    return
                } catch (e: Error) {
                    future.m(e)
                    return
                }
                // A separate try makes an exception from function.apply, or from n itself, fail
                // the future rather than escape the runnable.
                try {
                    future.n(function.apply(value))
                } catch (e: Throwable) {
                    future.m(e)
                }
            }
            1 -> {
                // Runs the task and sets the result unless the future was cancelled.
                val future = arg1 as Q0.F_2
                val task = target as PendingTask
                val result = arg2 as T1
                try {
                    // The task runs and result is set only when future.g is not a Q0.a_2 at that
                    // moment. Any throwable from the task or from l fails the future instead.
                    if (future.g !is Q0.a_2) {
                        task.run()
                        future.l(result)
                    }
                } catch (e: Throwable) {
                    future.m(e)
                }
            }
            2 -> {
                // Sends the named custom command if the controller has it available.
                val controller = target as E0.C_2
                // Commands are read from impl.G() only when impl.D() is true; otherwise Q1.b is
                // used. The same choice is repeated before each later read.
                controller.I()
                val impl = controller.c
                val commandName = arg1 as String?
                var match: P1? = null
                // A linear search takes the first command whose a is 0 and whose b equals
                // commandName by ==. Later duplicates are ignored, and a null name matches only a
                // command whose b is null.
                val iterator = (if (!impl.D()) Q1.b else impl.G()).a.h_3()
                while (iterator.hasNext()) {
                    val command = iterator.next() as P1
                    if (command.a == 0 && command.b == commandName) {
                        match = command
                        break
                    }
                }
                if (match != null) {
                    controller.I()
                    // The list is read again after the search, and the match must still be in it
                    // before anything is sent.
                    val commands = if (!impl.D()) Q1.b else impl.G()
                    if (commands.a.contains(match)) {
                        val command = P1(commandName, arg2 as Bundle?)
                        val extras = Bundle.EMPTY
                        controller.I()
                        // When impl.D() is false at this point, nothing is sent and the future is
                        // built from T1(-100) instead. The t0_2 callback is attached either way.
                        val future: Q0.z_2 = if (impl.D()) {
                            impl.O(command, extras)
                        } else {
                            a.a_2.v(T1(-100))
                        }
                        val callback = t0_2(commandName, 0)
                        future.a(Q0.t_2(0, future, callback), Q0.r_2.INSTANCE)
                    }
                }
            }
            3 -> {
                val session = target as K0_2
                (arg1 as Runnable).run()
                session.g.e.l(arg2 as A0_2)
            }
            4 -> {
                val handler = target as G0_2
                val session = handler.c as K0_2
                val controller = arg1 as A0_2
                // If session.g accepts the controller, the key event is passed on with false.
                // Otherwise an L0_2 is issued through the callback handler with the controller's
                // info.
                if (session.g(controller)) {
                    session.a(arg2 as KeyEvent?, false)
                } else {
                    val info = controller.a
                    val callbackHandler = session.h
                    callbackHandler.G(1, L0_2(callbackHandler, 7), info, true)
                }
                // handler.b is cleared in both outcomes.
                handler.b = null
            }
            5 -> {
                // Connects a controller for the session once and keeps it by session.
                val session = target as b1
                val manager = arg1 as w0_2
                @Suppress("UNCHECKED_CAST")
                val controllers = manager.g as HashMap<Any?, Any?>
                val sessionRecord = arg2 as C0_2
                // A record already in the map skips connection building entirely. Only the final
                // assignment of sessionRecord.a.u still runs.
                if (!controllers.containsKey(sessionRecord)) {
                    val service = manager.a_3
                    val listener = v0_2(service, sessionRecord)
                    val connectionHints = Bundle()
                    connectionHints.putBoolean("androidx.media3.session.MediaNotificationManager", true)
                    val token = sessionRecord.a.j
                    Handlers.prepare()
                    val hints = Bundle(connectionHints)
                    val mainLooper = Looper.getMainLooper()
                    val controllerFuture = E0.E_2(mainLooper)
                    // A loader is created only when token.a.k() is true; otherwise the controller
                    // gets null.
                    val loader = if (token.a.k()) {
                        A0.k_2(G.k_2(service))
                    } else {
                        null
                    }
                    val controller = E0.C_2(service, token, hints, listener, mainLooper, controllerFuture, loader)
                    // Construction is posted to a main-looper handler, but the future goes into
                    // the map at once. A second call for the same record while connecting
                    // therefore does not start another connection.
                    Handlers.post(Handler(mainLooper), E0.z_2(controllerFuture, controller, 0))
                    controllers.put(sessionRecord, controllerFuture)
                    // The completion listener runs on manager.e.
                    controllerFuture.a(E0.f_2(manager, controllerFuture, listener, sessionRecord, 2), manager.e)
                }
                sessionRecord.a.u = B0.f_2(session as Any)
            }
            6 -> {
                val session = target as K0_2
                // The command reaches D1_2.i only while session.h() returns false.
                if (!session.h()) {
                    val callback = session.s
                    val command = arg2 as B0_2?
                    D1_2.i(callback, command)
                }
            }
            7 -> {
                val owner = target as M_2
                val items = (arg1 as M0.F_2).h()
                val host = owner.c
                val player = host.m
                val queue = host.j
                // queue.a is always replaced. e becomes the first item and f becomes arg2 only for
                // a non-empty list; an empty list leaves both unchanged.
                queue.a = I_2.k(items)
                if (!items.isEmpty()) {
                    queue.e = items.get(0) as P.A_2?
                    queue.f = arg2 as P.A_2
                }
                // queue.d is built only while it is null, so later runs reuse the first one built.
                if (queue.d as P.A_2? == null) {
                    queue.d = E0.d0_2.b(player, queue.a, queue.e as P.A_2?, queue.b as o0_2?)
                }
                queue.d(player.q())
            }
            8 -> {
                // Kinds 8 and 9 reach the same host. They differ only in calling m with a P.w_2
                // versus s with an Exception.
                val host = ((target as A0.k_2).h as V_2).h
                val pair = arg1 as Pair<*, *>
                host.m(pair.first as Int, pair.second as P.A_2?, arg2 as P.w_2?)
            }
            9 -> {
                val host = ((target as A0.k_2).h as V_2).h
                val pair = arg1 as Pair<*, *>
                host.s(pair.first as Int, pair.second as P.A_2?, arg2 as Exception?)
            }
            10 -> {
                val info = target as L.l_2
                // The window index is read from info.a and passed with info.b.
                val windowIndex = info.a
                (arg1 as L.m_2).s(windowIndex, info.b, arg2 as Exception?)
            }
            11 -> {
                val info = target as B0.G_2
                val windowIndex = info.h
                (arg1 as P.E_2).m(windowIndex, info.i as P.A_2?, arg2 as P.w_2?)
            }
            12 -> {
                // Builds the incoming-call banner and adds it as a system overlay.
                val overlay = target as CallOverlay
                val windowManager = overlay.windowManager
                // Any banner already shown is removed first, with errors ignored. The field is
                // cleared even if removal fails, so one overlay tracks at most one view.
                try {
                    val current = overlay.overlayView
                    if (current != null) {
                        try {
                            windowManager.removeView(current)
                        } catch (e: Throwable) {
                        }
                        overlay.overlayView = null
                    }
                } catch (e: Throwable) {
                }
                val context = overlay.context
                // Sizes are in dp times density, truncated to whole pixels. At density 2.75, 12dp
                // gives 33px and 40dp gives 110px.
                val density = context.resources.displayMetrics.density
                val layout = LinearLayout(context)
                layout.orientation = LinearLayout.HORIZONTAL
                layout.setGravity(Gravity.CENTER_VERTICAL)
                val padding = (12 * density).toInt()
                val avatarSize = (40 * density).toInt()
                layout.setPadding(padding, avatarSize, padding, padding)
                val background = GradientDrawable()
                background.setColor(Color.parseColor("#131617"))
                background.setStroke((1 * density).toInt(), Color.parseColor("#1f3128"))
                layout.background = background
                layout.elevation = (6 * density).toInt().toFloat()
                val caller = arg1 as String
                // This is the String.hashCode polynomial with Int wraparound, so the same caller
                // always gets the same avatar hue. For "Ab": 65*31+98 = 2113, and 2113 % 360 =
                // 313.
                var hash = 0
                for (index in 0 until caller.length) {
                    hash = hash * 31 + caller[index].code
                }
                val hue = abs(hash) % 360
                val avatarBackground = GradientDrawable()
                avatarBackground.shape = GradientDrawable.OVAL
                avatarBackground.setColor(Color.HSVToColor(floatArrayOf(hue.toFloat(), 0.6f, 0.55f)))
                val avatar = FrameLayout(context)
                avatar.layoutParams = LinearLayout.LayoutParams(avatarSize, avatarSize)
                avatar.background = avatarBackground
                val initial = TextView(context)
                initial.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                initial.gravity = Gravity.CENTER
                val first = caller.firstOrNull()
                // An empty caller shows "?". Locale.ROOT keeps uppercasing the same on every
                // device locale.
                initial.text = if (first != null) first.toString().uppercase(Locale.ROOT) else "?"
                initial.textSize = 17.0f
                initial.setTextColor(Color.WHITE)
                initial.setTypeface(initial.typeface, Typeface.BOLD)
                avatar.addView(initial)
                layout.addView(avatar)
                val texts = LinearLayout(context)
                texts.orientation = LinearLayout.VERTICAL
                // Zero width with weight 1 makes the text column fill whatever space the avatar
                // and buttons leave. The name is kept to one line with an ending ellipsis.
                val textsParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                textsParams.marginStart = (10 * density).toInt()
                val gap = (8 * density).toInt()
                textsParams.marginEnd = gap
                texts.layoutParams = textsParams
                val name = TextView(context)
                name.text = caller
                name.textSize = 14.0f
                name.setTextColor(Color.parseColor("#E8EEE8"))
                name.setTypeface(name.typeface, Typeface.BOLD)
                name.maxLines = 1
                name.ellipsize = TextUtils.TruncateAt.END
                texts.addView(name)
                val callKind = TextView(context)
                // Only the exact string "video" picks the first label; any other value picks the
                // second.
                callKind.text = if ((arg2 as String) == "video") {
                    "\u0412\u0438\u0434\u0435\u043e\u0437\u0432\u043e\u043d\u043e\u043a"
                } else {
                    "\u0410\u0443\u0434\u0438\u043e\u0437\u0432\u043e\u043d\u043e\u043a"
                }
                callKind.textSize = 11.0f
                callKind.setTextColor(Color.parseColor("#8A9690"))
                val callKindParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                callKindParams.topMargin = (2 * density).toInt()
                callKind.layoutParams = callKindParams
                texts.addView(callKind)
                layout.addView(texts)
                val declineBackground = GradientDrawable()
                declineBackground.shape = GradientDrawable.OVAL
                declineBackground.setColor(Color.parseColor("#D8584E"))
                val decline = Button(context)
                decline.text = "\u2715"
                decline.textSize = 16.0f
                decline.setTextColor(Color.WHITE)
                decline.background = declineBackground
                decline.stateListAnimator = null
                decline.elevation = 0.0f
                val buttonSize = (36 * density).toInt()
                val declineParams = LinearLayout.LayoutParams(buttonSize, buttonSize)
                declineParams.marginEnd = gap
                decline.layoutParams = declineParams
                // The decline button passes 0 to the listener and the accept button passes 1.
                decline.setOnClickListener(DecisionClickListener(overlay, 0))
                layout.addView(decline)
                val acceptBackground = GradientDrawable()
                acceptBackground.shape = GradientDrawable.OVAL
                acceptBackground.setColor(Color.parseColor("#3DDC97"))
                val accept = Button(context)
                accept.text = "\u2713"
                accept.textSize = 16.0f
                accept.setTextColor(Color.parseColor("#06080A"))
                accept.background = acceptBackground
                accept.stateListAnimator = null
                accept.elevation = 0.0f
                accept.layoutParams = LinearLayout.LayoutParams(buttonSize, buttonSize)
                accept.setOnClickListener(DecisionClickListener(overlay, 1))
                layout.addView(accept)
                // The banner is 96dp tall, for example 288px at density 3.
                val height = (96 * context.resources.displayMetrics.density).toInt()
                // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission. The flags
                // keep the banner from taking focus, let touches outside it reach windows below,
                // and show it over the lock screen while waking the display.
                val params = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT
                )
                params.gravity = Gravity.TOP or Gravity.START
                params.x = 0
                params.y = 0
                // overlayView is set only after addView succeeds. A failure is logged and leaves
                // it null, so later removal skips it.
                try {
                    windowManager.addView(layout, params)
                    overlay.overlayView = layout
                    Log.i("CallOverlay", "overlay added (h=" + height + "px) on main")
                } catch (e: Throwable) {
                    Log.w("CallOverlay", "addView failed on main: " + e.javaClass.simpleName + ": " + e.message)
                    overlay.overlayView = null
                }
            }
            13 -> {
                // Probes the server for the current SPA hash, then applies the result on the UI thread.
                val hash = Ref.ObjectRef<String?>()
                val forceBundled = Ref.ObjectRef<Boolean?>()
                try {
                    val connection = URL("https://app.example/api/spa-hash").openConnection() as HttpURLConnection
                    // Connecting and reading may each take at most 2500 ms before an exception is
                    // thrown.
                    connection.connectTimeout = 2500
                    connection.readTimeout = 2500
                    // The WebView cookies for the site are attached, so the probe carries the same
                    // session as the web content.
                    val cookie = CookieManager.getInstance().getCookie("https://app.example/")
                    if (!cookie.isNullOrBlank()) {
                        connection.setRequestProperty("Cookie", cookie)
                    }
                    val responseCode = connection.responseCode
                    // Any status outside 200 to 299 leaves both values null.
                    if (responseCode in 200..299) {
                        val reader = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192)
                        val body = reader.use { it.readText() }
                        // The body is scanned with regexes rather than parsed. Only a hex string
                        // under "sha256" is taken, and an empty match is not stored. force_bundled
                        // is set only for the literal true or false.
                        val sha = Regex("\"sha256\"\\s*:\\s*\"([0-9a-fA-F]+)\"").find(body)?.groupValues?.getOrNull(1)
                        if (!sha.isNullOrEmpty()) {
                            hash.element = sha
                        }
                        val bundled = Regex("\"force_bundled\"\\s*:\\s*(true|false)").find(body)?.groupValues?.getOrNull(1)
                        if (bundled != null) {
                            forceBundled.element = bundled == "true"
                        }
                    }
                    // Disconnect errors are ignored so they cannot discard values already parsed.
                    // This call is skipped when an earlier step threw.
                    try {
                        connection.disconnect()
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                    // Any failure, timeouts included, is only logged. Processing continues with
                    // whatever values were set before it.
                    Log.i("MainActivity", "spa-cache: probe failed (" + e.javaClass.simpleName + "), trying bundled")
                }
                val webView = arg2 as WebView?
                val url = arg1 as String?
                val activity = target as MainActivity
                // The result is handed to the UI thread, where SpaProbeResultTask receives null
                // for anything not found.
                activity.runOnUiThread(SpaProbeResultTask(hash, url, forceBundled, activity, webView))
            }
            14 -> {
                // Forwards the activity, intent and string unchanged.
                WebHapticBridge.handleIntent(target as Activity, arg1 as Intent, arg2 as String)
            }
            else -> {
                // Loads the EmojiCompat font through the font provider on the given executor.
                val loader = target as B0.f_2
                val callback = arg1 as K0.a_2
                val executor = arg2 as ThreadPoolExecutor
                try {
                    val provider = C1.l_2.g(loader.g as Context)
                    // A missing provider throws, which the catch below turns into a callback
                    // failure.
                    if (provider == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val worker = provider.a as w.m_2
                    // The executor is assigned to the worker under its j lock before the load
                    // request is submitted.
                    synchronized(worker.j) {
                        worker.l = executor
                    }
                    provider.a.a(w.j_2(callback, executor))
                } catch (e: Throwable) {
                    // Any failure reports through callback.u and shuts the executor down, so it
                    // accepts no further tasks.
                    callback.u(e)
                    executor.shutdown()
                }
            }
        }
    }
}
