package insets;

import android.view.View;

/**
 * The view whose window the bar controllers act on; built from an activity it is the splash-screen
 * step that runs before onCreate, which has nothing to do below API 31.
 */
public class InsetsTarget {
    public InsetsTarget(View view) {
    }

    public InsetsTarget(Object activity) {
    }

    public void install() {
    }
}
