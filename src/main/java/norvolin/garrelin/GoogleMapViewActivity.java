/*
 * Shows a Google map fragment and, in refreshMap, draws onto it from preferences and stored files:
 * offline tile overlays, the last known position, tracked friends, waypoints and a reference set
 * with their labels, a scale bar, a UTM grid with tracklog coverage cells, tracklogs, a waypoint
 * route, a goto leg and photo markers. onCreate queues this activity as the fragment's map-ready
 * callback and reads the free-version flag, which caps stored waypoints at 3 and hides the tile
 * download item. onResume makes a Handler and posts refreshTask after 100 ms, scheduleRefresh
 * reposts it 1000 ms later, and onPause cancels it and saves the camera target and zoom.
 * refreshMap hands the visible box and truncated zoom to loadOfflineTiles. loadOfflineTiles caches
 * tile names and bounds in parallel list fields, which are cleared by onResume or by a change of
 * zoom folder.
 */
package norvolin.garrelin;

import astro.Bounds;

import F1.BaseProxy;

import G1.RuntimeRemoteException;

import H1.ParcelUtils;

import app.maps.listeners.InfoWindowClickHandler;
import app.maps.listeners.InfoWindowLongClickHandler;
import app.maps.listeners.MapCallbackStub;
import app.maps.listeners.MapReadyCallback;
import app.maps.listeners.MarkerClickHandler;
import app.maps.listeners.SnapshotCallback;
import K1.MapReadyHolder;

import L1.CameraUpdateHelper;
import L1.MapStub;

import M1.CameraBuilder;
import M1.CircleBuilder;
import M1.MarkerBuilder;
import M1.MarkerHandle;
import M1.OverlayBuilder;
import M1.PolygonBuilder;
import M1.PolylineBuilder;

import O.MapHandle;

import Y2.InternalUtils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.dialogs.NoOpClickListener;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.ObjectPair;
import com.google.android.gms.internal.ads.StringHelper;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import k0.CameraUpdate;

import datum.DatumIndex;

import app.tasks.TaskRunnable;

import v0.BitmapDescriptor;

import v1.Preconditions;

import app.garrelin.ui.AdSetup;
import app.garrelin.ui.FileTypeFilter;
import app.garrelin.ui.GeodeticConverter;
import app.garrelin.ui.GotoDialogListener;
import app.garrelin.ui.MapInfo;
import app.garrelin.ui.PositionFix;
import app.garrelin.ui.SortComparator;
import app.garrelin.ui.UiHelper;
import app.garrelin.ui.Vec2;
import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;

