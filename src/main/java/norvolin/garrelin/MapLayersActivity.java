/*
 * Shows a screen of checkboxes that switch map, data and overlay layers on or off, reading each
 * from the default shared preferences in onCreate and writing it back when its handler runs. The
 * checkboxes fall into three collapsible groups whose expanded state lives in showMapLayers,
 * showDataLayers and showOverlayLayers. Each HideShow method flips its flag when given a view,
 * shows or hides the group's views, swaps the arrow icon and saves the flag. onCreate calls all
 * three with a null view so the stored state is applied without flipping. When freeVersion is set,
 * the offline map, photo and reference set options stay out of view.
 */
package norvolin.garrelin;

import app.garrelin.ui.UiHelper;
import model.MapTypeItem;
import app.widget.SpinnerSelectionListener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

public class MapLayersActivity extends Activity {
    /**
     * Set from the FreeVersion intent extra in onCreate; when true, the offline map, photo and
     * both reference set checkboxes are kept out of view whatever the group state.
     */
    public boolean freeVersion = false;
    /**
     * Expanded state of the three groups, loaded from preferences in onCreate with a default of
     * true and saved by the matching HideShow method each time it runs.
     */
    public boolean showMapLayers, showDataLayers, showOverlayLayers;

    /**
     * A non-null view flips the flag, as from a tap; a null view only reapplies the current state,
     * which is how onCreate uses it.
     */
    public void HideShowDataLayers(View view) {
        if(view != null) {
            showDataLayers = !showDataLayers;
        }

        ImageView imageView = (ImageView) findViewById(R.id.imageDataLayers);
        imageView.setImageResource(showDataLayers ? R.drawable.arrow_up : R.drawable.arrow_down);

        findViewById(R.id.lblWaypoints).setVisibility(showDataLayers ? View.VISIBLE : View.GONE);
        findViewById(R.id.tracklogs).setVisibility(showDataLayers ? View.VISIBLE : View.GONE);
        findViewById(R.id.trackpoints).setVisibility(showDataLayers ? View.VISIBLE : View.GONE);
        findViewById(R.id.labels).setVisibility(showDataLayers ? View.VISIBLE : View.GONE);
        // Photos and both reference set rows also need !freeVersion, so with showDataLayers true
        // and freeVersion true they still come out GONE.
        findViewById(R.id.chkPhotos).setVisibility(showDataLayers && !freeVersion ? View.VISIBLE : View.GONE);
        findViewById(R.id.proximityCircles).setVisibility(showDataLayers ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkBoxReferenceSet).setVisibility(showDataLayers && !freeVersion ? View.VISIBLE : View.GONE);
        findViewById(R.id.referenceSetlabels).setVisibility(showDataLayers && !freeVersion ? View.VISIBLE : View.GONE);

        // Save in Preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag is written and committed on every call, including the null-view calls from
        // onCreate that leave it unchanged.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ShowDataLayers", showDataLayers);
        editor.commit();
    }

    /**
     * Same pattern as HideShowDataLayers for the map source group, except that the map type
     * spinner also depends on chkBoxGoogleMap.
     */
    public void HideShowMapLayers(View view) {
        if(view != null) {
            showMapLayers = !showMapLayers;
        }

        ImageView imageView = (ImageView)findViewById(R.id.imageMapLayers);
        imageView.setImageResource(showMapLayers ? R.drawable.arrow_up : R.drawable.arrow_down);

        CheckBox google = (CheckBox) findViewById(R.id.chkBoxGoogleMap);
        findViewById(R.id.chkBoxGoogleMap).setVisibility(showMapLayers ? View.VISIBLE : View.GONE);
        // Reads the checkbox's tick state, so onCreate must tick chkBoxGoogleMap before calling
        // this method; with the group open but the box unticked the spinner stays GONE.
        findViewById(R.id.spinnerGoogleMap).setVisibility(google.isChecked() && showMapLayers ? View.VISIBLE : View.GONE);

        // Offline tiles stay GONE in the free version even with the group open.
        findViewById(R.id.chkBoxOfflineMap).setVisibility(showMapLayers && !freeVersion ? View.VISIBLE : View.GONE);

        // Save in Preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ShowMapLayers", showMapLayers);
        editor.commit();
    }

    /**
     * Same pattern for the overlay group; none of its six checkboxes depend on freeVersion.
     */
    public void HideShowOverlayLayers(View view) {
        if(view != null) {
            showOverlayLayers = !showOverlayLayers;
        }

        ImageView imageView = (ImageView)findViewById(R.id.imageOverlayLayers);
        imageView.setImageResource(showOverlayLayers ? R.drawable.arrow_up : R.drawable.arrow_down);

        findViewById(R.id.chkBoxGridLines).setVisibility(showOverlayLayers ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkBoxGridCoverage).setVisibility(showOverlayLayers ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkRoute).setVisibility(showOverlayLayers ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkGotoLine).setVisibility(showOverlayLayers ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkBoxScaleBar).setVisibility(showOverlayLayers ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkDirectionArrow).setVisibility(showOverlayLayers ? View.VISIBLE : View.GONE);

        // Save in Preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ShowOverlayLayers", showOverlayLayers);
        editor.commit();
    }

