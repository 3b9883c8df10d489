/*
 * Starts NtfyService as a foreground service once the device has finished booting; broadcasts with
 * any other action do nothing.
 */
package com.telleno.dtloom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.internal.Intrinsics;

@StabilityInferred(parameters = 1)
public final class BootReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // areEqual compares null-safely, so a broadcast with no action is ignored rather than
        // throwing.
        if (Intrinsics.areEqual(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            context.startForegroundService(new Intent(context, NtfyService.class));
        }
    }
}
