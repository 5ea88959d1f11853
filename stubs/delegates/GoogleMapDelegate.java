/*
 * Stand-in for the Google maps SDK's map engine behind IGoogleMapDelegate (obfuscated
 * delegates.GoogleMapDelegate). It draws nothing: it keeps what is added to the map, the camera,
 * the map type and the view's size, serves the transaction codes the code sends (14 clear,
 * 29 map long click, 30 marker click, 32 info-window click, 84 info-window long click and 99 camera
 * idle listeners, 38 snapshot), and calls the registered listeners through their binders when the
 * user's gestures are played on it (longClick, clickMarker, clickInfoWindow, longClickInfoWindow).
 */
package delegates;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import L1.MapStub;

import M1.CircleBuilder;
import M1.MarkerHandle;
import M1.OverlayBuilder;
import M1.PolygonBuilder;
import M1.PolylineBuilder;

import k0.i_2;

import remote.RemoteCaller;

import wrappers.ValueWrapper;

public final class GoogleMapDelegate extends MapStub implements RemoteCaller {

    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IGoogleMapDelegate";

    public static final float MIN_ZOOM = 2.0F;
    public static final float MAX_ZOOM = 21.0F;

    public final ArrayList<MarkerHandle> markers = new ArrayList<>();
    public final ArrayList<CircleBuilder> circles = new ArrayList<>();
    public final ArrayList<PolylineBuilder> polylines = new ArrayList<>();
    public final ArrayList<PolygonBuilder> polygons = new ArrayList<>();
    public final ArrayList<OverlayBuilder> groundOverlays = new ArrayList<>();
    public final UiSettingsDelegate uiSettings = new UiSettingsDelegate();
    // Listener binders by the transaction code that registered them
    public final SparseArray<IBinder> listeners = new SparseArray<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0F);
    // 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid
    public int mapType = 1;
    // The marker whose info window is open
    public MarkerHandle infoWindow;
    public int width;
    public int height;
    public float density = 1.0F;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Serves the map through remote, which must be a local Binder: this object becomes its
     * interface. The third argument of the SDK's constructor is not used here.
     */
    public GoogleMapDelegate(IBinder remote, String descriptor, int unused) {
        super(remote, descriptor);
        ((Binder) remote).attachInterface(this, descriptor);
    }

    public Projection getProjection() {
        return new Projection(camera, width, height, density);
    }

    // A move that changes the camera is followed by a camera-idle call
    public void moveCamera(i_2 update) {
        CameraPosition moved = update.applyTo(camera);
        // Zoom is held to a fixed 2..21 here, while the SDK's limits depend on the map type and
        // the place shown.
        moved = new CameraPosition(moved.target,
            Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom)), moved.bearing);
        if ((moved.target.latitude == camera.target.latitude)
            && (moved.target.longitude == camera.target.longitude)
            && (moved.zoom == camera.zoom) && (moved.bearing == camera.bearing)) {
            return;
        }
        camera = moved;
        handler.post(new Runnable() {
            @Override
            public void run() {
                call(99, Parcel.obtain(), false);
            }
        });
    }

    public void longClick(LatLng point) {
        Parcel data = Parcel.obtain();
        data.writeInt(1);
        point.writeToParcel(data, 0);
        call(29, data, false);
    }

    /**
     * A click the listener does not consume opens the marker's info window, which only a marker
     * with a title has.
     */
    public void clickMarker(MarkerHandle marker) {
        Parcel data = Parcel.obtain();
        data.writeStrongBinder(marker);
        // An unconsumed click only opens the info window here, while the SDK's default also moves
        // the camera so that the marker is centred.
        if (!call(30, data, true) && (marker.title != null)) {
            infoWindow = marker;
        }
    }

    public void clickInfoWindow() {
        if (infoWindow != null) {
            Parcel data = Parcel.obtain();
            data.writeStrongBinder(infoWindow);
            call(32, data, false);
        }
    }

    public void longClickInfoWindow() {
        if (infoWindow != null) {
            Parcel data = Parcel.obtain();
            data.writeStrongBinder(infoWindow);
            call(84, data, false);
        }
    }

    /**
     * Sends data to the listener registered under code as its call 1. With answers, the listener
     * replies whether it consumed the event; without a listener nothing is consumed.
     */
    private boolean call(int code, Parcel data, boolean answers) {
        IBinder listener = listeners.get(code);
        Parcel reply = Parcel.obtain();
        try {
            if (listener == null) {
                return false;
            }
            listener.transact(1, data, reply, 0);
            reply.readException();
            return answers && (reply.readInt() != 0);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    // A plain bitmap of the view's size, handed to the callback wrapped in a binder (its call 2)
    private void snapshot(final IBinder callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
            Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                data.writeStrongBinder(new ValueWrapper(bitmap));
                try {
                    callback.transact(2, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        });
    }

    @Override
    public Parcel obtainRequest() {
        return obtainParcel();
    }

    @Override
    public void transact(Parcel request, int code) throws RemoteException {
        transactAndReadException(request, code);
    }

    @Override
    public Parcel transactWithReply(Parcel request, int code) throws RemoteException {
        transactAndReadException(request, code);
        return Parcel.obtain();
    }

    @Override
    public void transactAndReadException(Parcel request, int code) throws RemoteException {
        request.setDataPosition(0);
        try {
            switch (code) {
                case 14:
                    markers.clear();
                    circles.clear();
                    polylines.clear();
                    polygons.clear();
                    groundOverlays.clear();
                    infoWindow = null;
                    break;
                case 29:
                case 30:
                case 32:
                case 84:
                case 99:
                    listeners.put(code, request.readStrongBinder());
                    break;
                case 38:
                    IBinder callback = request.readStrongBinder();
                    // A bitmap to draw into may follow; this stand-in always makes its own
                    request.readStrongBinder();
                    snapshot(callback);
                    break;
                default:
                    // The SDK engine serves every method of its interface; here any code not
                    // listed above fails with RemoteException.
                    throw new RemoteException("map transaction " + code + " is not served");
            }
        } finally {
            request.recycle();
        }
    }
}
