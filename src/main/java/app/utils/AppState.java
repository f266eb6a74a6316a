package app.utils;

/**
 * App-wide state read by the screens.
 */
public final class AppState {

    /**
     * Only static members, so no instance is ever made.
     */
    private AppState() {
    }

    /** Nothing in the app requests an exit, so this answers false. */
    public static boolean isExitRequested() {
        return false;
    }
}
