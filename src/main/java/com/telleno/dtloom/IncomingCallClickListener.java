package com.telleno.dtloom;

import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Selector 0 passes "decline" to acceptCall. Any other selector passes "accept".
 */
public final class IncomingCallClickListener implements View.OnClickListener {

    public final int selector;
    public final IncomingCallActivity activity;

    public IncomingCallClickListener(IncomingCallActivity incomingCallActivity, int i) {
        this.selector = i;
        this.activity = incomingCallActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                AtomicReference atomicReference = IncomingCallActivity.activeInstance;
                this.activity.acceptCall("decline");
                return;
            default:
                AtomicReference atomicReference2 = IncomingCallActivity.activeInstance;
                this.activity.acceptCall("accept");
                return;
        }
    }
}
