/*
 * Receives Google Maps callbacks over Binder and routes each one to the handler held in target,
 * using the kind fixed at construction. Each constructor pairs a listener interface descriptor
 * with a kind number and a handler. onTransact switches on that kind, reads the arguments from the
 * incoming parcel and acts on them. The map-ready path (kind 2) stores the map on the activity,
 * then builds more instances of this class and registers each through a transaction on the map's
 * RemoteCaller: info-window long-click, info-window click, marker click, camera idle and, when
 * enabled, map long-click. Those later instances then serve their events, reading shared
 * preferences for their settings.
 */
package app.maps.listeners;

import app.common.ActivityContext;

import parcels.SafeParcelHelper;
import parcels.ObjectWrapperFactory;
import parcels.RemoteObject;

import H1.c_2;

import wrappers.ValueWrapper;
import wrappers.ValueWrapperFactory;

import remote.RemoteCaller;

import binder.BinderStub;
import binder.RemoteFailure;

import delegates.GoogleMapDelegate;
import delegates.UiSettingsDelegate;

import markers.MarkerHolder;

import v1.A_2;

import k0.i_2;

import listeners.CameraIdleListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import app.dialogs.ActionClickListener;
import app.dialogs.ActivityClickListener;
import app.dialogs.CoordResult;
import app.dialogs.NoOpClickListener;

import app.garrelin.ui.DialogClickAction;
import app.garrelin.ui.PositionFix;
import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointInfoListener;
import app.garrelin.ui.WaypointMenuListener;
import app.garrelin.ui.WaypointUtils;

import norvolin.garrelin.GoogleMapViewActivity;
import norvolin.garrelin.R;
import norvolin.garrelin.ViewPhoto;

