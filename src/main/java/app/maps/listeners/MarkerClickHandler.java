package app.maps.listeners;

/**
 * The marker-click listener that MapCallbackStub kind 0 takes.
 */
public interface MarkerClickHandler {
}
