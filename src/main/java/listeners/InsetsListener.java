package listeners;

import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import androidx.activity.result.ActivityResultCallback;

/**
 * 7 keeps the root above the on-screen keyboard, 9 pads the lock-screen call overlay by the system
 * bars, 8 takes the answer to the notification-permission request.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener, ActivityResultCallback<Object> {
    public final int kind;

    public InsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (kind == 7) {
            view.setPadding(0, 0, 0, insets.getInsets(WindowInsets.Type.ime()).bottom);
        } else {
            android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        }
        return insets;
    }

    @Override
    public void onActivityResult(Object granted) {
        Log.i("MainActivity", "notification permission granted=" + granted);
    }
}
