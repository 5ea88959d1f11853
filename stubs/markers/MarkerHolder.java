/*
 * Stand-in for the Google maps SDK's Marker as a listener sees it (obfuscated markers.MarkerHolder):
 * the marker delegate received in the call, and its title.
 */
package markers;

import H1.c_2;

import M1.MarkerHandle;

public final class MarkerHolder {

    public final c_2 delegate;

    public MarkerHolder(c_2 delegate) {
        this.delegate = delegate;
    }

    public String getTitle() {
        return ((MarkerHandle) delegate).title;
    }
}
