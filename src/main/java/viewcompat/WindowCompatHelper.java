package viewcompat;

import android.view.View;

/** Window-insets listener registration in the call form the app uses. */
public final class WindowCompatHelper {
    private WindowCompatHelper() {
    }

    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
