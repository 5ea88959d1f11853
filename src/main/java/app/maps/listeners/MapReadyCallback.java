package app.maps.listeners;

/**
 * The map-ready callback that MapCallbackStub kind 2 takes; its target is the map activity.
 */
public interface MapReadyCallback {
}
