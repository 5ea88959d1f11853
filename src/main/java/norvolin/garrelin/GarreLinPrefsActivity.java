/*
 * Drives a preferences screen that mirrors the app's default SharedPreferences in check boxes,
 * spinners and text fields, and saves changes back under fixed string keys. onCreate first reads
 * the FreeVersion intent extra and inflates the layout. It then loads each key with its default,
 * turns stored values such as sizes, colours and distances into spinner positions, and attaches
 * listeners. Last, it calls the HideShow methods to restore which of the eight collapsible
 * sections are open. Layout click handlers either flip a section flag and persist it, or save one
 * check box, and a few also enable, disable or apply dependent settings at once; background images
 * come from a bundled asset copy or from a gallery pick that is downsampled, cropped toward the
 * screen's aspect ratio, written as JPEG under a Backgrounds folder and opened in ViewPhoto.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.ActivityClickListener;

import com.google.android.gms.internal.ads.StringHelper;
import com.google.android.gms.internal.ads.SpinnerOption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.garrelin.ui.PrefSpinnerListener;
import app.garrelin.ui.PrefTextWatcher;
import app.garrelin.ui.InputTextWatcher;
import app.garrelin.ui.SpinnerSelectionListener;
import app.garrelin.ui.BreadcrumbSpacingListener;
import app.garrelin.ui.UiHelper;

/**
 * Plain framework Activity, so getActionBar can return null and onCreate guards it. Apart from the
 * request code, the only fields are the boolean flags below. No setting value is cached here, so
 * every handler reads its control at the moment of the click and writes straight through to the
 * default preferences.
 */
public class GarreLinPrefsActivity extends Activity {
    /**
     * Set only in onCreate from the FreeVersion intent extra, before any control is adjusted. The
     * HideShow methods read it on every call, so a control gated on it stays GONE even when its
     * section is expanded. It also supplies the default for ShowZoneLine.
     */
    public boolean freeVersion = false;
    /**
     * Expanded state of each collapsible section, one flag per HideShow method. onCreate
     * overwrites all eight from keys such as ShowGeneralPrefs, defaulting to false so sections
     * start collapsed. Each HideShow call writes its flag back, so the open or closed state
     * survives a new creation of the activity.
     */
    public boolean showGeneralPrefs = false;
    public boolean showMainPrefs = false;
    public boolean showMapPrefs = false;
    public boolean showGotoPrefs = false;
    public boolean showPhotoPrefs = false;
    public boolean showSpeedAlertPrefs = false;
    public boolean showFitnessPrefs = false;
    public boolean showAdvancedPrefs = false;

