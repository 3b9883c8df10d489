/*
 * A dialog button handler that opens the system screen where MainActivity's package can be granted
 * the draw-over-other-apps permission, then dismisses the dialog.
 */
package com.telleno.dtloom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public final class OverlayPermissionDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public OverlayPermissionDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context = this.activity;
        try {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())));
        } catch (Throwable th) {
            Log.w("dtloom", "open overlay settings failed: " + th.getMessage());
        }
        try {
            // Errors from dismiss are swallowed, so the click handler never throws.
            dialogInterface.dismiss();
        } catch (Throwable unused) {
        }
    }
}
