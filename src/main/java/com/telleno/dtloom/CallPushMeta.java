/*
 * Holds four call-push values (cid, call id, kind and an expiry in seconds) as an immutable value
 * and round-trips them through Intent extras. writeToIntent puts only non-empty strings and a
 * positive expiry. metaFromOrEmpty reads missing extras back as empty strings and 0, so a default
 * instance survives the trip unchanged. equals, hashCode and toString cover all four fields.
 */
package com.telleno.dtloom;

import android.content.Intent;

import util.Hashing;

import kotlin.jvm.internal.Intrinsics;

public final class CallPushMeta {

    public final String cid;
    public final String callId;
    public final String kind;
    public final long expiresAtSec;

    public CallPushMeta() {
        // Empty strings and 0 are the absent values that writeToIntent skips, so a default
        // instance writes no extras at all.
        this("", "", "", 0L);
    }

    public CallPushMeta(String str, String str2, String str3, long j2) {
        this.cid = str;
        this.callId = str2;
        this.kind = str3;
        this.expiresAtSec = j2;
    }

    /**
     * Copies cid, callId and expiresAtSec and replaces only kind; the given instance is left
     * unchanged.
     */
    public static CallPushMeta withKind(CallPushMeta callPushMeta, String str) {
        String str2 = callPushMeta.cid;
        String str3 = callPushMeta.callId;
        return new CallPushMeta(str2, str3, str, callPushMeta.expiresAtSec);
    }

    public final void writeToIntent(Intent intent) {
        String str = this.cid;
        if (str.length() > 0) {
            intent.putExtra("dtloom_call_cid", str);
        }
        String str2 = this.callId;
        if (str2.length() > 0) {
            intent.putExtra("dtloom_call_id", str2);
        }
        String str3 = this.kind;
        if (str3.length() > 0) {
            intent.putExtra("dtloom_call_kind", str3);
        }
        long j2 = this.expiresAtSec;
        // A zero or negative expiry is left out, and metaFromOrEmpty turns the missing extra back
        // into 0, so a negative value returns as 0.
        if (j2 > 0) {
            intent.putExtra("dtloom_call_exp", j2);
        }
    }

    /** The meta written by writeToIntent; absent extras read as the empty values. */
    public static CallPushMeta metaFromOrEmpty(Intent intent) {
        if (intent == null) {
            return new CallPushMeta();
        }
        String cid = intent.getStringExtra("dtloom_call_cid");
        String callId = intent.getStringExtra("dtloom_call_id");
        String kind = intent.getStringExtra("dtloom_call_kind");
        return new CallPushMeta(cid != null ? cid : "", callId != null ? callId : "", kind != null ? kind : "",
                intent.getLongExtra("dtloom_call_exp", 0L));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallPushMeta)) {
            return false;
        }
        CallPushMeta callPushMeta = (CallPushMeta) obj;
        if (!Intrinsics.areEqual(this.cid, callPushMeta.cid)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.callId, callPushMeta.callId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.kind, callPushMeta.kind)) {
            return false;
        }
        return this.expiresAtSec == callPushMeta.expiresAtSec;
    }

    @Override
    public final int hashCode() {
        // Adds Long.hashCode of the expiry to a fold of cid, callId and kind through
        // Hashing.combine with factor 31. These are the same fields that equals compares.
        return Long.hashCode(this.expiresAtSec) + Hashing.combine(Hashing.combine(this.cid.hashCode() * 31, this.callId, 31), this.kind, 31);
    }

    @Override
    public final String toString() {
        return "CallPushMeta(cid=" + this.cid + ", callId=" + this.callId + ", kind=" + this.kind + ", expiresAtSec=" + this.expiresAtSec + ")";
    }
}
