/*
 * Stand-in for the Google maps SDK's OnInfoWindowLongClickListener (obfuscated K1.CameraListener),
 * which the map activity implements; the call itself is MapCallbackStub kind 4.
 */
package K1;

import app.maps.listeners.InfoWindowLongClickHandler;

public interface CameraListener extends InfoWindowLongClickHandler {
}
