package app.dispatch;

import com.telleno.dtloom.MainActivity;

/** Runs the named page function, when the page has defined it. */
public final class PageFunctionRunnable implements Runnable {
    public final MainActivity activity;
    public final String function;

    public PageFunctionRunnable(MainActivity activity, String function) {
        this.activity = activity;
        this.function = function;
    }

    @Override
    public void run() {
        activity.webView.evaluateJavascript("window." + function + " && window." + function + "()", null);
    }
}
