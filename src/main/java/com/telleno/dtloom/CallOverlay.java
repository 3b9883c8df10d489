package com.telleno.dtloom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

/**
 * The incoming-call banner drawn over other apps. DispatchTask kind 12 builds overlayView on the
 * main thread; its buttons come back here through DecisionClickListener.
 */
public final class CallOverlay {
    public final Context context;
    public final WindowManager windowManager;
    /** The banner while it is shown; written on the main thread only. */
    public View overlayView;
    public final String callerName;
    public final CallPushMeta meta;

    public CallOverlay(Context context, String callerName, CallPushMeta meta) {
        this.context = context;
        this.windowManager = context.getSystemService(WindowManager.class);
        this.callerName = callerName;
        this.meta = meta;
    }

    /**
     * Hands the decision ("accept" or "decline") to MainActivity as dtloom://call/&lt;decision&gt;
     * with the caller and the call meta, takes the banner down and silences the ringtone.
     */
    public final void sendDecision(String decision) {
        Log.i("CallOverlay", "decision: " + decision);
        try {
            this.context.startActivity(decisionIntent(this.context, decision, this.callerName, this.meta));
        } catch (Throwable e) {
            Log.w("CallOverlay", "open failed: " + e.getMessage());
        }
        dismiss();
        try {
            this.context.startService(new Intent(this.context, NtfyService.class).setAction(NtfyService.ACTION_STOP_RINGTONE));
        } catch (Throwable e) {
        }
    }

    /** MainActivity's dtloom://call/&lt;decision&gt; link with the caller and the call meta. */
    public static Intent decisionIntent(Context context, String decision, String callerName, CallPushMeta meta) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dtloom://call/" + decision), context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("caller_name", callerName);
        meta.writeToIntent(intent);
        return intent;
    }

    /** Removes the banner if it is shown. Main thread. */
    public final void dismiss() {
        View view = this.overlayView;
        this.overlayView = null;
        if (view != null) {
            try {
                this.windowManager.removeView(view);
            } catch (Throwable e) {
            }
        }
    }
}
