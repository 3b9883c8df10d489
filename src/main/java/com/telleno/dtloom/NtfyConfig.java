/*
 * Holds four strings for an ntfy connection (base URL, topic, token and WebSocket URL) as an
 * immutable value with field-by-field equality.
 */
package com.telleno.dtloom;

import util.Hashing;
import kotlin.jvm.internal.Intrinsics;

/**
 * Параметры подключения к ntfy.
 */
public final class NtfyConfig {
    public final String baseUrl;
    public final String topic;
    public final String token;
    public final String wsUrl;

    public NtfyConfig(String baseUrl, String topic, String token, String wsUrl) {
        this.baseUrl = baseUrl;
        this.topic = topic;
        this.token = token;
        this.wsUrl = wsUrl;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NtfyConfig)) {
            return false;
        }
        NtfyConfig other = (NtfyConfig) o;
        // Fields are compared with null-safe Intrinsics.areEqual, so two configs that both have a
        // null token are still equal.
        if (!Intrinsics.areEqual(baseUrl, other.baseUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(topic, other.topic)) {
            return false;
        }
        if (!Intrinsics.areEqual(token, other.token)) {
            return false;
        }
        if (!Intrinsics.areEqual(wsUrl, other.wsUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the four fields in declaration order. baseUrl and wsUrl have hashCode called on
        // them directly, so both must be non-null when hashing.
        int h = Hashing.combine(Hashing.combine(baseUrl.hashCode() * 31, topic, 31), token, 31);
        return wsUrl.hashCode() + h;
    }

    @Override
    public final String toString() {
        // Renders all four fields in declaration order.
        return "NtfyConfig(baseUrl=" + baseUrl + ", topic=" + topic + ", token=" + token + ", wsUrl=" + wsUrl + ")";
    }
}
