package listeners;

/**
 * The map's camera-idle listener, served by MapCallbackStub kind 6: the map activity and its
 * default preferences, which that stub reads on every idle event. The kind given is the stub's
 * kind; nothing else reads it.
 */
public final class CameraIdleListener {
    public final Object activity;
    public final Object prefs;

    public CameraIdleListener(Object activity, int kind, Object prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }
}
