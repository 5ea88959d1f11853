/*
 * Stand-in for the Google maps SDK's OnMapReadyCallback (obfuscated K1.LatLon), which the map
 * activity implements; the ready call itself is MapCallbackStub kind 2.
 */
package K1;

public interface LatLon extends app.maps.listeners.LatLon {
}