import com.google.android.gms.internal.ads.ObjectPair;
import com.google.android.gms.internal.ads.StringHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Binder stub serving one of several Google Maps listener interfaces;
 * {@link #kind} selects which one.
 */
public final class MapCallbackStub extends BinderStub {

    /**
     * Handler the events are delivered to. It is typed Object because its type differs by kind,
     * and onTransact casts it back per kind. For kinds 2 and 4 that cast is to
     * GoogleMapViewActivity, so the handler given for those kinds must be that activity or the
     * cast throws ClassCastException.
     */
    public final Object target;

    /**
     * Selects the branch of onTransact, matching the descriptor each constructor passes to super:
     * 0 marker click, 1 map long click, 2 map ready, 3 info-window click, 4 info-window long
     * click, 5 snapshot ready, 6 camera idle. It is final, so one instance serves one listener
     * interface for its whole life.
     */
    public final int kind;

    /**
     * Builds the map long-click listener (kind 1). The ActivityContext carries the preferences,
     * context and activity that case 1 reads on each press. The map argument is only null-checked,
     * not stored.
     */
    public MapCallbackStub(O.a_2 map, ActivityContext context) {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener", 1);
        this.kind = 1;
        this.target = context;
        Objects.requireNonNull(map);
    }

    /**
     * Builds the marker-click listener (kind 0). The map is checked for null and then dropped, as
     * in the other map-taking constructors.
     */
    public MapCallbackStub(O.a_2 map, MarkerClickHandler handler) {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener", 1);
        this.kind = 0;
        this.target = handler;
        Objects.requireNonNull(map);
    }

    /**
     * Builds the info-window click listener (kind 3). The handler is only null-checked when an
     * event arrives.
     */
    public MapCallbackStub(O.a_2 map, InfoWindowClickHandler handler) {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener", 1);
        this.kind = 3;
        this.target = handler;
        Objects.requireNonNull(map);
    }

    /**
     * Builds the info-window long-click listener (kind 4). The handler must be a
     * GoogleMapViewActivity, because case 4 casts target to that class.
     */
    public MapCallbackStub(O.a_2 map, InfoWindowLongClickHandler handler) {
        super("com.google.android.gms.maps.internal.IOnInfoWindowLongClickListener", 1);
        this.kind = 4;
        this.target = handler;
    }

    /**
     * Builds the snapshot callback (kind 5). Every bitmap received, in either parcel form, is
     * handed to update.j.
     */
    public MapCallbackStub(O.a_2 map, i_2 update) {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback", 1);
        this.kind = 5;
        this.target = update;
        Objects.requireNonNull(map);
    }

    /**
     * Builds the camera idle listener (kind 6). Case 6 reads the listener's prefs and activity
     * fields.
     */
    public MapCallbackStub(O.a_2 map, CameraIdleListener listener) {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener", 1);
        this.kind = 6;
        this.target = listener;
        Objects.requireNonNull(map);
    }

    /**
     * Builds the map-ready callback (kind 2). Only the holder is null-checked. The callback must
     * be a GoogleMapViewActivity, because case 2 stores the map on it and registers it as several
     * handlers.
     */
    public MapCallbackStub(ObjectPair holder, MapReadyCallback callback) {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 1);
        this.kind = 2;
        this.target = callback;
        Objects.requireNonNull(holder);
    }

    /**
     * Returns true once a transaction is handled and a no-exception header is written to reply.
     * Returns false, leaving reply untouched, when kind is unknown or the code is not one that
     * kind serves (only 1, or 1 and 2 for snapshots); the binder layer treats that as unhandled.
     * RemoteExceptions raised while handling are rethrown as the unchecked RemoteFailure, since
     * this method declares no checked exceptions.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        switch (this.kind) {

            case 0:
                if (code != 1) {
                    return false;
                }

                // The marker arrives as a strong binder and is turned into a c_2 interface before
                // the end-of-parcel check.
                c_2 markerArg = ObjectWrapperFactory.asInterface(data.readStrongBinder());
                SafeParcelHelper.checkParcelEnd(data);

                // The marker is passed to A_2.h. The getClass call on target throws
                // NullPointerException only if no handler was supplied, and no handler method runs
                // here.
                A_2.h(markerArg);
                ((MarkerClickHandler) this.target).getClass();

                // After the no-exception header, the reply always carries 0 as the listener's
                // boolean result.
                reply.writeNoException();
                reply.writeInt(0);
                return true;

            case 1:
                if (code != 1) {
                    return false;
                }

                // The pressed point comes in as a LatLng parcelable, and its coordinates drive
                // both dialogs below.
                LatLng latLng = (LatLng) SafeParcelHelper.readParcelable(data, LatLng.CREATOR);
                SafeParcelHelper.checkParcelEnd(data);

                ActivityContext ctx = (ActivityContext) this.target;
                SharedPreferences prefs = (SharedPreferences) ctx.prefs;

                // Tracklog deletion needs both flags. If either is off (ShowTracklogPoints
                // defaults to false), the press goes to the create-waypoint dialog instead.
                boolean showTracklog = prefs.getBoolean("ShowTracklogPoints", false);
                boolean showBreadcrumbs = prefs.getBoolean("ShowBreadcrumbs", true);
                Context context = (Context) ctx.context;

                if (showTracklog && showBreadcrumbs) {
                    GoogleMapViewActivity activity = (GoogleMapViewActivity) ctx.activity;

                    // Both the count and the list are loaded with true. The loop below indexes the
                    // list up to count, so the two must describe the same set of points.
                    int count = WaypointUtils.getBreadcrumbCount(activity.getApplicationContext(), true);
                    ArrayList<PositionFix> breadcrumbs = WaypointUtils.loadBreadcrumbs(activity.getApplicationContext(), true);

                    // Offer to delete the first tracklog point within 5 m of the pressed location
                    for (int i = 0; i < count; i++) {
                        PositionFix point = breadcrumbs.get(i);
                        double longitude = point.longitude;
                        double latitude = point.latitude;
                        // Location.distanceBetween writes the distance in metres to element 0 and
                        // the bearings to the later elements, so an array of 3 holds all of them.
                        float[] distance = new float[3];
                        Location.distanceBetween(latitude, longitude, latLng.latitude, latLng.longitude, distance);

                        // For example, a point 3.2 m from the press gets the dialog and one 5.0 m
                        // away does not. Because of the break, only the first close point in list
                        // order is offered. If no point is close, nothing is shown.
                        if (distance[0] < 5) {
                            // DialogClickAction gets the count, the index and the list, so OK can
                            // act on exactly this point. Cancel has no listener and only dismisses
                            // the dialog.
                            new AlertDialog.Builder(context)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Delete tracklog point?")
                                    .setPositiveButton("OK", new DialogClickAction(ctx, count, i, breadcrumbs))
                                    .setNegativeButton("Cancel", null)
                                    .show();
                            break;
                        }
                    }
                } else {
                    // Pressed passes the long-pressed LatLng to ActionClickListener, while Current
                    // gives ActivityClickListener only the context.
                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Create waypoint ?")
                            .setMessage("Would you like to create a waypoint at the pressed location or at your current location ?")
                            .setPositiveButton("Pressed", new ActionClickListener(ctx, latLng, 9, false))
                            .setNeutralButton("Current", new ActivityClickListener(6, ctx))
                            .show();
                }

                // For this listener, no result value follows the header.
                reply.writeNoException();
                return true;

            case 2:
                if (code != 1) {
                    return false;
                }

                // A null binder leaves mapDelegate null. Otherwise an in-process GoogleMapDelegate
                // found by queryLocalInterface is used as is, and any other binder is wrapped in a
                // new proxy on the same descriptor.
                IBinder mapBinder = data.readStrongBinder();
                GoogleMapDelegate mapDelegate;
                if (mapBinder == null) {
                    mapDelegate = null;
                } else {
                    IInterface localInterface = mapBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                    mapDelegate = localInterface instanceof GoogleMapDelegate ? (GoogleMapDelegate) localInterface
                            : new GoogleMapDelegate(mapBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 2);
                }
                SafeParcelHelper.checkParcelEnd(data);
                // The map is stored on the activity first, because every step below reads
                // activity.map rather than gmap.
                O.a_2 gmap = new O.a_2(mapDelegate);

                GoogleMapViewActivity activity = (GoogleMapViewActivity) this.target;
                activity.map = gmap;

                // Registers a new kind-4 stub through transaction 84, with the activity itself as
                // the handler, so info-window long presses are served by case 4.
                RemoteCaller longClickCaller = gmap.r;
                try {
                    MapCallbackStub stub = new MapCallbackStub(gmap, (InfoWindowLongClickHandler) activity);
                    Parcel request = longClickCaller.obtainRequest();
                    SafeParcelHelper.writeStrongInterface(request, stub);
                    longClickCaller.transact(request, 84);
                } catch (RemoteException e) {
                    throw new RemoteFailure(e);
                }

                // Same pattern: transaction 32 registers the kind-3 info-window click stub, again
                // handled by the activity.
                O.a_2 infoWindowMap = activity.map;
                RemoteCaller infoWindowCaller = infoWindowMap.r;
                try {
                    MapCallbackStub stub = new MapCallbackStub(infoWindowMap, (InfoWindowClickHandler) activity);
                    Parcel request = infoWindowCaller.obtainRequest();
                    SafeParcelHelper.writeStrongInterface(request, stub);
                    infoWindowCaller.transact(request, 32);
                } catch (RemoteException e) {
                    throw new RemoteFailure(e);
                }

                // Transaction 30 on the map registers the kind-0 marker click stub.
                O.a_2 markerClickMap = activity.map;
                RemoteCaller markerClickCaller = markerClickMap.r;
                try {
                    MapCallbackStub stub = new MapCallbackStub(markerClickMap, (MarkerClickHandler) activity);
                    Parcel request = markerClickCaller.obtainRequest();
                    SafeParcelHelper.writeStrongInterface(request, stub);
                    markerClickCaller.transact(request, 30);
                } catch (RemoteException e) {
                    throw new RemoteFailure(e);
                }

                // The default preferences loaded here feed the camera idle listener and every
                // setting applied below.
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                O.a_2 cameraIdleMap = activity.map;
                // The camera idle handler keeps these preferences and the activity for case 6 to
                // read. It is registered with transaction 99.
                CameraIdleListener idleListener = new CameraIdleListener(activity, 6, defaultSharedPreferences);
                RemoteCaller cameraIdleCaller = cameraIdleMap.r;
                try {
                    MapCallbackStub stub = new MapCallbackStub(cameraIdleMap, idleListener);
                    Parcel request = cameraIdleCaller.obtainRequest();
                    SafeParcelHelper.writeStrongInterface(request, stub);
                    cameraIdleCaller.transact(request, 99);
                } catch (RemoteException e) {
                    throw new RemoteFailure(e);
                }

                // The last fix is stored as floats in GotoMapPref. The default 0.0 is treated
                // below as no saved position.
                SharedPreferences gotoMapPref = activity.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
                float lastLat = gotoMapPref.getFloat("LastLat", 0.0f);
                float lastLon = gotoMapPref.getFloat("LastLon", 0.0f);

                // Kept as an int because it is written straight into the toolbar transaction's
                // parcel.
                int showToolbar = defaultSharedPreferences.getBoolean("ShowGoogleMapToolbar", false) ? 1 : 0;

                boolean isSatellite = defaultSharedPreferences.getBoolean("GoogleMapSatImagery", true);
                boolean isTerrain = defaultSharedPreferences.getBoolean("GoogleMapTerrainImagery", false);
                boolean showGoogleTiles = defaultSharedPreferences.getBoolean("ShowGoogleTiles", true);

                // ShowGoogleTiles off wins over both imagery flags, and terrain wins over
                // satellite. With default preferences (tiles on, terrain off, satellite on), the
                // value passed is 4.
                if (!showGoogleTiles) {
                    activity.map.s(0);
                } else if (isTerrain) {
                    activity.map.s(3);
                } else {
                    activity.map.s(isSatellite ? 4 : 1);
                }

                // The object from activity.map.p() holds a UiSettingsDelegate in q. Transaction 1
                // is sent with the int 1 whatever the preferences say.
                v0.f_2 uiSettings = activity.map.p();
                uiSettings.getClass();
                try {
                    RemoteCaller uiCaller = (UiSettingsDelegate) uiSettings.q;
                    Parcel request = uiCaller.obtainRequest();
                    request.writeInt(1);
                    uiCaller.transact(request, 1);
                } catch (RemoteException e) {
                    throw new RemoteFailure(e);
                }

                // Transaction 18 carries showToolbar: 1 when ShowGoogleMapToolbar is set, 0
                // otherwise.
                v0.f_2 toolbarSettings = activity.map.p();
                toolbarSettings.getClass();
                try {
                    RemoteCaller toolbarCaller = (UiSettingsDelegate) toolbarSettings.q;
                    Parcel request = toolbarCaller.obtainRequest();
                    request.writeInt(showToolbar);
                    toolbarCaller.transact(request, 18);
                } catch (RemoteException e) {
                    throw new RemoteFailure(e);
                }

                // Flag 128 is added or cleared on every map-ready call, so a KeepScreenOn change
                // made since the last opening takes effect in either direction.
                Window window = activity.getWindow();
                if (defaultSharedPreferences.getBoolean("KeepScreenOn", false)) {
                    window.addFlags(128);
                } else {
                    window.clearFlags(128);
                }

                // Requests orientation 4 when AutoRotate is on and 1 otherwise. Both paths set a
                // value, so an earlier request is always replaced.
                if (defaultSharedPreferences.getBoolean("AutoRotate", false)) {
                    activity.setRequestedOrientation(4);
                } else {
                    activity.setRequestedOrientation(1);
                }

                // The starting camera is chosen in this order: a pending map-centre request from
                // MapPref, else the last fix when CentreOnLocationWhenMapOpened is on, else the
                // last viewed position.
                boolean centreOnLocation = defaultSharedPreferences.getBoolean("CentreOnLocationWhenMapOpened", true);
                SharedPreferences mapPref = activity.getApplicationContext().getSharedPreferences("MapPref", Context.MODE_PRIVATE);

                // UseMapCentreLocation is a one-shot request. The saved centre goes to L1.d.w with
                // zoom 17 and the waypoint name is copied to the activity. The flag is then
                // written back as false with commit, so the next opening falls through to the
                // other choices.
                if (mapPref.getBoolean("UseMapCentreLocation", false)) {
                    float mapCentreLat = mapPref.getFloat("MapCentreLat", 0.0f);
                    float mapCentreLon = mapPref.getFloat("MapCentreLon", 0.0f);
                    activity.selectedWaypointName = mapPref.getString("MapCentreWaypoint", "");

                    i_2 update = L1.d.w(new LatLng(mapCentreLat, mapCentreLon), 17.0f);
                    activity.map.q(update);

                    SharedPreferences.Editor editor = mapPref.edit();
                    editor.putBoolean("UseMapCentreLocation", false);
                    editor.commit();
                } else if (centreOnLocation) {
                    // Both coordinates must be non-zero. For example, a saved fix at latitude 0.0
                    // is skipped and no camera call is made.
                    if (lastLon != 0.0f && lastLat != 0.0f) {
                        i_2 update = L1.d.w(new LatLng(lastLat, lastLon), 15.0f);
                        activity.map.q(update);
                    }
                } else {
                    // Uses the saved zoom, defaulting to 15 when none was stored, with the same
                    // non-zero check on the position.
                    float lastViewedLat = gotoMapPref.getFloat("LastViewedLat", 0.0f);
                    float lastViewedLon = gotoMapPref.getFloat("LastViewedLon", 0.0f);
                    float lastViewedZoom = gotoMapPref.getFloat("LastViewedZoom", 15.0f);

                    if (lastViewedLon != 0.0f && lastViewedLat != 0.0f) {
                        i_2 update = L1.d.w(new LatLng(lastViewedLat, lastViewedLon), lastViewedZoom);
                        activity.map.q(update);
                    }
                }

                // The long-press listener is registered only when EnableLongPressOnMap is on (the
                // default). The ActivityContext built here wraps the activity and these
                // preferences for case 1.
                if (defaultSharedPreferences.getBoolean("EnableLongPressOnMap", true)) {
                    O.a_2 longPressMap = activity.map;
                    ActivityContext listenerContext = new ActivityContext(activity, defaultSharedPreferences, activity);
                    RemoteCaller longPressCaller = longPressMap.r;
                    try {
                        MapCallbackStub stub = new MapCallbackStub(longPressMap, listenerContext);
                        Parcel request = longPressCaller.obtainRequest();
                        SafeParcelHelper.writeStrongInterface(request, stub);
                        longPressCaller.transact(request, 29);
                    } catch (RemoteException e) {
                        throw new RemoteFailure(e);
                    }
                }

                // The hint is shown on every opening while ShowGoogleMapHint stays true. The
                // negative button hands the activity to ActivityClickListener.
                if (defaultSharedPreferences.getBoolean("ShowGoogleMapHint", true)) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Important")
                            .setMessage("The first time you use this page you will need to have mobile data or Wifi enabled to allow Google to validate the map key.\n\nLong-press the map to create a waypoint at a selected location, or double-tap the map to zoom in.")
                            .setPositiveButton("OK", new NoOpClickListener(11))
                            .setNegativeButton("Don't tell me again", new ActivityClickListener(7, activity))
                            .show();
                }

                // All registrations and settings above run synchronously inside this transaction,
                // before the reply is written.
                reply.writeNoException();
                return true;

            case 3:
                if (code != 1) {
                    return false;
                }

                // Kind 3 reads the marker, passes it to A_2.h and only null-checks the handler. No
                // handler method is invoked.
                c_2 infoWindowArg = ObjectWrapperFactory.asInterface(data.readStrongBinder());
                SafeParcelHelper.checkParcelEnd(data);

                A_2.h(infoWindowArg);
                ((InfoWindowClickHandler) this.target).getClass();

                // Unlike kind 0, no result value follows the header.
                reply.writeNoException();
                return true;

            case 4:
                if (code != 1) {
                    return false;
                }

                c_2 infoWindowLongArg = ObjectWrapperFactory.asInterface(data.readStrongBinder());
                SafeParcelHelper.checkParcelEnd(data);

                // MarkerHolder wraps the marker binder so its tag and title can be read through
                // its delegate.
                MarkerHolder markerHandle = new MarkerHolder(infoWindowLongArg);
                GoogleMapViewActivity activity2 = (GoogleMapViewActivity) this.target;
                activity2.getClass();

                // The marker's tag tells what it stands for: 0 own location, 1 waypoint, 2 reference waypoint, 4 photo
                Object tag;
                try {
                    // Transaction 30 on the marker delegate returns the tag as a wrapped object.
                    // The reply parcel is recycled once the binder is read, and the unwrapped
                    // value must be an Integer for the cast below.
                    RemoteCaller markerCaller = (RemoteObject) markerHandle.delegate;
                    Parcel tagReply = markerCaller.transactWithReply(markerCaller.obtainRequest(), 30);
                    ValueWrapper tagWrapper = ValueWrapperFactory.asInterface(tagReply.readStrongBinder());
                    tagReply.recycle();
                    tag = ValueWrapperFactory.unwrap(tagWrapper);
                } catch (RemoteException e) {
                    throw new RemoteFailure(e);
                }
                int typeFlag = ((Integer) tag).intValue();

                // This check stands apart from the else-if chain below. A tag of 0 matches nothing
                // in that chain, so only the location dialog runs.
                if (typeFlag == 0) {
                    View rootView = activity2.findViewById(R.id.outer_layout);
                    Context dialogContext = rootView.getContext();
                    SharedPreferences defaultPrefs2 = PreferenceManager.getDefaultSharedPreferences(activity2.getApplicationContext());

                    // Reads the display settings: datum name and index, degree format, lat/lon
                    // versus grid output, and units. The defaults are WGS84, index 4, Deg, grid
                    // and metric.
                    String coordinateSystem = defaultPrefs2.getString("Datum", "WGS84");
                    int datumIndex = defaultPrefs2.getInt("DatumIndex", 4);
                    String degFormat = defaultPrefs2.getString("DegFormat", "Deg");
                    boolean showLatLon = defaultPrefs2.getBoolean("LatLong", false);
                    boolean isMetric = defaultPrefs2.getBoolean("Metric", true);
                    boolean isNautical = defaultPrefs2.getBoolean("Nautical", false);
                    double unitScale = isMetric ? 1.0d : 3.2808333333464565d;

                    SharedPreferences gotoPref = activity2.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
                    // The last position is kept as strings and parsed to doubles. A missing key
                    // parses from "0".
                    double lat = Double.parseDouble(gotoPref.getString("LastLatS", "0"));
                    double lon = Double.parseDouble(gotoPref.getString("LastLonS", "0"));
                    double alt = Double.parseDouble(gotoPref.getString("LastAltS", "0"));

                    // convertCoordinates returns the two formatted coordinate halves used below,
                    // using the activity's digit counts for each format.
                    CoordResult coords = WaypointUtils.convertCoordinates(lat, lon, rootView.getContext(), false, coordinateSystem, showLatLon, degFormat, null, activity2.enDigits, activity2.decDegDigits, activity2.dmDigits, activity2.dmsDigits);
                    boolean useLongitudeOrigin = PreferenceManager.getDefaultSharedPreferences(activity2.getApplicationContext()).getBoolean("CustomUseLonOrigin", false);

                    String coordText;
                    if (showLatLon) {
                        coordText = "";
                    } else {
                        // There is no zone line in lat/lon mode, or when datum index 7 is used
                        // with a custom longitude origin. Every other grid view gets one.
                        if (datumIndex == 7 && useLongitudeOrigin) {
                            coordText = "";
                        } else {
                            // Six-degree zones are counted from 180° W. Longitude 2.35 gives
                            // (182.35 / 6) + 1 = 31.39, so zone 31. The clamp keeps 180° E, which
                            // would give 61, at 60.
                            int utmZone = (int) (((lon + 180.0d) / 6.0d) + 1.0d);
                            if (utmZone < 1) {
                                utmZone = 1;
                            } else if (utmZone > 60) {
                                utmZone = 60;
                            }

                            char bandLetter = WaypointUtils.utmBandLetter(lat);
                            // A blank band letter leaves only the zone number. The hemisphere
                            // comes from the sign of the latitude, so zone 31 with band U and a
                            // positive latitude reads "Zone = 31U (Northern)".
                            String zone = bandLetter != ' ' ? Integer.toString(utmZone) + String.valueOf(bandLetter) : Integer.toString(utmZone);
                            coordText = "Zone = " + zone + (lat < 0.0d ? " (Southern)\n" : " (Northern)\n");
                        }
                    }

                    // first is the easting in grid mode and the longitude in lat/lon mode, so the
                    // halves swap in lat/lon mode to put the latitude on the first line.
                    String coord1 = showLatLon ? coords.second : coords.first;
                    String first = StringHelper.append(new StringBuilder(), showLatLon ? "Latitude = " : "Easting = ", coord1);
                    String coord2 = showLatLon ? coords.first : coords.second;
                    String second = StringHelper.append(new StringBuilder(), showLatLon ? "Longitude = " : "Northing = ", coord2);
                    StringBuilder altText = new StringBuilder();
                    altText.append("Altitude = ");
                    // Scales, then adds 0.5 and truncates. For example, 100 m non-metric gives 100
                    // × 3.2808333 + 0.5 = 328.58, shown as 328 ft. Negative values truncate toward
                    // zero, so -10.7 m shows as -10 m.
                    altText.append(Integer.toString((int) ((alt * unitScale) + 0.5d)));
                    altText.append(isMetric ? " m" : " ft");
                    String message = coordText + first + "\n" + second + "\n" + altText;
                    // HaveGPSFix, true by default, changes only the title wording.
                    String title = gotoPref.getBoolean("HaveGPSFix", true) ? "Current location" : "Last known location";
                    new AlertDialog.Builder(dialogContext).setTitle(title).setMessage(message).setPositiveButton("OK", new NoOpClickListener(14)).show();
                }

                if (typeFlag == 1) {
                    // The marker title is remembered on the activity and matched against waypoint
                    // names, ignoring case. The first match gives the index; no match gives -1.
                    activity2.savedTitle = markerHandle.getTitle();
                    List<Waypoint> waypoints = activity2.waypoints;
                    int size = waypoints.size();
                    int i = 0;

                    while (true) {
                        if (i >= size) {
                            i = -1;
                            break;
                        }
                        if (waypoints.get(i).name.equalsIgnoreCase(activity2.savedTitle)) {
                            break;
                        }
                        i++;
                    }

                    int selectedIndex = i;

                    // Without a match nothing is shown. With one, WaypointMenuListener gets the
                    // index plus the unit settings it needs for the six options.
                    if (selectedIndex >= 0 && selectedIndex < size) {
                        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity2.getApplicationContext());
                        boolean isMetric = defaultPrefs.getBoolean("Metric", true);
                        boolean isNautical = defaultPrefs.getBoolean("Nautical", false);
                        double unitScale = isMetric ? 1.0d : 3.2808333333464565d;
                        View rootView = activity2.findViewById(R.id.outer_layout);
                        Context dialogContext = rootView.getContext();
                        CharSequence[] options = {"Goto", "Properties", "Move", "Move to my location", "Rename", "Delete"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
                        builder.setTitle(activity2.savedTitle);
                        builder.setItems(options, new WaypointMenuListener(activity2, selectedIndex, defaultPrefs, activity2, dialogContext, unitScale, isMetric, isNautical));
                        builder.create().show();
                    }
                } else if (typeFlag == 2) {
                    // Same lookup over the reference waypoints. A match opens a three-item menu
                    // handled by WaypointInfoListener.
                    activity2.savedTitle = markerHandle.getTitle();
                    List<Waypoint> referenceWaypoints = activity2.referenceWaypoints;
                    int size2 = referenceWaypoints.size();
                    int i = 0;

                    while (true) {
                        if (i >= size2) {
                            i = -1;
                            break;
                        }
                        if (referenceWaypoints.get(i).name.equalsIgnoreCase(activity2.savedTitle)) {
                            break;
                        }
                        i++;
                    }

                    int selectedRef = i;

                    if (selectedRef >= 0 && selectedRef < size2) {
                        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity2.getApplicationContext());
                        boolean isMetric = defaultPrefs.getBoolean("Metric", true);
                        boolean isNautical = defaultPrefs.getBoolean("Nautical", false);
                        double unitScale = isMetric ? 1.0d : 3.2808333333464565d;
                        View rootView = activity2.findViewById(R.id.outer_layout);
                        Context dialogContext = rootView.getContext();
                        CharSequence[] options = {"Add as normal waypoint", "Add as normal waypoint and Goto", "Properties"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
                        builder.setTitle(activity2.savedTitle);
                        builder.setItems(options, new WaypointInfoListener(activity2, selectedRef, dialogContext, defaultPrefs, unitScale, isMetric, isNautical));
                        builder.create().show();
                    }
                } else if (typeFlag != 3 && typeFlag == 4) {
                    String title = markerHandle.getTitle();

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity2.getApplicationContext());
                    String path;

                    // Photos are looked up either in a session folder ending in /Pics or in
                    // DCIM/Camera under the app's external files directory. An empty path skips
                    // the viewer.
                    if (preferences.getBoolean("StorePhotosUnderGarreLinFolder", true)) {
                        path = WaypointUtils.createSessionFolder(activity2, "/Pics");
                    } else {
                        path = StringHelper.join(activity2.getExternalFilesDir(null).getAbsolutePath(), "/DCIM/Camera/");
                    }

                    if (path.length() > 0) {
                        // ViewPhoto receives the folder and the file name as the Path and Filename
                        // extras.
                        Intent intent = new Intent(activity2, ViewPhoto.class);
                        intent.putExtra("Path", path);
                        intent.putExtra("Filename", title);
                        activity2.startActivity(intent);
                    }
                }

                reply.writeNoException();
                return true;

            case 5:
                // Snapshots arrive in two forms: code 1 carries the Bitmap as a parcelable, and
                // code 2 carries a wrapped object to unwrap. Both go to the same callback.j, and
                // any other code is left unhandled.
                i_2 callback = (i_2) this.target;

                switch (code) {
                    case 1:
                        Bitmap bitmap = (Bitmap) SafeParcelHelper.readParcelable(data, Bitmap.CREATOR);
                        SafeParcelHelper.checkParcelEnd(data);
                        callback.j(bitmap);
                        break;
                    case 2:
                        ValueWrapper wrappedBitmap = ValueWrapperFactory.asInterface(data.readStrongBinder());
                        SafeParcelHelper.checkParcelEnd(data);
                        callback.j((Bitmap) ValueWrapperFactory.unwrap(wrappedBitmap));
                        break;
                    default:
                        return false;
                }

                reply.writeNoException();
                return true;

            case 6:
                if (code != 1) {
                    return false;
                }

                // The listener's stored preferences and activity were set up in the map-ready path
                // of case 2.
                CameraIdleListener cameraIdleListener = (CameraIdleListener) this.target;

                SharedPreferences cameraPrefs = (SharedPreferences) cameraIdleListener.prefs;
                boolean showOfflineTiles = cameraPrefs.getBoolean("ShowOfflineTiles", false);
                if (showOfflineTiles) {
                    GoogleMapViewActivity cameraActivity = (GoogleMapViewActivity) cameraIdleListener.activity;
                    // A refresh is scheduled only when offline tiles are shown from zoom-level
                    // folders (no tilelist.txt), whose tiles change with the camera.
                    if (cameraActivity.useXyzDirectories) {
                        cameraActivity.scheduleRefresh();
                    }
                }

                reply.writeNoException();
                return true;

            default:
                return false;
        }
    }
}
