/*
 * Shares the file behind one file-browser entry when that entry is long-clicked. The path is the
 * browser's currentPath followed by the entry's path. If the file exists, it gets a content URI
 * from FileProvider under the package name plus ".provider", and a chooser offers a SEND intent
 * carrying the file name as text and the URI as a stream. Otherwise a toast reports the missing
 * path.
 */
package app.garrelin.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import norvolin.garrelin.FileBrowserActivity;

import java.io.File;

public final class FileShareLongClickListener implements View.OnLongClickListener {
    public final FileBrowserActivity browser;
    public final int position;

    public FileShareLongClickListener(FileBrowserActivity browser, int position) {
        this.browser = browser;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        FileBrowserActivity outer = browser;
        // No separator is inserted, so currentPath "/a/" plus "b.gpx" gives "/a/b.gpx".
        String filepath = outer.currentPath + outer.entries.get(position).path;
        File file = new File(filepath);
        String text = file.getName();
        if (file.exists()) {
            file.setReadable(true, false);
            Uri myUri = FileProvider.getUriForFile(
                    outer,
                    outer.getApplicationContext().getPackageName() + ".provider",
                    file
            );
            Intent share = new Intent("android.intent.action.SEND");
            share.putExtra("android.intent.extra.TEXT", text);
            share.setType("text/plain");
            share.putExtra("android.intent.extra.STREAM", myUri);
            // The read grant lets the chosen app open the content URI, and setFlags replaces any
            // earlier flags.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            outer.startActivity(Intent.createChooser(share, null));
        } else {
            String message = "Error: " + filepath + " does not exist";
            Toast.makeText(outer, (CharSequence) message, Toast.LENGTH_LONG).show();
        }
        // Both branches return true, consuming the long click.
        return true;
    }
}
