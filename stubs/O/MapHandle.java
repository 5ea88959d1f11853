/*
 * Stand-in for the Google maps SDK's GoogleMap (obfuscated O.MapHandle): the map as the activity
 * uses it, a thin front over its delegate, which keeps everything added.
 */
package O;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;

import delegates.GoogleMapDelegate;

import k0.i_2;

import M1.CircleBuilder;
import M1.MarkerBuilder;
import M1.MarkerHandle;
import M1.OverlayBuilder;
import M1.PolygonBuilder;
import M1.PolylineBuilder;

public class MapHandle {

    public final GoogleMapDelegate delegate;

    public MapHandle(GoogleMapDelegate delegate) {
        this.delegate = delegate;
    }

    public Projection getProjection() {
        return delegate.getProjection();
    }

    public CameraPosition getCameraPosition() {
        return delegate.camera;
    }

    public void moveCamera(i_2 update) {
        delegate.moveCamera(update);
    }

    public void setMapType(int type) {
        delegate.mapType = type;
    }

    public MarkerHandle addMarker(MarkerBuilder options) {
        MarkerHandle marker = new MarkerHandle(options);
        delegate.markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing, unlike the SDK, where addCircle, addPolyline, addPolygon and
     * addGroundOverlay each return a handle to the shape.
     */
    public void addCircle(CircleBuilder options) {
        delegate.circles.add(options);
    }

    public void addPolyline(PolylineBuilder options) {
        delegate.polylines.add(options);
    }

    public void addPolygon(PolygonBuilder options) {
        delegate.polygons.add(options);
    }

    public void addGroundOverlay(OverlayBuilder options) {
        delegate.groundOverlays.add(options);
    }
}
