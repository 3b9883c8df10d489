package insets;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/** Bar control through the window's WindowInsetsController (API 30 and later). */
public final class InsetsControllerApi30 extends InsetsControllerBase {
    public final Window window;
    public final InsetsTarget target;

    public InsetsControllerApi30(Window window, InsetsTarget target) {
        this.window = window;
        this.target = target;
    }

    private void appearance(int flag, boolean on) {
        window.getInsetsController().setSystemBarsAppearance(on ? flag : 0, flag);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        appearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        appearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    @Override
    public void hideSystemBars() {
        window.getInsetsController().hide(WindowInsets.Type.systemBars());
    }

    @Override
    public void showSystemBars() {
        window.getInsetsController().show(WindowInsets.Type.systemBars());
    }

    @Override
    public void showTransientBarsBySwipe() {
        window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
