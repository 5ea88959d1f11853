package app.maps.listeners;

/**
 * The info-window click listener that MapCallbackStub kind 3 takes.
 */
public interface InfoWindowClickHandler {
}
