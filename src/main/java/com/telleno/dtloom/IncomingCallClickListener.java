/*
 * One class serves both call buttons. The activity and selector are final, so a listener's answer
 * never changes after it is built.
 */
package com.telleno.dtloom;

import android.view.View;

/**
 * Selector 0 passes "decline" to sendDecision. Any other selector passes "accept".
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
                this.activity.sendDecision("decline");
                return;
            default:
                this.activity.sendDecision("accept");
                return;
        }
    }
}
