package insets;

import android.view.View;
import android.view.Window;

/** Bar control through the decor view's system-UI flags (below API 30). */
public final class InsetsControllerLegacy extends InsetsControllerBase {
    public final Window window;
    public final InsetsTarget target;

    public InsetsControllerLegacy(Window window, InsetsTarget target) {
        this.window = window;
        this.target = target;
    }

    private void flags(int flags, boolean on) {
        View decorView = window.getDecorView();
        int current = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(on ? current | flags : current & ~flags);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        flags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        flags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    @Override
    public void hideSystemBars() {
        flags(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, true);
    }

    @Override
    public void showSystemBars() {
        flags(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, false);
    }

    @Override
    public void showTransientBarsBySwipe() {
        flags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true);
    }
}
