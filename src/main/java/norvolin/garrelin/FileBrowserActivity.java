/*
 * Lists the files and folders of a directory named in the launching intent as rows of check box,
 * folder icon and name, and runs batch actions on the ticked rows. populateList rebuilds the
 * layout from entries and refills nameLabels and checkBoxes, so index i in all three lists refers
 * to the same item. onCreate shows an empty list and starts a FileScanTask on the directory, and
 * onResume rebuilds the list. Delete and import first ask for confirmation through a dialog
 * listener, while email builds FileProvider URIs directly. The title shows the path relative to
 * the external files directory.
 */
package norvolin.garrelin;

import listeners.CheckBoxClickListener;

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
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dialogs.ActivityClickListener;
import app.dialogs.NoOpClickListener;

import java.io.File;
import java.util.ArrayList;

import app.garrelin.ui.DialogClickListener;
import app.garrelin.ui.DialogClickListener2;
import app.garrelin.ui.FileBrowserClickListener;
import app.garrelin.ui.FileEntry;
import app.garrelin.ui.FileShareLongClickListener;
import app.garrelin.ui.FileScanTask;
import app.garrelin.ui.UiHelper;

public class FileBrowserActivity extends Activity
{
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// MEMBER VARIABLES

    public String currentPath;
    /**
     * Parallel to entries: populateList appends one label and one check box per entry in the same
     * order, and the batch actions read a row's tick state by its entries index.
     */
    public ArrayList<TextView> nameLabels = null;
    public ArrayList<CheckBox> checkBoxes = null;
    public ArrayList<FileEntry> entries = null;
    public ProgressBar progressBar;
    public TextView loadingText;
    public final boolean isActive;

