/*
 * Handles the installer's status broadcasts and reports each outcome to the page through
 * UpdateChecker.dispatchUpdateState; a pending user action only launches the system confirmation
 * and reports nothing.
 */
package com.telleno.dtloom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

/**
 * Turns PackageInstaller's answers into 'dtloom-update-state' events: a pending user action starts
 * the system's confirmation, success reports installed, a user abort reports cancelled, any other
 * failure reports failed with the installer's message.
 */
public final class InstallStatusReceiver extends BroadcastReceiver {
    public final UpdateChecker updater;

    public InstallStatusReceiver(UpdateChecker updater) {
        this.updater = updater;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status counts as STATUS_FAILURE and reaches the default branch, e.g.
        // "failed:null" when the message is missing too.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        Log.i("UpdateChecker", "install status=" + status + " " + message);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirm != null) {
                    // The confirmation is started with FLAG_ACTIVITY_NEW_TASK; without the extra
                    // intent nothing happens and no state is reported.
                    updater.activity.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case PackageInstaller.STATUS_SUCCESS:
                updater.dispatchUpdateState("installed");
                break;
            case PackageInstaller.STATUS_FAILURE_ABORTED:
                // cancelled is set before the event goes out.
                updater.cancelled = true;
                updater.dispatchUpdateState("cancelled");
                break;
            default:
                updater.dispatchUpdateState("failed:" + message);
                break;
        }
    }
}
