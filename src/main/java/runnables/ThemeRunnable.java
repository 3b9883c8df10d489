package runnables;

import com.telleno.dtloom.MainActivity;

/** Applies the bar style that the page theme asked for, on the UI thread. */
public final class ThemeRunnable implements Runnable {
    public final boolean light;
    public final MainActivity activity;

    public ThemeRunnable(boolean light, MainActivity activity) {
        this.light = light;
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.WebUiBridge.applyBars(activity, light);
    }
}