    public FileBrowserActivity()
    {
    	isActive = true;
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// METHODS

    public static void deleteRecursively(File file)
    {
    	// Works depth first, removing a directory's children before the directory itself, because
    	// File.delete does not remove a directory that still has contents.
    	if (file.isDirectory())
    	{
        	File [] files = file.listFiles();
	    	for(File child:files)
		    	deleteRecursively(child);
    	}
    	file.delete();
    }

    /**
     * Counts the ticked boxes only to decide whether to ask at all. The Yes listener is given the
     * total number of boxes and this activity.
     */
    public void DeleteSelectedItems( View v )
    {
    	// are any selected?
    	int count = checkBoxes.size();
    	int selectedCount = 0;
    	for (int i = 0; i < count; i++)
    	{
    		CheckBox cb = checkBoxes.get(i);
    		if (cb.isChecked()) selectedCount++;
    	}
    	if( selectedCount > 0 )
		{
   			AlertDialog.Builder builder = new AlertDialog.Builder(this);
   			builder.setIcon(android.R.drawable.ic_dialog_alert);
   			builder.setTitle("Delete selected items");
   			builder.setMessage("Are you sure?");
   			builder.setPositiveButton("Yes", new DialogClickListener2(this, count, this, 4));
   			builder.setNegativeButton("No", null);
   			AlertDialog alert = builder.create();
   			alert.show();
		}
		else
			Toast.makeText(this, "No items selected", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends every ticked file through one ACTION_SEND_MULTIPLE chooser. A ticked folder stops the
     * whole action with a toast, even after earlier files have been collected.
     */
    public void EmailSelectedItems( View v )
    {
    	// are any selected?
    	int selectedCount = 0;
    	int count = checkBoxes.size();
    	for (int i = 0; i < count; i++)
    	{
    		CheckBox cb = checkBoxes.get(i);
    		if (cb.isChecked()) selectedCount++;
    	}
		if (selectedCount > 0)
		{
        	ArrayList<Uri> uris = new ArrayList<Uri>();
        	Uri engageURI = null;
	    	for (int i = 0; i < count; i++)
	    	{
	    		CheckBox cb = checkBoxes.get(i);
	    		if (cb.isChecked())
	    		{
	    			String path = "";
	    			if (entries.get(i).isDirectory)
	    			{
	    				Toast.makeText(this, "You cannot email a folder. Please open the folder and select files.", Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	    			// Folders have already returned above, so at this point the path is always
	    			// currentPath concatenated with the entry's path.
	    			path = entries.get(i).isDirectory ? entries.get(i).path : currentPath + entries.get(i).path;
	    			File aFile = new File(path);
	    			// Each file gets a URI from the FileProvider whose authority is the package
	    			// name plus ".provider", and the collected URIs go into EXTRA_STREAM.
	    			engageURI = FileProvider.getUriForFile( this, getApplicationContext().getPackageName() + ".provider", aFile );
	    			uris.add(engageURI);
                	aFile.setReadable(true, false);  // make readable for e-mail clients
	    		}
	    	}
			Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        	String subject = "File emailed from Handy GPS";
        	// The subject follows the ticked count: one file gives "File emailed…", two or more
        	// give "Files emailed…".
        	if (selectedCount > 1) subject = "Files emailed from Handy GPS";
        	intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
				"File attached.\n\n" +
				 "Sent from GarreLin\n" +
				 "http://www.gpstools.example/GarreLin\n"
				);
		    intent.setType("text/plain");
		    intent.putExtra(Intent.EXTRA_STREAM, uris);
		    startActivity(Intent.createChooser(intent, "Choose an Email client:"));
		}
		else
			Toast.makeText(this, "No items selected", Toast.LENGTH_SHORT).show();
    }

    /**
     * Ticks are counted only when entries exists; otherwise count stays 0 and a toast is shown.
     * The confirmation names the count, so 3 ticks read "…import the 3 ticked items ?". The Yes
     * listener receives this activity and the view's context.
     */
    public void Import( View v )
    {
  		final Context context = v.getContext();
		int count = 0;
		if (entries != null)
		{
			int checkCount = checkBoxes.size();
			for (int i = 0; i < checkCount; i++)
			{
	    		CheckBox cb = checkBoxes.get(i);
	    		if (cb.isChecked()) count++;
			}
		}
		if (count == 0) Toast.makeText(this, "No items are ticked.", Toast.LENGTH_LONG).show();
		else
		{
	   		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	   		String message = "Are you sure you want to import the ";
	   		if (count == 1) message += "ticked item ?";
	   		else message += count + " ticked items ?";
	   		builder.setIcon(android.R.drawable.ic_dialog_alert);
	   		builder.setTitle("Import files");
	   		builder.setMessage(message);
	   		builder.setPositiveButton("Yes", new DialogClickListener(this, context, this, 2));
	   		builder.setNegativeButton("No", null);
	   		AlertDialog alert = builder.create();
	   		alert.show();
		}
    }

    /**
     * Works as a toggle. If any box is unticked, every unticked box is clicked; if all are ticked,
     * which includes an empty list, every box is clicked to untick it. performClick runs each
     * box's click listener just as a tap would.
     */
    public void SelectAllItems(View v)
    {
    	int count = checkBoxes.size();
    	boolean allChecked = true;
    	for (int i = 0; i < count; i++)
    	{
    		CheckBox cb = checkBoxes.get(i);
    		if (!cb.isChecked())
    		{
    			allChecked = false;
    			break;
    		}
    	}
    	if (allChecked == false)
    	{
        	for (int i = 0; i < count; i++)
        	{
        		CheckBox cb = checkBoxes.get(i);
        		if (!cb.isChecked()) cb.performClick();
        	}
    	}
    	else
    	{
        	for (int i = 0; i < count; i++)
        	{
        		CheckBox cb = checkBoxes.get(i);
        		if (cb.isChecked()) cb.performClick();
        	}
    	}
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	boolean moveLast = prefs.getBoolean("TickedItemsAtBottom", false);
        // With TickedItemsAtBottom on, a ticking pass started from a button is checked again, and
        // any box still unticked triggers one more pass. That pass gets a null view, so the
        // recursion goes at most one level deep.
        if (v != null && allChecked == false && moveLast)
        {
        	// if any item is still unticked, tick all again
        	for (int i = 0; i < count; i++)
        	{
        		CheckBox cb = checkBoxes.get(i);
        		if (!cb.isChecked())
        		{
           	    	SelectAllItems(null);
					break;
        		}
        	}
        }
    }

    /**
     * Opens the options menu, into which onCreateOptionsMenu inflates nothing.
     */
    public void ShowMenu( View v )
    {
		openOptionsMenu();
    }

    /**
     * Click handler for ticking a row; it only refreshes the title.
     */
    public void TickItem( View v )
    {
    	updateTitle();
    }

    public void updateTitle()
    {
        // Does nothing until populateList has created checkBoxes; after that, currentPath must be
        // non-null.
        if (checkBoxes != null)
        {
        	int count = checkBoxes.size();
        	for (int i = 0; i < count; i++)
        	{
        		checkBoxes.get(i).isChecked();
        	}
        	String rootPath = UiHelper.appendFilePath( getExternalFilesDir(null), new StringBuilder(), "/");
        	// When currentPath lies under the external files root, the title keeps the root's last
        	// six characters plus the rest. With a 40-character root, the substring starts at
        	// index 34.
        	if (currentPath.startsWith(rootPath))
        	{
        		setTitle(currentPath.substring(rootPath.length()- 6));
        	}
        	else setTitle(currentPath);
        }
    }

    /**
     * Rebuilds the rows from scratch: it removes all views, replaces both lists and adds one row
     * and one separator per entry, so repeated calls never duplicate rows.
     */
    public void populateList()
    {
    	Context context = getApplicationContext();
    	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
       	if (linearLayout != null)
       	{
       		linearLayout.removeAllViews();
       	}
    	
    	nameLabels = new ArrayList<TextView>();
    	checkBoxes = new ArrayList<CheckBox>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	boolean moveTicked = prefs.getBoolean("TickedItemsAtBottom", false);
    	boolean altTheme = prefs.getBoolean("AlternateTheme", false);
    	boolean strike = prefs.getBoolean("StrikeThroughWhenTicked", false);
       	// AlternateTheme switches between a black background with white text and a white
       	// background with black text.
       	int backgroundColor = altTheme ? Color.BLACK : Color.WHITE;
        ViewGroup globalVG = (ViewGroup) findViewById(R.id.linearVG);
        if (globalVG != null) globalVG.setBackgroundColor(backgroundColor);

        if (entries != null)
        {
	       	if (linearLayout != null)
	       	{
		        linearLayout.setBackgroundColor(backgroundColor);
		        getResources();
		        
		        int count = entries.size();
		        for (int i = 0; i < count; i++)
		        {
		        	// The caption uses only the last name component of the entry's path, and
		        	// folders get a leading space.
		        	File file = new File(entries.get(i).path);

			        String caption = entries.get(i).isDirectory ? " " : "";
			        caption += file.getName();
	
			        View vertLine = new View(context);
			        vertLine.setBackgroundColor(backgroundColor);
		        	// Each row starts with a 9-pixel spacer in the background colour.
		        	vertLine.setLayoutParams(new ViewGroup.LayoutParams(9, ViewGroup.LayoutParams.MATCH_PARENT));
		        	
		        	LinearLayout linear = new LinearLayout(context);
		        	linear.setOrientation(LinearLayout.HORIZONTAL);
		        	linear.setGravity(Gravity.CENTER_VERTICAL);
		        	linear.setPadding(1, 0, 1, 0);
	
		        	CheckBox checkBox = new CheckBox(context);
		        	checkBox.setChecked(false);
		            // The check box and the label share the id i + 1.
		            checkBox.setId(i + 1);
		        	checkBox.setPadding(0, 5, 0, 5);
		        	checkBox.setGravity(Gravity.CENTER_VERTICAL);
			        String drawableName = "btn_check_holo_light";
		        	// The check-mark drawable is looked up by name among the platform's own
		        	// resources at run time.
		        	int bgID = android.content.res.Resources.getSystem().getIdentifier(drawableName, "drawable", "android");
		        	checkBox.setButtonDrawable(bgID);
	            	// Each box's click listener is built with this activity and code 4.
	            	checkBox.setOnClickListener(new CheckBoxClickListener( this, 4 ));
			        ImageView iv = new ImageView(context);
			        if (entries.get(i).isDirectory) iv.setImageResource(R.drawable.folder);
			        TextView tv_item = new TextView(context);
			        tv_item.setText(caption);
			        tv_item.setId(i + 1);
			        if (altTheme) tv_item.setTextColor(Color.WHITE);
			        else tv_item.setTextColor(Color.BLACK);
		        	tv_item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		        	tv_item.setPadding(0, 5, 0, 5);
			        tv_item.setTypeface(null, Typeface.BOLD);
			        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 17sp.
			        tv_item.setTextSize(2, 17);
		        	tv_item.setGravity(Gravity.CENTER_VERTICAL);
	
	
		        	// Tapping a folder name uses FileBrowserClickListener mode 0 and a file name
		        	// mode 1, each with the row index. Only files also get a long-click share
		        	// listener.
		        	if (entries.get(i).isDirectory)
		        	{
		        		tv_item.setOnClickListener(new FileBrowserClickListener( this, i, 0 ));
		        	}
		        	else
		        	{
		        		tv_item.setOnClickListener(new FileBrowserClickListener( this, i, 1 ));
		        		tv_item.setOnLongClickListener(new FileShareLongClickListener( this, i ));
		        	}
			        
	        	 	linear.addView(vertLine);
		        	linear.addView(checkBox);
		        	linear.addView(iv);
		        	linear.addView(tv_item);
		        	linearLayout.addView(linear);
		        	
		        	// A 1-pixel light grey ruler follows every row.
		        	View ruler = new View(context);
		        	ruler.setBackgroundColor(Color.rgb(208, 208, 208));
		        	ruler.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		        	linearLayout.addView(ruler);
	
		        	// Adding only after the row is built keeps nameLabels and checkBoxes
		        	// index-aligned with entries.
		        	nameLabels.add(tv_item);
		        	checkBoxes.add(checkBox);
		        }
	       	}
	       	else
	        Toast.makeText(getApplicationContext(), "Could not get linear layout", Toast.LENGTH_LONG).show();
        }
    	// Runs even when entries is null, so the title still reflects currentPath.
    	updateTitle();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
		//  Allow base class to do business first 
		super.onCreate( savedInstanceState );

        setContentView(R.layout.file_browser_activity);
        
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setBackgroundDrawable( getDrawable( R.drawable.ab_solid_impex ) );
		Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
		// currentPath comes only from the Path extra. Without it, currentPath stays null and new
		// File(currentPath) below throws NullPointerException.
		if (extras != null)
		{
	    	String s = extras.getString("Path");
	        currentPath = s;
		}


        // The list starts empty, so the first populateList draws no rows. FileScanTask is then run
        // on the directory, with this activity passed as each of its first three arguments.
        entries = new ArrayList<FileEntry>(0);
        File dir = new File(currentPath);
        // mkdirs creates the folder and any missing parents, so the scan has a directory to read.
        if(!dir.exists()) dir.mkdirs();
        entries.clear();
        populateList();

        FileScanTask mTask = new FileScanTask(this, this, this, dir);
        mTask.execute("");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The help dialog appears while ShowFileBrowserMessage is true, which is the default. Its
		// negative button is handled by ActivityClickListener with code 3.
		boolean showHelp = prefs.getBoolean("ShowFileBrowserMessage", true);
		if( showHelp )
		{
      		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
     		builder.setIcon( android.R.drawable.ic_dialog_info );
     		builder.setTitle("Handy GPS File Browser" );
     		builder.setMessage("Press an item to view it, or long-press to share it.\n\nThe trash can button will delete all the items that you have ticked, including folders and their contents, so be careful.");
     		builder.setPositiveButton("OK", new NoOpClickListener(10));
     		builder.setNegativeButton("Don't tell me again", new ActivityClickListener(3, this));
      		AlertDialog alert = builder.create();
      		alert.show();
		}
   }

	@Override public boolean onCreateOptionsMenu( Menu menu )
	{
	    // Returning true lets the menu be shown, although nothing is inflated into it here.
	    return true;
	}

	@Override
    public void onDestroy()
    {
    	super.onDestroy();
	}
	
    @Override
    public void onPause()
    {
    	super.onPause();
    }

	@Override
    public void onResume()
    {
    	super.onStart();
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );  //  always use portrait mode for this activity
        // The progress bar and loading text are looked up in the current layout on every resume
        // and kept in public fields.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadingText = (TextView) findViewById(R.id.progress_message);
    	updateTitle();
    	// populateList rebuilds the rows from whatever entries holds now and updates the title
    	// once more.
    	populateList();
   		super.onResume();
    }
}
