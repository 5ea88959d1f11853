/*
 * Shows the files in the app's external files directory as a list of checkbox rows, where the user
 * can tick files to import, filter them by name or by distance, change the sort order and show or
 * hide backup files. reloadFiles reads preferences, makes sure the directory exists, empties
 * filePaths, redraws the list and then starts a FileScanTask2 with the current name filter,
 * position and distance limit. rebuildListView turns filePaths into rows and keeps fileNameViews
 * and checkBoxes in step with it: index i in each list belongs to the row whose views carry id
 * i+1. updateTitleCount recounts the ticked boxes for the title after each rebuild or tick. Dialog
 * buttons hand control to listener objects that receive this activity and a numeric selector.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.ActionClickListener;
import app.dialogs.ActivityClickListener;

import com.google.android.gms.internal.ads.StringHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.garrelin.ui.DialogClickListener;
import app.garrelin.ui.FileScanTask2;
import app.garrelin.ui.ItemClickListener;
import app.garrelin.ui.ItemLongClickListener;
import app.garrelin.ui.SettingsDialogListener;
import app.garrelin.ui.UiHelper;

public class FileListActivity extends Activity {

    /**
     * Copied from the launching intent's extras in onCreate. When the intent has no extras they
     * keep these defaults.
     */
    public boolean freeVersion = false;
    public int maxFreeWaypoints = 0;
    public int maxFreeBreadcrumbs = 0;
    public boolean workingSet = true;
    /**
     * Current "filename contains" filter, passed to each scan and used to prefill the filter
     * dialog.
     */
    public String nameFilter = "";
    /**
     * maxDistance is held in kilometres, which is why showMaxDistanceDialog scales it by a
     * km-to-miles or km-to-nautical-miles factor. A value of 0 means no distance has been chosen
     * yet.
     */
    public double maxDistance = 0, currentLatitude = 0, currentLongitude = 0;

    public TextView titleView;

    /**
     * These three lists run in parallel. Entry i of fileNameViews and checkBoxes is the row built
     * from entry i of filePaths.
     */
    public ArrayList<String> filePaths;
    public ArrayList<TextView> fileNameViews;
    public ArrayList<CheckBox> checkBoxes;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filelist);

        ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));

        // Must exist before reloadFiles runs, because reloadFiles calls clear() on it and that
        // would throw on null.
        filePaths = new ArrayList(0);

        Intent importPage = getIntent();
        Bundle extraInfo = importPage.getExtras();

        if(extraInfo != null)
        {
            freeVersion = extraInfo.getBoolean("FreeVersion");
            maxFreeWaypoints = extraInfo.getInt("MaxFreeWaypoints");
            maxFreeBreadcrumbs = extraInfo.getInt("MaxFreeBreadcrumbs");
            workingSet = extraInfo.getBoolean("WorkingSet");
        }

        // The first scan starts here, before the first onResume looks up progressBar and
        // titleView.
        reloadFiles();
    }

    @Override
    public final void onResume()
    {
        super.onStart();

        // Force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The views are looked up again on every resume, so these fields always refer to the
        // current content view.
        progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
        titleView = (TextView) findViewById(R.id.headingText);

        // Update the ticked count in the title and rebuild the file list
        updateTitleCount();
        // Rebuilding creates every checkbox unticked, so ticks made before the activity was paused
        // are lost when it comes back.
        rebuildListView();
        super.onResume();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filelist, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        switch(item.getItemId()) {
            case R.id.action_filter_by_distance:
                // Unless switched off, warn that this can take a long time the first time.
                final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The preference defaults to true, so the warning keeps appearing until the flag
                // is stored as false. The Yes button gets sharedPref and selector 7; No only
                // closes the dialog.
                if (sharedPref.getBoolean("ShowFilterByDistanceWarning", true)) {
                    final AlertDialog dialog =
                            new AlertDialog.Builder(this)
                                    .setTitle("Filter by distance")
                                    .setMessage("Warning: This can take a long time the first time you select this option since the extents for all KML and GPX files needs to be determined\n\nContinue anyway ?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("Yes", new ActionClickListener(this, sharedPref, 7, false))
                                    .setNegativeButton("No", null).create();
                    dialog.show();
                } else {
                    showMaxDistanceDialog();
                }
                return true;

                // Ask the user to enter the string that every filename must contain
            case R.id.action_show_filenames_containing_this: {
                // The dialog's description line is hidden and the edit box is prefilled with the
                // current nameFilter. The OK listener gets the inflated view so it can reach the
                // text.
                View varView = (LayoutInflater.from(this)).inflate(R.layout.dialog_with_edittext, null);
                final EditText userInput = (EditText) varView.findViewById(R.id.edit_waypoint_name);
                userInput.setText(nameFilter);
                TextView infoView = (TextView) varView.findViewById(R.id.descriptionTextView);
                infoView.setVisibility(View.GONE);

                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("Show filenames containing this")
                        .setView(varView)
                        .setPositiveButton("OK", new ActionClickListener(this, varView, 6, false))
                        .setNeutralButton("Clear", new ActivityClickListener(4, this))
                        .setNegativeButton("Cancel", null).create();
                dialog.show();
                return true;
            }

            case R.id.action_sort_by_date:
                // Remember selected preference
                SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                prefEditor.putBoolean("SortFilesByDate", true);
                // commit() writes synchronously, so reloadFiles, which reads SortFilesByDate
                // straight away, sees the new value.
                prefEditor.commit();
                reloadFiles();
                return true;

            case R.id.action_sort_by_filename:
                // Remember selected preference
                SharedPreferences.Editor prefEditor1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                prefEditor1.putBoolean("SortFilesByDate", false);
                prefEditor1.commit();
                reloadFiles();
                return true;

            case R.id.action_toggle_show_backup_files:
                SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean oldBackupFilesShow = sharedPref2.getBoolean("ShowBackupFiles", false);
                // The stored flag is inverted. The toast reports the new state: if the old value
                // was false, backup files are now shown.
                StringHelper.commitBoolean(sharedPref2, "ShowBackupFiles", !oldBackupFilesShow);
                Toast.makeText(this, ((!oldBackupFilesShow) ? "Showing backup files" : "Hiding backup files"), Toast.LENGTH_LONG).show();
                reloadFiles();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on creation and after every sort or backup-visibility change. It resets the visible
     * list before the background scan begins.
     */
    public final void reloadFiles()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean sortFilesByDate = settings.getBoolean("SortFilesByDate", false);

        boolean showBackupFiles = settings.getBoolean("ShowBackupFiles", false);

        // Get a directory path for the application's external storage
        File folder = getExternalFilesDir(null);
        // The directory path is built by UiHelper.appendFilePath from the app's external files
        // directory plus a "/" separator.
        String dir = UiHelper.appendFilePath(folder, new StringBuilder(), "/");

        // Does the directory exist ?
        folder = new File(dir);
        // mkdirs also creates any missing parent directories.
        if (!folder.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }

        // Rebuild list of relevant files
        filePaths.clear();

        // Emptying and redrawing here removes the old rows from the screen while the new scan is
        // running.
        rebuildListView();

        // The activity is passed in three roles. The scan gets the current name filter and the
        // current latitude, longitude and maximum distance.
        FileScanTask2 task = new FileScanTask2(this,
                this, this, folder, nameFilter,
                currentLatitude, currentLongitude, maxDistance);

        task.execute("");
    }

    /**
     * Counts the checked boxes and sets the title. For example, 5 rows with 2 ticked give "Choose
     * file(s) : 2 of 5". Before the first rebuild checkBoxes is null and the title is left alone.
     */
    public final void updateTitleCount() {
        int numItemsTicked = 0;

        if (checkBoxes != null) {
            int numItems = checkBoxes.size();

            for (int i = 0; i < numItems; i++) {
                CheckBox checkBox = checkBoxes.get(i);
                if (checkBox.isChecked())
                    numItemsTicked++;
            }

            setTitle("Choose file(s) : " + Integer.toString(numItemsTicked) + " of " + Integer.toString(numItems));
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void ShowMenu(View v)
    {
        openOptionsMenu();
    }

    /**
     * The view argument is ignored. Only the ticked count in the title is refreshed.
     */
    public void TickItem(@SuppressWarnings("UnusedParameters") View v)
    {
        updateTitleCount();
    }

    // Asks for confirmation before importing the ticked files
    public void Import(View v) {
        // The confirmation dialog is built on the clicked view's context, not on the activity.
        Context dialogContext = v.getContext();

        int numItemsTicked = 0;
        if (filePaths != null) {
            int numItems = checkBoxes.size();

            for (int i = 0; i < numItems; i++) {
                CheckBox checkBox = checkBoxes.get(i);
                if (checkBox.isChecked())
                    numItemsTicked++;
            }
        }

        // With nothing ticked, only a toast is shown and no dialog opens.
        if (numItemsTicked == 0) {
            Toast.makeText(this, "No items are ticked.", Toast.LENGTH_LONG).show();
            return;
        } else {
            String message;

            // The wording depends on the count: one item gives the singular text, and 3 items give
            // "import the 3 ticked items".
            if (numItemsTicked == 1)
                message = "Are you sure you want to import the ticked item ?";
            else
                message = "Are you sure you want to import the " + numItemsTicked + " ticked items ?";

            final AlertDialog dialog = new AlertDialog.Builder(dialogContext)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Import files")
                    .setMessage(message)
                    .setPositiveButton("Yes", new DialogClickListener(this, dialogContext, this, 3))
                    .setNegativeButton("No", null).create();

            dialog.show();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void ShowChoiceDialog(View v) {
    }

    // If everything is ticked, untick everything.
    // If at least one is unticked, tick everything.
    public void SelectAllItems(View view) {
        // The first loop stops at the first unticked box. That decides whether the pass ticks
        // everything or unticks everything.
        int numItems = checkBoxes.size();
        boolean allSelected = true;

        for (int i = 0; i < numItems; i++) {
            CheckBox checkBox = checkBoxes.get(i);
            if (!checkBox.isChecked()) {
                allSelected = false;
                break;
            }
        }

        if (!allSelected) {
            for (int i = 0; i < numItems; i++) {
                CheckBox checkBox = checkBoxes.get(i);
                // performClick is used instead of setChecked so that each box's ItemClickListener
                // runs as if the user had tapped it.
                if (!checkBox.isChecked())
                    checkBox.performClick();
            }
        } else {
            for (int i = 0; i < numItems; i++) {
                CheckBox checkBox = checkBoxes.get(i);
                if (checkBox.isChecked())
                    checkBox.performClick();
            }
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean tickedItemsAtBottom = sharedPrefs.getBoolean("TickedItemsAtBottom", false);

        // When ticked items are kept at the bottom, ticking may move items around,
        // so run once more if any item was missed
        if (view != null && !allSelected && tickedItemsAtBottom) {
            for (int i = 0; i < numItems; i++) {
                CheckBox checkBox = checkBoxes.get(i);
                if (!checkBox.isChecked()) {
                    // The recursive call passes a null view, which fails the view != null test, so
                    // at most one extra pass runs.
                    SelectAllItems(null);
                    break;
                }
            }
        }
    }

    /**
     * Shows the maximum-distance dialog in the user's preferred unit. The stored kilometre value
     * is scaled for display, and the same multiplier goes to the OK listener.
     */
    public final void showMaxDistanceDialog() {
        View varView = (LayoutInflater.from(this)).inflate(R.layout.enter_max_distance_slot_layout, null);

        // Read the unit preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean metric = sharedPref.getBoolean("Metric", true);
        boolean nautical = sharedPref.getBoolean("Nautical", false);
        // Metric gives a factor of 1. Otherwise the factor converts kilometres to nautical miles
        // or to statute miles. For example, maxDistance 10 shown in miles becomes 10 × 0.621371192
        // ≈ 6.21.
        double multiplier = ((metric) ? 1.0 : ((nautical) ? 0.539956803 : 0.621371192));

        // Convert units to what user current selected
        String units;
        if (metric)
            units = "km";
        else
            units = ((nautical) ? "nm" : "miles");
        TextView unitsTextView = (TextView) varView.findViewById(R.id.unitsTextView);
        unitsTextView.setText(units);

        final double multiplier2 = multiplier;

        double distToUse = maxDistance * multiplier;

        // No distance set yet: use a default
        if (distToUse == 0) {
            if (metric)
                distToUse = 5.0;
            else
                distToUse = 3.0;
        }

        EditText distEditText = (EditText) varView.findViewById(R.id.mdEditText);
        distEditText.setText(Double.toString(distToUse));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Maximum distance from current location")
                .setView(varView)
                .setPositiveButton("OK", new SettingsDialogListener(this, varView, multiplier2, this, 0))
                .setNegativeButton("Cancel", null).create();
        dialog.show();
    }

    /**
     * Throws away all rows and rebuilds one row per entry in filePaths. Each row is a 9-pixel
     * spacer, a checkbox and a bold filename, followed by a 1-pixel grey divider. The theme and
     * tick preferences are read first.
     */
    public final void rebuildListView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.listViewLayout);

        if (layout != null)
            layout.removeAllViews();

        // Fresh lists are made on every call, so the views from earlier rows are no longer
        // tracked.
        fileNameViews = new ArrayList();
        checkBoxes = new ArrayList();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean tickedItemsAtBottom = sharedPref.getBoolean("TickedItemsAtBottom", false);
        boolean alternateTheme = sharedPref.getBoolean("AlternateTheme", false);
        boolean strikeThroughWhenTicked = sharedPref.getBoolean("StrikeThroughWhenTicked", false);

        int bgColor;
        // The alternate theme uses a black background with white text. The default uses white with
        // black text.
        if (alternateTheme)
            bgColor = Color.BLACK;
        else
            bgColor = Color.WHITE;

        ViewGroup background = (ViewGroup) findViewById(R.id.fileList);
        if (background != null)
            background.setBackgroundColor(bgColor);

        if (filePaths != null) {
            if (layout != null) {
                layout.setBackgroundColor(bgColor);

                getResources();

                int numItems = filePaths.size();
                for (int i = 0; i < numItems; i++) {
                    String filePath = filePaths.get(i);
                    String filename = (new File(filePath)).getName();

                    View separatorView = new View(getApplicationContext());
                    separatorView.setBackgroundColor(bgColor);
                    separatorView.setLayoutParams(new ViewGroup.LayoutParams(9, ViewGroup.LayoutParams.MATCH_PARENT));

                    LinearLayout lineLayout = new LinearLayout(getApplicationContext());
                    lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                    lineLayout.setGravity(Gravity.CENTER_VERTICAL);
                    lineLayout.setPadding(1, 0, 1, 0);

                    CheckBox checkBox = new CheckBox(getApplicationContext());
                    checkBox.setChecked(false);

                    // The checkbox and the label share the id i+1. clickItem subtracts 1 to get
                    // back the index into filePaths.
                    int id = i+1;
                    checkBox.setId(id);
                    checkBox.setPadding(0, 5, 0, 5);
                    checkBox.setGravity(Gravity.CENTER_VERTICAL);

                    // The checkbox image is looked up by name among the platform's own drawable
                    // resources.
                    checkBox.setButtonDrawable(Resources.getSystem()
                            .getIdentifier("btn_check_holo_light", "drawable", "android"));

                    // Checkboxes use ItemClickListener selector 0. Labels use selector 1 for
                    // clicks and ItemLongClickListener selector 0 for long clicks.
                    checkBox.setOnClickListener(new ItemClickListener(this, 0));

                    TextView fileNameView = new TextView(getApplicationContext());
                    fileNameView.setText(filename);

                    fileNameView.setId(id);
                    fileNameView.setTextColor(((alternateTheme) ? Color.WHITE : Color.BLACK));
                    fileNameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    fileNameView.setPadding(0, 5, 0, 5);
                    fileNameView.setTypeface(null, Typeface.BOLD);
                    fileNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    fileNameView.setGravity(Gravity.CENTER_VERTICAL);
                    fileNameView.setOnClickListener(new ItemClickListener(this, 1));
                    fileNameView.setOnLongClickListener(new ItemLongClickListener(this, 0));

                    lineLayout.addView(separatorView);
                    lineLayout.addView(checkBox);
                    lineLayout.addView(fileNameView);
                    layout.addView(lineLayout);

                    // Thin line between list items
                    View lineView = new View(getApplicationContext());
                    lineView.setBackgroundColor(Color.rgb(208, 208, 208));
                    lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    layout.addView(lineView);

                    // Array that contains text labels corresponding to each list item ID
                    fileNameViews.add(fileNameView);

                    // Array that contains checkbox elements corresponding to each list item ID
                    checkBoxes.add(checkBox);
                }     // for

            } else
            {
                // Without the container layout no rows are added, so checkBoxes stays empty and
                // the title reads "0 of 0".
                Toast.makeText(getApplicationContext(), "Could not get linear layout", Toast.LENGTH_LONG).show();
            }
        }

        // Ensure item ticked count in header is correct
        updateTitleCount();
    }


    /**
     * Shows a properties dialog for the tapped row: a path relative to the app directory, the
     * modification time and the size.
     */
    public void clickItem(View view)
    {
        // Since id will always be +1
        int itemNum = view.getId() - 1;

        // Ids outside the current list are ignored, for example a view left over after filePaths
        // has changed.
        if (itemNum < 0 || itemNum >= filePaths.size())
            return;

        String filePath = filePaths.get(itemNum);

        File extDir = getExternalFilesDir(null);
        String extDirPath = extDir.getAbsolutePath();

        File file = new File(filePath);
        // If the file no longer exists on disk, nothing is shown.
        if(!file.exists())
            return;

        long fileSize = file.length();
        // The size is rounded to the nearest KB: 1536 bytes gives 1.5 + 0.5, which is 2 KB. 500
        // bytes gives 0.988, which truncates to 0, so the message shows "500 bytes" instead.
        long fileSizeKB = (long) ((fileSize / 1024.0) + 0.5); // rounded to whole number

        // Last modified time in milliseconds since 1970
        long lastModifiedTime = file.lastModified();
        Date lastModifiedDate = new Date(lastModifiedTime);
        // The pattern uses a 12-hour clock with an AM/PM marker and two spaces between the date
        // and the time.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM y  hh:mm:ss a");
        String dateTimeString = sdf.format(lastModifiedDate);

        // The trailing "/" keeps a sibling directory whose name merely begins with the same path
        // from being treated as inside. For example, ".../files/tracks/a.gpx" becomes
        // "tracks/a.gpx".
        if(filePath.startsWith(extDirPath + "/")) {
            filePath = filePath.substring(extDirPath.length() + 1);
        }

        String message = "PATH: " + filePath + "\n\n" +
                "DATE: " + dateTimeString + "\n\n" +
                "SIZE: " + ((fileSizeKB == 0) ? (fileSize + " bytes") : (fileSizeKB + " KB"));

        // The dialog has no buttons, so it closes only by being cancelled.
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setTitle("File properties")
                        .setMessage(message)
                        .create();

        dialog.show();
    }


}
