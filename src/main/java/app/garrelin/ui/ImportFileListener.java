/*
 * Copies the content an Intent points at into a local file and then hands that file to the
 * activity's import step, as the action of a dialog button. On click it opens the Intent's data
 * URI through the content resolver and has GarreLinFreeActivity.copyStreamToFile write the stream
 * to destPath. Only then does it call importFile with destFile and the label, so destPath and
 * destFile must name the same file.
 */
package app.garrelin.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class ImportFileListener implements DialogInterface.OnClickListener {

    public final GarreLinFreeActivity activity;
    public final Intent dataIntent;
    public final ContentResolver contentResolver;
    public final String destPath;
    public final File destFile;
    public final String fileLabel;
    public final GarreLinFreeActivity errorContext;

    public ImportFileListener(GarreLinFreeActivity activity, Intent dataIntent, ContentResolver contentResolver, String destPath, File destFile, String fileLabel, GarreLinFreeActivity errorContext) {
        this.activity = activity; this.dataIntent = dataIntent; this.contentResolver = contentResolver; this.destPath = destPath; this.destFile = destFile;
        this.fileLabel = fileLabel; this.errorContext = errorContext;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GarreLinFreeActivity context = activity;
        try {
            // If the URI can't be opened, FileNotFoundException skips both the copy and the
            // import, and a long toast is shown on errorContext instead.
            InputStream in = contentResolver.openInputStream(dataIntent.getData());
            GarreLinFreeActivity.copyStreamToFile(context, in, destPath);
            context.importFile(destFile, fileLabel);
        } catch (FileNotFoundException fnfe) {
            Toast.makeText(errorContext, "File not found exception", Toast.LENGTH_LONG).show();
        }
    }
}
