/*
 * Coroutine body that installs a downloaded APK through the platform PackageInstaller. Without
 * permission to request installs, it opens the unknown-sources settings screen for this package
 * and reports "need_permission". Otherwise it registers the status receiver once, creates a
 * full-install session, streams the file into it and commits with a broadcast PendingIntent, so
 * the outcome reaches that receiver later. Any failure while registering, writing or committing
 * clears the cancelled flag and reports "failed:" plus the exception's simple class name.
 */
package com.telleno.dtloom;

import compat.ContextCompat;

import kotlin.ResultKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class InstallApkContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * APK streamed into the session; its length is given as the expected size when the write
     * stream is opened.
     */
    public final File apkFile;
    /**
     * Checker that supplies the activity, the status receiver and its registration flag, the
     * cancelled flag and the state dispatch.
     */
    public final UpdateChecker updater;

    public InstallApkContinuation(UpdateChecker updateChecker, File file, Continuation completion) {
        super(2, completion);
        this.updater = updateChecker;
        this.apkFile = file;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new InstallApkContinuation(this.updater, this.apkFile, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        InstallApkContinuation continuation = (InstallApkContinuation) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        UpdateChecker updateChecker = this.updater;
        File file = this.apkFile;
        // If the user has not allowed this app to install packages, the settings path is taken and
        // no session is created.
        if (!updateChecker.activity.getPackageManager().canRequestPackageInstalls()) {
            try {
                // The package: URI points the settings screen at this app's own entry.
                Intent intentAddFlags = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + updateChecker.activity.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intrinsics.checkNotNullExpressionValue(intentAddFlags, "addFlags(...)");
                updateChecker.activity.startActivity(intentAddFlags);
            } catch (Throwable th) {
                Log.e("UpdateChecker", "cannot open unknown-sources settings: " + th.getClass().getSimpleName() + ": " + th.getMessage());
            }
            // Whether or not the settings screen opened, the cancelled flag is cleared and
            // "need_permission" is dispatched.
            updateChecker.cancelled = false;
            updateChecker.dispatchUpdateState("need_permission");
        } else {
            try {
                // The install status receiver is registered only once
                if (!updateChecker.receiverRegistered) {
                    // The filter matches the same action string that the commit's PendingIntent
                    // broadcasts, which links the receiver to session results.
                    ContextCompat.registerReceiver(updateChecker.activity, updateChecker.receiver, new IntentFilter("com.telleno.dtloom.SESSION_INSTALL_STATUS"));
                    updateChecker.receiverRegistered = true;
                }
                PackageInstaller packageInstaller = updateChecker.activity.getPackageManager().getPackageInstaller();
                Intrinsics.checkNotNullExpressionValue(packageInstaller, "getPackageInstaller(...)");
                // A full install replaces the whole package.
                PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                // createSession returns an id; the same id opens the session for writing and later
                // serves as the PendingIntent request code.
                int iCreateSession = packageInstaller.createSession(sessionParams);
                PackageInstaller.Session sessionOpenSession = packageInstaller.openSession(iCreateSession);
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        // Writes a single entry named "dtloom.apk" from offset 0, declaring the
                        // file length as its size. copyTo streams the bytes with the default
                        // buffer size, and fsync flushes them before the stream is closed.
                        OutputStream outputStreamOpenWrite = sessionOpenSession.openWrite("dtloom.apk", 0L, file.length());
                        try {
                            Intrinsics.checkNotNull(outputStreamOpenWrite);
                            ByteStreamsKt.copyTo(fileInputStream, outputStreamOpenWrite, ConstantsKt.DEFAULT_BUFFER_SIZE);
                            sessionOpenSession.fsync(outputStreamOpenWrite);
                        } catch (Throwable th) {
                            // Each resource is closed whether or not the copy throws. A close
                            // failure is attached to the pending exception instead of replacing
                            // it, and the original exception then reaches the outer handler.
                            CloseableKt.closeFinally(outputStreamOpenWrite, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(outputStreamOpenWrite, null);
                    } catch (Throwable th2) {
                        CloseableKt.closeFinally(fileInputStream, th2);
                        throw th2;
                    }
                    CloseableKt.closeFinally(fileInputStream, null);
                    // setPackage makes the status broadcast explicit to this app, so only
                    // receivers in this package get it.
                    Intent intentSetPackage = new Intent("com.telleno.dtloom.SESSION_INSTALL_STATUS").setPackage(updateChecker.activity.getPackageName());
                    Intrinsics.checkNotNullExpressionValue(intentSetPackage, "setPackage(...)");
                    // FLAG_MUTABLE lets the installer add status extras. The session id as request code keeps one PendingIntent per
                    // session. The result arrives later at the listener.
                    sessionOpenSession.commit(PendingIntent.getBroadcast(updateChecker.activity, iCreateSession, intentSetPackage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
                } catch (Throwable th4) {
                    CloseableKt.closeFinally(sessionOpenSession, th4);
                    throw th4;
                }
                // Closing the session after commit does not wait for the install to finish; the
                // outcome arrives only through the broadcast.
                CloseableKt.closeFinally(sessionOpenSession, null);
            } catch (Throwable th5) {
                // Reached for failures in registration, session creation, copying or commit; for
                // example an IOException while copying dispatches "failed:IOException".
                updateChecker.cancelled = false;
                Log.e("UpdateChecker", "session install failed: " + th5.getClass().getSimpleName() + ": " + th5.getMessage());
                updateChecker.dispatchUpdateState("failed:" + th5.getClass().getSimpleName());
            }
        }
        return Unit.INSTANCE;
    }
}
