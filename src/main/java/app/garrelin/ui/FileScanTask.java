/*
 * Lists one directory on a background thread and hands the result to a FileBrowserActivity for
 * display. doInBackground fills entries with directories first and then files, publishing progress
 * values 25, 50 and 75 along the way. onProgressUpdate shows the loading views, and onPostExecute
 * hides them, copies the entries into the activity, sorts them and repopulates its list. The
 * result is 0 when the directory could not be read and 1 otherwise, though onPostExecute does not
 * read it.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import norvolin.garrelin.FileBrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class FileScanTask extends AsyncTask {
    /**
     * Receives the visibility changes, while activityCopy receives the text, progress, entries and
     * list refresh.
     */
    public final FileBrowserActivity activity;
    public final FileBrowserActivity activityCopy;
    public final Context context;
    public final File directory;
    /**
     * Filled on the background thread and read in onPostExecute, which AsyncTask runs on the main
     * thread after doInBackground returns.
     */
    public final ArrayList entries;

    public FileScanTask(FileBrowserActivity activity, FileBrowserActivity activityCopy, Context context, File directory) {
        super();
        this.activity = activity;
        this.activityCopy = activityCopy;
        this.context = context;
        this.directory = directory;
        this.entries = new ArrayList();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // publishProgress gets an Integer[] as its whole varargs array, which is why
        // onProgressUpdate can cast values to Integer[].
        this.publishProgress(new Integer[]{Integer.valueOf(25)});
        // listFiles returns null when the path is not a directory or cannot be read.
        File[] files = this.directory.listFiles();
        if (files == null) {
            // Toasts must be shown from the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
                }
            });
            return Long.valueOf(0L);
        } else {
            ArrayList found = this.entries;
            // Cleared first so a rerun of the same task object does not keep earlier entries.
            found.clear();
            this.publishProgress(new Integer[]{Integer.valueOf(50)});
            int index = 0;
            int count = files.length;

            // Directories first
            while (index < count) {
                File file = files[index];
                if (file.isDirectory()) {
                    file.getPath();
                    FileEntry entry = new FileEntry();
                    // Directories store their full path, while files below store only their name.
                    entry.path = file.getPath();
                    entry.isDirectory = true;
                    found.add(entry);
                }
                ++index;
            }

            this.publishProgress(new Integer[]{Integer.valueOf(75)});
            index = 0;

            while (index < count) {
                File file = files[index];
                if (!file.isDirectory()) {
                    new File(file.getPath()).getName();
                    FileEntry entry = new FileEntry();
                    entry.path = file.getName();
                    entry.isDirectory = false;
                    found.add(entry);
                }
                ++index;
            }

            return Long.valueOf(1L);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        FileBrowserActivity browser = this.activity;
        // Hides the loading text and progress bar that onProgressUpdate made visible.
        browser.loadingText.setVisibility(8);
        browser.progressBar.setVisibility(8);
        FileBrowserActivity target = this.activityCopy;
        target.loadingText.setText("");
        target.progressBar.setProgress(0);
        ArrayList found = this.entries;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(target.getApplicationContext());
        prefs.getBoolean("SortFilesByDate", false);
        prefs.getBoolean("ShowBackupFiles", false);
        // An empty directory gets a toast and then falls through, so the activity's list is still
        // cleared and refreshed as empty.
        if (found == null || found.size() == 0) {
            target.entries.clear();
            Toast.makeText(target, "There are no files in " + this.directory.getPath(), Toast.LENGTH_LONG).show();
        }

        target.entries.clear();
        int count = found.size();
        for (int index = 0; index < count; index++) {
            target.entries.add((FileEntry) found.get(index));
        }

        // Sorting comes before populateList, so the list is drawn in the comparator's order.
        Collections.sort(target.entries, new SortComparator(2));
        target.populateList();
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        Integer[] progress = (Integer[]) values;
        FileBrowserActivity browser = this.activity;
        browser.loadingText.setVisibility(0);
        browser.progressBar.setVisibility(0);
        FileBrowserActivity target = this.activityCopy;
        target.loadingText.setText("Scanning files...");
        target.progressBar.setProgress(progress[0].intValue());
    }
}
