/*
 * Owns one media session for the lifetime of the service. onCreate builds and configures a player
 * and wraps it in the session, and onGetSession returns that session. onTaskRemoved may stop the
 * service. onDestroy releases the player in a fixed sequence, unregisters the session and clears
 * the field. The mediaSession field is the only state these callbacks share.
 */
package com.telleno.dtloom;

import B.S_2;
import B.i0_2;

import E0.A0_2;
import E0.C0_2;
import E0.b1;
import E0.k1_2;

import I.W_2;
import I.c_2;

import M0.d0_2;

import android.content.Intent;
import android.media.AudioTrack;
import android.media.Spatializer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

@StabilityInferred(parameters = 0)
public final class PlaybackService extends b1 {
    public static final int $stable = 8;
    /**
     * Null until the end of onCreate and again after onDestroy; onGetSession returns it without a
     * null check.
     */
    private C0_2 mediaSession;

    @Override
    public C0_2 onGetSession(A0_2 controllerInfo) {
        return this.mediaSession;
    }

    /**
     * Returns early, keeping the service alive, only when a player exists, its p() is true and
     * q().o() is nonzero; every other case, including a missing session, calls stopSelf.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        C0_2 mediaSession = this.mediaSession;
        i0_2 player;
        if (mediaSession != null) {
            player = mediaSession.a();
        } else {
            player = null;
        }
        if (player != null && ((I.x_2) player).p()) {
            if (((I.x_2) player).q().o() != 0) {
                return;
            }
        }
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Build the player, then wrap it in the media session.
        B.g_2 audioAttributes = new B.g_2(1, 0, 1, 1, 0);
        I.n_2 builder = new I.n_2(this);
        // v is assigned only after i, j and k are set, and each E.b_2.i call receives !builder.v
        // as it stands at that moment, so keep the v assignment last.
        E.b_2.i(!builder.v);
        builder.i = audioAttributes;
        builder.j = true;
        E.b_2.i(!builder.v);
        builder.k = true;
        E.b_2.i(!builder.v);
        builder.v = true;
        I.x_2 exoPlayer = new I.x_2(builder);
        C1.n_2 sessionCallback = new C1.n_2(2);
        Bundle bundle = Bundle.EMPTY;
        M0.G_2 emptyList = M0.I_2.h;
        d0_2 customLayout = d0_2.k;
        A0.k_2 bitmapLoader = new A0.k_2(new G.k_2(this));
        // Assigned last, so the field goes straight from null to a fully constructed session.
        this.mediaSession = new C0_2(this, exoPlayer, customLayout, sessionCallback, bundle, bundle, bitmapLoader);
    }

    @Override
    public void onDestroy() {
        C0_2 mediaSession = this.mediaSession;
        if (mediaSession != null) {
            // Release the player, then unregister and release the session.
            I.x_2 s = (I.x_2) mediaSession.a();
            StringBuilder builder = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(s))).append(" [AndroidXMedia3/1.4.1] [")
                    .append(E.G_2.e).append("] [");
            HashSet registeredModules = S_2.a;
            String modules;
            // S_2.b is read under the S_2.class monitor, which orders the read with writers that
            // lock the same class.
            synchronized (S_2.class) {
                modules = S_2.b;
            }
            E.b_2.r("ExoPlayerImpl", builder.append(modules).append("]").toString());
            s.t0();
            int sdkInt = E.G_2.a_3;
            if (sdkInt < 21) {
                AudioTrack track = s.O;
                if (track != null) {
                    track.release();
                    s.O = null;
                }
            }
            s.A.c(false);
            c_2 audioFocusManager = s.B_3;
            audioFocusManager.c = null;
            audioFocusManager.a();
            audioFocusManager.c(0);
            I.E_2 internalPlayer = s.k;
            boolean released;
            // F and the liveness of p's thread are checked and acted on under one lock; if F is
            // already set or the thread is dead, released is true and neither n.e(7) nor j0 runs.
            synchronized (internalPlayer) {
                if (!internalPlayer.F && internalPlayer.p.getThread().isAlive()) {
                    internalPlayer.n.e(7);
                    internalPlayer.j0(new I.y_2(internalPlayer, 0), internalPlayer.A);
                    released = internalPlayer.F;
                } else {
                    released = true;
                }
            }
            if (!released) {
                s.l.f(10, new k1_2(24));
            }
            s.l.d();
            s.i.a.removeCallbacksAndMessages(null);
            S.e analytics = s.t;
            J.d_2 listener = s.r;
            // A CopyOnWriteArrayList iterator walks a snapshot, so removing inside the loop cannot
            // throw; entries whose b is the same object as s.r, compared by reference, get c set
            // before removal.
            CopyOnWriteArrayList listeners = ((S.h_2) analytics).b.a;
            for (S.c_2 value : (CopyOnWriteArrayList<S.c_2>) listeners) {
                if (value.b == listener) {
                    value.c = true;
                    listeners.remove(value);
                }
            }
            W_2 playbackInfo = s.f0;
            // Each step stores its result back into s.f0 before the next one reads it, so keep
            // this order: a() only when p is set, then g(1), then b() with its own b, then q and r
            // on the final object.
            if (playbackInfo.p) {
                s.f0 = playbackInfo.a();
            }
            W_2 renderedPlaybackInfo = s.f0.g(1);
            s.f0 = renderedPlaybackInfo;
            W_2 playbackInfoUpdate = renderedPlaybackInfo.b(renderedPlaybackInfo.b);
            s.f0 = playbackInfoUpdate;
            playbackInfoUpdate.q = playbackInfoUpdate.s;
            s.f0.r = 0L;
            J.d_2 collector = s.r;
            E.A_2 handler = collector.n;
            E.b_2.j(handler);
            handler.c(new E0.F_2(collector, 4));
            R.o_2 trackSelector = (R.o_2) s.h;
            Object lock = trackSelector.c;
            // Spatializer exists only from API 32, so this cleanup is skipped below that level; a
            // and b are cleared after the lock is released.
            synchronized (lock) {
                if (sdkInt >= 32) {
                    L.A_2 spatializer = trackSelector.h;
                    if (spatializer != null) {
                        R.j_2 stateListener = (R.j_2) spatializer.d;
                        if (stateListener != null && (Handler) spatializer.c != null) {
                            ((Spatializer) spatializer.b).removeOnSpatializerStateChangedListener(stateListener);
                            ((Handler) spatializer.c).removeCallbacksAndMessages(null);
                            spatializer.c = null;
                            spatializer.d = null;
                        }
                    }
                }
            }
            trackSelector.a = null;
            trackSelector.b = null;
            Surface surface = s.Q;
            if (surface != null) {
                surface.release();
                s.Q = null;
            }
            s.X = D.c_2.c;
            s.b0 = true;
            // Any exception from removing the session's key from C0_2.c or from q() is ignored, so
            // the field reset and super.onDestroy below still run.
            try {
                synchronized (C0_2.b) {
                    C0_2.c.remove(mediaSession.a.i);
                }
                mediaSession.a.q();
            } catch (Exception ignored) {
            }
        }
        this.mediaSession = null;
        super.onDestroy();
    }
}
