/*
 * Reacts to a tap on a row of FileBrowserActivity's entry list. In mode 0 it opens a new browser
 * at that entry's path. In any other mode it opens the file by extension: photos in ViewPhoto,
 * .3gp audio played in place, and anything else in TextFileViewerActivity.
 */
package app.garrelin.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

import norvolin.garrelin.FileBrowserActivity;
import norvolin.garrelin.TextFileViewerActivity;
import norvolin.garrelin.ViewPhoto;

import java.io.File;
import java.io.IOException;

public final class FileBrowserClickListener implements View.OnClickListener
{

    // mode 0: folder click 1: file click
     public final int mode;
    public final FileBrowserActivity activity;
    public final int position;

    public FileBrowserClickListener(FileBrowserActivity activity, int position, int mode)
    {
    	this.mode=mode;
    	this.activity=activity;
    	this.position=position;
    }

    @Override
    public void onClick(View v)
    {

        switch (mode) {
        case 0: // folder click
		final FileBrowserActivity activity = this.activity;

		final Intent newActivity = new Intent(activity, FileBrowserActivity.class);
		// The entry path is used on its own with a slash appended, not joined to currentPath as in
		// the file branch, and the position is not range-checked here.
		newActivity.putExtra("Path", activity.entries.get(position).path+"/");
		activity.startActivity(newActivity);
		return;
        default: // file click
    		final FileBrowserActivity activity2 = this.activity;

    		final int i=this.position;
    		
    		// A position outside the entry list, or a file that no longer exists, makes the tap do
    		// nothing.
    		if ( ! (i < 0) && ( i < activity2.entries.size()) ) {

    		    final String filename = activity2.currentPath + activity2.entries.get(i).path;

    		    final File f = new File(filename);

    		    if (f.exists()) {
    			// The tests are case-sensitive, so "IMG.JPG" goes to the text viewer.
    			if (filename.endsWith(".jpg") || filename.endsWith(".png")) {
    			    Intent i1 = new Intent(activity2, ViewPhoto.class);
    			    // Viewers receive the directory and the entry name as separate extras rather
    			    // than the joined path.
    			    i1.putExtra("Path", activity2.currentPath);
    			    i1.putExtra("Filename", activity2.entries.get(i).path);
    			    activity2.startActivity(i1);
    			} else if (filename.endsWith(".3gp")) {
    				final MediaPlayer mp = new MediaPlayer();
    				// The player releases itself when playback completes; if setting the source or
    				// preparing throws an IOException, the catch releases it instead.
    				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    					@Override
    					public void onCompletion(MediaPlayer player) {
    						player.release();
    					}
    				});

    				try {
    					mp.setDataSource(filename);
    					mp.prepare();
    					mp.start();

    					Toast.makeText(activity2,
    						"Playing audio file " + activity2.entries.get(i).path,
    						Toast.LENGTH_SHORT).show();

    				} catch (IOException e) {
    					mp.release();
    				}
    			} else {
    			    Intent i1 = new Intent(activity2, TextFileViewerActivity.class);
    			    i1.putExtra("Path", activity2.currentPath);
    			    i1.putExtra("Filename", activity2.entries.get(i).path);
    			    activity2.startActivity(i1);
    			}
    		    }
    		}
    		return;
        }
        
    }
}
