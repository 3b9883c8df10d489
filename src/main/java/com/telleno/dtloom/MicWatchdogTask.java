/*
 * Stops MicForegroundService through resetAndStop in both modes; mode 0 first logs a warning that
 * the watchdog fired because JS never called endCapture.
 */
package com.telleno.dtloom;

import android.util.Log;

public final class MicWatchdogTask implements Runnable {
    public final int mode;
    public final MicForegroundService service;

    public MicWatchdogTask(MicForegroundService MicForegroundService, int i) {
        this.mode = i;
        this.service = MicForegroundService;
    }

    @Override
    public final void run() {
        switch (mode) {

            case 0:
                Log.w("MicFgs", "watchdog fired — auto-stop FGS (JS не позвал endCapture)");
                service.resetAndStop();
                break;


            default:
                service.resetAndStop();
                break;
        }
    }

}
