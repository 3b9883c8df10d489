/*
 * Coroutine body that asks UpdateChecker for the server's version info and compares its code with
 * the running build's. When the server's build is newer, it downloads the APK, stores the file on
 * the checker and announces the update. Every failure in fetching or downloading is caught and
 * logged, so the body always completes with Unit.
 */
package com.telleno.dtloom;

import kotlin.ResultKt;

import android.util.Log;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CheckUpdateContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Checker whose fetch, download and dispatch methods the body drives; it also receives the
     * downloaded file in downloadFile.
     */
    public final UpdateChecker updater;

    public CheckUpdateContinuation(UpdateChecker updateChecker, Continuation completion) {
        super(2, completion);
        this.updater = updateChecker;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new CheckUpdateContinuation(this.updater, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        // Builds a fresh instance bound to the caller's completion and runs its body at once. The
        // body never suspends, so its result is dropped and Unit is returned.
        CheckUpdateContinuation continuation = (CheckUpdateContinuation) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        UpdateChecker updateChecker = this.updater;
        updateChecker.getClass();
        try {
            VersionInfo versionInfoFetchVersionInfo = updateChecker.fetchVersionInfo();
            // With no info there is nothing to compare and the body ends quietly. Example: a
            // server code of 157 takes the download branch, while 156 or lower is only logged as
            // up to date.
            if (versionInfoFetchVersionInfo != null) {
                int serverCode = versionInfoFetchVersionInfo.versionCode;
                // 156 is the version code of the running build
                if (serverCode <= 156) {
                    Log.i("UpdateChecker", "up to date (cur=156 server=" + serverCode + ")");
                } else {
                    Log.i("UpdateChecker", "update available: cur=156 → " + serverCode + " (" + versionInfoFetchVersionInfo.version + ")");
                    File fileDownloadApk = updateChecker.downloadApk(versionInfoFetchVersionInfo);
                    // Only a non-null file is recorded and announced; a null download leaves
                    // downloadFile unchanged and dispatches nothing.
                    if (fileDownloadApk != null) {
                        updateChecker.downloadFile = fileDownloadApk;
                        updateChecker.dispatchUpdateAvailable(versionInfoFetchVersionInfo);
                    }
                }
            }
        } catch (Throwable th) {
            Log.w("UpdateChecker", "check failed: " + th.getClass().getSimpleName() + ": " + th.getMessage());
        }
        return Unit.INSTANCE;
    }
}
