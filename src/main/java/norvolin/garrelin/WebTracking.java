/*
 * Settings screen for web location tracking: onCreate fills the form from two preference stores,
 * onOKClicked validates the form and saves it back, and the other two handlers open web pages. The
 * user's enabled flag, user ID and sharing PIN live in the default shared preferences. One
 * friend's ID and PIN live in the private "FriendsPref" file, keyed with suffix 1 and gated by
 * FriendCount. Each handler looks up the same view ids again, so the layout set in onCreate must
 * contain them all.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class WebTracking extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		final int pos_checkBoxTrackingEnabled = R.id.checkBoxTrackingEnabled;
		final int pos_editTextTrackingPIN = R.id.editTextTrackingPIN;
		final int pos_editTextSharingPIN = R.id.editTextSharingPIN;
		final int pos_checkBoxShareWithFriend = R.id.checkBoxShareWithFriend;
		final int pos_editTextFriendTrackingPIN = R.id.editTextFriendTrackingPIN;
		final int pos_editTextFriendSharingPIN = R.id.editTextFriendSharingPIN;
		
		// This must run before any findViewById, or the lookups return null.
		setContentView(R.layout.activity_web_tracking);
		
		// Restore preferences 
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    boolean trackingEnabled = settings.getBoolean("WebTrackingEnabled", false);
	    
	    CheckBox checkBox = (CheckBox)findViewById(pos_checkBoxTrackingEnabled);
	    checkBox.setChecked(trackingEnabled);
	    
	    // Missing keys default to 0, so a fresh install shows "0" in both PIN fields.
	    int trackingPIN = settings.getInt("WebTrackingUserID", 0);
	    int sharingPIN = settings.getInt("WebTrackingSharingPIN", 0);
	    
	    EditText editTextTrackingPIN = (EditText)findViewById(pos_editTextTrackingPIN);
	    EditText editTextSharingPIN = (EditText)findViewById(pos_editTextSharingPIN);

	    String num = Integer.toString(trackingPIN);
	    editTextTrackingPIN.setText(num);

	    num = Integer.toString(sharingPIN);
	    editTextSharingPIN.setText(num);

	    SharedPreferences preferences = getApplicationContext().getSharedPreferences("FriendsPref", Context.MODE_PRIVATE);
	    int friendCount = preferences.getInt("FriendCount", 0);
	    CheckBox checkBoxShareWithFriend = (CheckBox)findViewById(pos_checkBoxShareWithFriend);
	    // Any positive FriendCount checks the box, but only the first friend slot is ever read.
	    checkBoxShareWithFriend.setChecked(friendCount > 0);
	    
	    // When no friend is stored, the friend fields keep their layout text.
	    if (friendCount > 0)
	    {	
		    int friendTrackingPIN = preferences.getInt("FriendUserID1", 0);
		    int friendSharingPIN = preferences.getInt("FriendSharingPIN1", 0);

		    EditText editTextFriendTrackingPIN = (EditText)findViewById(pos_editTextFriendTrackingPIN);
		    EditText editTextFriendSharingPIN = (EditText)findViewById(pos_editTextFriendSharingPIN);

		    num = Integer.toString(friendTrackingPIN);
		    editTextFriendTrackingPIN.setText(num);

		    num = Integer.toString(friendSharingPIN);
		    editTextFriendSharingPIN.setText(num);
	    }
	    
	    ActionBar actionBar = getActionBar();
		// getActionBar returns null when the theme has no action bar, and the styling is then
		// skipped.
		if (actionBar != null)
		{
			actionBar.setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));
		}
	}
	
	public void onOKClicked(View view) 
	{
		// Store preferences
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
	    CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxTrackingEnabled);
	    
	    EditText editTextTrackingPIN = (EditText)findViewById(R.id.editTextTrackingPIN);
	    EditText editTextSharingPIN = (EditText)findViewById(R.id.editTextSharingPIN);
	    try 
	    {
		    // parseInt throws NumberFormatException on empty, non-numeric or out-of-int-range text
		    // such as "2147483648", and the outer catch turns that into a toast. A leading minus
		    // sign is accepted.
		    int trackingPIN = Integer.parseInt(editTextTrackingPIN.getText().toString());
		    int sharingPIN = Integer.parseInt(editTextSharingPIN.getText().toString());
	    
		    SharedPreferences.Editor editor = settings.edit();
		    
		    editor.putBoolean("WebTrackingEnabled", checkBox.isChecked());
		    editor.putInt("WebTrackingUserID", trackingPIN);
		    editor.putInt("WebTrackingSharingPIN", sharingPIN);
		    
		    // commit writes synchronously, so the main settings are saved before the friend fields
		    // are checked.
		    editor.commit();
		    
		    CheckBox checkBoxShareWithFriend = (CheckBox)findViewById(R.id.checkBoxShareWithFriend);
		    
		    SharedPreferences preferences = getApplicationContext().getSharedPreferences("FriendsPref", Context.MODE_PRIVATE);
		    SharedPreferences.Editor prefEditor = preferences.edit();
		    
		    // A checked box stores FriendCount 1 and the slot-1 values. An unchecked box stores 0
		    // and leaves any older friend values in the file.
		    if (checkBoxShareWithFriend.isChecked() == true)
		    {
		    	prefEditor.putInt("FriendCount", 1);

		    	EditText editTextFriendTrackingPIN = (EditText)findViewById(R.id.editTextFriendTrackingPIN);
			    EditText editTextFriendSharingPIN = (EditText)findViewById(R.id.editTextFriendSharingPIN);
			    try 
			    {
				    int friendTrackingPIN = Integer.parseInt(editTextFriendTrackingPIN.getText().toString());
				    int friendSharingPIN = Integer.parseInt(editTextFriendSharingPIN.getText().toString());
		    
				    prefEditor.putInt("FriendUserID1", friendTrackingPIN);
				    prefEditor.putInt("FriendSharingPIN1", friendSharingPIN);
				}
			    catch (NumberFormatException e) 
			    {
			    	Toast.makeText(this, "Invalid field contents !", Toast.LENGTH_LONG).show();
			    	// Returning here skips the friend commit and finish, but the main settings
			    	// above are already saved.
			    	return;
			    }		    	
		    }
		    else
		    {
		    	prefEditor.putInt("FriendCount", 0);
		    }
		    prefEditor.commit();
		    
		    // Closes the screen only after both stores have been written.
		    finish();
		} 
	    catch (NumberFormatException e) 
	    {
	    	Toast.makeText(this, "Invalid field contents !", Toast.LENGTH_LONG).show();
	    }		    	
	}
	
	public void onShareLocation(View view) 
	{
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
	    CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxTrackingEnabled);
	    
	    EditText editTextTrackingPIN = (EditText)findViewById(R.id.editTextTrackingPIN);
	    EditText editTextSharingPIN = (EditText)findViewById(R.id.editTextSharingPIN);
	    try 
	    {
	    	checkBox.isChecked();
		    // The URL is built from the current field text, not from saved preferences, so unsaved
		    // edits are used.
		    int trackingPIN = Integer.parseInt(editTextTrackingPIN.getText().toString());
		    int sharingPIN = Integer.parseInt(editTextSharingPIN.getText().toString());
	    
		    String strURL = "https://www.gpstracker.example/MyLocation/show.php?user=";
		    // For example, tracking 123 and sharing 45 give the query "user=123&pin=45".
		    strURL += Integer.toString(trackingPIN);
		    strURL += "&pin=";
		    strURL += Integer.toString(sharingPIN);
		    
		    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
		    // Opens whichever app handles ACTION_VIEW for this URL, normally a browser.
		    startActivity(browserIntent);
		}
	    catch (NumberFormatException e) 
	    {
	    	Toast.makeText(this, "Invalid field contents !", Toast.LENGTH_LONG).show();
	    }		    	
	}
	
	public void onManageAccount(View view) 
	{
	    // Opens the account page without reading any field or preference.
	    String strURL = "https://www.gpstracker.example/MyLocation";
	    
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
	    startActivity(browserIntent);
	}
}