    /**
     * Each clicked* handler from here on looks its checkbox up by id rather than using the view
     * argument, and passes it with a fresh editor and the preference key to UiHelper.saveCheckBox.
     */
    public void clickedDirectionArrow(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.chkDirectionArrow);
        UiHelper.saveCheckBox(box, editor, "ShowDirectionArrow");
    }

    /**
     * Unlike the other handlers, this writes ShowGoogleTiles itself and commits, then shows or
     * hides the map type spinner to match the new tick state.
     */
    public void clickedGoogleMap(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.chkBoxGoogleMap);
        boolean checked = box.isChecked();
        editor.putBoolean("ShowGoogleTiles", checked);

        editor.commit();
        // Show or Hide the list of map types
        findViewById(R.id.spinnerGoogleMap).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public void clickedGotoLine(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.chkGotoLine);
        UiHelper.saveCheckBox(box, editor, "ShowGotoLine");
    }

    public void clickedGridCoverage(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.chkBoxGridCoverage);
        UiHelper.saveCheckBox(box, editor, "ShowGridCoverage");
    }

    public void clickedGridLines(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.chkBoxGridLines);
        UiHelper.saveCheckBox(box, editor, "ShowGridLines");
    }

    /**
     * Some keys differ from the view ids: labels saves under ShowWaypointLabels, tracklogs under
     * ShowBreadcrumbs and referenceSetlabels under ShowRefWaypointLabels; onCreate reads the same
     * keys back.
     */
    public void clickedLabels(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.labels);
        UiHelper.saveCheckBox(box, editor, "ShowWaypointLabels");
    }

    public void clickedOfflineMap(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.chkBoxOfflineMap);
        UiHelper.saveCheckBox(box, editor, "ShowOfflineTiles");
    }

    public void clickedPhotos(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.chkPhotos);
        UiHelper.saveCheckBox(box, editor, "ShowPhotosOnMap");
    }

    public void clickedProximityCircles(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.proximityCircles);
        UiHelper.saveCheckBox(box, editor, "ShowProximityCircles");
    }

    public void clickedReferenceSet(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.chkBoxReferenceSet);
        UiHelper.saveCheckBox(box, editor, "ShowReferenceSet");
    }

    public void clickedReferenceSetLabels(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.referenceSetlabels);
        UiHelper.saveCheckBox(box, editor, "ShowRefWaypointLabels");
    }

    public void clickedRoute(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.chkRoute);
        UiHelper.saveCheckBox(box, editor, "ShowRoute");
    }

    public void clickedScaleBar(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.chkBoxScaleBar);
        UiHelper.saveCheckBox(box, editor, "ShowScalebar");
    }

    public void clickedTracklogPoints(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.trackpoints);
        UiHelper.saveCheckBox(box, editor, "ShowTracklogPoints");
    }

    public void clickedTracklogs(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.tracklogs);
        UiHelper.saveCheckBox(box, editor, "ShowBreadcrumbs");
    }

    public void clickedWaypoints(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        CheckBox box = (CheckBox) findViewById(R.id.lblWaypoints);
        UiHelper.saveCheckBox(box, editor, "ShowWaypoints");
    }

    /**
     * Order matters here: the FreeVersion extra is read before any view is touched, and every
     * checkbox is ticked from preferences before the three HideShow calls at the end, since
     * HideShowMapLayers reads chkBoxGoogleMap's tick state.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.app.ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.setBackgroundDrawable(getDrawable(R.drawable.ab_solid_garrelin_brown));

        Bundle extras = getIntent().getExtras();
        // Without extras, freeVersion keeps its false default.
        if (extras != null) {
            this.freeVersion = extras.getBoolean("FreeVersion");
        }

        setContentView(R.layout.activity_map_layers);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Groups that were never saved start expanded.
        showMapLayers = settings.getBoolean("ShowMapLayers", true);
        showDataLayers = settings.getBoolean("ShowDataLayers", true);
        showOverlayLayers = settings.getBoolean("ShowOverlayLayers", true);

        // AutoRotate lets the screen follow the sensor; otherwise the activity is locked to
        // portrait.
        boolean autoRotate = settings.getBoolean("AutoRotate", false);
        if(autoRotate) {
            this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else {
            this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The keep-screen-on flag is either set or cleared, so the window matches the preference
        // both ways.
        boolean keepScreenOn = settings.getBoolean("KeepScreenOn", false);
        if(keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Hides the four paid options at once; the HideShow calls at the end later set the same
        // views GONE, which also frees their space.
        if(this.freeVersion) {
            findViewById(R.id.chkBoxOfflineMap).setVisibility(View.INVISIBLE);
            findViewById(R.id.chkBoxReferenceSet).setVisibility(View.INVISIBLE);
            findViewById(R.id.referenceSetlabels).setVisibility(View.INVISIBLE);
            findViewById(R.id.chkPhotos).setVisibility(View.INVISIBLE);
        }

        // Add event handler for the map type drop down list
        Spinner spinner = (Spinner) findViewById(R.id.spinnerGoogleMap);

        // Enter the list of map types
        final MapTypeItem[] items = new MapTypeItem[] {
                new MapTypeItem("Normal", 3),
                new MapTypeItem("Satellite", 3),
                new MapTypeItem("Terrain", 3)
        };
        // The adapter fills the spinner rows from the MapTypeItem array with the platform's simple
        // spinner layouts, showing each item's toString.
        ArrayAdapter<MapTypeItem> adapter = new ArrayAdapter<MapTypeItem>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(4, this));

        // Set the default map type in the drop down list
        boolean showSatImagery = settings.getBoolean("GoogleMapSatImagery", true);
        boolean showTerrainImagery = settings.getBoolean("GoogleMapTerrainImagery", false);
        // Satellite wins over terrain: sat true gives index 1 even if terrain is also true, sat
        // false with terrain true gives 2, and both false gives 0, matching the item order Normal,
        // Satellite, Terrain.
        spinner.setSelection(showSatImagery ? 1 : (showTerrainImagery ? 2 : 0));

        // Each key below is the one the matching clicked* handler saves; only ShowGoogleTiles,
        // ShowWaypoints, ShowBreadcrumbs and ShowWaypointLabels default to ticked.
        boolean showGoogleTiles = settings.getBoolean("ShowGoogleTiles", true);
        CheckBox box = (CheckBox) findViewById(R.id.chkBoxGoogleMap);
        box.setChecked(showGoogleTiles);

        boolean showOfflineTiles = settings.getBoolean("ShowOfflineTiles", false);
        box = (CheckBox) findViewById(R.id.chkBoxOfflineMap);
        box.setChecked(showOfflineTiles);

        boolean showWaypoints = settings.getBoolean("ShowWaypoints", true);
        box = (CheckBox) findViewById(R.id.lblWaypoints);
        box.setChecked(showWaypoints);

        boolean showTracklogs = settings.getBoolean("ShowBreadcrumbs", true);
        box = (CheckBox) findViewById(R.id.tracklogs);
        box.setChecked(showTracklogs);

        boolean showTracklogPoints = settings.getBoolean("ShowTracklogPoints", false);
        box = (CheckBox) findViewById(R.id.trackpoints);
        box.setChecked(showTracklogPoints);

        boolean showLabels = settings.getBoolean("ShowWaypointLabels", true);
        box = (CheckBox) findViewById(R.id.labels);
        box.setChecked(showLabels);

        boolean showPhotos = settings.getBoolean("ShowPhotosOnMap", false);
        box = (CheckBox) findViewById(R.id.chkPhotos);
        box.setChecked(showPhotos);

        boolean showProximityCircles = settings.getBoolean("ShowProximityCircles", false);
        box = (CheckBox) findViewById(R.id.proximityCircles);
        box.setChecked(showProximityCircles);

        boolean showReferenceSet = settings.getBoolean("ShowReferenceSet", false);
        box = (CheckBox) findViewById(R.id.chkBoxReferenceSet);
        box.setChecked(showReferenceSet);

        boolean showRefLabels = settings.getBoolean("ShowRefWaypointLabels", false);
        box = (CheckBox) findViewById(R.id.referenceSetlabels);
        box.setChecked(showRefLabels);

        boolean showGridLines = settings.getBoolean("ShowGridLines", false);
        box = (CheckBox) findViewById(R.id.chkBoxGridLines);
        box.setChecked(showGridLines);

        boolean showGridCoverage = settings.getBoolean("ShowGridCoverage", false);
        box = (CheckBox) findViewById(R.id.chkBoxGridCoverage);
        box.setChecked(showGridCoverage);

        boolean showRoute = settings.getBoolean("ShowRoute", false);
        box = (CheckBox) findViewById(R.id.chkRoute);
        box.setChecked(showRoute);

        boolean showGotoLine = settings.getBoolean("ShowGotoLine", false);
        box = (CheckBox) findViewById(R.id.chkGotoLine);
        box.setChecked(showGotoLine);

        boolean showScaleBar = settings.getBoolean("ShowScalebar", false);
        box = (CheckBox) findViewById(R.id.chkBoxScaleBar);
        box.setChecked(showScaleBar);

        boolean showDirectionArrow = settings.getBoolean("ShowDirectionArrow", false);
        box = (CheckBox) findViewById(R.id.chkDirectionArrow);
        box.setChecked(showDirectionArrow);

        // Null views apply the loaded group states without toggling them; each call also rewrites
        // its ShowXLayers key with the value it already holds.
        HideShowMapLayers(null);
        HideShowDataLayers(null);
        HideShowOverlayLayers(null);
    }
}
