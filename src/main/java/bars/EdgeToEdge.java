package bars;

import android.view.Window;

/** Turns off the scrims the system draws behind transparent bars (API 29 and later). */
public final class EdgeToEdge {
    private EdgeToEdge() {
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
