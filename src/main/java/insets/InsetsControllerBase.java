package insets;

/** Controls the look and visibility of a window's system bars. */
public abstract class InsetsControllerBase {
    public abstract void setLightStatusBars(boolean light);

    public abstract void setLightNavigationBars(boolean light);

    public abstract void hideSystemBars();

    public abstract void showSystemBars();

    /** Hidden bars come back for a while on a swipe from the edge. */
    public abstract void showTransientBarsBySwipe();
}
