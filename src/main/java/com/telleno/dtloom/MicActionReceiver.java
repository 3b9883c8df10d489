/*
 * Turns broadcasts into actions run on MainActivity's UI thread. Mode 0 maps three microphone
 * action strings to page function names and runs them through PageFunctionRunnable. Any other mode
 * reacts only to ACTION_USER_PRESENT, running MainActivityRunnable with mode 4.
 */
package com.telleno.dtloom;

import app.dispatch.PageFunctionRunnable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class MicActionReceiver extends BroadcastReceiver {
    public final int mode;
    public final MainActivity host;

    public MicActionReceiver(MainActivity MainActivity, int i) {
        this.mode = i;
        this.host = MainActivity;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        switch (mode) {

            case 0:
                // A null intent or a null action is ignored.
                String action = intent != null ? intent.getAction() : null;
                if (action == null) break;
                String emit;
                switch (action) {
                    case "com.telleno.dtloom.mic.STOP_RECORDING":  emit = "dtloomStopRecording"; break;
                    case "com.telleno.dtloom.mic.TOGGLE_MUTE":   emit = "dtloomToggleMute"; break;
                    case "com.telleno.dtloom.mic.HANGUP": emit = "dtloomHangupCall"; break;
                    // An unrecognized action returns without posting anything.
                    default: return;
                }
                host.runOnUiThread(new PageFunctionRunnable(host, emit));
                break;


            default:
                if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, Intent.ACTION_USER_PRESENT)) {
                    host.runOnUiThread(new MainActivityRunnable(host, 4));
                }
                break;
        }
    }

}
