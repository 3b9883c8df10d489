/*
 * Value type that pairs a call action with its push metadata and creation time. It decides whether
 * the intent is still alive and renders a JSON key from the action, call id, cid, kind and
 * timestamp. Equality and hashing use action, meta and createdMs.
 */
package com.telleno.dtloom;

import json.JsonBuilder;

import kotlin.jvm.internal.Intrinsics;

public final class PendingCallIntent {
    public final String action;
    public final CallPushMeta meta;
    public final long createdMs;

    public PendingCallIntent(String action, CallPushMeta meta, long createdMs) {
        this.action = action;
        this.meta = meta;
        this.createdMs = createdMs;
    }

    // Alive until the server expiry (plus 5 s) when it is plausible, otherwise 90 s after creation.
    public final boolean isAliveAt(long j) {
        long j1 = this.meta.expiresAtSec;
        long j2 = this.createdMs;
        long j3;
        long deadline;
        // The expiry counts as plausible only when it is set, lies after creation, and is at most
        // 300 s after it. Example: created at 1,000,000 ms with an expiry of 1,060 s gives
        // 1,060,000 ms, which is 60 s ahead, so the deadline is 1,065,000. An expiry of 0, or one
        // 400 s ahead, falls back to 1,090,000.
        if (j1 > 0 && (j3 = j1 * 1000) > j2 && j3 - j2 <= 300000) {
            deadline = j3 + 5000;
        } else {
            deadline = j2 + 90000;
        }
        // The comparison is strict, so the intent is already dead at the exact deadline
        // millisecond.
        return j < deadline;
    }

    public final String toKey() {
        JsonBuilder builder = new JsonBuilder();
        builder.put(this.action, "action");
        CallPushMeta callPushMeta = this.meta;
        builder.put(callPushMeta.callId, "call_id");
        builder.put(callPushMeta.cid, "cid");
        builder.put(callPushMeta.kind, "kind");
        builder.put(this.createdMs, "ts");
        String string = builder.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingCallIntent)) {
            return false;
        }
        PendingCallIntent pendingCallIntent = (PendingCallIntent) other;
        if (!Intrinsics.areEqual(this.action, pendingCallIntent.action) || !Intrinsics.areEqual(this.meta, pendingCallIntent.meta) || this.createdMs != pendingCallIntent.createdMs) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return Long.hashCode(this.createdMs) + ((this.meta.hashCode() + (this.action.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "PendingCallIntent(action=" + this.action + ", meta=" + this.meta + ", createdMs=" + this.createdMs + ")";
    }
}
