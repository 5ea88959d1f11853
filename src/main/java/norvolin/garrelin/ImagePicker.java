/*
 * Lets the user browse the .jpg and .png files in the folder passed as the ImagesPath extra, and
 * returns a list of file paths to the caller. onCreate builds one PhotoItem per matching file,
 * holding a downsampled thumbnail and the file's modification time formatted as HH:mm. It gives
 * the items to an ImageListAdapter and attaches a PhotoItemClickListener for taps. onSelect
 * returns the full path of every item in the grid with RESULT_OK, and onCancel returns a count of
 * zero with RESULT_CANCELED.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.garrelin.ui.ImageListAdapter;
import app.garrelin.ui.PhotoItem;
import app.garrelin.ui.PhotoItemClickListener;

public class ImagePicker extends Activity {
	public GridView gridView;
	public String imagesPath;
	public String subFolder;
	
	public void onSelect(View view) {
		// Every position in the grid is returned. Each path is imagesPath joined with the item's
		// stored file name.
		int nofItems = gridView.getCount();
        PhotoItem anItem;
        ArrayList<String> selectedImages = new ArrayList<String>();

        // Loop over all pictures in folder
        for(int i=0; i<nofItems; i++) {
        	anItem = (PhotoItem) gridView.getItemAtPosition(i);
        	selectedImages.add(new File(imagesPath, anItem.fileName).getPath());
        }
		
        // Return data
		Intent returnIntent = new Intent();
		returnIntent.putExtra("NofSelectedImages", selectedImages.size());
		returnIntent.putStringArrayListExtra("SelectedImages", selectedImages);
		setResult(RESULT_OK, returnIntent);
        finish();
	}		
	
	public void onCancel(View view) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("NofSelectedImages", 0);
		setResult(RESULT_CANCELED, returnIntent);
        finish();
	}		
	
    @Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
       	ActionBar actionBar = getActionBar();
		if(actionBar != null)
			actionBar.setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));

      	// The launching intent must carry extras. Both keys default to an empty string.
      	Bundle b = getIntent().getExtras();
      	
      	// Get images path
      	imagesPath = b.getString("ImagesPath", "");

      	// Check for subfolder
      	subFolder = b.getString("SubFolder", "");
      	if(subFolder.length() > 0)
      		setTitle("Image browser: " + subFolder);
      	
      	// Get grid view
      	gridView = (GridView) findViewById(R.id.gridview);

        // Create an image item list
        ArrayList<PhotoItem> imageItems = new ArrayList<PhotoItem>();
    	PhotoItem anItem;
		Bitmap bmp = null;
    	File folder = new File(imagesPath);
    	File nextFile;
    	File[] filesList = folder.listFiles();
    	String fileName;

    	// listFiles returns null when the path is not a readable directory, and the grid then
    	// stays empty.
    	if(filesList != null) {
			for(int i=0; i<filesList.length; i++) {
				// Check for jpg or png files
				fileName = filesList[i].getName();
	        	// A name shorter than 4 characters cannot end in a 4-character extension. The
	        	// comparison ignores case, so .JPG passes but .jpeg does not.
	        	if(fileName.length() < 4)
	        		continue;
	        	String extension = fileName.substring(fileName.length()-4, fileName.length());
	        	if(!extension.equalsIgnoreCase(".jpg") && !extension.equalsIgnoreCase(".png"))
	        		continue;
	        	
	        	bmp = null;
	        	int targetWidth = 128;
				String time = "";
				try {
					// First decode image dimensions only, not the image itself
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the dimensions. The sample size is the larger side
					// divided by 128 in integer math; for example, 4000x3000 gives 31.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filesList[i].getPath(), options);
					int maxSize = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
					
					options = new BitmapFactory.Options();
					options.inSampleSize = maxSize / targetWidth;
					bmp = BitmapFactory.decodeFile(filesList[i].getPath(), options);
					nextFile = new File(filesList[i].getPath());
					long l  = nextFile.lastModified();
					Date d = new Date(l);
					SimpleDateFormat df = new SimpleDateFormat("HH:mm");
					time = df.format(d);
				} catch(Exception e) {}
				
	        	// If the try block throws, the item is still added, carrying whatever bitmap and
	        	// time were reached before the failure (null and empty if it failed early).
	        	anItem = new PhotoItem();	
	        	anItem.bitmap = bmp;
	        	// path holds the HH:mm time string, not a file path; onSelect builds paths from
	        	// fileName instead.
	        	anItem.path = time;
	        	anItem.fileName = fileName;
	        	imageItems.add(anItem);
			}
    	}
    	
        // Finally instantiate the custom adapter to present the images
        ImageListAdapter objAdapter = new ImageListAdapter(this, R.layout.image_item, imageItems);
        ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
        // layoutResource and items receive the same values the constructor was given, and picker
        // gives the adapter a reference to this activity.
        objAdapter.layoutResource = R.layout.image_item;
        objAdapter.picker = this;
        objAdapter.items = imageItems;
        gridView.setAdapter(objAdapter);

        // Add listener
        gridView.setOnItemClickListener(new PhotoItemClickListener(this, this));
    }
}