public class GoogleMapViewActivity extends Activity implements InfoWindowLongClickHandler, MarkerClickHandler,
    InfoWindowClickHandler, MapReadyCallback {

    /**
     * Rebuilt by each refreshMap pass from WaypointUtils.loadWaypoints with flag true. That pass
     * then appends an entry named *** for the last known position and one entry per tracked
     * friend. Route indices in refreshMap point into the loaded part, which comes before these
     * additions, so they stay valid.
     */
    public ArrayList<Waypoint> waypoints;
    /**
     * Set in each refreshMap pass: the stored set loaded with flag false when ShowReferenceSet is
     * on, else an empty list. It is null until the first pass reaches that point.
     */
    public ArrayList<Waypoint> referenceWaypoints;
    /**
     * Created in onResume and set to null in onPause; scheduleRefresh checks it, so refresh
     * requests made while the activity is paused are dropped instead of posted.
     */
    public Handler handler;
    /**
     * Runnable posted on handler, first 100 ms after onResume and again 1000 ms after each
     * scheduleRefresh call. A fresh instance is made on every onResume, and the reference is
     * cleared in onPause.
     */
    public TaskRunnable refreshTask;
    public String savedTitle;
    /**
     * Reset to false at the start of loadOfflineTiles and set true when the chosen offline folder
     * has no tilelist.txt at its top. When true, only tiles overlapping the widened view are
     * drawn, and the grey coverage polygon and the cutoff at 100 chosen tiles apply.
     */
    public boolean useXyzDirectories = false;
    /**
     * Compared with each drawn waypoint's name in refreshMap and set back to an empty string
     * there.
     */
    public String selectedWaypointName = "";
    /**
     * Read from the FreeVersion intent extra in onCreate. When true, adding waypoints stops at 3
     * stored ones, the downloadMap menu item is hidden, the MobileAds call is made, and the flag
     * is passed on to MapLayersActivity.
     */
    public boolean freeVersion = false;
    /**
     * Null until assigned outside the methods shown here. refreshMap and onOptionsItemSelected
     * return early while it is null; loadOfflineTiles checks it only after the tile lists are
     * loaded.
     */
    public O.a_2 map = null;
    /**
     * Coordinate digit counts. onCreate overwrites these four fields from ENDigits, DecDegDigits,
     * DMDigits and DMSDigits, using the same defaults as these initialisers.
     */
    public int enDigits = 0;
    public int decDegDigits = 6;
    public int dmDigits = 3;
    public int dmsDigits = 2;
    /**
     * Offline tile cache: tileNames and the four bound lists below are parallel, so index i in
     * each describes one tile. Code that adds a name must add its four bounds or remove the name
     * again, or later lookups by index mix up tiles.
     */
    public final ArrayList tileNames = new ArrayList<>();
    /**
     * True once tileNames has been filled for the current offline folder and level;
     * loadOfflineTiles reads no list files while it stays true. Cleared in onResume and when the
     * chosen zoom folder changes.
     */
    public boolean tileListLoaded = false;
    /**
     * Southern edge of each tile in degrees, stored as Double; the drawing code reads this list
     * into variables named r_top.
     */
    public final ArrayList tileMinLats = new ArrayList<>();
    public final ArrayList tileMinLons = new ArrayList<>();
    public final ArrayList tileMaxLats = new ArrayList<>();
    public final ArrayList tileMaxLons = new ArrayList<>();
    /**
     * True once the four bound lists line up with tileNames. It stays false after tilelist.txt is
     * read, so the bounds are then taken from each listed file through MapInfo.
     */
    public boolean tileBoundsLoaded = false;
    /**
     * Integer indices into tileNames for the tiles to draw, cleared and refilled on every
     * loadOfflineTiles call that gets past the loading stage.
     */
    public final ArrayList visibleTileIndices = new ArrayList<>();
    /**
     * Zoom folder whose tiles are cached, or -1 when none is chosen; onResume resets it so the
     * next call picks a level again.
     */
    public int currentTileLevel = -1;

    /**
     * Returns true only for a non-empty string made solely of ASCII 0 to 9, with no sign or
     * spaces: "12" gives true, while "", "-3" and "1a" give false. loadOfflineTiles uses it to
     * pick folder names that are zoom levels or tile columns before calling Integer.parseInt.
     */
    public static boolean isDigits(String s) {
        int length = s.length();
        if (length == 0) {
            return false;
        }
        int i = 0;
        while (i < length) {
            char c = s.charAt(i);
            if ((c >= '0') && (c <= '9')) {
                i++;
            } else {
                return false;
            }
        }
        return true;
    }

    // Bounds of a slippy-map tile x/y at zoom level z
    public static Bounds tileBounds(int x, int y, int z) {
        Bounds bounds = new Bounds();

        // n is the tile count per axis at zoom z. Longitude is linear in x, so for z = 1 and x = 0
        // the west edge is 0/2 × 360 − 180 = −180 and the east edge is 1/2 × 360 − 180 = 0.
        double n = Math.pow(2.0, z);
        bounds.west = (x / n) * 360.0 - 180.0;

        // Inverse Web Mercator, where y grows southward, so row y gives the north edge and y + 1
        // the south edge. For z = 1 and y = 0, atan(sinh(π)) is about 85.05 degrees north and
        // atan(sinh(0)) is 0.
        double lat_rad = Math.atan(Math.sinh(Math.PI - (2.0 * Math.PI * y) / n));
        bounds.north = Math.toDegrees(lat_rad);

        bounds.east = ((x + 1.0) / n) * 360.0 - 180.0;

        lat_rad = Math.atan(Math.sinh(Math.PI - (2.0 * Math.PI * (y + 1.0)) / n));
        bounds.south = Math.toDegrees(lat_rad);

        return bounds;
    }

    /**
     * Removing the pending refreshTask before posting makes repeated calls collapse into one run
     * 1000 ms after the last call. Between onPause and onResume handler is null, so the call does
     * nothing.
     */
    public final void scheduleRefresh() {
        Handler refresh_handler = handler;
        if (refresh_handler != null) {
            refresh_handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 1000L);
        }
    }

    /**
     * Shows a name prompt for a new waypoint. The OK button's GotoDialogListener receives the
     * position, time, description, context, current count and keepOpen flag; Cancel closes the
     * prompt with no other effect. The passed context is used for counting and for the limit
     * alert, but the prompt itself is built on this activity.
     */
    public final void showAddWaypointDialog(Context context, double lat,
        double lon, double altitude, String name,
        String description, boolean usePast, long timeStamp, boolean keepOpen) {

        // Count of stored waypoints with flag true; it drives both the free-version limit and the
        // default name.
        int i_curr_num_waypoints = WaypointUtils.getWaypointCount(context, true);

        // The free version stops at 3 stored waypoints: the alert is shown and the method returns
        // before any prompt is inflated.
        if (freeVersion && (i_curr_num_waypoints >= 3)) {
            new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Limitation reached")
            .setMessage("Sorry, the lite version of this program can only store 3 waypoints.")
            .setPositiveButton("Ok", new NoOpClickListener(12)).show();
            return;
        }

        String s_default_prefix = "W";

        SharedPreferences sharedpreferences
        = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // DefaultWaypointPrefix falls back to W when the preference has never been set.
        String s_default_waypoint_prefix = sharedpreferences.getString(
            "DefaultWaypointPrefix",
            s_default_prefix);

        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog1, null);

        EditText te = (EditText) textEntryView.findViewById(R.id.edit1);

        // An empty name gets the prefix plus the count plus one: with prefix W and 4 stored
        // waypoints the field shows W5. A given name is placed in the field as is, for the user to
        // edit.
        if (name.isEmpty()) {
            te.setText(DatumIndex.newBuilder(s_default_waypoint_prefix)
                .append(Integer.toString(i_curr_num_waypoints + 1))
                .toString());
        } else {
            te.setText(name);
        }
        new AlertDialog.Builder(this).setTitle("Enter waypoint name")
        .setView(textEntryView)
        .setPositiveButton("OK", new GotoDialogListener(this, textEntryView,
            lat, lon, altitude, usePast, timeStamp, description, context,
            i_curr_num_waypoints, keepOpen))
            .setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Draws the layers from current preferences and files, in this order: offline tiles, own
     * position, friends, waypoints, reference waypoints, scale bar, grid and coverage, tracklog,
     * reference tracklog, route, goto leg, photos. It does nothing while map is null. If the green
     * arrow icon cannot be decoded, it stops after the tile step, before adding any marker.
     */
    public final void refreshMap() {
        MapHandle MapHandle = this.map;
        if (MapHandle != null) {
            try {
                BaseProxy delegate = (MapStub) MapHandle.delegate;
                // This remote call on the map delegate runs before anything is added in this pass;
                // onStop issues the same call. A RemoteException is rethrown as the unchecked
                // RuntimeRemoteException, so it leaves refreshMap.
                delegate.transactAndReadException(delegate.obtainParcel(), 14);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            SharedPreferences shared_pref
            = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            boolean use_satellite_base = shared_pref.getBoolean(
                "GoogleMapSatImagery", true);

            boolean show_scale_bar = shared_pref.getBoolean("ShowScalebar", false);

            boolean show_tracklog = shared_pref.getBoolean("ShowBreadcrumbs", true);

            boolean b_show_waypoints = shared_pref.getBoolean("ShowWaypoints", true);

            boolean b_use_offline_tiles = shared_pref.getBoolean("ShowOfflineTiles", false);

            shared_pref.getBoolean("ShowGoogleTiles", true);

            boolean b_show_heading = shared_pref.getBoolean("ShowDirectionArrow", false);
            boolean b_show_all_wpt_description = shared_pref.getBoolean("ShowWaypointLabels", true);
            boolean b_show_ref_wp_description = shared_pref.getBoolean("ShowRefWaypointLabels", false);
            boolean b_auto_rotate_map = shared_pref.getBoolean("AutoRotateMap", false);
            boolean b_show_ref_wp_set = shared_pref.getBoolean("ShowReferenceSet", true);
            boolean b_append_desc_to_name = shared_pref.getBoolean("AppendDescToNameOnExport", false);
            boolean b_show_route = shared_pref.getBoolean("ShowRoute", false);
            boolean b_show_proximity_circles = shared_pref.getBoolean("ShowProximityCircles", false);
            // Stored as an int number of metres, default 50, and widened to double for use as the
            // circle radius for both waypoint sets.
            double i_prox_dist_meters = shared_pref.getInt("ProximityDistance", 50);
            boolean b_show_go_to_leg = shared_pref.getBoolean("ShowGotoLine", false);
            boolean b_show_web_tracking_waypoints = shared_pref.getBoolean("WebTrackingEnabled", false);
            boolean b_show_photo_waypoints = shared_pref.getBoolean("ShowPhotosOnMap", false);
            boolean b_show_tracklog_points = shared_pref.getBoolean("ShowTracklogPoints", false);
            boolean b_show_gridlines = shared_pref.getBoolean("ShowGridLines", false);
            boolean b_show_map_coverage = shared_pref.getBoolean("ShowGridCoverage", false);

            // Whole-world defaults: if the visible region cannot be read, waypoints count as in
            // view, and the scale bar, grid and offline tiles work from this box. In that case
            // loadOfflineTiles also receives the default zoom of 15.
            double r_bbox_min_lat = -90.0;
            double r_bbox_max_lat = 90.0;
            double r_bbox_min_lon = -180.0;
            double r_bbox_max_lon = 180.0;
            int i = 15;

            if (map != null) {

                map.getProjection();
                if(map.getProjection().getVisibleRegion()!=null) {
                    // Southwest gives the minimum latitude and longitude, northeast the maximum.
                    // The four r_bbox values feed the out-of-view tests, the scale bar, the grid
                    // and the tile filter.
                    LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().u;
                    if(latLngBounds!=null) {
                        r_bbox_min_lon = latLngBounds.southwest.longitude;
                        r_bbox_max_lon = latLngBounds.northeast.longitude;
                        r_bbox_min_lat = latLngBounds.southwest.latitude;
                        r_bbox_max_lat = latLngBounds.northeast.latitude;
                    }

                    CameraPosition cameraPosition = map.getCameraPosition();
                    // The float zoom is truncated, so 14.8 becomes 14, both in the title and in
                    // the level passed to loadOfflineTiles.
                    i = (int) cameraPosition.zoom;
                    this.setTitle("Handy GPS - map: zoom " + Integer.toString(i));
                }
            }

            // Offline tiles are added in this pass ahead of every marker, line and polygon.
            if (b_use_offline_tiles) {
                loadOfflineTiles(r_bbox_min_lon, r_bbox_min_lat,
                    r_bbox_max_lon, r_bbox_max_lat, i);
            }

            SharedPreferences my_location
            = getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
            // HaveGPSFix defaults to true and picks between the plain icons and the i-variant
            // icons. ShowDirectionArrow picks the running variants, and the satellite base picks
            // white variants over black ones, giving eight possible resources.
            boolean have_gps_fix = my_location.getBoolean("HaveGPSFix", true);
            Bitmap bmMarker;
            if (have_gps_fix) {
                if (b_show_heading) {
                    bmMarker = BitmapFactory.decodeResource(getResources(),
                        use_satellite_base ? R.drawable.marker_running_white :
                            R.drawable.marker_running_black);
                } else {
                    bmMarker = BitmapFactory.decodeResource(getResources(),
                        use_satellite_base ? R.drawable.bluedot_white : R.drawable.bluedot_black);
                }
            } else {
                if (b_show_heading) {
                    bmMarker = BitmapFactory.decodeResource(getResources(),
                        use_satellite_base ? R.drawable.marker_i_running_white :
                            R.drawable.marker_i_running_black);
                } else {
                    bmMarker = BitmapFactory.decodeResource(getResources(),
                        use_satellite_base ?
                            R.drawable.marker_i_white : R.drawable.marker_i_black);
                }
            }
            Bitmap bm_waypoint_marker = BitmapFactory.decodeResource(getResources(),
                use_satellite_base ? R.drawable.marker_white : R.drawable.marker_black);
            Bitmap bitmap_ellipse = BitmapFactory.decodeResource(getResources(), R.drawable.ellipse);
            Bitmap bm_default_wpt = BitmapFactory.decodeResource(getResources(),
                R.drawable.all_arrow_green);
            Bitmap bm_ref_wp = BitmapFactory.decodeResource(getResources(),
                R.drawable.all_cross_black);

            // Only the green arrow is checked, because its width and height size the custom
            // symbols and the text labels later. Without it the method returns before any marker
            // is added.
            if (bm_default_wpt == null) {
                Toast.makeText(this, "Error: Could not load waypoint icon!",
                    Toast.LENGTH_LONG).show();
                return;
            }

            List<String> bitmap_names = new ArrayList<String>();
            // The Symbols folder lives under the app's external files directory. When it does not
            // exist, it is created and filled through WaypointUtils.copySymbolAssets before it is
            // listed.
            String s_symbols_path = UiHelper.appendFilePath(getExternalFilesDir(null),
                new StringBuilder(), "/Symbols");
            File symbols_directory = new File(s_symbols_path);
            if (!symbols_directory.exists()) {
                symbols_directory.mkdirs();
                WaypointUtils.copySymbolAssets(this, s_symbols_path);
            }
            FileTypeFilter pngFilter = new FileTypeFilter(1);
            bitmap_names.clear();
            File[] imageFiles = symbols_directory.listFiles(pngFilter);
            if (imageFiles != null) {
                // The sorted order fixes which index each symbol name gets; bitmap_waypoints below
                // uses the same index, so the two must stay in step.
                Arrays.sort(imageFiles, new SortComparator(4));
                for (File file : imageFiles) {
                    bitmap_names.add(file.getName());
                }
            }
            // Each symbol that decodes is scaled to the green arrow's size, so custom and default
            // markers match; a file that fails to decode leaves a null entry at its index.
            Bitmap[] bitmap_waypoints = new Bitmap[bitmap_names.size()];
            for (int n = 0; n < bitmap_names.size(); n++) {
                final String s_bitmap_path = UiHelper.concatStrings(s_symbols_path, "/")
                    .append(bitmap_names.get(n)).toString();
                Bitmap bmp = BitmapFactory.decodeFile( s_bitmap_path );
                if ( bmp != null ) {
                    bitmap_waypoints[n] = Bitmap.createScaledBitmap(bmp,
                        bm_default_wpt.getWidth(),
                        bm_default_wpt.getHeight(), true);
                }
            }

            // Loaded fresh on each pass, so the entries appended below for position and friends do
            // not pile up across passes.
            waypoints = WaypointUtils.loadWaypoints(getApplicationContext(), true);

            final ArrayList waypoint_route = new ArrayList<>();
            int i_route_waypoint;
            // The route follows names: StartRouteWaypoint names the first waypoint and each
            // waypoint's routeNote names the next. A with routeNote B and B with routeNote A gives
            // the index list [A, B, A], with the first index repeated to close the loop. If B's
            // routeNote is empty or names no waypoint, the list is [A, B].
            if (b_show_route) {
                String s_next_waypoint;
                final String s_origin_waypoint
                = shared_pref.getString("StartRouteWaypoint", "");
                boolean b_still_searching;
                if (s_origin_waypoint.length() > 0) {
                    final int i_wp_count = waypoints.size();
                    s_next_waypoint = s_origin_waypoint;
                    // Follow the chain of "next" waypoints until it returns to the start or breaks
                    while (s_next_waypoint.length() > 0) {
                        if ((waypoint_route.size() > 0)
                        && s_next_waypoint.equals(s_origin_waypoint)) {
                            waypoint_route.add((Integer) waypoint_route.get(0));
                            break;
                        }
                        b_still_searching = false;
                        for (i_route_waypoint = 0; i_route_waypoint < i_wp_count; i_route_waypoint++) {
                            // With duplicate names, the first waypoint in list order is the one
                            // taken.
                            if (waypoints.get(
                                i_route_waypoint).name.equals(
                                    s_next_waypoint)) {
                                // A waypoint reached a second time, other than through the origin
                                // check above, ends the chain: the break leaves b_still_searching
                                // false and the outer loop stops.
                                if (waypoint_route.contains(i_route_waypoint)) {
                                    break;
                                }
                                waypoint_route.add(i_route_waypoint);
                                s_next_waypoint = waypoints.get(
                                    i_route_waypoint).routeNote;
                                b_still_searching = true;
                                break;
                            }
                        }
                        if (!b_still_searching) {
                            break;
                        }
                    }
                }
            }
            if (b_show_ref_wp_set) {
                referenceWaypoints = WaypointUtils.loadWaypoints(getApplicationContext(), false);
            } else {
                referenceWaypoints =  new ArrayList();
            }

            // Last position and bearing come from GotoMapPref. A stored 0 on either axis is read
            // as no position, so there is then no position marker, auto-rotate or auto-centre,
            // even for a real point on the equator or the prime meridian.
            final float f_my_lat = my_location.getFloat("LastLat", 0.0f);
            final float f_my_lon = my_location.getFloat("LastLon", 0.0f);
            final float f_my_bearing = my_location.getFloat("LastBearing", 0.0f);

            if (f_my_lon != 0.0f && f_my_lat != 0.0f) {
                final Waypoint currentPosition = new Waypoint();
                // The exact name *** marks this entry, so the waypoint loop below can find it for
                // auto-centring and does not draw it as a waypoint.
                currentPosition.name = "***";
                currentPosition.latitude = f_my_lat;
                currentPosition.longitude = f_my_lon;
                currentPosition.altitude = 0.0;
                currentPosition.time = 0L;
                waypoints.add(currentPosition);

                MarkerHandle marker_handle = map.addMarker
                (new MarkerBuilder().position(new LatLng(f_my_lat, f_my_lon))
                    .icon(InternalUtils.fromBitmap(bmMarker))
                    .title(have_gps_fix ? "Current location" : "Last known location"));
                // The position marker gets Z index 0, below waypoints at 1, reference waypoints at
                // 2, friends at 3, photos at 4 and the goto arrow at 5.
                marker_handle.setZIndex(0);

                 if (b_auto_rotate_map && (map != null)) {
                     // Starts from the current camera position and sets only the bearing, so the
                     // map turns to the last stored bearing.
                     final CameraBuilder b = CameraPosition.builder(
                         map.getCameraPosition());
                    b.bearing(f_my_bearing);
                    CameraPosition carPos = b.build();
                    map.moveCamera(CameraUpdateHelper.newCameraPosition(carPos));
                }

                if (b_show_heading && (map != null)) {
                    // The camera bearing is subtracted from the stored heading: a heading of 90
                    // with a camera bearing of 30 gives a rotation of 60.
                    marker_handle.setRotation(f_my_bearing - map.getCameraPosition().bearing);
                }
            }

            // TextSize, default 25, sets the text size for waypoint labels and for the scale bar
            // label.
            int wp_label_size = shared_pref.getInt("TextSize", 25);

            Paint mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize((float)wp_label_size);
            mTextPaint.setStrokeWidth(2.0F);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // A white shadow of radius 18 behind the black fill gives the label text a white halo.
            mTextPaint.setShadowLayer(18.0F, 0.0F, 0.0F, Color.WHITE);

            // Counts labels drawn for friends and waypoints; only the reference-waypoint labels
            // are held back by it, at 250.
            int i_label_count = 0;

            if (b_show_web_tracking_waypoints) {

                SharedPreferences live_tracking_data
                = getApplicationContext().getSharedPreferences(
                    "FriendsPref", Context.MODE_PRIVATE);

                // Friends are read from FriendsPref under keys numbered from 1, such as FriendLat1
                // up to the FriendCount-th key. If the latitude fails to parse, both coordinates
                // stay 0.0; if only the longitude fails, the latitude is kept and the longitude is
                // 0.0.
                final int i_friend_count = live_tracking_data.getInt("FriendCount", 0);
                for (int n = 0; n < i_friend_count; n++) {
                    final String s_current_friend = Integer.toString(n + 1);
                    final String s_lat = live_tracking_data.getString(
                        "FriendLat"
                        + s_current_friend, "0");
                    final String s_lon = live_tracking_data.getString(
                        "FriendLon"
                        + s_current_friend, "0");
                    final String s_time = live_tracking_data.getString(
                        "FriendTime"
                        + s_current_friend, "?");
                    final String s_name = live_tracking_data.getString(
                        "FriendName"
                        + s_current_friend, "?");
                    double r_lat = 0.0;
                    double r_lon = 0.0;
                    try {
                        r_lat = Double.parseDouble(s_lat);
                        r_lon = Double.parseDouble(s_lon);
                    } catch (NumberFormatException e) {
                    }
                    final Waypoint friend_waypoint = new Waypoint();
                    // The waypoint loop below skips names that start with *** and treats the exact
                    // name *** as the own position.
                    friend_waypoint.name = StringHelper.join("***", s_name);
                    friend_waypoint.latitude = r_lat;
                    friend_waypoint.longitude = r_lon;
                    friend_waypoint.altitude = 0.0;
                    friend_waypoint.time = 0L;
                    waypoints.add(friend_waypoint);
                    MapHandle.addMarker(new MarkerBuilder()
                        .position(new LatLng(r_lat, r_lon))
                        .icon(InternalUtils.fromBitmap(bm_waypoint_marker))
                        .title(s_name + " (" + s_time + ")"))
                        .setZIndex(3);
                    if (b_show_all_wpt_description && (s_name.length() > 0)) {
                        ++i_label_count;
                        String name = s_name;
                        // Labels longer than 27 characters become their first 25 characters plus
                        // ..., so a 30-character name shrinks to 28 characters; a 27-character
                        // name is kept whole.
                        if (s_name.length() > 27) {
                            name = s_name.substring(0, 25) + "...";
                        }
                        Rect bounds = new Rect();
                        mTextPaint.getTextBounds(name, 0, name.length(), bounds);
                        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                        // The label canvas is twice the text width plus four arrow widths wide and
                        // twice the text height tall, each at least 1 because createBitmap rejects
                        // zero sizes. Text 100 by 20 with a 48-pixel arrow gives 392 by 40. Text
                        // starts at the canvas centre with its baseline at mid-height, and anchor
                        // 0.4 puts the point about 39 pixels left of where the text begins.
                        int i_snippet_width = bounds.width() * 2
                        + bm_default_wpt.getWidth() * 4;
                        int i_snippet_height = bounds.height() * 2;
                        if (i_snippet_width < 1) {
                            i_snippet_width = 1;
                        }
                        if (i_snippet_height < 1) {
                            i_snippet_height = 1;
                        }
                        // Failures while making or adding this label are swallowed, so one bad
                        // label does not stop the remaining friends from drawing.
                        try {
                            Bitmap bmp = Bitmap.createBitmap(i_snippet_width,
                                i_snippet_height, conf);
                            if (bmp != null) {
                                Canvas canvas = new Canvas(bmp);
                                canvas.drawText(name,
                                    canvas.getWidth() / 2, canvas.getHeight() / 2,
                                        mTextPaint);
                                try {
                                    map.addMarker(new MarkerBuilder().position(new LatLng(r_lat, r_lon))
                                        .icon(InternalUtils.fromBitmap(bmp)).anchor(0.4F, 1.0F));
                                } catch (RuntimeException e) {
                               }
                                bmp.recycle();
                            }
                        } catch (RuntimeException e) {
                        }
                    }
                }
            }

            // One descriptor is shared by all default-icon waypoint markers in this loop, instead
            // of converting the arrow once per waypoint.
            final BitmapDescriptor bitmap_desc_wpt
            = InternalUtils.fromBitmap(bm_default_wpt);

            for (int n = 0; n < waypoints.size(); n++) {
                // The exact name *** is the own position. It is not drawn here, but with
                // AutoCentreMap on and a nonzero stored position, the camera moves to it. Names
                // that only start with *** are friends, already drawn above.
                if (waypoints.get(n).name.equals("***")) {
                    if (shared_pref.getBoolean("AutoCentreMap", false)
                      && (f_my_lon != 0.0f)
                      && (f_my_lat != 0.0f)) {
                        double r_lat = waypoints.get(n).latitude;
                        double r_lon = waypoints.get(n).longitude;
                        CameraUpdate myPosition =
                            CameraUpdateHelper.newLatLng(new LatLng(r_lat, r_lon));
                        map.moveCamera(myPosition);
                    }
                } else if (waypoints.get(n).name.startsWith("***")) {
                } else {
                    double r_lat = waypoints.get(n).latitude;
                    double r_lon = waypoints.get(n).longitude;

                    // The view test only limits proximity circles here; markers and labels of
                    // loaded waypoints are added whether or not the point is inside the box.
                    boolean b_out_of_view = false;
                    if (r_lat < r_bbox_min_lat) {
                        b_out_of_view = true;
                    } else if (r_lat > r_bbox_max_lat) {
                        b_out_of_view = true;
                    } else if (r_lon < r_bbox_min_lon) {
                        b_out_of_view = true;
                    } else if (r_lon > r_bbox_max_lon) {
                        b_out_of_view = true;
                    }
                    String s_name;
                    // With ShowWaypoints off, loaded waypoints get no marker, circle or label.
                    if (b_show_waypoints) {
                        s_name = waypoints.get(n).symbol;
                        String s_snippet = waypoints.get(n).name;
                        // With AppendDescToNameOnExport on, a non-empty description is joined to
                        // the name with " - ", and that text becomes both the marker title and the
                        // label.
                        if (b_append_desc_to_name) {
                            String desc = waypoints.get(n).description;
                            if (desc.length() > 0) {
                                s_snippet = StringHelper.join(s_snippet, " - ", desc);
                            }
                        }
                        // The symbol is looked up by exact compareTo among the file names;
                        // i_route_waypoint is reused as the search index. When the search runs to
                        // the end, the green arrow is used with anchor 0.15 by 1.0; otherwise the
                        // matching scaled symbol is used with a bottom-centre anchor. An empty
                        // symbol also gets the green arrow.
                        if (s_name.length() != 0) {
                            int i_symbol_number = bitmap_names.size();
                            for (i_route_waypoint = 0;
                            i_route_waypoint < i_symbol_number;
                            i_route_waypoint++) {
                                if (s_name.compareTo(bitmap_names.get(
                                    i_route_waypoint))
                                    == 0) {
                                    break;
                                }
                            }
                            if (i_route_waypoint == i_symbol_number) {
                                MapHandle
                                .addMarker(new MarkerBuilder().position(
                                    new LatLng(waypoints.get(n).latitude,
                                        waypoints.get(n).longitude))
                                .icon(bitmap_desc_wpt)
                                .title(s_snippet).anchor(0.15F, 1.0F))
                                .setZIndex(1);
                            } else {
                                MapHandle
                                .addMarker(new MarkerBuilder().position(
                                    new LatLng(waypoints.get(n).latitude,
                                        waypoints.get(n).longitude))
                                 .icon(InternalUtils.fromBitmap(
                                     bitmap_waypoints[i_route_waypoint]))
                                .title(s_snippet).anchor(0.5F, 1.0F))
                                .setZIndex(1);
                            }
                        } else {
                            MapHandle
                            .addMarker(new MarkerBuilder().position(
                                new LatLng(waypoints.get(n).latitude,
                                    waypoints.get(n).longitude))
                            .icon(bitmap_desc_wpt)
                            .title(s_snippet).anchor(0.15F, 1.0F))
                            .setZIndex(1);
                        }

                        // A yellow ring of width 5 and ProximityDistance metres radius is drawn
                        // only for waypoints inside the visible box.
                        if (b_show_proximity_circles && !b_out_of_view) {
                            CircleBuilder circle_builder = new CircleBuilder();
                            circle_builder.center = new LatLng(waypoints.get(n).latitude,
                                waypoints.get(n).longitude);
                            circle_builder.radius = i_prox_dist_meters;
                            circle_builder.strokeColor = Color.YELLOW;
                            circle_builder.strokeWidth = 5.0F;
                            MapHandle.addCircle(circle_builder);
                        }

                        // Waypoint labels use the same truncation, sizing and anchor as friend
                        // labels. They are not limited by the view box or by the 250 count; they
                        // only raise the count.
                        if (b_show_all_wpt_description && (s_snippet.length() > 0)) {
                            ++i_label_count;
                            String name = s_snippet;
                            if (s_snippet.length() > 27) {
                                name = s_snippet.substring(0, 25) + "...";
                            }
                            Rect bounds = new Rect();
                            mTextPaint.getTextBounds(name, 0,
                                name.length(), bounds);
                            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                            int i_snippet_width = bounds.width() * 2
                            + bm_default_wpt.getWidth() * 4;
                            int i_snippet_height = bounds.height() * 2;
                            if (i_snippet_width < 1) {
                                i_snippet_width = 1;
                            }
                            if (i_snippet_height < 1) {
                                i_snippet_height = 1;
                            }
                            try {
                                Bitmap bmp
                                = Bitmap.createBitmap(i_snippet_width,
                                    i_snippet_height, conf);
                                if (bmp != null) {
                                    Canvas canvas = new Canvas(bmp);
                                    canvas.drawText(name,
                                        canvas.getWidth() / 2, canvas.getHeight() / 2,
                                            mTextPaint);
                                    try {
                                        map.addMarker(new MarkerBuilder()
                                            .position(new LatLng(waypoints.get(n).latitude,
                                                waypoints.get(n).longitude))
                                        .icon(InternalUtils.fromBitmap(bmp))
                                        .anchor(0.4F, 1.0F));
                                    } catch (RuntimeException e) {
                                    }
                                    bmp.recycle();
                                }
                            } catch (RuntimeException e) {
                            }
                        }

                        if (waypoints.get(n).name == selectedWaypointName) {
                            if (waypoints.get(n).name != "") {
                                selectedWaypointName = "";
                            }
                        }
                    }
                }
            }
            // The reference set is drawn only when both ShowReferenceSet and ShowWaypoints are on,
            // with the black cross as default icon and Z index 2.
            if (b_show_ref_wp_set && b_show_waypoints) {
                final BitmapDescriptor bitmap_desc_ref_wp
                = InternalUtils.fromBitmap(bm_ref_wp);
                for (int n = 0; n < referenceWaypoints.size(); n++) {
                    boolean b_out_of_view = false;
                    if (referenceWaypoints.get(n).latitude < r_bbox_min_lat) {
                        b_out_of_view = true;
                    } else if (referenceWaypoints.get(n).latitude > r_bbox_max_lat) {
                        b_out_of_view = true;
                    } else if (referenceWaypoints.get(n).longitude < r_bbox_min_lon) {
                        b_out_of_view = true;
                    } else if (referenceWaypoints.get(n).longitude > r_bbox_max_lon) {
                        b_out_of_view = true;
                    }
                    final String s_name = referenceWaypoints.get(n).symbol;
                    String s_snippet = referenceWaypoints.get(n).name;
                    if (b_append_desc_to_name) {
                        String desc = referenceWaypoints.get(n).description;
                        if (desc.length() > 0) {
                            s_snippet = StringHelper.join(s_snippet, " - ", desc);
                        }
                    }
                    if (s_name.length() != 0) {
                        int i_symbol_number = bitmap_names.size();
                        for (i_route_waypoint = 0;
                        i_route_waypoint < i_symbol_number;
                        i_route_waypoint++) {
                            if (s_name.compareTo(bitmap_names.get(
                                i_route_waypoint))
                                == 0) {
                                break;
                            }
                        }
                        if (i_route_waypoint == i_symbol_number) {
                            map.addMarker(new MarkerBuilder().position(
                                new LatLng(referenceWaypoints.get(n).latitude,
                                    referenceWaypoints.get(n).longitude))
                            .icon(bitmap_desc_ref_wp)
                            .title(s_snippet).anchor(0.15F, 1.0F))
                            .setZIndex(2);
                        } else {
                            // A matched symbol in the reference set is added without setting an
                            // anchor, unlike the custom symbols of the main set.
                            map.addMarker(new MarkerBuilder().position(
                                new LatLng(referenceWaypoints.get(n).latitude,
                                    referenceWaypoints.get(n).longitude))
                             .icon(InternalUtils.fromBitmap(
                                 bitmap_waypoints[i_route_waypoint]))
                            .title(s_snippet)).setZIndex(2);
                        }
                    } else {
                        map.addMarker(new MarkerBuilder().position(
                            new LatLng( referenceWaypoints.get(n).latitude,
                                referenceWaypoints.get(n).longitude))
                        .icon(bitmap_desc_ref_wp)
                        .title(s_snippet).anchor(0.15F, 1.0F))
                        .setZIndex(2);
                    }
                    if (b_show_proximity_circles && !b_out_of_view) {
                        CircleBuilder circle_builder = new CircleBuilder();
                        circle_builder.center = new LatLng(referenceWaypoints.get(n).latitude,
                            referenceWaypoints.get(n).longitude);
                        circle_builder.radius = i_prox_dist_meters;
                        circle_builder.strokeColor = Color.YELLOW;
                        circle_builder.strokeWidth = 5.0F;
                        map.addCircle(circle_builder);
                    }
                    // Reference labels also need ShowRefWaypointLabels, a point inside the box and
                    // fewer than 250 labels so far, counting friend and waypoint labels. With 240
                    // earlier labels, at most 10 reference labels appear. This block has no
                    // try/catch, so an exception from bitmap creation or marker adding leaves
                    // refreshMap.
                    if (b_show_ref_wp_description && !b_out_of_view
                      && (s_snippet.length() > 0) && (i_label_count < 250)) {
                        ++i_label_count;
                        String name = s_snippet;
                        if (s_snippet.length() > 27) {
                            name = s_snippet.substring(0, 25) + "...";
                        }
                        Rect bounds = new Rect();
                        mTextPaint.getTextBounds(name, 0,
                            name.length(), bounds);
                        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                        int i_snippet_width = bounds.width() * 2
                        + bm_default_wpt.getWidth() * 4;
                        int i_snippet_height = bounds.height() * 2;
                        if (i_snippet_width < 1) {
                            i_snippet_width = 1;
                        }
                        if (i_snippet_height < 1) {
                            i_snippet_height = 1;
                        }
                        Bitmap bmp = Bitmap.createBitmap(i_snippet_width,
                            i_snippet_height, conf);
                        if (bmp != null) {
                            Canvas canvas = new Canvas(bmp);
                            canvas.drawText(name,
                                canvas.getWidth() / 2,
                                canvas.getHeight() / 2, mTextPaint);

                            map.addMarker(new MarkerBuilder()
                            .position(new LatLng(referenceWaypoints.get(n).latitude,
                                referenceWaypoints.get(n).longitude))
                            .icon(InternalUtils.fromBitmap(bmp))
                            .anchor(0.4F, 1.0F));
                            bmp.recycle();
                        }
                    }
                }
            }

            // Source bitmaps are recycled once the markers using them have been created.
            // bitmap_waypoints is walked by bitmap_names.size() because the two share indices.
            bmMarker.recycle();
            bm_default_wpt.recycle();
            bm_ref_wp.recycle();
            for (int n = 0; n < bitmap_names.size(); n++) {
                if (bitmap_waypoints[n] != null) {
                    bitmap_waypoints[n].recycle();
                }
            }

            // Scale bar: measures the distance along the latitude 9% up from the south edge,
            // between the points 30% and 70% across. It rounds that distance down to a preset
            // length, then re-centres the two ends around their midpoint so the bar spans the
            // rounded length.
            if (show_scale_bar) {
                final PolylineBuilder poly_builder = new PolylineBuilder();
                int i_scale_thickness = shared_pref.getInt(
                    "TracklogThickness", 2);
                i_scale_thickness = i_scale_thickness * 2;
                int i_scale_colour = shared_pref.getInt("ScalebarColour",
                    Color.BLUE);
                poly_builder.width(i_scale_thickness);
                poly_builder.color(i_scale_colour);
                final Paint text_paint = new Paint();
                text_paint.setAntiAlias(true);
                text_paint.setColor(Color.BLACK);
                text_paint.setTextSize((float) wp_label_size);
                text_paint.setStrokeWidth(2.0F);
                text_paint.setStyle(Paint.Style.FILL_AND_STROKE);
                final boolean show_metric
                = shared_pref.getBoolean("Metric", true);
                final boolean use_nautical_miles
                = shared_pref.getBoolean("Nautical", false);
                // Metres to feet when not metric
                double b_show_feet = 3.2808333333464565;
                if (show_metric) {
                    b_show_feet = 1.0;
                }
                // A view from longitude 10 to 20 and latitude 40 to 50 puts the bar ends at
                // longitudes 13 and 17 on latitude 40.9, with end ticks reaching latitude 41.0.
                double r_scale_start_lng_left
                = r_bbox_min_lon + (r_bbox_max_lon - r_bbox_min_lon) * 0.3;
                double r_scale_top_lat
                = r_bbox_min_lat + (r_bbox_max_lat - r_bbox_min_lat) * 0.09;
                double r_scale_begin_lng_right
                = r_bbox_min_lon + (r_bbox_max_lon - r_bbox_min_lon) * 0.7;
                double r_scale_bottom_lat
                = r_bbox_min_lat + (r_bbox_max_lat - r_bbox_min_lat) * 0.1;
                float[] distance_results = new float[3];
                // distanceBetween writes the distance in metres into the first slot, which becomes
                // the unrounded bar length.
                Location.distanceBetween(r_scale_top_lat, r_scale_start_lng_left, r_scale_top_lat,
                        r_scale_begin_lng_right, distance_results);
                double r_scale_meters = distance_results[0];
                double r_scale;
                // Imperial: the length is converted to feet, and the unit is a mile of 5280 feet
                // or, with Nautical on, 6076.12 feet.
                if (!show_metric) {
                    double r_unit_length;
                    if (use_nautical_miles) {
                        r_unit_length = 6076.12;
                    } else {
                        r_unit_length = 5280.0;
                    }
                    r_scale = r_scale_meters * b_show_feet;
                    // Below one unit the length snaps down to a feet preset: the loop finds the
                    // first preset above the length and takes the one before it. 700 feet meets
                    // 1320, a quarter mile, first, so the bar becomes 500 feet; anything under 10
                    // feet becomes 1 foot.
                    if (r_scale < r_unit_length) {
                        double[] f_predef_distances = { 1.0, 10.0, 25.0, 50.0, 100.0, 250.0, 500.0,
                            r_unit_length / 4.0, r_unit_length / 2.0, r_unit_length};
                        for (int n = 1; n < 10; n++) {
                            if (r_scale < f_predef_distances[n]) {
                                r_scale = f_predef_distances[(n - 1)];
                                break;
                            }
                        }
                        r_scale_meters = r_scale / b_show_feet;
                        // destinationPoint runs east from longitude 0 by the rounded length, and
                        // its x is used as a longitude span; half of that span is placed on each
                        // side of the bar's midpoint.
                        final Vec2 optimal_bearing_90 = WaypointUtils.destinationPoint(r_scale_top_lat,
                            0.0, r_scale_meters, 90.0);
                        double r_lat_diff = optimal_bearing_90.x / 2.0;
                        double r_optimal_scale_center = (r_scale_start_lng_left
                            + r_scale_begin_lng_right) / 2.0;
                        r_scale_start_lng_left = r_optimal_scale_center - r_lat_diff;
                        r_scale_begin_lng_right = r_optimal_scale_center + r_lat_diff;
                    } else {
                        // One unit or more: the length is counted in units and snaps down among
                        // presets from 1 to 1000, so 3.2 miles meets 5 first and the bar is 2.5
                        // miles. From 1000 units up, no preset matches and the length is kept
                        // unrounded.
                        r_scale /= r_unit_length;
                        double[] f_predef_distance_values
                        = { 1.0, 2.5, 5.0, 10.0, 25.0, 50.0,
                            100.0, 250.0, 500.0, 1000.0 };
                        for (int n = 1; n < 10; n++) {
                            if (r_scale < f_predef_distance_values[n]) {
                                r_scale = f_predef_distance_values[(n - 1)];
                                break;
                            }
                        }
                        // Back to metres as units times feet per unit divided by feet per metre:
                        // 2.5 miles gives 2.5 × 5280 / 3.2808 ≈ 4023 m.
                        r_scale_meters = r_scale * r_unit_length / b_show_feet;
                        final Vec2 optimal_bearing_90
                         = WaypointUtils.destinationPoint(r_scale_top_lat, 0.0,
                            r_scale_meters, 90.0);
                        double r_lat_diff = optimal_bearing_90.x / 2.0;
                        double r_optimal_scale_center = (r_scale_start_lng_left
                            + r_scale_begin_lng_right) / 2.0;
                        r_scale_start_lng_left = r_optimal_scale_center - r_lat_diff;
                        r_scale_begin_lng_right = r_optimal_scale_center + r_lat_diff;
                    }
                } else {
                    // 1, 10, 25, 50, 100, 250, 500, ... up to 5000000 metres
                    double[] f_predef_distance_values = new double[19];
                    f_predef_distance_values[0] = 1.0;
                    double r_multiplier = 1.0;
                    for (int n = 0; n < 6; n++) {
                        int i_index = n * 3;
                        double r_next_multiplier = 10.0 * r_multiplier;
                        f_predef_distance_values[(i_index + 1)] = r_next_multiplier;
                        f_predef_distance_values[(i_index + 2)] = 25.0 * r_multiplier;
                        f_predef_distance_values[(i_index + 3)] = r_multiplier * 50.0;
                        r_multiplier = r_next_multiplier;
                    }
                    // Metric snapping works the same way over these 19 values: 3400 m meets 5000
                    // first and becomes 2500 m. From 5,000,000 m up, the length is left as
                    // measured and the ends are not moved.
                    if (r_scale_meters < f_predef_distance_values[18]) {
                        for (int n = 1; n < 19; n++) {
                            if (r_scale_meters < f_predef_distance_values[n]) {
                                r_scale_meters
                                = f_predef_distance_values[(n - 1)];
                                break;
                            }
                        }
                        final Vec2 optimal_bearing_90
                        = WaypointUtils.destinationPoint(r_scale_top_lat, 0.0,
                            r_scale_meters, 90.0);
                        double r_lat_diff
                        = optimal_bearing_90.x / 2.0;
                        double r_optimal_scale_center
                        = (r_scale_start_lng_left + r_scale_begin_lng_right) / 2.0;
                        r_scale_begin_lng_right = r_optimal_scale_center + r_lat_diff;
                        r_scale_start_lng_left
                        = r_optimal_scale_center - r_lat_diff;
                    }
                }
                // The label value is in metres for metric and in feet otherwise; formatDistance
                // receives the unit flags along with it.
                r_scale = r_scale_meters * b_show_feet;

                // Three segments: a tick at the left end, the bar along r_scale_top_lat, and a
                // tick at the right end. The ticks reach r_scale_bottom_lat, which lies north of
                // the bar.
                poly_builder.addSegment(
                    new LatLng(r_scale_top_lat,
                        r_scale_start_lng_left),
                        new LatLng(r_scale_bottom_lat,
                            r_scale_start_lng_left));

                poly_builder.addSegment(
                    new LatLng(r_scale_top_lat,
                        r_scale_start_lng_left),
                        new LatLng(r_scale_top_lat,
                            r_scale_begin_lng_right));

                poly_builder.addSegment(
                    new LatLng(r_scale_top_lat,
                        r_scale_begin_lng_right),
                        new LatLng(r_scale_bottom_lat,
                            r_scale_begin_lng_right));

                map.addPolyline(poly_builder);
                String formatted_label
                = WaypointUtils.formatDistance(r_scale, show_metric, use_nautical_miles,
                    false, false, true);
                final Rect bounds = new Rect();
                text_paint.getTextBounds(formatted_label, 0,
                    formatted_label.length(), bounds);
                final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                // The label canvas uses the same sizing as the waypoint labels.
                int i_text_width = bounds.width() * 2 + bm_default_wpt.getWidth() * 4;
                int i_text_height = bounds.height() * 2;
                if (i_text_width < 1) {
                    i_text_width = 1;
                }
                if (i_text_height < 1) {
                    i_text_height = 1;
                }
                final Bitmap bmp = Bitmap.createBitmap(i_text_width,
                    i_text_height, conf);
                final Paint paint_text_bg = new Paint();
                paint_text_bg.setColor(Color.WHITE);
                paint_text_bg.setStyle(Paint.Style.FILL_AND_STROKE);
                final Canvas canvas = new Canvas(bmp);
                // The text starts at half the canvas width, so i_text_center is the middle of the
                // text. The white box spans 5/8 of the text width to each side and 1.5 text
                // heights down from the top. Text 80 by 20 gives a box 100 wide and 30 tall, with
                // the baseline at 25 on a 40-pixel canvas.
                final int i_half_width = canvas.getWidth() / 2;
                final int i_text_center
                    = i_half_width + bounds.width() / 2;

                canvas.drawRect(i_text_center - bounds.width()
                        * 5 / 8, 0.0F,
                        i_text_center + bounds.width()
                        * 5 / 8, bounds.height() * 3 / 2, paint_text_bg);

                canvas.drawText(formatted_label,
                    canvas.getWidth() / 2, canvas.getHeight() * 5 / 8, text_paint);

                // A vertical anchor of -0.5 places the label image so that its top is half its
                // height below the bar's midpoint.
                map.addMarker(new MarkerBuilder()
                    .position(new LatLng(r_scale_top_lat,
                        (r_scale_start_lng_left
                        + r_scale_begin_lng_right) / 2.0))
                .icon(InternalUtils.fromBitmap(bmp))
                    .anchor(0.6F, -0.5F));
                bmp.recycle();
            }
            // The grid and coverage cells are built only at camera zoom 6 or more. The zoom is
            // read from the camera again here, not from the truncated value.
            final int i_zoom_threshold = 6;
            if (((b_show_gridlines) || (b_show_map_coverage))
            && (map.getCameraPosition().zoom >= i_zoom_threshold)) {
                final int i_grid_size_meters
                = shared_pref.getInt("GridSize", 1000);
                double r_view_lat_center = (r_bbox_min_lat + r_bbox_max_lat) / 2.0;
                double r_view_lng_center
                    = (r_bbox_min_lon + r_bbox_max_lon) / 2.0;
                // UTM zone from the view centre: (longitude + 180) / 6, truncated, plus one,
                // clamped to 1..60. A centre longitude of 10.5 gives 190.5 / 6 = 31.75, so zone
                // 32. The south flag follows the sign of the centre latitude.
                int i_utm_zone
                    = (int)((r_view_lng_center + 180.0) / 6.0);
                i_utm_zone++;
                if (i_utm_zone < 1) {
                    i_utm_zone = 1;
                }
                if (i_utm_zone > 60) {
                    i_utm_zone = 60;
                }
                boolean b_use_map_south_half = r_view_lat_center < 0;
                // Three view corners are projected into the zone's plane coordinates with the same
                // settings, giving the easting and northing range to cover.
                final Vec2 utm_view_top_left = GeodeticConverter.createProjection(
                    7, i_utm_zone,
                    b_use_map_south_half).toPlane(r_bbox_min_lon, r_bbox_max_lat);
                final Vec2 utm_view_top_right = GeodeticConverter.createProjection(
                    7, i_utm_zone,
                    b_use_map_south_half).toPlane(r_bbox_max_lon, r_bbox_max_lat);
                final Vec2 utm_view_bot_left = GeodeticConverter.createProjection(
                    7, i_utm_zone,
                    b_use_map_south_half).toPlane(r_bbox_min_lon, r_bbox_min_lat);
                // Integer division snaps each extreme down to a grid line: easting 483,750 with a
                // 1000 m grid gives 483,000.
                int i_grid_min_x
                    = ((int) utm_view_top_left.x / i_grid_size_meters)
                    * i_grid_size_meters;
                int i_grid_max_x
                    = ((int) utm_view_top_right.x / i_grid_size_meters)
                    * i_grid_size_meters;
                int i_grid_min_y
                    = ((int) utm_view_bot_left.y / i_grid_size_meters)
                    * i_grid_size_meters;
                int i_grid_max_y
                    = ((int) utm_view_top_left.y / i_grid_size_meters)
                    * i_grid_size_meters;

                // Cells are drawn only when the grid has fewer than 50 columns across, so a 1000 m
                // grid over a view 60 km wide draws nothing. Rows are not counted in this limit.
                if (Math.abs(i_grid_max_x - i_grid_min_x)
                / i_grid_size_meters < 50) {
                    if (b_show_gridlines) {
                        // Both loops include the last snapped line because they run up to the
                        // maximum plus one cell. Each cell adds its edge at constant easting and
                        // its edge at the northing one cell further; the neighbouring cells supply
                        // the remaining sides.
                        for (int grid_y = i_grid_min_y;
                        grid_y < i_grid_max_y + i_grid_size_meters;
                        grid_y += i_grid_size_meters) {
                            for (int grid_x = i_grid_min_x;
                            grid_x < i_grid_max_x + i_grid_size_meters;
                            grid_x += i_grid_size_meters) {
                                // r_lat and r_lon hold grid metres here, not degrees.
                                // utmToGeographic turns them into a point whose y is latitude and x
                                // is longitude.
                                double r_lat = grid_y;
                                double r_lon = grid_x;
                                Vec2 grid_top_left_corner
                                 = WaypointUtils.utmToGeographic(r_lon, r_lat,
                                    i_utm_zone, b_use_map_south_half);
                                Vec2 grid_bot_left_corner
                                    = WaypointUtils.utmToGeographic(r_lon,
                                    r_lat + i_grid_size_meters,
                                    i_utm_zone, b_use_map_south_half);
                                Vec2 grid_bot_right_corner
                                = WaypointUtils.utmToGeographic(r_lon + i_grid_size_meters,
                                    r_lat + i_grid_size_meters,
                                    i_utm_zone, b_use_map_south_half);

                                PolylineBuilder line_builder
                                    = new PolylineBuilder();
                                line_builder.width(1.0f);
                                line_builder.color(Color.DKGRAY);
                                line_builder.addSegment(
                                    new LatLng(grid_top_left_corner.y, grid_top_left_corner.x),
                                    new LatLng(grid_bot_left_corner.y, grid_bot_left_corner.x)
                                );
                                line_builder.addSegment(
                                    new LatLng(grid_bot_left_corner.y, grid_bot_left_corner.x),
                                    new LatLng(grid_bot_right_corner.y, grid_bot_right_corner.x)
                                );
                                map.addPolyline(line_builder);
                            }
                        }
                    }
                    if (b_show_map_coverage) {
                        // Coverage loads the tracklog with flag true and compares tracklog points
                        // against every cell, so the work grows with cells times points. A
                        // matching cell is filled grey at half alpha, and the break moves on to
                        // the next cell.
                        final ArrayList map_db = WaypointUtils.
                            loadBreadcrumbs(getApplicationContext(), true);
                        final int i_cell_count = map_db.size();
                        for (int grid_y = i_grid_min_y;
                        grid_y < i_grid_max_y + i_grid_size_meters;
                        grid_y += i_grid_size_meters) {
                            for (int grid_x = i_grid_min_x;
                            grid_x < i_grid_max_x + i_grid_size_meters;
                            grid_x += i_grid_size_meters) {
                                double r_lon = grid_x;
                                double r_lat = grid_y;
                                Vec2 grid_top_left_corner
                                = WaypointUtils.utmToGeographic(r_lon, r_lat,
                                    i_utm_zone, b_use_map_south_half);
                                Vec2 grid_top_right_corner
                                = WaypointUtils.utmToGeographic(r_lon + i_grid_size_meters,
                                    r_lat, i_utm_zone, b_use_map_south_half);
                                Vec2 grid_bot_left_corner
                                    = WaypointUtils.utmToGeographic(
                                    r_lon, r_lat + i_grid_size_meters,
                                    i_utm_zone, b_use_map_south_half);
                                Vec2 grid_bot_right_corner
                                = WaypointUtils.utmToGeographic(
                                    r_lon + i_grid_size_meters,
                                    r_lat + i_grid_size_meters,
                                    i_utm_zone, b_use_map_south_half);

                                // Shade the cell if any tracklog point lies inside it
                                for (int n = 0; n < i_cell_count; n++) {
                                    final PositionFix coverage_cell = (PositionFix)map_db.get(n);
                                    final double r_cell_lat = coverage_cell.latitude;
                                    // The containment test takes the corner at the cell's own
                                    // easting and northing as the minimum, and the corner one cell
                                    // further in both as the maximum, in both latitude and
                                    // longitude, with inclusive bounds.
                                    if ((r_cell_lat >= grid_top_left_corner.y)
                                    && (r_cell_lat <= grid_bot_right_corner.y)) {
                                        final double r_cell_lng = coverage_cell.longitude;
                                        if ((r_cell_lng >= grid_top_left_corner.x)
                                        && (r_cell_lng <= grid_bot_right_corner.x)) {

                                            PolygonBuilder poly_builder
                                            = new PolygonBuilder();
                                            int cell_fill_colour = Color.argb(128, 128, 128, 128);
                                            poly_builder.fillColor = cell_fill_colour;
                                            poly_builder.strokeWidth = 0.0f;

                                            poly_builder.addSegment(
                                                    new LatLng(grid_top_left_corner.y,
                                                        grid_top_left_corner.x),
                                                    new LatLng(grid_bot_left_corner.y,
                                                        grid_bot_left_corner.x)
                                            );
                                            poly_builder.addSegment(
                                                    new LatLng(grid_bot_left_corner.y,
                                                        grid_bot_left_corner.x),
                                                    new LatLng(grid_bot_right_corner.y,
                                                        grid_bot_right_corner.x)
                                            );
                                            poly_builder.addSegment(
                                                    new LatLng(grid_bot_right_corner.y,
                                                        grid_bot_right_corner.x),
                                                    new LatLng(grid_top_right_corner.y,
                                                        grid_top_right_corner.x)
                                            );
                                            poly_builder.addSegment(
                                                    new LatLng(grid_top_right_corner.y,
                                                        grid_top_right_corner.x),
                                                    new LatLng(grid_top_left_corner.y,
                                                        grid_top_left_corner.x)
                                            );

                                            map.addPolygon(poly_builder);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Tracklog: a point with joined false starts a new piece, and segments link each
            // joined point to the previous one unless that previous point is 0,0. When an unjoined
            // point arrives, the piece built so far is added and a fresh builder starts. A, then B
            // and C joined, D not joined, E joined gives A-B-C and D-E.
            if (show_tracklog) {
                int i_track_thickness = shared_pref.getInt("TracklogThickness", 2);
                int i_track_color = shared_pref.getInt("TracklogColour", Color.RED);
                int n_breadcrumbs = WaypointUtils.getBreadcrumbCount(
                    getApplicationContext(), true);
                final ArrayList db_breadcrumbs = WaypointUtils.loadBreadcrumbs(
                    getApplicationContext(), true);
                double r_last_lat = 0.0;
                double r_last_lon = 0.0;
                boolean b_has_init = false;
                boolean b_update_track = false;
                PolylineBuilder poly_builder = new PolylineBuilder();
                // Line width is twice TracklogThickness, so the default of 2 draws 4 pixels wide.
                float i_track_width = i_track_thickness * 2;
                poly_builder.width(i_track_width);
                poly_builder.color(i_track_color);
                for (int n = 0; (n < n_breadcrumbs); n += 1) {
                    PositionFix i_current_breadcrumb = (PositionFix) db_breadcrumbs.get(n);
                    double r_lon = i_current_breadcrumb.longitude;
                    double r_lat = i_current_breadcrumb.latitude;
                    boolean b_is_continuation
                    = i_current_breadcrumb.joined;
                    // With ShowTracklogPoints on, each stored point also gets the ellipse marker
                    // centred on it, whether or not it starts a piece.
                    if (b_show_tracklog_points) {
                        MarkerBuilder tracklog_point = new MarkerBuilder();
                        tracklog_point.position(new LatLng(r_lat, r_lon));
                        tracklog_point.icon(InternalUtils.fromBitmap(bitmap_ellipse));
                        tracklog_point.anchor(0.5f, 0.5f);

                        map.addMarker(tracklog_point);
                    }
                    if (b_is_continuation && b_has_init
                    && ((r_last_lat != 0.0) || (r_last_lon != 0.0))) {
                        poly_builder.addSegment(
                            new LatLng(r_last_lat, r_last_lon),
                            new LatLng(r_lat, r_lon));
                        b_update_track = true;
                    }
                    if (!b_is_continuation && b_update_track) {
                        map.addPolyline(poly_builder);
                        poly_builder = new PolylineBuilder();
                        poly_builder.width(i_track_width);
                        poly_builder.color(i_track_color);
                        b_update_track = false;
                    }
                    r_last_lon = r_lon;
                    r_last_lat = r_lat;
                    b_has_init = true;
                }
                // The last open piece is added after the loop, since no further unjoined point
                // arrives to flush it.
                if (b_update_track) {
                    map.addPolyline(poly_builder);
                }
            }
            // The reference tracklog needs both ShowReferenceSet and ShowBreadcrumbs and splits
            // pieces by the joined flag the same way. With DrawRefSetAsPolygons on, each piece
            // becomes a polygon outlined in RefSetTracklogColour and filled with that colour at
            // alpha 64 of 255, so blue gives argb(64, 0, 0, 255).
            if (b_show_ref_wp_set && show_tracklog) {
                int i_track_thickness = shared_pref.getInt("TracklogThickness", 2);
                boolean b_draw_polygon_outline
                = shared_pref.getBoolean("DrawRefSetAsPolygons", false);
                int i_track_color = shared_pref.getInt("RefSetTracklogColour", Color.BLUE);
                int n_breadcrumbs = WaypointUtils.getBreadcrumbCount(
                    getApplicationContext(), false);

                final ArrayList db_breadcrumbs = WaypointUtils.loadBreadcrumbs(
                        getApplicationContext(), false);
                double r_last_lat = 0.0;
                double r_last_lon = 0.0;
                boolean b_has_init = false;
                boolean b_update_track = false;
                PolygonBuilder poly_builder = null;
                PolylineBuilder line_builder = null;
                int i_track_width;
                if (b_draw_polygon_outline) {
                    poly_builder = new PolygonBuilder();
                    poly_builder.strokeColor = i_track_color;
                    poly_builder.fillColor = Color.argb(64, Color.red(i_track_color),
                        Color.green(i_track_color), Color.blue(i_track_color));
                    i_track_width = i_track_thickness * 2;
                    poly_builder.strokeWidth = i_track_width;
                } else {
                    line_builder = new PolylineBuilder();
                    i_track_width = i_track_thickness * 2;
                    line_builder.width(i_track_width);
                    line_builder.color(i_track_color);
                }
                    for (int n = 0; (n < n_breadcrumbs); n += 1) {
                        PositionFix i_current_breadcrumb = (PositionFix) db_breadcrumbs.get(n);
                        double r_lon = i_current_breadcrumb.longitude;
                        double r_lat = i_current_breadcrumb.latitude;
                        boolean b_is_continuation
                            = i_current_breadcrumb.joined;
                        if (b_is_continuation && b_has_init
                            && ((r_last_lat != 0.0) || (r_last_lon != 0.0))) {
                            if (b_draw_polygon_outline) {
                                poly_builder.addSegment(
                                    new LatLng(r_last_lat, r_last_lon),
                                    new LatLng(r_lat, r_lon));
                            } else {
                                line_builder.addSegment(
                                    new LatLng(r_last_lat, r_last_lon),
                                    new LatLng(r_lat, r_lon));
                            }
                            b_update_track = true;
                        }
                        if (!b_is_continuation && b_update_track) {
                            if (b_draw_polygon_outline) {
                                map.addPolygon(poly_builder);
                                poly_builder = new PolygonBuilder();
                                poly_builder.strokeColor = i_track_color;
                                poly_builder.fillColor = Color.argb(64, Color.red(i_track_color),
                                    Color.green(i_track_color), Color.blue(i_track_color));
                                poly_builder.strokeWidth = i_track_thickness * 2;
                            } else {
                                map.addPolyline(line_builder);
                                line_builder = new PolylineBuilder();

                                line_builder.width(i_track_thickness * 2);
                                line_builder.color(i_track_color);
                            }
                            b_update_track = false;
                        }
                        r_last_lat = r_lat;
                        b_has_init = true;
                        r_last_lon = r_lon;
                    }
                    if (b_update_track) {
                    if (b_draw_polygon_outline) {
                        map.addPolygon(poly_builder);
                    } else {
                        map.addPolyline(line_builder);
                    }
                }
            }

            // The route is drawn in cyan through the waypoints in chain order, including the
            // closing return to the start when the chain looped. A segment is skipped when its
            // starting waypoint sits at exactly 0,0, and a one-waypoint route draws nothing.
            int i_route_waypoints_count = waypoint_route.size();
            if (b_show_route && i_route_waypoints_count > 0) {

                int i_track_thickness = shared_pref.getInt("TracklogThickness", 2);

                int i_track_color = Color.CYAN;

                PolylineBuilder poly_builder = new PolylineBuilder();
                int i_track_width = i_track_thickness * 2;
                poly_builder.width(i_track_width);
                poly_builder.color(i_track_color);

                double r_last_lat = 0.0;
                double r_last_lon = 0.0;
                boolean b_has_init = false;
                boolean b_update_track = false;

                for (i_route_waypoint = 0;
                i_route_waypoint < i_route_waypoints_count;
                i_route_waypoint++) {
                    int service_wp_nr
                    = ((Integer) waypoint_route.get(i_route_waypoint));
                    double r_lon = waypoints.get(
                        service_wp_nr).longitude;

                    double r_lat = waypoints.get(
                        service_wp_nr).latitude;
                    if (b_has_init && ((r_last_lat != 0.0) || (r_last_lon != 0.0))) {
                        poly_builder.addSegment(
                            new LatLng(r_last_lat, r_last_lon),
                            new LatLng(r_lat, r_lon));
                        b_update_track = true;
                    }
                    b_has_init = true;
                    r_last_lon = r_lon; r_last_lat = r_lat;
                }
                if (b_update_track) {
                    map.addPolyline(poly_builder);
                }
            }
            // Goto leg: an orange line from the last stored position to TargetWaypointLat and
            // TargetWaypointLon, drawn only when TargetWaypoint names a target.
            if (b_show_go_to_leg) {
                int i_track_thickness = shared_pref.getInt("TracklogThickness", 2);
                PolylineBuilder poly_builder = new PolylineBuilder();
                poly_builder.width(i_track_thickness * 2);
                int i_track_colour;
                i_track_colour = Color.rgb(255, 127, 39);
                poly_builder.color(i_track_colour);
                final String s_current_target = my_location.getString("TargetWaypoint", "");
                if (s_current_target.length() > 0) {
                    float f_target_lat
                    = my_location.getFloat("TargetWaypointLat", 0.0f);
                    float f_target_lon
                    = my_location.getFloat("TargetWaypointLon", 0.0f);
                    poly_builder.addSegment(
                        new LatLng(f_my_lat, f_my_lon),
                        new LatLng(f_target_lat, f_target_lon));
                    map.addPolyline(poly_builder);
                    float[] distance_results = new float[3];
                    Location.distanceBetween(f_my_lat, f_my_lon, f_target_lat, f_target_lon,
                         distance_results);
                    // distanceBetween gives metres in the first slot and the initial bearing in
                    // the second, in −180..180. Negative bearings are shifted into 0..360, so −45
                    // becomes 315.
                    float f_distance_meters = distance_results[0];
                    float f_bearing = distance_results[1];
                    if (f_bearing < 0.0f) {
                        f_bearing += 360.0f;
                    }
                    // The arrow sits halfway along the leg, found by travelling half the distance
                    // on the initial bearing. It is rotated by that bearing minus the camera
                    // bearing and placed at Z index 5.
                    final Vec2 position_midway =
                        WaypointUtils.destinationPoint(f_my_lat, f_my_lon, f_distance_meters / 2.0f,
                            f_bearing);
                    float f_lat_midway = (float) position_midway.y;
                    float f_lon_midway = (float) position_midway.x;
                    Bitmap bm = BitmapFactory.decodeResource(getResources(),
                        R.drawable.arrow_middle);
                    MarkerHandle m_handle = map.addMarker(new MarkerBuilder()
                        .position(new LatLng(f_lat_midway, f_lon_midway))
                        .icon(InternalUtils.fromBitmap(bm))
                        .anchor(0.5F, 0.1388889F));
                    m_handle.setZIndex(5);
                    m_handle.setRotation(f_bearing - map.getCameraPosition().bearing);
                }
            }
            // Photo markers come from Photos.kml in the Pics subfolder of the session folder;
            // nothing is shown when that file is missing.
            if (b_show_photo_waypoints) {
                Bitmap waypoint_marker = BitmapFactory.decodeResource(getResources(),
                        R.drawable.all_photo_cam_black);

                String path_photo_directory = WaypointUtils.createSessionFolder(this, "")
                        + "/Pics/";
                ArrayList kml_lines = new ArrayList();
                final String s_photo_kml_path = StringHelper.join(path_photo_directory,
                        "Photos.kml");
                File file_photo_kml = new File(s_photo_kml_path);
                if (file_photo_kml.exists()) {
                    try {
                        final FileReader filled_txt = new FileReader(file_photo_kml);
                        final BufferedReader file_reader = new BufferedReader(filled_txt);
                        String line;
                        while ((line = file_reader.readLine()) != null) {
                            // A placemark is found only when its text line begins with
                            // <Placemark>, in any letter case, so each placemark and its
                            // coordinates must sit on one line.
                            if (line.length() >= 11) {
                                if ((line.substring(0, 11)).equalsIgnoreCase("<Placemark>")) {
                                    kml_lines.add(line);
                                }
                            }
                        }
                        file_reader.close();
                    } catch (IOException e) {
                        Toast.makeText(this, "Error reading Photos.kml !",
                                Toast.LENGTH_LONG).show();
                    }

                    BitmapDescriptor bitmap_desc_photo = InternalUtils.fromBitmap(waypoint_marker);

                    for (int n = 0; n < kml_lines.size(); n++) {
                        String s_photo_line = (String) kml_lines.get(n);
                        int i_coords_start = s_photo_line.indexOf("<coordinates>");
                        int i_coords_end = s_photo_line.indexOf("</coordinates>");

                        String photo_path = "";
                        if (i_coords_start < 0 || i_coords_end < 0) {
                            continue;
                        }
                        // The marker title is the image path taken from the first <img src=" on
                        // the line, cut at the next quote; 10 is the length of that opening text.
                        // Without it the title is empty.
                        final int photo_url_start = s_photo_line.indexOf("<img src=\"");
                        if (photo_url_start >= 0) {
                            String photo_link = s_photo_line.substring(photo_url_start + 10);
                            final int photo_url_end = photo_link.indexOf('\"');
                            if (photo_url_end >= 0) {
                                photo_link = photo_link.substring(0, photo_url_end);
                            }
                            photo_path = photo_link;
                        }

                        // 13 is the length of <coordinates>. KML lists longitude first, so
                        // coords[0] is used as longitude and coords[1] as latitude; a third
                        // altitude value is ignored, and a placemark with unparsable numbers is
                        // skipped.
                        final String s_coords
                        = s_photo_line.substring(i_coords_start + 13, i_coords_end);
                        final String[] coords = s_coords.split(",");

                        boolean add_to_map = false;
                        if (coords.length >= 2) {
                            add_to_map = true;
                        }
                        if (add_to_map) {
                            try {
                                final double r_photo_x = Double.parseDouble(coords[0]);
                                final double r_photo_y = Double.parseDouble(coords[1]);
                                map.addMarker(new MarkerBuilder()
                                            .position(new LatLng(r_photo_y, r_photo_x))
                                            .icon(bitmap_desc_photo)
                                            .title(photo_path)
                                            .anchor(0.15F, 1.0F))
                                                .setZIndex(4);
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the offline map folder named by OfflineTilesFolder and picks a zoom folder near i. It
     * loads tile names and bounds into the cached lists when they are not loaded yet, then adds a
     * ground overlay for each tile chosen. The box passed in is the visible area in degrees, and i
     * is the integer camera zoom. Read errors show a toast and return, most of them also turning
     * ShowOfflineTiles off.
     */
    public final void loadOfflineTiles(double r_bbox_min_lon, double r_bbox_min_lat,
        double r_bbox_max_lon, double r_bbox_max_lat, int i) {

        final SharedPreferences shared_pref
        = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        File external_directory = getExternalFilesDir(null);
        String s_maptiles_directory = shared_pref.getString("OfflineTilesFolder", "");
        useXyzDirectories = false;
        String s_path = external_directory.getAbsolutePath() + "/MapTiles/"
            + s_maptiles_directory + "/";

        boolean b_flat_structure_valid = false;
        boolean b_xyz_structure_valid = false;
        boolean b_tilelist_valid = false;

        File base_directory = new File(s_path);
        // The folder is created when missing, so the listing below works on first use.
        if (!base_directory.exists()) {
            base_directory.mkdirs();
        }
        File tilelist_txt = new File(base_directory, "tilelist.txt");
        File tile_info = null;
        // A tilelist.txt at the top means a listed layout without zoom folders; otherwise the
        // zoom-folder search below runs.
        if (tilelist_txt.exists()) {
            b_tilelist_valid = true;
        } else {
            useXyzDirectories = true;
            File[] sub_folders = base_directory.listFiles();
            if (sub_folders != null) {

                // Collects numeric subfolder names as zoom levels; files and other folders are
                // ignored.
                final ArrayList natuals = new ArrayList();
                for (int n = 0; n < sub_folders.length; n++) {
                    if (sub_folders[n].isDirectory()) {

                        final String s_name = sub_folders[n].getName();
                        if (isDigits(s_name)) {
                            natuals.add(Integer.parseInt(s_name));
                        }
                    }
                }
                final int i_num_zoom_levels = natuals.size();
                if (i_num_zoom_levels > 0) {
                    Collections.sort(natuals, new SortComparator(5));
                    // Starts from the first sorted level, which is kept when no level fits. The
                    // loop then keeps the last level in sorted order that is not above i + 1: with
                    // folders sorted 10, 12, 14, zoom 12 picks 12, zoom 13 picks 14, and zoom 8
                    // falls back to 10.
                    int i_level_to_use = (Integer) natuals.get(0);

                    int i_num_largest_level = (Integer) natuals.get(i_num_zoom_levels - 1);
                    // Use the highest zoom-level folder not above the current zoom + 1
                    for (int n = 0; n < i_num_zoom_levels; n++) {
                        final int i_level = (Integer) natuals.get(n);
                        if (i + 1 >= i_level) {
                            i_level_to_use = (Integer) natuals.get(n);
                        }
                    }
                    // Switching levels drops the cached lists so they are read again for the new
                    // folder; staying on the same level keeps them.
                    if (i_level_to_use != currentTileLevel) {

                        tileNames.clear();
                        tileListLoaded = false;
                        tileMinLats.clear();
                        tileMinLons.clear();
                        tileMaxLats.clear();
                        tileMaxLons.clear();
                        tileBoundsLoaded = false;
                        currentTileLevel = i_level_to_use;
                    }
                    s_path = UiHelper.appendString(i_level_to_use, "/",
                        DatumIndex.newBuilder(s_path));
                    base_directory = new File(s_path);

                    // Inside the level folder, tiles.csv marks the flat layout with bounds per
                    // tile, a subfolder marks x/y folders, and when neither is present a
                    // tilelist.txt there is looked for.
                    tile_info = new File(base_directory, "tiles.csv");
                    b_flat_structure_valid = tile_info.exists();

                    File[] files_in_path = base_directory.listFiles();
                    if ((files_in_path != null) && (files_in_path.length > 0)) {

                        // The XYZ layout is judged by whether any listed entry is a folder.
                        // File.listFiles does not promise any order.
                        for (File file_in_path : files_in_path) {
                            if (file_in_path.isDirectory()) {

                                b_xyz_structure_valid = true;
                            }
                        }
                    }
                    if (!b_flat_structure_valid && !b_xyz_structure_valid) {
                        tilelist_txt = new File(base_directory, "tilelist.txt");
                        b_tilelist_valid = tilelist_txt.exists();
                    }
                }
            }
        }
        double r_top;
        double r_left;
        double r_bot;
        double r_right;
        double r_rotation;
        boolean b_tile_exists;
        Location loc_top;
        Location loc_bot;
        Location loc_left;
        Location loc_right;
        LatLng pos_tile;
        double r_width_m;
        double r_height_m;

        // The view is widened by a quarter of its span on every side before the overlap test: a
        // box 0.4 degrees wide gains 0.1 on each side and becomes 0.6 wide.
        double offset_x = (r_bbox_max_lon - r_bbox_min_lon) / 4.0;
        double offset_y = (r_bbox_max_lat - r_bbox_min_lat) / 4.0;

        r_bbox_min_lon -= offset_x;
        r_bbox_min_lat -= offset_y;
        r_bbox_max_lon += offset_x;
        r_bbox_max_lat += offset_y;

        boolean b_show_circles = shared_pref.getBoolean("ShowProximityCircles", false);
        // OfflineMapTransparency, default 0, is checked to lie in 0..1 before each overlay uses
        // it.
        float f_map_opacity = shared_pref.getFloat("OfflineMapTransparency", 0.0F);
        // Files are read only when no list is cached, and the first branch that applies decides
        // the layout.
        if (!tileListLoaded) {
            if (b_flat_structure_valid) {

                try {
                    final FileReader tiles_txt = new FileReader(tile_info);
                    final BufferedReader file_reader = new BufferedReader(tiles_txt);
                    // The first row of tiles.csv is skipped as a header. Each row is name, min
                    // latitude, min longitude, max latitude, max longitude; rows with fewer than
                    // five fields or a bad number add nothing, so the five lists stay aligned.
                    String line = file_reader.readLine();
                    line = file_reader.readLine();
                    while (line != null) {
                        final String[] sub_fields = line.split(",");
                        if (sub_fields.length >= 5) {
                            try {
                                double r_min_lat = Double.parseDouble(sub_fields[1]);
                                double r_min_lon = Double.parseDouble(sub_fields[2]);
                                double r_max_lat = Double.parseDouble(sub_fields[3]);
                                double r_max_lon = Double.parseDouble(sub_fields[4]);
                                tileNames.add(sub_fields[0]);
                                tileMinLats.add(r_min_lat);
                                tileMinLons.add(r_min_lon);
                                tileMaxLats.add(r_max_lat);
                                tileMaxLons.add(r_max_lon);
                            } catch (NumberFormatException e) {
                            }
                        }
                        line = file_reader.readLine();
                    }
                    tileListLoaded = true;
                    tileBoundsLoaded = true;
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(),
                            "\"tiles.csv\" does not exist for the selected offline map",
                            Toast.LENGTH_LONG).show();
                    final SharedPreferences.Editor editor = shared_pref.edit();
                    editor.putBoolean("ShowOfflineTiles", false);
                    editor.commit();
                    return;
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "Could not read " + s_path + " !",
                            Toast.LENGTH_LONG).show();
                    StringHelper.commitBoolean(shared_pref, "ShowOfflineTiles", false);
                    return;
                }
            } else if (b_tilelist_valid) {
                try {
                    final FileReader tiles_txt = new FileReader(tilelist_txt);
                    final BufferedReader file_reader = new BufferedReader(tiles_txt);
                    // Each row of tilelist.txt is a tile path relative to the folder. No bounds
                    // are read here, so tileBoundsLoaded stays false and the bounds step below
                    // reads them.
                    String line = file_reader.readLine();
                    while (line != null) {
                        tileNames.add(line);
                        line = file_reader.readLine();
                    }
                    tileListLoaded = true;
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(),
                        "\"tilelist.txt\" does not exist for the selected offline map",
                           Toast.LENGTH_LONG).show();
                    final SharedPreferences.Editor editor = shared_pref.edit();
                    editor.putBoolean("ShowOfflineTiles", false);
                    editor.commit();
                    return;
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "Could not read " + s_path + " !",
                           Toast.LENGTH_LONG).show();
                    StringHelper.commitBoolean(shared_pref, "ShowOfflineTiles", false);
                    return;
                }
            } else {
                // Tiles stored as <zoom>/<x>/<y>.<ext>
                final File[] tiles_x = base_directory.listFiles();
                if (tiles_x != null) {

                    final ArrayList natuals_x = new ArrayList();
                    // The zoom comes from the level folder's name and stays 0 if that name is not
                    // a number, which then gives zoom-0 tile bounds.
                    int i_zoom_level = 0;
                    try {
                        i_zoom_level = Integer.parseInt(base_directory.getName());
                    } catch (NumberFormatException e) {
                    }
                    int i_tile_count = 0;
                    int i_tile_x = 0;
                    for (int n = 0; n < tiles_x.length; n++) {
                        if (tiles_x[n].isDirectory()) {

                            // Counts every subfolder, numeric or not; only when there are none
                            // does the method report the missing list and turn offline tiles off.
                            i_tile_count++;
                            final String s_tile_x = tiles_x[n].getName();
                            if (isDigits(s_tile_x)) {
                                try {
                                    i_tile_x = Integer.parseInt(s_tile_x);
                                } catch (NumberFormatException e) {
                                }
                                final File[] tiles_y = tiles_x[n].listFiles();

                                for (int i_file = 0; i_file < tiles_y.length; i_file++) {
                                    if (tiles_y[i_file].isFile()) {

                                        // The stored name is the x folder and file name relative
                                        // to the level folder, and y is the file name without its
                                        // extension: 1343.png in folder 2200 gives the name
                                        // 2200/1343.png with x 2200 and y 1343.
                                        final String s_path_y = UiHelper.concatStrings(s_tile_x,
                                                "/").append(tiles_y[i_file].getName())
                                                .toString();
                                        tileNames.add(s_path_y);

                                        String s_tile_y = tiles_y[i_file].getName();

                                        final int separator_index = s_tile_y.lastIndexOf('.');
                                        if (separator_index > 0) {
                                            s_tile_y = s_tile_y.substring(0, separator_index);
                                        }

                                        Bounds local_bounds_info;
                                        try {
                                            local_bounds_info
                                                    = tileBounds(i_tile_x,
                                                            Integer.parseInt(s_tile_y),
                                                    i_zoom_level);
                                        } catch (NumberFormatException e) {
                                            // A file name that is not a number has its just-added
                                            // name removed, so names and bounds stay aligned.
                                            tileNames.remove(tileNames.size() - 1);
                                            continue;
                                        }
                                        try {
                                            // tileBounds puts north above south, so south goes
                                            // into the min-latitude list and north into the max
                                            // list.
                                            tileMinLats.add(local_bounds_info.south);
                                            tileMinLons.add(local_bounds_info.west);
                                            tileMaxLats.add(local_bounds_info.north);
                                            tileMaxLons.add(local_bounds_info.east);
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (i_tile_count == 0) {
                        Toast.makeText(getApplicationContext(),
                            "\"tilelist.txt\" does not exist for the selected "
                                + "offline map", Toast.LENGTH_LONG).show();
                        final SharedPreferences.Editor editor = shared_pref.edit();
                        editor.putBoolean("ShowOfflineTiles", false);
                        editor.commit();
                        return;
                    }
                }
                // Marked loaded even when the level folder cannot be listed, so the scan is not
                // repeated until the cache is cleared.
                tileListLoaded = true;
                tileBoundsLoaded = true;
            }
        }
        int i_num_tiles;
        try {
            i_num_tiles = tileNames.size();
            // Without a map the method returns here, but the lists stay cached for a later call.
            if (map == null) {
                return;
            }
            // Tiles from tilelist.txt get their bounds by parsing each listed file with MapInfo,
            // in list order, so the bound lists line up with tileNames.
            if (!tileBoundsLoaded) {

                for (i = 0; i < i_num_tiles; i++) {
                    final File curr_tile = new File(base_directory, (String) tileNames.get(i));
                    final MapInfo file_info = new MapInfo();
                    file_info.parseFile(curr_tile);
                    tileMinLats.add(file_info.minLat);
                    tileMinLons.add(file_info.minLon);
                    tileMaxLats.add(file_info.maxLat);
                    tileMaxLons.add(file_info.maxLon);
                    final String s_file_name = (String) tileNames.get(i);

                    final int separator_index = s_file_name.lastIndexOf('.');
                    if (separator_index != -1) {
                        final String s_tile_name = s_file_name.substring(0, separator_index);
                    }
                }
                tileBoundsLoaded = true;
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while loading shows a toast and returns, and refreshMap goes
            // on with its other layers.
            Toast.makeText(getApplicationContext(),
                "Out of memory! Try disabling offline map tiles.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Two boxes are grown here: the total over all tiles, for the grey coverage polygon,
            // and the box of tiles chosen to draw, for its hole. The start values are inverted
            // extremes, so the first tile sets them.
            visibleTileIndices.clear();
            int i_visible_tiles = 0;
            double r_total_min_lon = 180.0;
            double r_total_min_lat = 90.0;
            double r_total_max_lon = -180.0;
            double r_total_max_lat = -90.0;
            double r_tile_min_lon = 180.0;
            double r_tile_min_lat = 90.0;
            double r_tile_max_lon = -180.0;
            double r_tile_max_lat = -90.0;
            for (i = 0; i < i_num_tiles; i++) {
                r_left = (Double) tileMinLons.get(i);
                r_top = (Double) tileMinLats.get(i);
                r_right = (Double) tileMaxLons.get(i);
                r_bot = (Double) tileMaxLats.get(i);
                if (r_left < r_total_min_lon) {
                    r_total_min_lon = r_left;
                }
                if (r_top < r_total_min_lat) {
                    r_total_min_lat = r_top;
                }
                if (r_right > r_total_max_lon) {
                    r_total_max_lon = r_right;
                }
                if (r_bot > r_total_max_lat) {
                    r_total_max_lat = r_bot;
                }
                // Without zoom folders every tile is chosen. With zoom folders a tile is chosen
                // only when it overlaps the widened view, with strict comparisons, so a tile that
                // merely touches an edge is left out.
                if ((!useXyzDirectories)
                || ((r_left < r_bbox_max_lon) && (r_right > r_bbox_min_lon)
                    && (r_top < r_bbox_max_lat) && (r_bot > r_bbox_min_lat))) {

                    visibleTileIndices.add(i);
                    i_visible_tiles++;
                    if (r_left < r_tile_min_lon) {
                        r_tile_min_lon = r_left;
                    }
                    if (r_top < r_tile_min_lat) {
                        r_tile_min_lat = r_top;
                    }
                    if (r_right > r_tile_max_lon) {
                        r_tile_max_lon = r_right;
                    }
                    if (r_bot > r_tile_max_lat) {
                        r_tile_max_lat = r_bot;
                    }
                }
            }
            // With many tiles, shade the whole covered area and cut out the part that is drawn
            if ((i_num_tiles > 100) && useXyzDirectories) {
                final PolygonBuilder poly_builder = new PolygonBuilder();
                int i_cell_fill_colour = Color.argb(128, 128, 128, 128);
                poly_builder.fillColor = i_cell_fill_colour;
                poly_builder.strokeWidth = 0.0f;

                poly_builder.addSegment(
                        new LatLng(r_total_min_lat,
                            r_total_min_lon),
                        new LatLng(r_total_min_lat,
                            r_total_max_lon)
                );

                poly_builder.addSegment(
                        new LatLng(r_total_min_lat,
                            r_total_max_lon),
                        new LatLng(r_total_max_lat,
                            r_total_max_lon)
                );

                poly_builder.addSegment(
                        new LatLng(r_total_max_lat,
                            r_total_max_lon),
                        new LatLng(r_total_max_lat,
                            r_total_min_lon)
                );
                poly_builder.addSegment(
                        new LatLng(r_total_max_lat,
                            r_total_min_lon),
                        new LatLng(r_total_min_lat,
                            r_total_min_lon)
                );
                // The hole is cut only when 1 to 100 tiles are chosen, and the centre plus and
                // minus half the span gives back the chosen box. With none chosen, the whole
                // covered area stays grey.
                if ((i_visible_tiles > 0) && (i_visible_tiles <= 100)) {
                    LatLng cutout_center = new LatLng((r_tile_min_lat + r_tile_max_lat) / 2.0,
                        (r_tile_min_lon + r_tile_max_lon) / 2.0);
                    double r_half_lon = (r_tile_max_lon - r_tile_min_lon) / 2.0;
                    double r_half_lat = (r_tile_max_lat - r_tile_min_lat) / 2.0;
                    double cut_bot_lat = cutout_center.latitude - r_half_lat;
                    double cut_left_lon = cutout_center.longitude - r_half_lon;
                    double cut_right_lon = cutout_center.longitude + r_half_lon;
                    double cut_top_lat = cutout_center.latitude + r_half_lat;
                     // Five points, the last repeating the first, close the ring of the hole.
                     Iterable<LatLng> inner_poly = Arrays.asList(
                    new LatLng(cut_bot_lat, cut_left_lon),
                    new LatLng(cut_bot_lat, cut_right_lon),
                    new LatLng(cut_top_lat, cut_right_lon),
                    new LatLng(cut_top_lat, cut_left_lon),
                    new LatLng(cut_bot_lat, cut_left_lon));
                    Preconditions.checkNotNull(inner_poly, "points must not be null.");
                    final ArrayList list = new ArrayList<>();
                    for (LatLng coord : inner_poly) {
                        list.add(coord);
                    }
                    final ArrayList hole = list;
                    poly_builder.holes.add(hole);
                }
                map.addPolygon(poly_builder);
            }
            // With more than 100 chosen tiles under zoom folders, no tile image is drawn, and the
            // area stays under the grey polygon without a hole.
            if ((i_visible_tiles > 100) && useXyzDirectories) {
                return;
            }
            // From here the loop counts chosen tiles and looks each one up through
            // visibleTileIndices.
            i_num_tiles = visibleTileIndices.size();
        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(),
                "Out of memory! Try disabling offline map tiles.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        for (i = 0; i < i_num_tiles; i++) {
            String s_file_path;
            try {
                final int i_tile_number = (Integer) visibleTileIndices.get(i);
                final File curr_tile = new File(base_directory,
                    ((String) tileNames.get(i_tile_number)));
                s_file_path = curr_tile.getPath();
                // Tiles from tilelist.txt get their bounds and rotation from their info file on
                // every draw. For a ".xml" path, the last four characters are dropped and the info
                // file's imageExt is appended to form the image path.
                if (!b_flat_structure_valid && !b_xyz_structure_valid) {
                    final MapInfo file_info = new MapInfo();
                    file_info.parseFile(curr_tile);
                    r_top = file_info.minLat;
                    r_left = file_info.minLon;
                    r_bot = file_info.maxLat;
                    r_right = file_info.maxLon;
                    r_rotation = file_info.rotation;
                    final String s_file_name = file_info.imageExt;
                    if (s_file_path.endsWith(".xml") || s_file_path.endsWith(".XML")) {
                        s_file_path = s_file_path.substring(0, s_file_path.length() - 4)
                            + s_file_name;
                    }
                } else {
                    r_top = (Double) tileMinLats.get(i_tile_number);
                    r_left = (Double) tileMinLons.get(i_tile_number);
                    r_bot = (Double) tileMaxLats.get(i_tile_number);
                    r_right = (Double) tileMaxLons.get(i_tile_number);
                    r_rotation = 0.0;
                }

                // A chosen tile whose image file is missing is skipped without a message.
                b_tile_exists = new File(s_file_path).exists();
            } catch (OutOfMemoryError e) {
                Toast.makeText(getApplicationContext(),
                    "Out of memory! Try disabling offline map tiles.",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (b_tile_exists) {
                try {
                    BitmapDescriptor image_descriptor
                    = InternalUtils.fromPath(s_file_path);
                    // The min values form the southwest corner and the max values the northeast
                    // corner.
                    final LatLngBounds overlay_bounds
                    = new LatLngBounds(
                        new LatLng(r_top, r_left),
                        new LatLng(r_bot, r_right));

                    final LatLng ground_overlay_bounds_southwest
                        = overlay_bounds.southwest;
                    final LatLng ground_overlay_bounds_northeast
                        = overlay_bounds.northeast;

                    OverlayBuilder overlay_builder;
                    // Unrotated tiles are stretched to their bounds; rotated ones are placed by
                    // centre and size below.
                    if (r_rotation == 0.0) {
                        overlay_builder = new OverlayBuilder();
                        overlay_builder.image = image_descriptor;
                        Preconditions.checkState("Position has already been set using position: "
                            .concat(String.valueOf(overlay_builder.position)),
                            overlay_builder.position == null);
                        overlay_builder.bounds = overlay_bounds;
                        Preconditions.checkArgument("Transparency must be in the range [0..1]",
                            f_map_opacity >= 0.0F && f_map_opacity <= 1.0F);
                        overlay_builder.transparency = f_map_opacity;
                    } else {
                        // Rotated tile: place by centre, width and height in metres
                        loc_top = new Location("");
                        loc_top.setLatitude(ground_overlay_bounds_northeast.latitude);
                        loc_top.setLongitude(ground_overlay_bounds_northeast.longitude);
                        loc_bot = new Location("");
                        loc_bot.setLatitude(ground_overlay_bounds_northeast.latitude);
                        loc_bot.setLongitude(ground_overlay_bounds_southwest.longitude);
                        // Width is the distance along the northern edge between the east and west
                        // longitudes, and height is the distance along the eastern edge between
                        // the north and south latitudes, both in metres from Location.distanceTo.
                        r_width_m = (double) loc_top.distanceTo(loc_bot);
                        loc_left = new Location("");
                        loc_left.setLatitude(ground_overlay_bounds_northeast.latitude);
                        loc_left.setLongitude(ground_overlay_bounds_northeast.longitude);
                        loc_right = new Location("");
                        loc_right.setLatitude(ground_overlay_bounds_southwest.latitude);
                        loc_right.setLongitude(ground_overlay_bounds_northeast.longitude);
                        r_height_m = (double) loc_left.distanceTo(loc_right);
                        pos_tile = new LatLng(
                            (ground_overlay_bounds_northeast.latitude
                            + ground_overlay_bounds_southwest.latitude) / 2.0,
                            (ground_overlay_bounds_northeast.longitude
                            + ground_overlay_bounds_southwest.longitude) / 2.0
                        );

                        overlay_builder = new OverlayBuilder();
                        overlay_builder.image = image_descriptor;
                        overlay_builder.setPosition(
                            pos_tile, (float) r_width_m, (float) r_height_m
                        );
                        // The bearing is brought into 0..360: −30 gives (−30 + 360) % 360 = 330,
                        // and 370 gives (10 + 360) % 360 = 10.
                        overlay_builder.bearing = ((float) r_rotation % 360.0F + 360.0F) % 360.0F;
                        Preconditions.checkArgument("Transparency must be in the range [0..1]",
                            f_map_opacity >= 0.0F && f_map_opacity <= 1.0F);
                        overlay_builder.transparency = f_map_opacity;
                    }
                    // With ShowProximityCircles on, overlays get Z index −1, below layers with a
                    // higher Z.
                    if (b_show_circles) {
                        overlay_builder.zIndex = -1.0F;
                    }
                    map.addGroundOverlay(overlay_builder);
                } catch (OutOfMemoryError e) {
                    Toast.makeText(getApplicationContext(),
                        "Out of memory! Try disabling offline map tiles.",
                            Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final void onCreate(final Bundle saved_state) {
        super.onCreate(saved_state);
        ActionBar bar = getActionBar();
        if (bar != null) {
            Drawable drawable = getDrawable(R.drawable.abs__ab_solid_yellow_dark_holo);
            bar.setBackgroundDrawable(drawable);
        }

        final Bundle b = getIntent().getExtras();
        if (b != null) {
            // Without extras, freeVersion keeps its default of false.
            freeVersion = b.getBoolean("FreeVersion");
            b.getBoolean("SubscriptionVersion");
        }

        final int i_layout;
        i_layout = R.layout.map_google_maps_view;

        setContentView(i_layout);
        // The fragment is looked up after setContentView, since it is declared in that layout.
        MapFragment gm_map_fragment = (MapFragment) getFragmentManager()
            .findFragmentById(R.id.map);

        // The map-ready binder for this activity waits in the fragment's queue until the
        // fragment's map exists.
        Preconditions.checkMainThread("getMapAsync must be called on the main thread.");
        MapReadyHolder gm_map_ready_holder = gm_map_fragment.q;
        ObjectPair gm_map_ready_delegate = new ObjectPair(gm_map_fragment, gm_map_ready_holder);
        ((ArrayList) gm_map_ready_holder.pendingCallbacks).add(new app.maps.listeners.MapCallbackStub(gm_map_ready_delegate, this));

        final SharedPreferences shared_pref
        = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        enDigits = shared_pref.getInt("ENDigits", 0);
        decDegDigits = shared_pref.getInt("DecDegDigits", 6);
        dmDigits = shared_pref.getInt("DMDigits", 3);
        dmsDigits = shared_pref.getInt("DMSDigits", 2);

        if (freeVersion) {
            MobileAds.a(getApplicationContext(),
                new AdSetup(this, 0));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_map, menu);

        if (freeVersion) {
            MenuItem item1 = menu.findItem(R.id.downloadMap);

            item1.setVisible(false);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (map == null) {
            return false;
        }
        switch (item.getItemId()) {
        case R.id.deleteWaypoints:
            WaypointUtils.showDeleteOptions(this, this);
            return true;
        case R.id.exportWaypoints:
            WaypointUtils.showExportDialog(this, this, null, "");
            return true;
        case R.id.autoRotate: {
            SharedPreferences shared_pref
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            boolean current_autorotate = shared_pref.getBoolean("AutoRotateMap",
                false);

            // The setting is flipped and written before scheduleRefresh, so the delayed pass reads
            // the new value.
            StringHelper.commitBoolean(shared_pref, "AutoRotateMap", !current_autorotate);

            Toast.makeText(this, (!current_autorotate) ? "Auto-rotate is on" : "Auto-rotate is off",
                           Toast.LENGTH_LONG).show();
            scheduleRefresh();
        }
            return true;
        case R.id.autoCentre: {
            SharedPreferences shared_pref
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            boolean current_autocentre = shared_pref.getBoolean("AutoCentreMap",
                false);

            StringHelper.commitBoolean(shared_pref, "AutoCentreMap", !current_autocentre);

            Toast.makeText(this, (!current_autocentre) ? "Auto-centre is on" : "Auto-centre is off",
                           Toast.LENGTH_LONG).show();
            scheduleRefresh();
        }
            return true;
        case R.id.centreAtGPSPosition: {
            SharedPreferences my_location
                = getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
            float f_lat = my_location.getFloat("LastLat", 0.0f);
            float f_lon = my_location.getFloat("LastLon", 0.0f);
            // Centres at zoom 15 only when both stored coordinates are nonzero, the same test
            // refreshMap uses for a known position.
            if ((f_lon != 0.0f) && (f_lat != 0.0f)) {
                CameraUpdate scheduledPosition = CameraUpdateHelper.newLatLngZoom(
                    new LatLng(f_lat, f_lon), 15f);
                map.moveCamera(scheduledPosition);
            }
            return true;
        }
        case R.id.selectFromMap: {
            SnapshotCallback snapshotCallback = new SnapshotCallback(28, this);
            O.a_2 mh = map;
            try {
                BaseProxy delegate = (MapStub) mh.delegate;
                MapCallbackStub callback2 = new MapCallbackStub(mh, snapshotCallback);
                Parcel parcel = delegate.obtainParcel();
                ParcelUtils.writeStrongInterface(parcel, callback2);
                parcel.writeStrongBinder(null);
                // Returns true once the call is sent; a RemoteException is rethrown as the
                // unchecked RuntimeRemoteException instead of returning false.
                delegate.transactAndReadException(parcel, 38);
                return true;
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
        case R.id.downloadMap: {
            LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().u;

            final SharedPreferences shared_pref
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            SharedPreferences.Editor editor = shared_pref.edit();
            // Bounds are saved as text with at most six decimals, using the default locale's
            // separators: 47.123456789 becomes 47.123457, and −122.5 stays −122.5, since trailing
            // zeros are dropped and extra integer digits are still printed.
            DecimalFormat decformat = new DecimalFormat("##.######");
            editor.putString("TileDownloadMinLatS", decformat.format(latLngBounds.southwest.latitude));
            editor.putString("TileDownloadMinLonS", decformat.format(latLngBounds.southwest.longitude));
            editor.putString("TileDownloadMaxLatS", decformat.format(latLngBounds.northeast.latitude));
            editor.putString("TileDownloadMaxLonS", decformat.format(latLngBounds.northeast.longitude));
            // commit writes the values synchronously, before the download activity is started.
            editor.commit();

            Intent intentMap = new Intent(this, DownloadMapTiles.class);
            startActivityForResult(intentMap, 0);
            return true;
        }
        case R.id.editTracklog: {
            Intent intentMap = new Intent(this, MapLayersActivity.class);
            // The free-version flag is passed on, together with request code 0 as for the download
            // screen.
            intentMap.putExtra("FreeVersion", freeVersion);
            startActivityForResult(intentMap, 0);
        }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if ((handler != null) && (refreshTask != null)) {
            handler.removeCallbacks(refreshTask);
        }
        handler = null;
        refreshTask = null;
        MapHandle local_map = map;
        if (local_map != null) {
            CameraPosition salt_lake = local_map.getCameraPosition();
            if ( salt_lake != null ) {
                LatLng zero = salt_lake.target;
                if ( (zero != null) ) {
                    SharedPreferences gps_pref
                    = getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = gps_pref.edit();

                    editor.putFloat("LastViewedLat", (float) zero.latitude);
                    editor.putFloat("LastViewedLon", (float) zero.longitude);
                    editor.putFloat("LastViewedZoom", salt_lake.zoom);
                    editor.commit();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        handler = new Handler();
        refreshTask = new TaskRunnable(6, this);

        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 100L);

        if (map != null) {
            SharedPreferences shared_pref
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            boolean use_satellite_imagery = shared_pref.getBoolean("GoogleMapSatImagery", true);

            boolean use_terrain_imagery = shared_pref.getBoolean("GoogleMapTerrainImagery", false);

            // Map types: 0 none, 1 normal, 3 terrain, 4 hybrid
            if ( !shared_pref.getBoolean("ShowGoogleTiles", true) ) {
                map.setMapType(0);
            } else {
                if (use_terrain_imagery) {
                    map.setMapType(3);
                } else {
                    map.setMapType(
                        (use_satellite_imagery)
                        ? 4 : 1
                    );
                }
            }
        }
        // Clearing the cache and setting currentTileLevel to -1 makes the next loadOfflineTiles
        // call choose a level and read the tile files again.
        tileNames.clear();
        tileListLoaded = false;
        tileMinLats.clear();
        tileMinLons.clear();
        tileMaxLats.clear();
        tileMaxLons.clear();
        tileBoundsLoaded = false;
        currentTileLevel = -1;
    }

    @Override
    public final void onStop() {
        super.onStop();
        final MapHandle local_map = this.map;
        if (local_map != null) {
            try {
                BaseProxy delegate = (MapStub) local_map.delegate;
                delegate.transactAndReadException(delegate.obtainParcel(), 14);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
}
