/*
 * Immutable description of a published build: the version text, the numeric code that update
 * checks compare, the download URL, the size, the SHA-256 text and the changelog HTML. equals
 * compares all six fields.
 */
package com.telleno.dtloom;

import util.Hashing;

import kotlin.jvm.internal.Intrinsics;

public final class VersionInfo {
    public final String changelogHtml;
    public final long size;
    public final String sha256;
    public final String url;
    public final String version;
    public final int versionCode;

    public VersionInfo(String version, int versionCode, String url, long size, String sha256, String changelogHtml) {
        this.version = version;
        this.versionCode = versionCode;
        this.url = url;
        this.size = size;
        this.sha256 = sha256;
        this.changelogHtml = changelogHtml;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VersionInfo)) {
            return false;
        }
        VersionInfo versionInfo = (VersionInfo) obj;
        return Intrinsics.areEqual(this.version, versionInfo.version) && this.versionCode == versionInfo.versionCode && Intrinsics.areEqual(this.url, versionInfo.url) && this.size == versionInfo.size && Intrinsics.areEqual(this.sha256, versionInfo.sha256) && Intrinsics.areEqual(this.changelogHtml, versionInfo.changelogHtml);
    }

    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31. url and sha256 go through
        // Hashing.combine, while the other fields are added directly. All six fields that equals
        // compares feed the hash, so equal objects hash alike.
        return this.changelogHtml.hashCode() + Hashing.combine((Long.hashCode(this.size) + Hashing.combine((Integer.hashCode(this.versionCode) + (this.version.hashCode() * 31)) * 31, this.url, 31)) * 31, this.sha256, 31);
    }

    public final String toString() {
        return "VersionInfo(version=" + this.version + ", versionCode=" + this.versionCode + ", url=" + this.url + ", size=" + this.size + ", sha256=" + this.sha256 + ", changelogHtml=" + this.changelogHtml + ")";
    }
}
