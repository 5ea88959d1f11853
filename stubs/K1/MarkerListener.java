/*
 * Stand-in for the Google maps SDK's OnMarkerClickListener (obfuscated K1.MarkerListener), which
 * the map activity implements; the call itself is MapCallbackStub kind 0.
 */
package K1;

import app.maps.listeners.MarkerClickHandler;

public interface MarkerListener extends MarkerClickHandler {
}
