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
    public final void openCall(String decision) {
        Log.i("CallOverlay", "decision: " + decision);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dtloom://call/" + decision), this.context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("caller_name", this.callerName);
        this.meta.writeToIntent(intent);
        try {
            this.context.startActivity(intent);
        } catch (Throwable e) {
            Log.w("CallOverlay", "open failed: " + e.getMessage());
        }
        dismiss();
        try {
            this.context.startService(new Intent(this.context, NtfyService.class).setAction(NtfyService.ACTION_STOP_RINGTONE));
        } catch (Throwable e) {
        }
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
