/*
 * Stand-in for the Google maps SDK's IMarkerDelegate (obfuscated H1.c_2): a marker as the map's
 * listeners receive it; in this stand-in always an M1.MarkerHandle.
 */
package H1;

import android.os.IInterface;

public interface c_2 extends IInterface {
}
