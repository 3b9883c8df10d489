/*
 * Runnable that runs its stored script in the checker's WebView and ignores the script's result;
 * both values of kind lead to the same call.
 */
package com.telleno.dtloom;

public final class JsEvaluationTask implements Runnable {
    public final int kind;
    public final String script;
    public final UpdateChecker updater;

    public JsEvaluationTask(UpdateChecker updateChecker, String str, int i) {
        this.kind = i;
        this.updater = updateChecker;
        this.script = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // The null callback means the script's return value is discarded.
                this.updater.webView.evaluateJavascript(this.script, null);
                break;
            default:
                this.updater.webView.evaluateJavascript(this.script, null);
                break;
        }
    }
}
