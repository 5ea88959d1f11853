/*
 * Scans one folder in the background for files accepted by WaypointUtils.IMPORT_FILTER and keeps
 * those whose name contains the search text and that pass WaypointUtils.isWithinFileBounds. A
 * subfolder named Sessions is searched through WaypointUtils.listSessionFiles, and all other
 * subfolders are skipped. doInBackground fills the task's own filePaths and publishes percentages.
 * On the UI thread, onPostExecute hides the progress views, filters and sorts the paths, copies
 * them into the activity's filePaths and calls rebuildListView.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import norvolin.garrelin.FileListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class FileScanTask2 extends AsyncTask {


        /**
         * The three FileListActivity arguments are stored separately as progressActivity, activity
         * and dialogContext and may refer to the same activity. filePaths starts empty and is this
         * task's own list, not the activity's.
         */
        public FileScanTask2(FileListActivity pActivity, FileListActivity cActivity,
                             FileListActivity dActivity, File folder, String nameSearch,
                             double filterLat, double filterLong,
                             double visibleRange) {
            activity = cActivity;
            dialogContext = dActivity;
            progressActivity = pActivity;
            guiFolder = folder;


            text = nameSearch;
            baseLatitude = filterLat;
            baseLongitude = filterLong;
            maxRange = visibleRange;
            filePaths = new ArrayList<>();
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            // Each update is a one-element Integer array holding a 0 to 100 percentage, so the
            // cast and index 0 hold.
            Integer[] progressVals = (Integer[]) values;
            FileListActivity actvt = progressActivity;
            // Visibility is set on every update, so the views appear with the first percentage and
            // stay up until onPostExecute hides them.
            actvt.titleView.setVisibility(View.VISIBLE);
            actvt.progressBar.setVisibility(View.VISIBLE);
            actvt = activity;
            // currentName is assigned on the background thread; the title shows whichever name was
            // stored when this update runs.
            actvt.titleView.setText("Scanning " + currentName + "...");
            actvt.progressBar.setProgress(progressVals[0]);
        }

        @Override
        public Object doInBackground(Object[] arg0) {

            FileTypeFilter fileFilter = WaypointUtils.IMPORT_FILTER;
            // listFiles returns null when guiFolder is not a readable directory; an empty folder
            // gives an empty array and simply yields no matches.
            File[] folder = guiFolder.listFiles(fileFilter);
            FileListActivity contxt = dialogContext;
            if (folder == null) {
                // Toasts have to be shown from the UI thread
                contxt.runOnUiThread(() ->
                        Toast.makeText(contxt, "An error occurred", Toast.LENGTH_LONG).show());
                // onPostExecute does not read the return value. filePaths is still empty here, so
                // the no-matching-files toast follows this error toast.
                return 0L;
            }
            int fCount = folder.length;
            int i = 0;
            int progressVal;
            filePaths.clear();
            for (File eachFile : folder) {
                i++;
                // Counts directories as well as files. With 4 entries, the second gives (2/4)*100
                // = 50, and the float cast keeps 2/4 from becoming 0. fCount is at least 1 inside
                // the loop.
                progressVal = (int) (((float) i / fCount) * 100);
                publishProgress(new Integer[]{progressVal});
                if (eachFile.isDirectory()) {
                    // Only a subfolder called Sessions, in any case, is searched. listSessionFiles
                    // returns full path strings, and null means nothing is added.
                    if (eachFile.getName().equalsIgnoreCase("Sessions")) {
                        ArrayList sessionList =
                                WaypointUtils.listSessionFiles(contxt, eachFile);
                        if (sessionList != null) {
                            Iterator iter = sessionList.iterator();
                            while (iter.hasNext()) {
                                String sfName = (String) iter.next();
                                File sFile = new File(sfName);
                                currentName = sFile.getName();
                                String nameLower = sFile.getName().toLowerCase();
                                // An empty search text matches every file. Otherwise the test is a
                                // case-insensitive substring match on the file name alone, not its
                                // folder.
                                if ((text.length() == 0) || (nameLower.contains(text.toLowerCase())))
                                    if (WaypointUtils.isWithinFileBounds(sfName,
                                            maxRange, baseLatitude, baseLongitude))
                                    {
                                        filePaths.add(sfName);
                                    }
                            }
                        }
                    }
                    // Every directory skips the plain-file checks below, whether it was Sessions
                    // or not.
                    continue;
                }
                String filePath = eachFile.getPath();
                File sFile = new File(filePath);
                currentName = sFile.getName();
                String nameLower = sFile.getName().toLowerCase();
                if ((text.length() == 0) || (nameLower.contains(text.toLowerCase())))
                    if (WaypointUtils.isWithinFileBounds(filePath,
                                                maxRange, baseLatitude, baseLongitude))
                    {
                        filePaths.add(filePath);
                    }
            }
            return 1L;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the UI thread after doInBackground on every outcome; it first clears the
            // progress title and bar.
            FileListActivity actvt = progressActivity;
            actvt.titleView.setVisibility(View.GONE);
            actvt.progressBar.setVisibility(View.GONE);
            actvt = activity;
            actvt.titleView.setText("");
            actvt.progressBar.setProgress(0);
            Context context = actvt.getApplicationContext();
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean filesByDate = appPreferences.getBoolean("SortFilesByDate", false);
            boolean showBackups = appPreferences.getBoolean("ShowBackupFiles", false);
            // This is the list the activity displays; it is refilled in place rather than
            // replaced.
            ArrayList<String> fileList = actvt.filePaths;
            int size;
            // With no matches, the shown list is emptied and a toast names the scanned folder.
            if ((filePaths == null) || (filePaths.size() == 0)) {
                fileList.clear();
                Toast.makeText(actvt, "There are no matching files in " + guiFolder.getPath(),
                        Toast.LENGTH_LONG).show();

            }
            else if (filesByDate) {
                // Generate a sorted list of FileEntry2 objects
                ArrayList<FileEntry2> fileObjs = new ArrayList<>(0);
                long lastModDate;
                FileEntry2 newEntry;
                int msize = filePaths.size();
                for (int i = 0; i < msize; i++) {
                    String path = filePaths.get(i);
                    File file = new File(path);
                    // Paths whose file no longer exists are dropped before sorting.
                    if (file.exists()) {
                        lastModDate = file.lastModified();
                        newEntry = new FileEntry2();
                        newEntry.path = path;
                        newEntry.lastModified = lastModDate;
                        fileObjs.add(newEntry);
                    }
                }
                Collections.sort(fileObjs, new SortComparator(3));
                size = fileObjs.size();
                // If every path vanished, size is 0 and the shown list is left as it was rather
                // than cleared.
                if (size > 0) {
                    fileList.clear();
                    for (int i = 0; i < size; i++) {
                        String path = fileObjs.get(i).path;
                        // Names ending in associated.kml, associated.gpx, Emailed.KML or
                        // Emailed.GPX (case-sensitive) are always hidden. The AutoBackup names are
                        // hidden only when ShowBackupFiles is off. AutoBackup3 needs a preceding
                        // slash, so MyAutoBackup1.kml is hidden but MyAutoBackup3.kml is not.
                        if (!path.endsWith("associated.kml") && !path.endsWith("associated.gpx") &&
                                !path.endsWith("Emailed.KML") && !path.endsWith("Emailed.GPX"))
                            if (showBackups || (!path.endsWith("AutoBackup1.kml") &&
                                    !path.endsWith("AutoBackup2.kml") &&
                                    !path.endsWith("/AutoBackup3.kml"))) {
                                fileList.add(path);
                            }
                    }
                }
            }
            else {
                // Filters with the same rules as the date branch and then sorts the path strings
                // in place with SortComparator(8).
                fileList.clear();
                size = filePaths.size();
                for (int i = 0; i < size; i++) {
                    String path = filePaths.get(i);
                    if (!path.endsWith("associated.kml") && !path.endsWith("associated.gpx") &&
                            !path.endsWith("Emailed.KML") && !path.endsWith("Emailed.GPX"))
                        if (showBackups || (!path.endsWith("AutoBackup1.kml") &&
                            !path.endsWith("AutoBackup2.kml") &&
                            !path.endsWith("/AutoBackup3.kml")))
                        {
                            fileList.add(path);
                        }
                }
                SortComparator cmp = new SortComparator(8);
                Collections.sort(fileList, cmp);
            }
            // The list view is rebuilt on every outcome, including the empty and error cases.
            activity.rebuildListView();
        }

        public final FileListActivity activity, dialogContext, progressActivity;
        public final ArrayList<String> filePaths;
        public String currentName;
        public final String text;
        public final double baseLatitude;
        public final double baseLongitude;
        /**
         * These three are passed unchanged to isWithinFileBounds for each candidate path.
         */
        public final double maxRange;
        public final File guiFolder;
}
