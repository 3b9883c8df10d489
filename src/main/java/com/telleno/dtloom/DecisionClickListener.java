/*
 * Routes a click to CallOverlay.sendDecision: selector 0 sends "decline" and every other selector
 * sends "accept", so a listener built with an unexpected value accepts.
 */
package com.telleno.dtloom;

import android.view.View;

public final class DecisionClickListener implements View.OnClickListener {

    public final int selector;
    public final CallOverlay overlay;

    public DecisionClickListener(CallOverlay callOverlay, int i) {
        this.selector = i;
        this.overlay = callOverlay;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                this.overlay.sendDecision("decline");
                return;
            default:
                this.overlay.sendDecision("accept");
                return;
        }
    }
}
