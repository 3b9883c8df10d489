/*
 * Static wrappers around the Activity methods setShowWhenLocked and setTurnScreenOn. The set
 * methods turn on showing over the lock screen and waking the screen for either call activity. The
 * clear methods turn both off again, but only for MainActivity.
 */
package com.telleno.dtloom;

public abstract class ScreenWakeHelper {

    public static void setIncomingShowWhenLocked(IncomingCallActivity incomingCallActivity) {
        incomingCallActivity.setShowWhenLocked(true);
    }

    public static void setShowWhenLocked(MainActivity mainActivity) {
        mainActivity.setShowWhenLocked(true);
    }

    public static void setIncomingTurnScreenOn(IncomingCallActivity incomingCallActivity) {
        incomingCallActivity.setTurnScreenOn(true);
    }

    public static void setTurnScreenOn(MainActivity mainActivity) {
        mainActivity.setTurnScreenOn(true);
    }

    public static void clearShowWhenLocked(MainActivity mainActivity) {
        mainActivity.setShowWhenLocked(false);
    }

    public static void clearTurnScreenOn(MainActivity mainActivity) {
        mainActivity.setTurnScreenOn(false);
    }
}
