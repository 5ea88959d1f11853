/*
 * Stand-in for the Google maps SDK's IMarkerDelegate proxy (obfuscated parcels.RemoteObject): a
 * marker's calls, sent by transaction code (30 reads the marker's tag).
 */
package parcels;

import remote.RemoteCaller;

public interface RemoteObject extends RemoteCaller {
}
