package splash;

import android.app.Activity;

import insets.InsetsTarget;

/** The splash-screen step on API 31 and later, where the system draws the splash itself. */
public final class SplashScreenApi31 extends InsetsTarget {
    public SplashScreenApi31(Activity activity) {
        super((Object) activity);
    }
}
