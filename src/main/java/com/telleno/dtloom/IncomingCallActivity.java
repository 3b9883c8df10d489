/*
 * Builds its screen in code: the caller's name, the call kind and two buttons whose
 * IncomingCallClickListener instances get index 0 and 1. bind fills the texts from the launching
 * intent, and onNewIntent binds again when a newer call reaches the same instance. activeInstance
 * lets other code find the screen on display, as NtfyService.endCall does to finish it at the
 * call's expiry. sendDecision forwards the choice through CallOverlay.decisionIntent, clears the
 * call notification and the ringtone, and closes the screen.
 */
package com.telleno.dtloom;


import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Full-screen incoming call, shown through the call notification when the banner cannot be drawn
 * over other apps. Wakes the screen and shows over the lock screen.
 */
public final class IncomingCallActivity extends Activity {
    /** The instance on screen, set while it is shown and cleared when it is destroyed. */
    public static final AtomicReference<IncomingCallActivity> activeInstance = new AtomicReference<>();

    public String callerName = "";
    public CallPushMeta meta = new CallPushMeta();
    public TextView callerView;
    public TextView kindView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Below API 27 window flags show this screen over the lock screen and turn the display on;
        // from 27 on, ScreenWakeHelper is called instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ScreenWakeHelper.setIncomingShowWhenLocked(this);
            ScreenWakeHelper.setIncomingTurnScreenOn(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // Keeps the display on for as long as the call screen stays up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sizes below are in dp and become pixels through density; at density 3.0 the 24 dp
        // padding is 72 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(-16381942);
        int padding = (int) (24 * density);
        root.setPadding(padding, padding, padding, padding);
        TextView caller = new TextView(this);
        caller.setTextSize(26.0f);
        caller.setTextColor(Color.parseColor("#E8EEE8"));
        caller.setGravity(Gravity.CENTER);
        caller.setTypeface(caller.getTypeface(), Typeface.BOLD);
        root.addView(caller);
        TextView kind = new TextView(this);
        kind.setTextSize(14.0f);
        kind.setTextColor(Color.parseColor("#8A9690"));
        kind.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams kindParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        kindParams.topMargin = (int) (8 * density);
        kind.setLayoutParams(kindParams);
        root.addView(kind);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = (int) (48 * density);
        buttons.setLayoutParams(buttonsParams);
        Button decline = button("Отклонить", "#D8584E", Color.WHITE, density);
        // The cast holds because button() gives every button LinearLayout.LayoutParams; the end
        // margin separates decline from accept.
        LinearLayout.LayoutParams declineParams = (LinearLayout.LayoutParams) decline.getLayoutParams();
        declineParams.setMarginEnd((int) (24 * density));
        decline.setOnClickListener(new IncomingCallClickListener(this, 0));
        buttons.addView(decline);
        Button accept = button("Принять", "#3DDC97", Color.parseColor("#06080A"), density);
        accept.setOnClickListener(new IncomingCallClickListener(this, 1));
        buttons.addView(accept);
        root.addView(buttons);
        setContentView(root);
        // The views are stored before bind runs, because bind writes into them.
        this.callerView = caller;
        this.kindView = kind;
        bind(getIntent());
        activeInstance.set(this);
    }

    private Button button(String text, String color, int textColor, float density) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextSize(15.0f);
        button.setTextColor(textColor);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(24 * density);
        background.setColor(Color.parseColor(color));
        button.setBackground(background);
        // Drops the default state animator, so the flat rounded background is not lifted or
        // shadowed on press.
        button.setStateListAnimator(null);
        // 132 by 52 dp; at density 2.0 this is 264 by 104 px.
        button.setLayoutParams(new LinearLayout.LayoutParams((int) (132 * density), (int) (52 * density)));
        return button;
    }

    /** Reads the call from the intent extras: caller_name and the CallPushMeta extras. */
    public final void bind(Intent intent) {
        String name = intent != null ? intent.getStringExtra("caller_name") : null;
        // A missing, empty or blank name shows the fallback text; "  X  " shows as "X".
        this.callerName = name == null || name.trim().isEmpty() ? "Собеседник" : name.trim();
        this.meta = CallPushMeta.metaFromOrEmpty(intent);
        this.callerView.setText(this.callerName);
        // Only kind "video" selects the video label; any other or missing kind shows the audio
        // one.
        this.kindView.setText("video".equals(this.meta.kind) ? "Видеозвонок" : "Аудиозвонок");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // singleTop: a newer call replaces the one shown
        setIntent(intent);
        bind(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume, so the instance in front is the one recorded.
        activeInstance.set(this);
    }

    @Override
    protected void onDestroy() {
        // compareAndSet clears the slot only if it still holds this instance, so an older screen
        // being destroyed does not clear a newer one.
        activeInstance.compareAndSet(this, null);
        super.onDestroy();
    }

    /**
     * Hands the decision ("accept" or "decline") to MainActivity as dtloom://call/&lt;decision&gt;
     * with the caller and the call meta, silences the ringtone and closes this screen.
     */
    public final void sendDecision(String decision) {
        Log.i("IncomingCall", "decision: " + decision);
        try {
            // A failure to start MainActivity is only logged; the notification, ringtone and
            // screen are still cleared below.
            startActivity(CallOverlay.decisionIntent(this, decision, this.callerName, this.meta));
        } catch (Throwable e) {
            Log.w("IncomingCall", "open failed: " + e.getMessage());
        }
        try {
            // Both are cleared whatever the decision, and any failure here is swallowed so finish
            // always runs.
            getSystemService(NotificationManager.class).cancel(NtfyService.CALL_NOTIFICATION_ID);
            startService(new Intent(this, NtfyService.class).setAction(NtfyService.ACTION_STOP_RINGTONE));
        } catch (Throwable e) {
        }
        finish();
    }
}