    /**
     * Expands or collapses the Advanced section. The layout's click passes a non-null view and
     * toggles first; onCreate's restore passes null and applies the loaded flag unchanged. Either
     * way every listed control is set to match the flag, and the flag is saved under
     * ShowAdvancedPrefs. A control added to this section needs its own line here, or its
     * visibility will not follow the section.
     */
    public void HideShowAdvancedPrefs(View view)
    {
        // A null view means apply without toggling, and any view flips the flag. Example: the flag
        // is false and a tap arrives, so it becomes true, the icon switches to ic_minus and the
        // rows become VISIBLE.
        if (view != null) showAdvancedPrefs = !showAdvancedPrefs;
        ImageView imgView = findViewById(R.id.imgAdvancedPrefs);
        imgView.setImageResource(showAdvancedPrefs ? R.drawable.ic_minus : R.drawable.ic_plus);
        findViewById(R.id.labelENPrecision).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerENPrecision).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelAltPrecision).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerAltPrecision).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelDecDegDP).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerDecDegDP).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelDMPrecision).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerDMPrecision).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelDMSPrecision).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerDMSPrecision).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkNumericCoordEntry).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAllFilesInSessionFolder).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkSortableDateFormat).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAutoMagDeclination).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAutoComputeGeoidOffset).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowAutoMagMsg).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowCompassWarning).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkPauseAtStartup).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAllowOverwriteOnImport).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAutoLoad).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAppendDescToNameOnExport).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAddDescriptionsToRecent).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkSoundAlertWhenNoGPSFix).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkDisableBackButton).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAutoBackup).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowCurrentWaypointInTitle).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        // The averaging box is shown only when the section is open and freeVersion is false. With
        // freeVersion true it is GONE in both states, so its loaded checked value exists but
        // cannot be reached.
        findViewById(R.id.chkShowAveragingButton).setVisibility((showAdvancedPrefs&&!freeVersion) ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAddTimestampsToWaypoints).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAddKMLTimestampTags).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowTimerPrompts).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAskBeforeShowingWaypointOnMap).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkLongPressMapButton).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkMonochromeIcons).setVisibility(showAdvancedPrefs ? View.VISIBLE : View.GONE);

        //Save this setting in shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit writes synchronously and returns once the value is stored. Every HideShow method
        // saves this way, including the eight calls from onCreate, which simply rewrite the values
        // just loaded.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ShowAdvancedPrefs",showAdvancedPrefs);
        editor.commit();
    }

    /**
     * Same toggle-then-apply pattern for the weight and height rows, saved under ShowFitnessPrefs.
     * The two labels revealed here are the ones onCreate retitles for metric or non-metric units.
     */
    public void HideShowFitnessPrefs(View view)
    {
        if (view != null) showFitnessPrefs = !showFitnessPrefs;
        ImageView imgView = findViewById(R.id.imgFitnessPrefs);
        imgView.setImageResource(showFitnessPrefs ? R.drawable.ic_minus : R.drawable.ic_plus);
        findViewById(R.id.labelWeightKG).setVisibility(showFitnessPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.txtWeightKG).setVisibility(showFitnessPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelHeightCM).setVisibility(showFitnessPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.txtHeightCM).setVisibility(showFitnessPrefs ? View.VISIBLE : View.GONE);

        //Save this setting in shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ShowFitnessPrefs",showFitnessPrefs);
        editor.commit();
    }

    /**
     * Collapses or expands the General section, which holds the units, breadcrumb, file type, text
     * size, bold digit, sort and prefix controls plus several check boxes. It uses the same
     * null-view rule and saves under ShowGeneralPrefs.
     */
    public void HideShowGeneralPrefs(View view)
    {
        if (view != null) showGeneralPrefs = !showGeneralPrefs;
        ImageView imgView = findViewById(R.id.imgGeneralPrefs);
        imgView.setImageResource(showGeneralPrefs ? R.drawable.ic_minus : R.drawable.ic_plus);
        findViewById(R.id.labelUnits).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerUnits).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelBreadcrumbs).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerBreadcrumbs).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelFileType).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerFileType).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelTextSize).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerTextSize).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelStartBoldDigits).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerStartBoldDigits).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelSortWaypoints).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerSortWaypoints).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelDefaultWaypointPrefix).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.txtDefaultWaypointPrefix).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAccurateOdo).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkMGRSGridRef).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkKeepScreenOn).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAutoRotate).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelUpdateTime).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerUpdateTime).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkStopRecordingWhenDriving).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkUseClassicCompassStyle).setVisibility(showGeneralPrefs ? View.VISIBLE : View.GONE);

        //Save this setting in shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ShowGeneralPrefs",showGeneralPrefs);
        editor.commit();
    }

    /**
     * Goto section toggle. The three spoken-direction boxes and two spacer boxes depend on
     * freeVersion as well as on the flag, so they never show when freeVersion is true. The
     * remaining rows follow the flag alone.
     */
    public void HideShowGotoPrefs(View view)
    {
        if (view != null) showGotoPrefs = !showGotoPrefs;
        ImageView imgView = findViewById(R.id.imgGotoPrefs);
        imgView.setImageResource(showGotoPrefs ? R.drawable.ic_minus : R.drawable.ic_plus);

        findViewById(R.id.chkHybridGotoPage).setVisibility(showGotoPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkGotoBlackBackground).setVisibility(showGotoPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkUseSpokenDirections).setVisibility((showGotoPrefs&&!freeVersion) ? View.VISIBLE : View.GONE);
        // Spacer boxes use INVISIBLE rather than VISIBLE when shown: INVISIBLE keeps their layout
        // space without drawing them, while GONE removes the space entirely.
        findViewById(R.id.chkDummy4).setVisibility((showGotoPrefs&&!freeVersion) ? View.INVISIBLE : View.GONE);
        findViewById(R.id.chkUseSpokenTurnDirections).setVisibility((showGotoPrefs&&!freeVersion) ? View.VISIBLE : View.GONE);
        // Written inverted but equal to the spacer test above: by De Morgan, !(show && !free) is
        // (!show || free). So showGotoPrefs true with freeVersion false makes both spacers
        // INVISIBLE, and every other combination makes them GONE.
        findViewById(R.id.chkDummy5).setVisibility((!showGotoPrefs||freeVersion) ? View.GONE : View.INVISIBLE);
        findViewById(R.id.chkUseFineSpokenDirections).setVisibility((showGotoPrefs&&!freeVersion) ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkUseProxAlert).setVisibility(showGotoPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAutoNextWaypoint).setVisibility(showGotoPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelProximityDistance).setVisibility(showGotoPrefs ? View.VISIBLE : View.GONE);
        // Inverted form of the same test as its label: !showGotoPrefs gives GONE, otherwise
        // VISIBLE.
        findViewById(R.id.spinnerProximityDistance).setVisibility(!showGotoPrefs ? View.GONE : View.VISIBLE);

        //Save this setting in shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ShowGotoPrefs",showGotoPrefs);
        editor.commit();
    }

    /**
     * Main section toggle, saved under ShowMainPrefs. Browsing for an image, black labels,
     * brightness and button transparency also require freeVersion false. The reset-image button
     * follows the section flag alone, so restoring the bundled image stays reachable in the free
     * version.
     */
    public void HideShowMainPrefs(View view)
    {
        if (view != null) showMainPrefs = !showMainPrefs;
        ImageView imgView = findViewById(R.id.imgMainPrefs);
        imgView.setImageResource(showMainPrefs ? R.drawable.ic_minus : R.drawable.ic_plus);
        findViewById(R.id.chkShowSessionPauseRecord).setVisibility(showMainPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowDatumLine).setVisibility(showMainPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowZoneLine).setVisibility(showMainPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowAccuracyLine).setVisibility(showMainPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowSpeed).setVisibility(showMainPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowTimer).setVisibility(showMainPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkExtendedToolbar).setVisibility(showMainPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelToolbar).setVisibility(showMainPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowBackgroundImage).setVisibility(showMainPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.bttnBrowseForBackgroundImage).setVisibility(showMainPrefs && !freeVersion ? View.VISIBLE : View.GONE);
        findViewById(R.id.bttnResetBackgroundImage).setVisibility(showMainPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkShowLabelsInBlack).setVisibility(showMainPrefs && !freeVersion ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelBackgroundImageBrightness).setVisibility(showMainPrefs && !freeVersion ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerBackgroundImageBrightness).setVisibility(showMainPrefs && !freeVersion ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelButtonTransparency).setVisibility(showMainPrefs && !freeVersion ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerButtonTransparency).setVisibility(showMainPrefs && !freeVersion ? View.VISIBLE : View.GONE);

        //Save this setting in shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ShowMainPrefs",showMainPrefs);
        editor.commit();
    }

    /**
     * Map section toggle covering tracklog and scalebar colours, thickness, grid size and the map
     * check boxes. No row here depends on freeVersion, and the state is saved under ShowMapPrefs.
     */
    public void HideShowMapPrefs(View view)
    {
        if (view != null) showMapPrefs = !showMapPrefs;
        ImageView imgView = findViewById(R.id.imgMapPrefs);
        imgView.setImageResource(showMapPrefs ? R.drawable.ic_minus : R.drawable.ic_plus);
        findViewById(R.id.labelTracklogThickness).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerTracklogThickness).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelTracklogColour).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerTracklogColour).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelRefSetTracklogColour).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerRefSetTracklogColour).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelScalebarColour).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerScalebarColour).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkViewLastLocation).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkEnableLongPress).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkDirectionArrow).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkWaypointLabels).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkGoogleMapToolbar).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkDrawRefSetAsPolygons).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.labelGridSize).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerGridSize).setVisibility(showMapPrefs ? View.VISIBLE : View.GONE);

        //Save this setting in shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ShowMapPrefs",showMapPrefs);
        editor.commit();
    }

    /**
     * Photo section toggle. Visibility here ignores freeVersion; instead, onCreate disables
     * several of these boxes when freeVersion is true, so they appear disabled rather than hidden.
     */
    public void HideShowPhotoPrefs(View view)
    {
        if (view != null) showPhotoPrefs = !showPhotoPrefs;
        ImageView imgView = findViewById(R.id.imgPhotoPrefs);
        imgView.setImageResource(showPhotoPrefs ? R.drawable.ic_minus : R.drawable.ic_plus);
        findViewById(R.id.chkGeotagPhotos).setVisibility(showPhotoPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkBurnLocationIntoPhotos).setVisibility(showPhotoPrefs ? View.VISIBLE : View.GONE);
        // Spacer boxes chkDummy1 to chkDummy3 become INVISIBLE when the section opens, holding
        // their space without being drawn, and GONE when it closes.
        findViewById(R.id.chkDummy1).setVisibility(showPhotoPrefs ? View.INVISIBLE : View.GONE);
        findViewById(R.id.chkBurnAltIntoPhotos).setVisibility(showPhotoPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkDummy2).setVisibility(showPhotoPrefs ? View.INVISIBLE : View.GONE);
        findViewById(R.id.chkBurnBearingIntoPhotos).setVisibility(showPhotoPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkDummy3).setVisibility(!showPhotoPrefs ? View.GONE : View.INVISIBLE);
        findViewById(R.id.chkPromptForCaption).setVisibility(showPhotoPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkCreateWaypointWhenPhotoTaken).setVisibility(showPhotoPrefs ? View.VISIBLE : View.GONE);
        // Inverted ternary with the same result as the other rows: GONE when collapsed, VISIBLE
        // when expanded.
        findViewById(R.id.chkStorePhotosUnderGarreLinFolder).setVisibility(!showPhotoPrefs ? View.GONE : View.VISIBLE);

        //Save this setting in shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ShowPhotoPrefs",showPhotoPrefs);
        editor.commit();
    }

    /**
     * Speed alert section toggle, saved under ShowSpeedAlertPrefs. onCreate labels the check box
     * it reveals with km/h, knots or mph from the unit flags.
     */
    public void HideShowSpeedAlertPrefs(View view)
    {
        if (view != null) showSpeedAlertPrefs = !showSpeedAlertPrefs;
        ImageView imgView = findViewById(R.id.imgSpeedAlertPrefs);
        imgView.setImageResource(showSpeedAlertPrefs ? R.drawable.ic_minus : R.drawable.ic_plus);
        findViewById(R.id.chkSpeedAlert).setVisibility(showSpeedAlertPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.txtSpeedAlert).setVisibility(showSpeedAlertPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkAudibleSpeedAlert).setVisibility(showSpeedAlertPrefs ? View.VISIBLE : View.GONE);
        findViewById(R.id.chkVisualSpeedAlert).setVisibility(showSpeedAlertPrefs ? View.VISIBLE : View.GONE);

        //Save this setting in shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ShowSpeedAlertPrefs",showSpeedAlertPrefs);
        editor.commit();
    }

    /**
     * Only asks for confirmation; nothing is reset in this method. The Yes button is given an
     * ActivityClickListener built with code 10 and this activity, so any reset runs through that
     * listener.
     */
    public void ResetAllPreferences(View view)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle("Reset preferences");
        alert.setMessage("Do you want to reset all preferences to their defaults?");
        ActivityClickListener clickListener = new ActivityClickListener(10,this);
        alert.setPositiveButton("Yes", clickListener);
        // With a null listener the negative button keeps the dialog's default behaviour, which
        // dismisses it and changes nothing.
        alert.setNegativeButton("No", null);
        alert.show();
    }

    /**
     * Builds the whole screen in one pass, and the order matters. freeVersion must be known before
     * the free-version changes, the layout must be set before any findViewById, and each spinner
     * gets its adapter and listener before setSelection. The section HideShow calls come last, so
     * they act on fully filled controls. Every key is read with an explicit default, so a fresh
     * install shows those defaults without anything stored.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getActionBar returns null when the theme has no action bar, so the custom background is
        // applied only when one exists.
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setBackgroundDrawable(getDrawable(R.drawable.actionbar));

        // The activity is being created.
        Bundle extras = getIntent().getExtras();
        // getExtras is null when the launching intent carried no extras, and freeVersion then
        // keeps its initial false.
        if(extras != null) {
            // Bundle.getBoolean returns false for an absent key, so only an explicit true extra
            // turns on free-version behaviour.
            freeVersion = extras.getBoolean("FreeVersion");
        }

        //Now show the screen
        setContentView(R.layout.activity_garrelin_prefs);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Section flags are loaded here but applied only by the HideShow calls at the end of
        // onCreate. Until then, each section shows as the layout declares it.
        showGeneralPrefs = sharedPrefs.getBoolean("ShowGeneralPrefs", false);
        showMainPrefs = sharedPrefs.getBoolean("ShowMainPrefs", false);
        showMapPrefs = sharedPrefs.getBoolean("ShowMapPrefs", false);
        showGotoPrefs = sharedPrefs.getBoolean("ShowGotoPrefs", false);
        showPhotoPrefs = sharedPrefs.getBoolean("ShowPhotoPrefs", false);
        showSpeedAlertPrefs = sharedPrefs.getBoolean("ShowSpeedAlertPrefs", false);
        showFitnessPrefs = sharedPrefs.getBoolean("ShowFitnessPrefs", false);
        showAdvancedPrefs = sharedPrefs.getBoolean("ShowAdvancedPrefs", false);

        // Orientation is fixed once per creation: SENSOR lets the device rotate the screen, and
        // PORTRAIT locks it. clickedAutoRotate only saves the key, so a change shows the next time
        // this activity is created.
        boolean autoRotate = sharedPrefs.getBoolean("AutoRotate", false);
        if (autoRotate)
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR); //Allow autorotation
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Don't allow autorotation

        // The window flag is set or cleared from the stored value here and again in
        // clickedKeepScreenOn. keepScreenOn is reused later to check its box without a second
        // read.
        boolean keepScreenOn = sharedPrefs.getBoolean("KeepScreenOn", false);
        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only the enabled state changes here. The boxes stay visible when their section is open,
        // and their checked values are still loaded further down.
        if (freeVersion)
        {
            //The photo prefs are all disabled in the free version:
            CheckBox chkGeotagPhotos = findViewById(R.id.chkGeotagPhotos);
            chkGeotagPhotos.setEnabled(false);
            CheckBox chkBurnLocationIntoPhotos = findViewById(R.id.chkBurnLocationIntoPhotos);
            chkBurnLocationIntoPhotos.setEnabled(false);
            CheckBox chkBurnAltIntoPhotos = findViewById(R.id.chkBurnAltIntoPhotos);
            chkBurnAltIntoPhotos.setEnabled(false);
            CheckBox chkBurnBearingIntoPhotos = findViewById(R.id.chkBurnBearingIntoPhotos);
            chkBurnBearingIntoPhotos.setEnabled(false);
            CheckBox chkPromptForCaption = findViewById(R.id.chkPromptForCaption);
            chkPromptForCaption.setEnabled(false);
            CheckBox chkStorePhotosUnderGarreLinFolder = findViewById(R.id.chkStorePhotosUnderGarreLinFolder);
            chkStorePhotosUnderGarreLinFolder.setEnabled(false);
            CheckBox chkCreateWaypointWhenPhotoTaken = findViewById(R.id.chkCreateWaypointWhenPhotoTaken);
            chkCreateWaypointWhenPhotoTaken.setEnabled(false);
        }

        // Units are stored as two booleans, Metric and Nautical, not as an index. Positions 0
        // metric, 1 imperial and 2 nautical must stay in this order for the restore below to map
        // correctly.
        Spinner spinnerUnits = findViewById(R.id.spinnerUnits);
        SpinnerOption[] units = new SpinnerOption[] {new SpinnerOption(3, "metres, kilometres, km/h", "metric"),
                new SpinnerOption(3, "feet, miles, miles/hour", "imperial"),
                new SpinnerOption(3, "feet, nautical miles, knots", "nautical")
        };
        final ArrayAdapter<SpinnerOption> unitAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, units);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnits.setAdapter(unitAdapter);
        // Units, bold digits and waypoint sort use SpinnerSelectionListener with 0, 2 and 1, while
        // the other spinners use PrefSpinnerListener. These three restore a position derived from
        // several stored values rather than from one key.
        spinnerUnits.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));

        // Metric defaults to true, so a fresh install shows metric units. Nautical matters only
        // when Metric is false.
        boolean metric = sharedPrefs.getBoolean("Metric",true);
        boolean nautical = sharedPrefs.getBoolean("Nautical",false);
        // Metric takes precedence over Nautical. Metric=false with Nautical=true selects 2; both
        // false selects 1; Metric=true selects 0 whatever Nautical holds.
        spinnerUnits.setSelection(metric ? 0 : nautical ? 2 : 1);

        CheckBox chkSpeedAlert = findViewById(R.id.chkSpeedAlert);
        // The label follows the same precedence as the spinner, so the speed unit shown agrees
        // with the units selected at creation.
        if (metric) chkSpeedAlert.setText("Enable speed alert (km/h)");
        else if (nautical) chkSpeedAlert.setText("Enable speed alert (knots)");
        else chkSpeedAlert.setText("Enable speed alert (mph)");

        // Weight and height labels only tell metric from non-metric: nautical users see pounds and
        // inches like imperial ones, which matches the conversion applied to the text fields
        // further down.
        TextView labelWeightKG = findViewById(R.id.labelWeightKG);
        if (metric) labelWeightKG.setText("Weight (kg)");
        else labelWeightKG.setText("Weight (pounds)");

        TextView labelHeightCM = findViewById(R.id.labelHeightCM);
        if (metric) labelHeightCM.setText("Height (cm)");
        else labelHeightCM.setText("Height (inches) e.g. 5ft = 60 inches");

        // Text size positions run from 0 'very small' to 6 'extra, extra large'. The listener gets
        // the option array and code 10, and the position is restored from the stored TextSize
        // number below.
        Spinner spinnerTextSize = findViewById(R.id.spinnerTextSize);
        SpinnerOption[] fontsizes = new SpinnerOption[] {
                new SpinnerOption(3, "very small", "very small"),
                new SpinnerOption(3, "small", "small"),
                new SpinnerOption(3, "medium", "medium"),
                new SpinnerOption(3, "large", "large"),
                new SpinnerOption(3, "very large", "very large"),
                new SpinnerOption(3, "extra large", "extra large"),
                new SpinnerOption(3, "extra, extra large", "extra, extra large")
        };
        final ArrayAdapter<SpinnerOption> fontsizeAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, fontsizes);
        fontsizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTextSize.setAdapter(fontsizeAdapter);
        spinnerTextSize.setOnItemSelectedListener(new PrefSpinnerListener(this, fontsizes, 10));

        // TextSize stores a number, not a position; steps of 10 from 15 to 65 map to positions 1
        // to 6. Example: the default 25 selects 2 'medium', and 55 selects 5 'extra large'.
        int textSize = sharedPrefs.getInt("TextSize", 25);
        int item;
        switch (textSize)
        {
            case 65: item = 6;
                break;
            case 55: item = 5;
                break;
            case 45: item = 4;
                break;
            case 35: item = 3;
                break;
            case 25: item = 2;
                break;
            case 15: item = 1;
                break;
            // Any value outside the case list, such as 30 or anything below 15, falls to position
            // 0 'very small'.
            default:
                item = 0;
                break;
        }
        spinnerTextSize.setSelection(item);

        // The on/off flag is kept apart from the spacing number, so a spacing value can be
        // remembered while the flag is off.
        boolean breadcrumbs = sharedPrefs.getBoolean("Breadcrumbs", true);
        Spinner spinnerBreadcrumbs = findViewById(R.id.spinnerBreadcrumbs);
        SpinnerOption[] breadcrumbList = new SpinnerOption[] {
                new SpinnerOption(3, "Off", "Off"),
                new SpinnerOption(3, "1 m (3 ft)", "1"),
                new SpinnerOption(3, "5 m (16 ft)", "5"),
                new SpinnerOption(3, "10 m (33 ft)", "10"),
                new SpinnerOption(3, "25 m (82 ft)", "25"),
                new SpinnerOption(3, "50 m (164 ft)", "50"),
                new SpinnerOption(3, "100 m (328 ft)", "100"),
                new SpinnerOption(3, "250 m (820 ft)", "250"),
                new SpinnerOption(3, "500 m (1640 ft)", "500"),
                new SpinnerOption(3, "1 km (3281 ft)", "1000"),
                new SpinnerOption(3, "5 km (3.1 miles)", "5000"),
                new SpinnerOption(3, "10 km (6.2 miles)", "10000")
        };
        final ArrayAdapter<SpinnerOption> breadcrumbAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, breadcrumbList);
        breadcrumbAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBreadcrumbs.setAdapter(breadcrumbAdapter);
        // The listener receives the on/off flag as well as the options. Position 0 carries the
        // value 'Off' rather than a number, and no stored spacing maps to it below.
        spinnerBreadcrumbs.setOnItemSelectedListener(new BreadcrumbSpacingListener(this, breadcrumbList, breadcrumbs));
        // Which key is read depends on the flag: BreadcrumbSpacing while it is on,
        // BreadcrumbSpacingSaved while it is off, both defaulting to 25. With the flag off and a
        // saved spacing of 100, the spinner shows position 6, '100 m (328 ft)'.
        int spacing = sharedPrefs.getInt(breadcrumbs ? "BreadcrumbSpacing" : "BreadcrumbSpacingSaved", 25);
        switch (spacing)
        {
            case 1: spinnerBreadcrumbs.setSelection(1);
                break;
            case 5: spinnerBreadcrumbs.setSelection(2);
                break;
            case 10: spinnerBreadcrumbs.setSelection(3);
                break;
            case 25: spinnerBreadcrumbs.setSelection(4);
                break;
            case 50: spinnerBreadcrumbs.setSelection(5);
                break;
            case 100: spinnerBreadcrumbs.setSelection(6);
                break;
            case 250: spinnerBreadcrumbs.setSelection(7);
                break;
            case 500: spinnerBreadcrumbs.setSelection(8);
                break;
            case 1000: spinnerBreadcrumbs.setSelection(9);
                break;
            case 5000: spinnerBreadcrumbs.setSelection(10);
                break;
            case 10000: spinnerBreadcrumbs.setSelection(11);
                break;
            // A spacing with no matching option leaves the spinner where setAdapter left it, on
            // the first item, 'Off'.
            default:
                break;
        }

        // Seven bold-digit patterns. Their order matters, because the restore below computes
        // positions arithmetically from two stored counts.
        Spinner spinnerStartBoldDigits = findViewById(R.id.spinnerStartBoldDigits);
        SpinnerOption[] bolddigits = new SpinnerOption[] {new SpinnerOption(3, "..XXX-", "..XXX-"),
                new SpinnerOption(3, "..XXX--", "..XXX--"),
                new SpinnerOption(3, "..XXX---", "..XXX---"),
                new SpinnerOption(3, "..XXXX", "..XXXX"),
                new SpinnerOption(3, "..XXXX-", "..XXXX-"),
                new SpinnerOption(3, "..XXXX--", "..XXXX--"),
                new SpinnerOption(3, "..XXXXX", "..XXXXX")};
        final ArrayAdapter<SpinnerOption> startDigitAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, bolddigits);
        startDigitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerStartBoldDigits.setAdapter(startDigitAdapter);
        spinnerStartBoldDigits.setOnItemSelectedListener(new SpinnerSelectionListener(this, 2));

        // Two stored counts, StartBoldDigitsFromEnd (default 4) and EndBoldDigitsFromEnd (default
        // 2), together choose the pattern.
        int startBold = sharedPrefs.getInt("StartBoldDigitsFromEnd",4);
        int endBold =  sharedPrefs.getInt("EndBoldDigitsFromEnd",2);
        // index is startBold - endBold + 1. The defaults give 4 - 2 + 1 = 3, so the position is
        // startBold - 3 = 1, '..XXX--'. When index is 4 the position equals startBold, so start 5
        // with end 2 selects 5, '..XXXX--'.
        int index = startBold - endBold + 1;
        switch (index)
        {
            case 3: spinnerStartBoldDigits.setSelection(startBold-3);
                break;
            case 4: spinnerStartBoldDigits.setSelection(startBold);
                break;
            default:
                // Any other difference, such as index 5 from start 6 and end 2, selects the last
                // pattern, '..XXXXX'.
                spinnerStartBoldDigits.setSelection(6);
                break;
        }

        // The EN, altitude, DM and DMS precision spinners use the stored digit count directly as
        // the position. This works because each of their lists starts at '0' and rises by one.
        Spinner spinnerENPrecision = findViewById(R.id.spinnerENPrecision);
        SpinnerOption[] digits = new SpinnerOption[] {new SpinnerOption(3, "0", "0"),
                new SpinnerOption(3, "1", "1"),
                new SpinnerOption(3, "2", "2"),
                new SpinnerOption(3, "3", "3")};
        final ArrayAdapter<SpinnerOption> digitAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, digits);
        digitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerENPrecision.setAdapter(digitAdapter);
        spinnerENPrecision.setOnItemSelectedListener(new PrefSpinnerListener(this, digits, 11));
        // ENDigits defaults to 0, which selects '0'; a stored 2 selects position 2. Code 11 tells
        // this listener apart from the altitude one, which shares the same option array.
        spinnerENPrecision.setSelection(sharedPrefs.getInt("ENDigits",0));

        Spinner spinnerAltPrecision = findViewById(R.id.spinnerAltPrecision);
        // A separate adapter wraps the same digits array, so the two spinners share option objects
        // but not adapters. The altitude listener gets code 12.
        final ArrayAdapter<SpinnerOption> digitAdapter3 = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, digits);
        digitAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAltPrecision.setAdapter(digitAdapter3);
        spinnerAltPrecision.setOnItemSelectedListener(new PrefSpinnerListener(this, digits, 12));
        spinnerAltPrecision.setSelection(sharedPrefs.getInt("AltDigits",0));

        Spinner spinnerDecDegDP = findViewById(R.id.spinnerDecDegDP);
        SpinnerOption[] degdigits = new SpinnerOption[] {new SpinnerOption(3, "4", "4"),
                new SpinnerOption(3, "5", "5"),
                new SpinnerOption(3, "6", "6"),
                new SpinnerOption(3, "7", "7"),
                new SpinnerOption(3, "8", "8"),
                new SpinnerOption(3, "9", "9")};
        final ArrayAdapter<SpinnerOption> degdigitAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, degdigits);
        degdigitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDecDegDP.setAdapter(degdigitAdapter);
        spinnerDecDegDP.setOnItemSelectedListener(new PrefSpinnerListener(this, degdigits, 13));
        // Decimal-degree places run from 4 to 9, so the stored count minus 4 gives the position.
        // The default 6 gives 2, and 9 gives 5, the last entry.
        spinnerDecDegDP.setSelection(sharedPrefs.getInt("DecDegDigits",6)-4);

        Spinner spinnerDMPrecision = findViewById(R.id.spinnerDMPrecision);
        SpinnerOption[] dmdigits = new SpinnerOption[] {new SpinnerOption(3, "0", "0"),
                new SpinnerOption(3, "1", "1"),
                new SpinnerOption(3, "2", "2"),
                new SpinnerOption(3, "3", "3"),
                new SpinnerOption(3, "4", "4"),
                new SpinnerOption(3, "5", "5"),
                new SpinnerOption(3, "6", "6")};
        final ArrayAdapter<SpinnerOption> dmdigitAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, dmdigits);
        dmdigitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDMPrecision.setAdapter(dmdigitAdapter);
        spinnerDMPrecision.setOnItemSelectedListener(new PrefSpinnerListener(this, dmdigits, 14));
        // DMDigits defaults to 3 and indexes the 0 to 6 list directly; the listener code is 14.
        spinnerDMPrecision.setSelection(sharedPrefs.getInt("DMDigits",3));

        Spinner spinnerDMSPrecision = findViewById(R.id.spinnerDMSPrecision);
        SpinnerOption[] dmsdigits = new SpinnerOption[] {new SpinnerOption(3, "0", "0"),
                new SpinnerOption(3, "1", "1"),
                new SpinnerOption(3, "2", "2"),
                new SpinnerOption(3, "3", "3"),
                new SpinnerOption(3, "4", "4")};
        final ArrayAdapter<SpinnerOption> dmsdigitAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, dmsdigits);
        dmsdigitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDMSPrecision.setAdapter(dmsdigitAdapter);
        spinnerDMSPrecision.setOnItemSelectedListener(new PrefSpinnerListener(this, dmsdigits, 15));
        // DMSDigits defaults to 2 and indexes the 0 to 4 list directly; the listener code is 15.
        spinnerDMSPrecision.setSelection(sharedPrefs.getInt("DMSDigits",2));

        Spinner spinnerFileType = findViewById(R.id.spinnerFileType);
        SpinnerOption[] filetypes = new SpinnerOption[] {new SpinnerOption(3, "kml", "kml"),
                new SpinnerOption(3, "gpx", "gpx")};
        final ArrayAdapter<SpinnerOption> filetypesAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, filetypes);
        filetypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFileType.setAdapter(filetypesAdapter);
        spinnerFileType.setOnItemSelectedListener(new PrefSpinnerListener(this, filetypes, 0));
        // OutputFileType is stored as text and defaults to 'kml'.
        String outputFileType = sharedPrefs.getString("OutputFileType", "kml");
        // The comparison ignores case, so 'KML' also selects kml. Any other string, 'gpx' or not,
        // selects position 1, gpx.
        if (outputFileType.equalsIgnoreCase("kml"))
            spinnerFileType.setSelection(0);
        else spinnerFileType.setSelection(1);

        Spinner spinnerProximityDistance = findViewById(R.id.spinnerProximityDistance);
        SpinnerOption[] distances = new SpinnerOption[] {
                new SpinnerOption(3, "10 m (33 ft)", "10"),
                new SpinnerOption(3, "25 m (82 ft)", "25"),
                new SpinnerOption(3, "50 m (164 ft)", "50"),
                new SpinnerOption(3, "100 m (328 ft)", "100"),
                new SpinnerOption(3, "250 m (820 ft)", "250"),
                new SpinnerOption(3, "500 m (1640 ft)", "500")};
        final ArrayAdapter<SpinnerOption> distanceAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, distances);
        distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProximityDistance.setAdapter(distanceAdapter);
        spinnerProximityDistance.setOnItemSelectedListener(new PrefSpinnerListener(this, distances, 1));
        // Proximity distance is stored as a number and mapped by value; the default 50 selects
        // position 2. With no default case, a value outside the six options leaves the first
        // option, 10 m, selected.
        int distance = sharedPrefs.getInt("ProximityDistance",50);
        switch (distance)
        {
            case 10: spinnerProximityDistance.setSelection(0);
                break;
            case 25: spinnerProximityDistance.setSelection(1);
                break;
            case 50: spinnerProximityDistance.setSelection(2);
                break;
            case 100: spinnerProximityDistance.setSelection(3);
                break;
            case 250: spinnerProximityDistance.setSelection(4);
                break;
            case 500: spinnerProximityDistance.setSelection(5);
                break;
        }

        // AutoRotate was already read for the orientation near the top; this second read uses the
        // same default, so it gives the same value.
        boolean autoRotatePref = sharedPrefs.getBoolean("AutoRotate",false);
        CheckBox chkAutoRotate = findViewById(R.id.chkAutoRotate);
        chkAutoRotate.setChecked(autoRotatePref);

        boolean pauseRecordingAtStartup = sharedPrefs.getBoolean("PauseRecordingAtStartup",true);
        CheckBox chkPauseAtStartup = findViewById(R.id.chkPauseAtStartup);
        chkPauseAtStartup.setChecked(pauseRecordingAtStartup);

        CheckBox chkKeepScreenOn = findViewById(R.id.chkKeepScreenOn);
        // Reuses keepScreenOn from the earlier read instead of reading the key again.
        chkKeepScreenOn.setChecked(keepScreenOn);

        boolean showAccurateOdometer = sharedPrefs.getBoolean("ShowAccurateOdometer",true);
        CheckBox chkAccurateOdo = findViewById(R.id.chkAccurateOdo);
        chkAccurateOdo.setChecked(showAccurateOdometer);

        boolean showCurrentWaypointInTitle = sharedPrefs.getBoolean("ShowCurrentWaypointInTitle",false);
        CheckBox chkShowCurrentWaypointInTitle = findViewById(R.id.chkShowCurrentWaypointInTitle);
        chkShowCurrentWaypointInTitle.setChecked(showCurrentWaypointInTitle);

        boolean showAveragingButton = sharedPrefs.getBoolean("ShowAveragingButton",false);
        CheckBox chkShowAveragingButton = findViewById(R.id.chkShowAveragingButton);
        chkShowAveragingButton.setChecked(showAveragingButton);

        boolean addTimestampsToWaypoints = sharedPrefs.getBoolean("AddTimestampsToWaypoints",true);
        CheckBox chkAddTimestampsToWaypoints = findViewById(R.id.chkAddTimestampsToWaypoints);
        chkAddTimestampsToWaypoints.setChecked(addTimestampsToWaypoints);

        boolean addKMLTimestampTags = sharedPrefs.getBoolean("AddKMLTimestampTags",false);
        CheckBox chkAddKMLTimestampTags = findViewById(R.id.chkAddKMLTimestampTags);
        chkAddKMLTimestampTags.setChecked(addKMLTimestampTags);

        boolean stopRecordingWhenDriving = sharedPrefs.getBoolean("StopRecordingWhenDriving",false);
        CheckBox chkStopRecordingWhenDriving = findViewById(R.id.chkStopRecordingWhenDriving);
        chkStopRecordingWhenDriving.setChecked(stopRecordingWhenDriving);

        boolean useClassicCompassStyle = sharedPrefs.getBoolean("UseClassicCompassStyle",false);
        CheckBox chkUseClassicCompassStyle = findViewById(R.id.chkUseClassicCompassStyle);
        chkUseClassicCompassStyle.setChecked(useClassicCompassStyle);

        //Allow overwrite on import: false
        //Auto load (false)
        //Append description to filename on export: false
        //Add descriptions to recent (true)
        boolean allowOverwriteOnImport = sharedPrefs.getBoolean("AllowOverwriteOnImport",false);
        CheckBox chkAllowOverwriteOnImport = findViewById(R.id.chkAllowOverwriteOnImport);
        chkAllowOverwriteOnImport.setChecked(allowOverwriteOnImport);

        boolean autoLoad = sharedPrefs.getBoolean("AutoLoad",false);
        CheckBox chkAutoLoad = findViewById(R.id.chkAutoLoad);
        chkAutoLoad.setChecked(autoLoad);

        boolean appendDescToFileName = sharedPrefs.getBoolean("AppendDescToNameOnExport",false);
        CheckBox chkAppendDescToFileName = findViewById(R.id.chkAppendDescToNameOnExport);
        chkAppendDescToFileName.setChecked(appendDescToFileName);

        boolean addDescriptionsToRecent = sharedPrefs.getBoolean("AddDescriptionsToRecent",true);
        CheckBox chkAddDescriptionsToRecent = findViewById(R.id.chkAddDescriptionsToRecent);
        chkAddDescriptionsToRecent.setChecked(addDescriptionsToRecent);

        //Tracklog (general) colour
        Spinner spinnerTracklogColour = findViewById(R.id.spinnerTracklogColour);
        SpinnerOption[] trackcolours = new SpinnerOption[] { new SpinnerOption(3, "red", "0"),
                new SpinnerOption(3, "green", "1"),
                new SpinnerOption(3, "blue", "2"),
                new SpinnerOption(3, "yellow", "3"),
                new SpinnerOption(3, "black", "4"),
                new SpinnerOption(3, "white", "5")};

        final ArrayAdapter<SpinnerOption> tracklogcolourAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, trackcolours);
        tracklogcolourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTracklogColour.setAdapter(tracklogcolourAdapter);
        spinnerTracklogColour.setOnItemSelectedListener(new PrefSpinnerListener(this, trackcolours, 2));
        // Colours are stored as ARGB ints, not positions, with Color.RED as the default. The
        // switch maps them back to positions 0 to 5, which must follow the order of trackcolours.
        int tracklogColour = sharedPrefs.getInt("TracklogColour", Color.RED);

        // Starting at 0 means any stored colour other than the six constants shows as red.
        int selection2 = 0; //Red
        // The Color constants are compile-time int constants, which is what lets them serve as
        // case labels.
        switch (tracklogColour)
        {
            case Color.RED: selection2 = 0;
                break;
            case Color.GREEN: selection2 = 1;
                break;
            case Color.BLUE: selection2 = 2;
                break;
            case Color.YELLOW: selection2 = 3;
                break;
            case Color.BLACK: selection2 = 4;
                break;
            case Color.WHITE: selection2 = 5;
                break;
        }
        spinnerTracklogColour.setSelection(selection2);

        //RefSet Tracklog colour
        Spinner spinnerRefSetTracklogColour = findViewById(R.id.spinnerRefSetTracklogColour);
        SpinnerOption[] refsettrackcolours = new SpinnerOption[] { new SpinnerOption(3, "red", "0"),
                new SpinnerOption(3, "green", "1"),
                new SpinnerOption(3, "blue", "2"),
                new SpinnerOption(3, "yellow", "3"),
                new SpinnerOption(3, "black", "4"),
                new SpinnerOption(3, "white", "5")};

        final ArrayAdapter<SpinnerOption> refsetcolourTracklogAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, refsettrackcolours);
        refsetcolourTracklogAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRefSetTracklogColour.setAdapter(refsetcolourTracklogAdapter);
        spinnerRefSetTracklogColour.setOnItemSelectedListener(new PrefSpinnerListener(this, refsettrackcolours, 3));
        // Reference-set tracks default to Color.BLUE, position 2. An unlisted colour again falls
        // back to 0, red.
        int refsetTracklogColour = sharedPrefs.getInt("RefSetTracklogColour", Color.BLUE);

        int selection = 0;
        switch (refsetTracklogColour)
        {
            case Color.RED: selection = 0;
                break;
            case Color.GREEN: selection = 1;
                break;
            case Color.BLUE: selection = 2;
                break;
            case Color.YELLOW: selection = 3;
                break;
            case Color.BLACK: selection = 4;
                break;
            case Color.WHITE: selection = 5;
                break;
        }
        spinnerRefSetTracklogColour.setSelection(selection);

        // Scalebar (on map) colour
        Spinner spinnerMapScalebarColour = findViewById(R.id.spinnerScalebarColour);
        SpinnerOption[] mapscalebarcolours = new SpinnerOption[]{new SpinnerOption(3, "red", "0"),
                new SpinnerOption(3, "green", "1"),
                new SpinnerOption(3, "blue", "2"),
                new SpinnerOption(3, "yellow", "3"),
                new SpinnerOption(3, "black", "4"),
                new SpinnerOption(3, "white", "5")};

        final ArrayAdapter<SpinnerOption> mapcolourAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, mapscalebarcolours);
        mapcolourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMapScalebarColour.setAdapter(tracklogcolourAdapter);
        spinnerMapScalebarColour.setOnItemSelectedListener(new PrefSpinnerListener(this, mapscalebarcolours, 4));
        // ScalebarColour defaults to Color.BLUE, so a fresh install selects position 2. Its
        // listener receives mapscalebarcolours and code 4.
        int scalebarColour = sharedPrefs.getInt("ScalebarColour", Color.BLUE);

        int selection3 = 0;
        switch (scalebarColour)
        {
            case Color.RED: selection3 = 0;
                break;
            case Color.GREEN: selection3 = 1;
                break;
            case Color.BLUE: selection3 = 2;
                break;
            case Color.YELLOW: selection3 = 3;
                break;
            case Color.BLACK: selection3 = 4;
                break;
            case Color.WHITE: selection3 = 5;
                break;
        }
        spinnerMapScalebarColour.setSelection(selection3);

        //Tracklog (general) thickness
        Spinner spinnerTracklogThickness = findViewById(R.id.spinnerTracklogThickness);
        SpinnerOption[] tracksizes = new SpinnerOption[] {new SpinnerOption(3, "1", "1"),
                new SpinnerOption(3, "2", "2"),
                new SpinnerOption(3, "3", "3"),
                new SpinnerOption(3, "4", "4"),
                new SpinnerOption(3, "5", "5"),
                new SpinnerOption(3, "6", "6"),
                new SpinnerOption(3, "7", "7"),
                new SpinnerOption(3, "8", "8"),
                new SpinnerOption(3, "9", "9"),
                new SpinnerOption(3, "10", "10")};

        final ArrayAdapter<SpinnerOption> sizeTracklogAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, tracksizes);
        sizeTracklogAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTracklogThickness.setAdapter(sizeTracklogAdapter);
        spinnerTracklogThickness.setOnItemSelectedListener(new PrefSpinnerListener(this, tracksizes, 5));
        //in range 1 to 10
        int trackthickness = sharedPrefs.getInt("TracklogThickness", 2);
        // Thickness 1 to 10 maps to positions 0 to 9 by subtracting one, so the default 2 selects
        // position 1, '2'.
        spinnerTracklogThickness.setSelection(trackthickness-1);

        //Map grid size
        Spinner spinnerGridSize = findViewById(R.id.spinnerGridSize);
        SpinnerOption[] gridsizes = new SpinnerOption[] {new SpinnerOption(3, "25", "25"),
                new SpinnerOption(3, "50", "50"),
                new SpinnerOption(3, "100", "100"),
                new SpinnerOption(3, "250", "250"),
                new SpinnerOption(3, "500", "500"),
                new SpinnerOption(3, "1000", "1000"),
                new SpinnerOption(3, "5000", "5000"),
                new SpinnerOption(3, "10000", "10000")};

        final ArrayAdapter<SpinnerOption> gridsizeAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, gridsizes);
        gridsizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGridSize.setAdapter(gridsizeAdapter);
        spinnerGridSize.setOnItemSelectedListener(new PrefSpinnerListener(this, gridsizes, 6));
        // Grid size is stored as the number itself; the default 1000 selects position 5.
        int gridSize = sharedPrefs.getInt("GridSize", 1000);
        // Preset to 5 so that a stored size with no matching case still shows the 1000 option, the
        // same as the default.
        int selected = 5;
        switch (gridSize)
        {
            case 25: selected = 0;
                break;
            case 50: selected = 1;
                break;
            case 100: selected = 2;
                break;
            case 250: selected = 3;
                break;
            case 500: selected = 4;
                break;
            case 1000: selected = 5;
                break;
            case 5000: selected = 6;
                break;
            case 10000: selected = 7;
                break;
        }
        spinnerGridSize.setSelection(selected);

        // The box shows the inverse of the stored key. CentreOnLocationWhenMapOpened true, the
        // default, leaves it unchecked, and clickedViewLastLocation writes the inverse back, so
        // both places must stay negated together.
        boolean viewLastLocation = !sharedPrefs.getBoolean("CentreOnLocationWhenMapOpened",true);
        CheckBox chkViewLastLocation = findViewById(R.id.chkViewLastLocation);
        chkViewLastLocation.setChecked(viewLastLocation);

        boolean enableLongPress = sharedPrefs.getBoolean("EnableLongPressOnMap",true);
        CheckBox chkEnableLongPress = findViewById(R.id.chkEnableLongPress);
        chkEnableLongPress.setChecked(enableLongPress);

        boolean directionArrow = sharedPrefs.getBoolean("ShowDirectionArrow",false);
        CheckBox chkDirectionArrow = findViewById(R.id.chkDirectionArrow);
        chkDirectionArrow.setChecked(directionArrow);

        boolean waypointLabels = sharedPrefs.getBoolean("ShowWaypointLabels",true);
        CheckBox chkWaypointLabels = findViewById(R.id.chkWaypointLabels);
        chkWaypointLabels.setChecked(waypointLabels);

        boolean googleMapToolbar = sharedPrefs.getBoolean("ShowGoogleMapToolbar",false);
        CheckBox chkGoogleMapToolbar = findViewById(R.id.chkGoogleMapToolbar);
        chkGoogleMapToolbar.setChecked(googleMapToolbar);

        boolean drawRefSetAsPolygon = sharedPrefs.getBoolean("DrawRefSetAsPolygons",false);
        CheckBox chkDrawRefSetAsPolygon = findViewById(R.id.chkDrawRefSetAsPolygons);
        chkDrawRefSetAsPolygon.setChecked(drawRefSetAsPolygon);

        boolean speedAlert = sharedPrefs.getBoolean("SpeedAlertEnabled",false);
        CheckBox chkSpeedAlert2 = findViewById(R.id.chkSpeedAlert);
        chkSpeedAlert2.setChecked(speedAlert);

        boolean audibleAlert = sharedPrefs.getBoolean("AudibleSpeedAlert",true);
        CheckBox chkAudibleSpeedAlert = findViewById(R.id.chkAudibleSpeedAlert);
        chkAudibleSpeedAlert.setChecked(audibleAlert);

        boolean visualAlert = sharedPrefs.getBoolean("VisualSpeedAlert",true);
        CheckBox chkVisualSpeedAlert = findViewById(R.id.chkVisualSpeedAlert);
        chkVisualSpeedAlert.setChecked(visualAlert);

        Spinner spinnerUpdateTime = findViewById(R.id.spinnerUpdateTime);
        SpinnerOption[] updateTimes = new SpinnerOption[] {
                new SpinnerOption(3, "1", "1"),
                new SpinnerOption(3, "2", "2"),
                new SpinnerOption(3, "3", "3"),
                new SpinnerOption(3, "4", "4"),
                new SpinnerOption(3, "5", "5")};

        final ArrayAdapter<SpinnerOption> updateTimeAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, updateTimes);
        updateTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUpdateTime.setAdapter(updateTimeAdapter);
        spinnerUpdateTime.setOnItemSelectedListener(new PrefSpinnerListener(this, updateTimes, 7));
        // Update interval values 1 to 5 map to positions 0 to 4 by subtracting one; the default 1
        // selects position 0.
        int mintime = sharedPrefs.getInt("MinLocationUpdateTimeSec",1);
        spinnerUpdateTime.setSelection(mintime-1);

        boolean soundAlert = sharedPrefs.getBoolean("SoundAlertWhenNoGPSFix",false);
        CheckBox checkboxSoundAlert = findViewById(R.id.chkSoundAlertWhenNoGPSFix);
        checkboxSoundAlert.setChecked(soundAlert);

        boolean disableBackButton = sharedPrefs.getBoolean("DisableBackButton",true);
        CheckBox checkboxDisableBack = findViewById(R.id.chkDisableBackButton);
        checkboxDisableBack.setChecked(disableBackButton);

        boolean autoBackup = sharedPrefs.getBoolean("AutoBackup",true);
        CheckBox checkboxAutoBackup = findViewById(R.id.chkAutoBackup);
        checkboxAutoBackup.setChecked(autoBackup);

        boolean numericCoordEntry = sharedPrefs.getBoolean("NumericCoordEntry",true);
        CheckBox chkNumericCoordEntry = findViewById(R.id.chkNumericCoordEntry);
        chkNumericCoordEntry.setChecked(numericCoordEntry);

        boolean allFilesInSessionFolder = sharedPrefs.getBoolean("AllFilesInSessionFolder",true);
        CheckBox chkAllFilesInSessionFolder = findViewById(R.id.chkAllFilesInSessionFolder);
        chkAllFilesInSessionFolder.setChecked(allFilesInSessionFolder);

        boolean sortableDateFormat = sharedPrefs.getBoolean("SortableDateFormat",false);
        CheckBox chkSortableDateFormat = findViewById(R.id.chkSortableDateFormat);
        chkSortableDateFormat.setChecked(sortableDateFormat);

        // The float threshold, default 100, is widened to double for display, so the default
        // appears as '100.0'. It is stored apart from the SpeedAlertEnabled flag.
        float speedAlertSP = sharedPrefs.getFloat("SpeedAlert",100);
        EditText txtSpeedAlert = findViewById(R.id.txtSpeedAlert);
        txtSpeedAlert.setText(Double.toString(speedAlertSP));
        // The watcher is added after setText, so filling the field here does not trigger it. Codes
        // 0 and 1 separate this field from the waypoint prefix field.
        final PrefTextWatcher speedWatcher = new PrefTextWatcher(this, txtSpeedAlert, 0);
        txtSpeedAlert.addTextChangedListener(speedWatcher);

        // Weight is stored in kilograms (default 75) and converted for display when units are not
        // metric.
        float weight = sharedPrefs.getFloat("WeightKG",75);
        EditText txtWeight = findViewById(R.id.txtWeightKG);
        // Adding 0.5 before the int cast rounds half up for positive values. Example: 75 kg shows
        // '75'; non-metric shows 75 × 2.2046225 = 165.35, plus 0.5 is 165.85, cast to 165.
        if (metric) txtWeight.setText(Integer.toString((int)(weight+0.5f)));
        else txtWeight.setText(Integer.toString((int)(weight*2.20462250f+0.5f)));

        // InputTextWatcher is told whether units are metric, with 0 for weight and 1 for height,
        // since the field holds pounds or inches when metric is false.
        final InputTextWatcher weightWatcher = new InputTextWatcher(this, txtWeight, metric, 0);
        txtWeight.addTextChangedListener(weightWatcher);

        // Height is stored in centimetres, default 168.
        float height = sharedPrefs.getFloat("HeightCM",168);
        EditText txtHeight = findViewById(R.id.txtHeightCM);
        // Non-metric converts to inches: 168 / 2.54 = 66.14, plus 0.5 is 66.64, shown as 66.
        if (metric) txtHeight.setText(Integer.toString((int)(height+0.5f)));
        else txtHeight.setText(Integer.toString((int)(height/2.54f+0.5f)));

        final InputTextWatcher heightWatcher = new InputTextWatcher(this, txtHeight, metric, 1);
        txtHeight.addTextChangedListener(heightWatcher);

        // The default prefix is 'W'. As with the speed field, the watcher is attached only after
        // the stored text is filled in.
        String prefix = sharedPrefs.getString("DefaultWaypointPrefix","W");
        EditText txtWaypointPrefix = findViewById(R.id.txtDefaultWaypointPrefix);
        txtWaypointPrefix.setText(prefix);
        final PrefTextWatcher prefixWatcher = new PrefTextWatcher(this, txtWaypointPrefix, 1);
        txtWaypointPrefix.addTextChangedListener(prefixWatcher);

        boolean askBeforeShowingWaypointOnMap = sharedPrefs.getBoolean("AskBeforeShowingWaypointOnMap",false);
        CheckBox checkboxAskBeforeShowingWaypointOnMap = findViewById(R.id.chkAskBeforeShowingWaypointOnMap);
        checkboxAskBeforeShowingWaypointOnMap.setChecked(askBeforeShowingWaypointOnMap);

        boolean monochromeIcons = sharedPrefs.getBoolean("MonochromeIcons",true);
        CheckBox checkboxMonochrome = findViewById(R.id.chkMonochromeIcons);
        checkboxMonochrome.setChecked(monochromeIcons);

        boolean longPressMapButton = sharedPrefs.getBoolean("LongPressMapButton",false);
        CheckBox checkboxLongPressMapButton = findViewById(R.id.chkLongPressMapButton);
        checkboxLongPressMapButton.setChecked(longPressMapButton);

        boolean showBackgroundImage = sharedPrefs.getBoolean("ShowBackgroundImage",true);
        CheckBox chkShowBackgroundImage = findViewById(R.id.chkShowBackgroundImage);
        chkShowBackgroundImage.setChecked(showBackgroundImage);

        boolean showLabelsInBlack = sharedPrefs.getBoolean("ShowLabelsInBlack",false);
        CheckBox chkShowLabelsInBlack = findViewById(R.id.chkShowLabelsInBlack);
        chkShowLabelsInBlack.setChecked(showLabelsInBlack);

        Spinner spinnerBackgroundBrightness = findViewById(R.id.spinnerBackgroundImageBrightness);
        SpinnerOption[] brightness = new SpinnerOption[] {
                new SpinnerOption(3, "10", "10"),
                new SpinnerOption(3, "20", "20"),
                new SpinnerOption(3, "30", "30"),
                new SpinnerOption(3, "40", "40"),
                new SpinnerOption(3, "50", "50"),
                new SpinnerOption(3, "60", "60"),
                new SpinnerOption(3, "70", "70"),
                new SpinnerOption(3, "80", "80"),
                new SpinnerOption(3, "90", "90"),
                new SpinnerOption(3, "100", "100")};

        final ArrayAdapter<SpinnerOption> brightnessAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, brightness);
        brightnessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBackgroundBrightness.setAdapter(brightnessAdapter);
        spinnerBackgroundBrightness.setOnItemSelectedListener(new PrefSpinnerListener(this, brightness, 8));
        int bright = sharedPrefs.getInt("BackgroundImageBrightness",50);
        // Brightness is stored in tens from 10 to 100. Dividing by 10 and subtracting 1 gives the
        // position, so the default 50 selects 4, and integer division makes 55 select 4 as well.
        spinnerBackgroundBrightness.setSelection(bright/10 - 1);

        Spinner spinnerTransparency = findViewById(R.id.spinnerButtonTransparency);
        SpinnerOption[] transparency = new SpinnerOption[] {
                new SpinnerOption(3, "0", "0"),
                new SpinnerOption(3, "10", "10"),
                new SpinnerOption(3, "20", "20"),
                new SpinnerOption(3, "30", "30"),
                new SpinnerOption(3, "40", "40"),
                new SpinnerOption(3, "50", "50")};

        final ArrayAdapter<SpinnerOption> transparencyAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, transparency);
        transparencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTransparency.setAdapter(transparencyAdapter);
        spinnerTransparency.setOnItemSelectedListener(new PrefSpinnerListener(this, transparency, 9));
        int trans = sharedPrefs.getInt("MainPageButtonTransparency",0);
        // Transparency is stored in tens from 0 to 50 and divided by 10 to get the position; the
        // default 0 selects '0'.
        spinnerTransparency.setSelection(trans/10);

        boolean hybrid = sharedPrefs.getBoolean("HybridGotoPage",true);
        CheckBox checkboxHybrid = findViewById(R.id.chkHybridGotoPage);
        checkboxHybrid.setChecked(hybrid);

        boolean blackBackground = sharedPrefs.getBoolean("GotoBlackBackground",true);
        CheckBox checkboxBlackBackground = findViewById(R.id.chkGotoBlackBackground);
        checkboxBlackBackground.setChecked(blackBackground);

        boolean useSpokenDirections = sharedPrefs.getBoolean("UseSpokenDirections",false);
        CheckBox checkboxSpokenDirections = findViewById(R.id.chkUseSpokenDirections);
        checkboxSpokenDirections.setChecked(useSpokenDirections);

        boolean useSpokenTurnDirections = sharedPrefs.getBoolean("UseSpokenTurnDirections",false);
        CheckBox checkboxSpokenTurnDirections = findViewById(R.id.chkUseSpokenTurnDirections);
        checkboxSpokenTurnDirections.setChecked(useSpokenTurnDirections);
        // The turn and fine spoken-direction boxes are usable only while spoken directions are on.
        // clickedUseSpokenDirections keeps this in step when the main box changes.
        checkboxSpokenTurnDirections.setEnabled(useSpokenDirections);

        boolean use1mSpokenDirections = sharedPrefs.getBoolean("UseFineSpokenDirections",false);
        CheckBox checkboxSpokenDirections1m = findViewById(R.id.chkUseFineSpokenDirections);
        checkboxSpokenDirections1m.setChecked(use1mSpokenDirections);
        checkboxSpokenDirections1m.setEnabled(useSpokenDirections);

        boolean useProxAlert = sharedPrefs.getBoolean("UseProxAlert",false);
        CheckBox checkboxProxAlert = findViewById(R.id.chkUseProxAlert);
        checkboxProxAlert.setChecked(useProxAlert);

        boolean autoNextWaypoint = sharedPrefs.getBoolean("AutoNextWaypoint",false);
        CheckBox checkboxAutoNextWaypoint = findViewById(R.id.chkAutoNextWaypoint);
        checkboxAutoNextWaypoint.setChecked(autoNextWaypoint);

        boolean autoMagDecl = sharedPrefs.getBoolean("AutoMagDeclination",true);
        CheckBox checkboxAutoMagDecl = findViewById(R.id.chkAutoMagDeclination);
        checkboxAutoMagDecl.setChecked(autoMagDecl);

        boolean autoGeoidAlt = sharedPrefs.getBoolean("AutoComputeGeoidOffset",true);
        CheckBox checkboxAutoGeoidAlt = findViewById(R.id.chkAutoComputeGeoidOffset);
        checkboxAutoGeoidAlt.setChecked(autoGeoidAlt);

        boolean showMGRS = sharedPrefs.getBoolean("ShowMGRSGridRef",false);
        CheckBox checkboxShowMGRS = findViewById(R.id.chkMGRSGridRef);
        checkboxShowMGRS.setChecked(showMGRS);

        Spinner spinnerSortWaypoints = findViewById(R.id.spinnerSortWaypoints);
        SpinnerOption[] sortWaypointChoice = new SpinnerOption[] {
                new SpinnerOption(3, "Oldest first", "Oldest first"),
                new SpinnerOption(3, "Newest first", "Newest first"),
                new SpinnerOption(3, "Closest first", "Closest first"),
                new SpinnerOption(3, "Alphabetical", "Alphabetical")};

        final ArrayAdapter<SpinnerOption> sortWaypointAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, sortWaypointChoice);
        sortWaypointAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSortWaypoints.setAdapter(sortWaypointAdapter);
        spinnerSortWaypoints.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));

        // The sort order is held in three flags instead of one index: SortWaypointsByDist,
        // SortWaypoints and SortWaypointsOldestFirst.
        boolean sortOldestFirst = sharedPrefs.getBoolean("SortWaypointsOldestFirst",true);
        boolean sortClosestFirst = sharedPrefs.getBoolean("SortWaypointsByDist",false);
        boolean useWaypointDisplayOrder = sharedPrefs.getBoolean("SortWaypoints",false);
        // Precedence is position 2, then 3, then 0 or 1. The defaults (ByDist false, SortWaypoints
        // false, OldestFirst true) select 0, 'Oldest first'; if ByDist and SortWaypoints were both
        // true, 2 'Closest first' would win.
        spinnerSortWaypoints.setSelection(sortClosestFirst ? 2 : useWaypointDisplayOrder ? 3 : sortOldestFirst ? 0 : 1);

        boolean showAutoMagMsg = sharedPrefs.getBoolean("ShowAutoMagMsg",false);
        CheckBox checkboxshowAutoMagMsg = findViewById(R.id.chkShowAutoMagMsg);
        checkboxshowAutoMagMsg.setChecked(showAutoMagMsg);

        boolean showCompassWarning = sharedPrefs.getBoolean("ShowCompassWarning",true);
        CheckBox checkboxshowCompassWarning = findViewById(R.id.chkShowCompassWarning);
        checkboxshowCompassWarning.setChecked(showCompassWarning);

        boolean geotagPhotos = sharedPrefs.getBoolean("GeotagPhotos",false);
        CheckBox chkGeotagPhotos = findViewById(R.id.chkGeotagPhotos);
        chkGeotagPhotos.setChecked(geotagPhotos);

        boolean burnLocationIntoPhotos = sharedPrefs.getBoolean("BurnLocationIntoPhotos",false);
        CheckBox chkBurnLocationIntoPhotos = findViewById(R.id.chkBurnLocationIntoPhotos);
        chkBurnLocationIntoPhotos.setChecked(burnLocationIntoPhotos);

        boolean burnAltIntoPhotos = sharedPrefs.getBoolean("BurnAltIntoPhotos",false);
        CheckBox chkBurnAltIntoPhotos = findViewById(R.id.chkBurnAltIntoPhotos);
        chkBurnAltIntoPhotos.setChecked(burnAltIntoPhotos);
        // The altitude, bearing and caption boxes are enabled only while burning the location is
        // on. clickedBurnLocationIntoPhotos applies the same rule when that box is clicked.
        chkBurnAltIntoPhotos.setEnabled(burnLocationIntoPhotos);

        boolean burnBearingIntoPhotos = sharedPrefs.getBoolean("BurnBearingIntoPhotos",false);
        CheckBox chkBurnBearingIntoPhotos = findViewById(R.id.chkBurnBearingIntoPhotos);
        chkBurnBearingIntoPhotos.setChecked(burnBearingIntoPhotos);
        chkBurnBearingIntoPhotos.setEnabled(burnLocationIntoPhotos);

        boolean promptForCaption = sharedPrefs.getBoolean("PromptForCaption",true);
        CheckBox chkPromptForCaption = findViewById(R.id.chkPromptForCaption);
        chkPromptForCaption.setChecked(promptForCaption);
        chkPromptForCaption.setEnabled(burnLocationIntoPhotos); //Only enable if burning the location is on

        boolean storePhotosUnderGarreLin = sharedPrefs.getBoolean("StorePhotosUnderGarreLinFolder",true);
        CheckBox chkStorePhotosUnderGarreLinFolder = findViewById(R.id.chkStorePhotosUnderGarreLinFolder);
        chkStorePhotosUnderGarreLinFolder.setChecked(storePhotosUnderGarreLin);

        boolean createWaypointWhenPhotoTaken = sharedPrefs.getBoolean("CreateWaypointWhenPhotoTaken",false);
        CheckBox chkCreateWaypointWhenPhotoTaken = findViewById(R.id.chkCreateWaypointWhenPhotoTaken);
        chkCreateWaypointWhenPhotoTaken.setChecked(createWaypointWhenPhotoTaken);

        boolean showDatumLine = sharedPrefs.getBoolean("ShowDatumLine",true);
        CheckBox chkShowDatumLine = findViewById(R.id.chkShowDatumLine);
        chkShowDatumLine.setChecked(showDatumLine);

        // The zone line defaults to true only when freeVersion is false, which is one reason
        // freeVersion must be read before this point.
        boolean showZoneLine = sharedPrefs.getBoolean("ShowZoneLine", !freeVersion);
        CheckBox chkShowZoneLine = findViewById(R.id.chkShowZoneLine);
        chkShowZoneLine.setChecked(showZoneLine);

        boolean showAccuracyLine = sharedPrefs.getBoolean("ShowAccuracyLine", true);
        CheckBox chkShowAccuracyLine = findViewById(R.id.chkShowAccuracyLine);
        chkShowAccuracyLine.setChecked(showAccuracyLine);

        boolean showSessionPauseRecord = sharedPrefs.getBoolean("ShowSessionPauseRecord", true);
        CheckBox chkShowSessionPauseRecord = findViewById(R.id.chkShowSessionPauseRecord);
        chkShowSessionPauseRecord.setChecked(showSessionPauseRecord);

        boolean showSpeed = sharedPrefs.getBoolean("ShowSpeed", true);
        CheckBox chkShowSpeed = findViewById(R.id.chkShowSpeed);
        chkShowSpeed.setChecked(showSpeed);

        boolean showTimer = sharedPrefs.getBoolean("ShowTimer", true);
        CheckBox chkShowTimer = findViewById(R.id.chkShowTimer);
        chkShowTimer.setChecked(showTimer);

        boolean showTimerPrompts = sharedPrefs.getBoolean("ShowTimerPrompts", true);
        CheckBox chkShowTimerPrompts = findViewById(R.id.chkShowTimerPrompts);
        chkShowTimerPrompts.setChecked(showTimerPrompts);

        boolean showExtendedToolbar = sharedPrefs.getBoolean("ShowExtendedToolbar", true);
        CheckBox chkShowExtendedToolbar = findViewById(R.id.chkExtendedToolbar);
        chkShowExtendedToolbar.setChecked(showExtendedToolbar);

        //Show/hide the preference sections
        HideShowGeneralPrefs(null);
        // These calls run after every control has been filled, each with a null view, so each flag
        // is applied without being toggled. Each call also writes its flag straight back to
        // preferences.
        HideShowMainPrefs(null);
        HideShowMapPrefs(null);
        HideShowGotoPrefs(null);
        HideShowPhotoPrefs(null);
        HideShowSpeedAlertPrefs(null);
        HideShowFitnessPrefs(null);
        HideShowAdvancedPrefs(null);
    }

    /**
     * Replaces the background image with the bundled asset and resets brightness and transparency.
     * The copy goes to the same Backgrounds/background_image.jpg file that onActivityResult
     * writes, so each path overwrites the other.
     */
    public void clickedRetoreBackgroundImage(View view)
    {
        //Restore default background image
        String destfolder = UiHelper.appendFilePath(getExternalFilesDir(null),new StringBuilder(),"/Backgrounds");

        File folder = new File(destfolder);
        // mkdirs also creates any missing parent folders, so the copy below can open its target on
        // first use.
        if (!folder.exists()) folder.mkdirs();

        String destfile = StringHelper.join(destfolder,"/background_image.jpg");
        //Delete existing file
        File file = new File(destfile);
        // The existing image is deleted before copying. If opening the asset then fails, no old
        // image is left in place.
        if (file.exists()) file.delete();

        //Get the file reference
        AssetManager assetManager = getAssets();
        //Open the new target file
        File outFile = new File(destfile);
        //Make sure its folder exists
        outFile.getParentFile().mkdir();
        InputStream in;
        OutputStream out;
        try
        {
            //Open the original asset file
            in = assetManager.open("background_image.jpg");

            // The output is opened only after the asset opens, so a missing asset does not leave
            // an empty file behind.
            out = new FileOutputStream(outFile);
            //Do the copying
            byte[] buffer = new byte[1024];
            int count;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream. The last chunk
            // can be shorter than 1024, so only count bytes are written each time.
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
            //Clean up
            in.close();
            out.flush();
            out.close();
        }
        catch(Exception e)
        {
            // A copy failure is only logged; the method carries on to set the preferences and show
            // the toast.
            e.printStackTrace();
        }

        //Store prefs indicating background image is used
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ShowBackgroundImage",true);
        // These values match the spinner selections made just below, using the same formulas as
        // onCreate: 50 / 10 - 1 = 4 for brightness and 0 / 10 = 0 for transparency.
        editor.putInt("BackgroundImageBrightness",50); //50%
        editor.putInt("MainPageButtonTransparency",0);

        editor.commit();
        Spinner spinnerBrightness = findViewById(R.id.spinnerBackgroundImageBrightness);
        // Updates the visible spinners so they agree with what was just committed rather than with
        // the values loaded in onCreate.
        spinnerBrightness.setSelection(4);
        Spinner spinnerTransparency = findViewById(R.id.spinnerButtonTransparency);
        spinnerTransparency.setSelection(0);

        Toast.makeText(this, "Default background image restored", Toast.LENGTH_LONG).show();

        //Notify media scanners:
        try
        {
            // Asks the media scanner to index the new file. A null MIME type lets the scanner
            // infer it from the extension, and a null callback means no completion notice.
            // Exceptions are ignored because the preferences are already committed.
            MediaScannerConnection.scanFile(this,
                    new String[] { destfile }, null, null);
        }
        catch (Exception ignored) { }
    }

    /**
     * Spoken-direction sub-options pass their box and key to UiHelper.saveCheckBox. They are
     * disabled while spoken directions are off, and a disabled box receives no clicks, so these
     * handlers are reached only while the main option is on.
     */
    public void clickedUseFineSpokenDirections(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        UiHelper.saveCheckBox((CheckBox)findViewById((R.id.chkUseFineSpokenDirections)),editor,"UseFineSpokenDirections");
    }
    public void clickedUseSpokenTurnDirections(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        UiHelper.saveCheckBox((CheckBox)findViewById((R.id.chkUseSpokenTurnDirections)),editor,"UseSpokenTurnDirections");
    }

    /**
     * Saves the main spoken-direction flag and enables or disables the two dependent boxes to
     * match, mirroring onCreate. Their own stored values are left alone, so turning the main
     * option back on shows them unchanged.
     */
    public void clickedUseSpokenDirections(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkUseSpokenDirections);
        boolean checked = checkbox.isChecked();
        editor.putBoolean("UseSpokenDirections",checked);
        if (checked)
        {
            CheckBox checkboxSpokenIncrements = findViewById(R.id.chkUseSpokenTurnDirections);
            checkboxSpokenIncrements.setEnabled(true);

            checkboxSpokenIncrements = findViewById(R.id.chkUseFineSpokenDirections);
            checkboxSpokenIncrements.setEnabled(true);
        }
        else
        {
            CheckBox checkboxSpokenIncrements = findViewById(R.id.chkUseSpokenTurnDirections);
            checkboxSpokenIncrements.setEnabled(false);

            checkboxSpokenIncrements = findViewById(R.id.chkUseFineSpokenDirections);
            checkboxSpokenIncrements.setEnabled(false);
        }
        // One commit stores the flag. The enabled state of the dependent boxes is view-only and is
        // not saved.
        editor.commit();
    }

    /**
     * Typical single-box handler: it finds the box by id rather than using the view argument, then
     * passes it with the editor and its key to UiHelper.saveCheckBox. The key must match the one
     * onCreate reads, here ShowDatumLine.
     */
    public void clickedShowDatum(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowDatumLine);
        UiHelper.saveCheckBox(checkbox,editor,"ShowDatumLine");
    }

    public void clickedShowZone(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowZoneLine);
        UiHelper.saveCheckBox(checkbox,editor,"ShowZoneLine");
    }

    public void clickedShowAccuracy(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowAccuracyLine);
        UiHelper.saveCheckBox(checkbox,editor,"ShowAccuracyLine");
    }

    /**
     * Saves the on/off flag under SpeedAlertEnabled. The threshold number is a separate float key,
     * SpeedAlert, shown in txtSpeedAlert.
     */
    public void clickedSpeedAlert(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkSpeedAlert);
        UiHelper.saveCheckBox(checkbox,editor,"SpeedAlertEnabled");
    }

    public void clickedAudibleSpeedAlert(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAudibleSpeedAlert);
        UiHelper.saveCheckBox(checkbox,editor,"AudibleSpeedAlert");
    }

    public void clickedVisualSpeedAlert(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkVisualSpeedAlert);
        UiHelper.saveCheckBox(checkbox,editor,"VisualSpeedAlert");
    }

    public void clickedStopRecordingWhenDriving(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkStopRecordingWhenDriving);
        UiHelper.saveCheckBox(checkbox,editor,"StopRecordingWhenDriving");
    }

    public void clickedUseClassicCompassStyle(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkUseClassicCompassStyle);
        UiHelper.saveCheckBox(checkbox,editor,"UseClassicCompassStyle");
    }

    public void clickedAllowOverwriteOnImport(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAllowOverwriteOnImport);
        UiHelper.saveCheckBox(checkbox,editor,"AllowOverwriteOnImport");
    }

    public void clickedAutoLoad(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAutoLoad);
        UiHelper.saveCheckBox(checkbox,editor,"AutoLoad");
    }

    public void clickedAppendDescToNameOnExport(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAppendDescToNameOnExport);
        UiHelper.saveCheckBox(checkbox,editor,"AppendDescToNameOnExport");
    }

    /**
     * The method name differs from its key: what is saved is AddDescriptionsToRecent, the key
     * onCreate loads into this box.
     */
    public void clickedAddToRecent(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAddDescriptionsToRecent);
        UiHelper.saveCheckBox(checkbox,editor,"AddDescriptionsToRecent");
    }

    /**
     * Saves under EnableLongPressOnMap, which onCreate reads with a default of true.
     */
    public void clickedEnableLongPress(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkEnableLongPress);
        UiHelper.saveCheckBox(checkbox,editor,"EnableLongPressOnMap");
    }
    public void clickedShowDirectionArrow(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkDirectionArrow);
        UiHelper.saveCheckBox(checkbox,editor,"ShowDirectionArrow");
    }
    public void clickedShowWaypointLabels(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkWaypointLabels);
        UiHelper.saveCheckBox(checkbox,editor,"ShowWaypointLabels");
    }
    public void clickedShowGoogleMapToolbar(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkGoogleMapToolbar);
        UiHelper.saveCheckBox(checkbox,editor,"ShowGoogleMapToolbar");
    }
    public void clickedDrawRefSetAsPolygons(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkDrawRefSetAsPolygons);
        UiHelper.saveCheckBox(checkbox,editor,"DrawRefSetAsPolygons");
    }

    public void clickedShowAutoMagDecl(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowAutoMagMsg);
        UiHelper.saveCheckBox(checkbox,editor,"ShowAutoMagMsg");
    }

    public void clickedShowCompassWarning(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowCompassWarning);
        UiHelper.saveCheckBox(checkbox,editor,"ShowCompassWarning");
    }

    public void clickedShowLabelsInBlack(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowLabelsInBlack);
        UiHelper.saveCheckBox(checkbox,editor,"ShowLabelsInBlack");
    }

    public void clickedShowBackgroundImage(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowBackgroundImage);
        UiHelper.saveCheckBox(checkbox,editor,"ShowBackgroundImage");
    }

    public void clickedExtendedToolbar(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkExtendedToolbar);
        UiHelper.saveCheckBox(checkbox,editor,"ShowExtendedToolbar");
    }

    /**
     * Only saves AutoRotate. The requested orientation is set from it in onCreate, so this screen
     * keeps its orientation until it is created again.
     */
    public void clickedAutoRotate(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAutoRotate);
        UiHelper.saveCheckBox(checkbox,editor,"AutoRotate");
    }
    public void clickedMonochromeIcons(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkMonochromeIcons);
        UiHelper.saveCheckBox(checkbox,editor,"MonochromeIcons");
    }
    /**
     * Saves the chkLongPressMapButton box under LongPressMapButton; the method name does not match
     * the key.
     */
    public void clickedLongPressMapButForSimple(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkLongPressMapButton);
        UiHelper.saveCheckBox(checkbox,editor,"LongPressMapButton");
    }

    public void clickedAskBeforeShowingWaypointOnMap(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAskBeforeShowingWaypointOnMap);
        UiHelper.saveCheckBox(checkbox,editor,"AskBeforeShowingWaypointOnMap");
    }

    public void clickedSoundAlertWhenNoGPSFix(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkSoundAlertWhenNoGPSFix);
        UiHelper.saveCheckBox(checkbox,editor,"SoundAlertWhenNoGPSFix");
    }

    public void clickedNumericCoordEntry(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkNumericCoordEntry);
        UiHelper.saveCheckBox(checkbox,editor,"NumericCoordEntry");
    }

    public void clickedSortableDateFormat(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkSortableDateFormat);
        UiHelper.saveCheckBox(checkbox,editor,"SortableDateFormat");
    }

    public void clickedAutoBackup(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAutoBackup);
        UiHelper.saveCheckBox(checkbox,editor,"AutoBackup");
    }

    public void clickedAutoMagDecl(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAutoMagDeclination);
        UiHelper.saveCheckBox(checkbox,editor,"AutoMagDeclination");
    }

    public void clickedAutoComputeGeoidOffset(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAutoComputeGeoidOffset);
        UiHelper.saveCheckBox(checkbox,editor,"AutoComputeGeoidOffset");
    }

    public void clickedShowMGRSGridRef(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkMGRSGridRef);
        UiHelper.saveCheckBox(checkbox,editor,"ShowMGRSGridRef");
    }

    public void clickedHybridGotoPage(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkHybridGotoPage);
        UiHelper.saveCheckBox(checkbox,editor,"HybridGotoPage");
    }

    public void clickedGotoBlackBackground(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkGotoBlackBackground);
        UiHelper.saveCheckBox(checkbox,editor,"GotoBlackBackground");
    }

    /**
     * The averaging box is hidden by HideShowAdvancedPrefs when freeVersion is true, but this
     * handler does not check freeVersion itself.
     */
    public void clickedShowAveragingButton(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowAveragingButton);
        UiHelper.saveCheckBox(checkbox,editor,"ShowAveragingButton");
    }

    public void clickedAddTimestampsToWaypoints(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAddTimestampsToWaypoints);
        UiHelper.saveCheckBox(checkbox,editor,"AddTimestampsToWaypoints");
    }

    public void clickedShowCurrentWaypointInTitle(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowCurrentWaypointInTitle);
        UiHelper.saveCheckBox(checkbox,editor,"ShowCurrentWaypointInTitle");
    }

    public void clickedAddKMLTimestampTags(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAddKMLTimestampTags);
        UiHelper.saveCheckBox(checkbox,editor,"AddKMLTimestampTags");
    }

    /**
     * The key is PauseRecordingAtStartup, which onCreate reads with a default of true.
     */
    public void clickedPauseAtStartup(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkPauseAtStartup);
        UiHelper.saveCheckBox(checkbox,editor,"PauseRecordingAtStartup");
    }

    /**
     * Unlike most handlers, this one saves and commits directly, then sets or clears
     * FLAG_KEEP_SCREEN_ON on the current window. The change therefore shows without recreating the
     * screen.
     */
    public void clickedKeepScreenOn(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkKeepScreenOn);
        boolean screenOn = checkbox.isChecked();
        editor.putBoolean("KeepScreenOn",screenOn);
        editor.commit();
        if (screenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Box chkAccurateOdo saves under ShowAccurateOdometer, read with a default of true.
     */
    public void clickedAccurateOdometer(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAccurateOdo);
        UiHelper.saveCheckBox(checkbox,editor,"ShowAccurateOdometer");
    }

    public void clickedDisableBackButton(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkDisableBackButton);
        UiHelper.saveCheckBox(checkbox,editor,"DisableBackButton");
    }

    /**
     * onCreate disables this box when freeVersion is true, so its clicks, saved under
     * GeotagPhotos, arrive only when freeVersion is false.
     */
    public void clickedGeotagPhotos(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkGeotagPhotos);
        UiHelper.saveCheckBox(checkbox,editor,"GeotagPhotos");
    }

    /**
     * Master switch for burning data into photos. It enables or disables the altitude, bearing and
     * caption boxes to match its own state, then stores BurnLocationIntoPhotos. The dependent
     * boxes keep their checked values while disabled.
     */
    public void clickedBurnLocationIntoPhotos(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkBurnLocationIntoPhotos);
        boolean checked = checkbox.isChecked();
        //Also enable/disable the other burn checkboxes
        findViewById(R.id.chkBurnAltIntoPhotos).setEnabled(checked);
        findViewById(R.id.chkBurnBearingIntoPhotos).setEnabled(checked);
        findViewById(R.id.chkPromptForCaption).setEnabled(checked);
        editor.putBoolean("BurnLocationIntoPhotos", checked);
        editor.commit();
    }

    public void clickedBurnAltIntoPhotos(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkBurnAltIntoPhotos);
        UiHelper.saveCheckBox(checkbox,editor,"BurnAltIntoPhotos");
    }

    public void clickedBurnBearingIntoPhotos(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkBurnBearingIntoPhotos);
        UiHelper.saveCheckBox(checkbox,editor,"BurnBearingIntoPhotos");
    }

    public void clickedPromptForCaption(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkPromptForCaption);
        UiHelper.saveCheckBox(checkbox,editor,"PromptForCaption");
    }

    /**
     * Saves under StorePhotosUnderGarreLinFolder. onCreate disables this box when freeVersion is
     * true, and a disabled box receives no clicks.
     */
    public void clickedStorePhotosUnderGarreLinFolder(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkStorePhotosUnderGarreLinFolder);
        UiHelper.saveCheckBox(checkbox,editor,"StorePhotosUnderGarreLinFolder");
    }

    public void clickedCreateWaypointWhenPhotoTaken(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkCreateWaypointWhenPhotoTaken);
        UiHelper.saveCheckBox(checkbox,editor,"CreateWaypointWhenPhotoTaken");
    }

    public void clickedShowSessionPauseRecord(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowSessionPauseRecord);
        UiHelper.saveCheckBox(checkbox,editor,"ShowSessionPauseRecord");
    }

    public void clickedShowSpeed(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowSpeed);
        UiHelper.saveCheckBox(checkbox,editor,"ShowSpeed");
    }

    public void clickedShowTimer(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowTimer);
        UiHelper.saveCheckBox(checkbox,editor,"ShowTimer");
    }

    public void clickedShowTimerPrompts(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkShowTimerPrompts);
        UiHelper.saveCheckBox(checkbox,editor,"ShowTimerPrompts");
    }

    public void clickedAllFilesInSessionFolder(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAllFilesInSessionFolder);
        UiHelper.saveCheckBox(checkbox,editor,"AllFilesInSessionFolder");
    }

    /**
     * Stores the opposite of the box's state to match the negated load in onCreate. Checking the
     * box writes CentreOnLocationWhenMapOpened = false.
     */
    public void clickedViewLastLocation(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkViewLastLocation);
        editor.putBoolean("CentreOnLocationWhenMapOpened", !checkbox.isChecked());
        editor.commit();
    }

    public void clickedUseProxAlert(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkUseProxAlert);
        UiHelper.saveCheckBox(checkbox,editor,"UseProxAlert");
    }

    public void clickedAutoNextWaypoint(View view)
    {
        SharedPreferences.Editor editor = UiHelper.prefsEditor(this);
        CheckBox checkbox = findViewById(R.id.chkAutoNextWaypoint);
        UiHelper.saveCheckBox(checkbox,editor,"AutoNextWaypoint");
    }


    /**
     * Request code that onActivityResult checks to recognise the result of the gallery pick.
     */
    private static final int RESULT_LOAD_IMAGE = 5011;
    /**
     * Opens a picker for images in the shared media store. The chosen image arrives later in
     * onActivityResult under RESULT_LOAD_IMAGE.
     */
    public void onChooseBackgroundImage(View view)
    {
        try
        {
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMAGE);
        }
        catch (ActivityNotFoundException exc)
        {
            // startActivityForResult throws ActivityNotFoundException when no app handles
            // ACTION_PICK for images, so the user gets a toast instead of a crash.
            Toast toast = Toast.makeText(this, "An error occurred while trying to browse for a photo", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Turns a picked image into the background file: it measures the image, decodes a downsampled
     * copy, crops landscape images to the screen's aspect ratio, saves a JPEG, records
     * ShowBackgroundImage and opens the result in ViewPhoto.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and RESULT_OK must match. A cancelled pick returns
        // RESULT_CANCELED, and nothing changes.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK)
        {
            Uri uri = data.getData();

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The decode bounds are half the display size; a 1080 × 2340 display gives 540 × 1170.
            int maxwidth = size.x / 2;
            int maxheight = size.y / 2;

            Bitmap bm = null;
            try
            {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // With inJustDecodeBounds true, decodeStream returns no bitmap and only fills
                // opt.outWidth and opt.outHeight, so the image is measured without loading its
                // pixels.
                opt.inJustDecodeBounds = true;
                Rect outRect = new Rect();
                // The bounds pass consumes this stream, so the real decode below opens a second
                // stream for the same URI.
                BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), outRect, opt);

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                // When TakePhotosAtFullResolution is true, scale stays 1 and the image decodes at
                // full size.
                boolean fullResolution = sharedPrefs.getBoolean("TakePhotosAtFullResolution", false);
                int scale = 1;
                if (!fullResolution)
                {
                    if (opt.outHeight > maxheight || opt.outWidth > maxwidth)
                    {
                        int halfHeight = opt.outHeight / 2;
                        int halfWidth = opt.outWidth / 2;
                        // Doubles scale while both halved dimensions, divided by scale, still
                        // exceed the bounds. Example: a 4000 × 3000 image with bounds 540 × 1170
                        // has halves 2000 × 1500. At scale 1, 1500 > 1170 and 2000 > 540, so scale
                        // becomes 2. At 2, 750 is not above 1170, so scale stays 2 and the decode
                        // is 2000 × 1500.
                        while ((halfHeight / scale) > maxheight && (halfWidth / scale) > maxwidth)
                        {
                            scale *= 2;
                        }
                    }
                }
                //Now open it for real!
                opt.inSampleSize = scale;
                // Turning inJustDecodeBounds off makes the next decode return real pixels, sampled
                // by inSampleSize, which is always a power of two here.
                opt.inJustDecodeBounds = false;

                bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri),outRect,opt);

            }
            catch (FileNotFoundException e)
            {
                // Either openInputStream call can throw FileNotFoundException. bm then stays null
                // and the early return below stops processing.
                Toast.makeText(this, "Could not open file!", Toast.LENGTH_LONG).show();
            }
            //Nothing to crop if the image could not be opened or decoded
            if (bm == null) return;

            //Crop bitmap to screen aspect ratio
            int w = bm.getWidth();
            int h = bm.getHeight();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenWidth = metrics.widthPixels;
            // The crop ratio uses the display's full pixel size from its metrics, while the decode
            // bounds above used half of getSize; both come from the default display.
            int  screenHeight = metrics.heightPixels;

            // Only images wider than tall are cropped. Portrait and square images keep their
            // width, so the crop starts at x = 0 and copies the whole bitmap.
            if (w > h)
            {
                //Landscape
                double aspectRatio = (double)screenWidth / (double)screenHeight;
                // Width is cut to the height times the screen's width-to-height ratio and centred
                // by the x offset (bitmap width - w) / 2. Example: 2000 × 1500 on a 1080 × 2340
                // screen gives a ratio of 0.4615, w = min(2000, 692) = 692 and an offset of 654,
                // keeping the middle strip.
                w = Math.min(w, (int)(aspectRatio * (double)h));

            }
            //else for portrait, do nothing

            Bitmap bitmap = Bitmap.createBitmap(bm, (bm.getWidth()-w) / 2, 0, w, h);

            // Same folder and file name as clickedRetoreBackgroundImage, so a picked image
            // replaces the restored asset and the other way round.
            String destfolder = UiHelper.appendFilePath(getExternalFilesDir(null),new StringBuilder(),"/Backgrounds");

            File folder = new File(destfolder);
            if (!folder.exists()) folder.mkdirs();

            String destfile = StringHelper.join(destfolder,"/background_image.jpg");
            //Delete existing file
            File file = new File(destfile);
            // The old file is deleted first; the output stream below then creates it afresh.
            if (file.exists()) file.delete();

            FileOutputStream output;
            try
            {
                output = new FileOutputStream(file);
                // The bitmap is always written as JPEG, whatever format was picked, which matches
                // the .jpg file name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                //The second parameter ('quality') must be between 0 and 100

                output.flush();
                output.close();
            }
            catch (IOException e)
            {
                // On a write failure the method returns before touching preferences or opening
                // ViewPhoto, so ShowBackgroundImage keeps its previous value.
                Toast.makeText(this, "Error saving image:\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }

            //Now store in sharedPrefs that we have a file to use for the background image
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Only ShowBackgroundImage is set. Unlike the restore path, brightness and
            // transparency keep their current values.
            editor.putBoolean("ShowBackgroundImage",true);
            editor.commit();

            Toast.makeText(GarreLinPrefsActivity.this, "Background image updated", Toast.LENGTH_LONG).show();

            //Now view that photo in ViewPhoto
            Intent intent = new Intent(this, ViewPhoto.class);
            // ViewPhoto receives the folder and the file name as separate extras, Path and
            // Filename.
            intent.putExtra("Path", destfolder);
            intent.putExtra("Filename", "background_image.jpg");
            startActivity(intent);
        }
    }
}
