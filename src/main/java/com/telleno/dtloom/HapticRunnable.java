package com.telleno.dtloom;

import android.app.Activity;

/**
 * kind selects the WebHapticBridge entry point: 0 runs the task, 1 the callback, and any other
 * value the reply.
 */
public final class HapticRunnable implements Runnable {
    public final int kind;
    public final String method;
    public final String result;
    public final String type;
    public final Activity activity;

    /**
     * This constructor always uses kind 1, the callback path.
     */
    public HapticRunnable(String method, Activity activity, String result, String type) {
        this.kind = 1;
        this.method = method;
        this.result = result;
        this.type = type;
        this.activity = activity;
    }

    public HapticRunnable(String method, Activity activity, String result, String type, int kind) {
        this.kind = kind;
        this.method = method;
        this.activity = activity;
        this.result = result;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WebHapticBridge.runHapticTask(this.method, this.activity, this.result, this.type);
                return;
            case 1:
                WebHapticBridge.runHapticCallback(this.method, this.activity, this.result, this.type);
                return;
            default:
                WebHapticBridge.runHapticReply(this.method, this.activity, this.result, this.type);
                return;
        }
    }
}
