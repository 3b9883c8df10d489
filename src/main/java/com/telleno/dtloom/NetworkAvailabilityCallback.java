/*
 * Tells NtfyService to reconnect each time the system reports an available network, giving
 * "network-available" as the reason.
 */
package com.telleno.dtloom;

import android.net.ConnectivityManager;
import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
    public final NtfyService service;

    public NetworkAvailabilityCallback(NtfyService ntfyService) {
        this.service = ntfyService;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // The callback fires for each network that becomes available, so several reconnect
        // requests can arrive in a row.
        this.service.forceReconnect("network-available");
    }
}
