package app.maps.listeners;

/**
 * The info-window long-click listener that MapCallbackStub kind 4 takes.
 */
public interface InfoWindowLongClickHandler {
}
