package app.dispatch;

import com.telleno.dtloom.MainActivity;

/** 23: runs the named page function, when the page has defined it. */
public final class OpenUriRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String function;

    public OpenUriRunnable(int kind, MainActivity activity, String function) {
        this.kind = kind;
        this.activity = activity;
        this.function = function;
    }

    @Override
    public void run() {
        activity.webView.evaluateJavascript("window." + function + " && window." + function + "()", null);
    }
}
