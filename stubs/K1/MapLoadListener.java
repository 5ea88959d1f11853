/*
 * Stand-in for the Google maps SDK's OnInfoWindowClickListener (obfuscated K1.MapLoadListener),
 * which the map activity implements; the call itself is MapCallbackStub kind 3.
 */
package K1;

import app.maps.listeners.InfoWindowClickHandler;

public interface MapLoadListener extends InfoWindowClickHandler {
}
