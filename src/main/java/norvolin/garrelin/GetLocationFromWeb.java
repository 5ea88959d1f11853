package norvolin.garrelin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Here we get a friend's position from the server.
// The reply is comma separated text holding latitude, longitude, time
// and the friend's name.
// The parameters to pass in are <server>,<query>,<friend index>
public class GetLocationFromWeb extends AsyncTask <String, Void, Void>
{
	private String Content;
	private String Error=null;
	private Activity parentActivity=null;

	GetLocationFromWeb(Activity activity) {
	    parentActivity = activity;
	}

	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected Void doInBackground(String... params) {	
		// Any exception, including fewer than three params or a malformed URL, ends the task with
		// its message in Error and nothing written.
		try {
			// params come from the execute() call: params[0] is the url, params[1] is the query, params[2] is the friend index
			final URL url = new URL(params[0]+"?"+params[1]); 
			String sFriendIndex=params[2]; 
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Only a 200 reply is read; any other status leaves the stored position for this
			// friend unchanged.
			if(connection.getResponseCode() == 200) {
				InputStream responseStream = null;
				try {
					responseStream = connection.getInputStream();
					StringBuffer buffer = new StringBuffer();
					int read;
					while((read = responseStream.read()) != -1)  buffer.append((char)(read));
					String sLatLon=buffer.toString();
					// The format is "lat,lon,time,name"
					String[] saToks=sLatLon.split(",");
					// Fewer than four fields stores nothing and extra fields are ignored, so a
					// name containing a comma keeps only its first part.
					if(saToks.length>=4) {
						String sFriendsLatitude=saToks[0];												
						String sFriendsLongitude=saToks[1];
						String sFriendsTime=saToks[2];
						String sFriendsName=saToks[3];
						Log.w("GarreLin", sFriendsLatitude+":"+sFriendsLongitude+":"+sFriendsTime+":"+sFriendsName);
						SharedPreferences settings = parentActivity.getApplicationContext().getSharedPreferences("FriendsPref",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
				        // Keys carry the friend index, so index "2" writes FriendLat2, FriendLon2,
				        // FriendTime2 and FriendName2, each as the raw reply text.
				        editor.putString("FriendLat"+sFriendIndex,sFriendsLatitude);
				        editor.putString("FriendLon"+sFriendIndex,sFriendsLongitude);
				        editor.putString("FriendTime"+sFriendIndex,sFriendsTime);
				        editor.putString("FriendName"+sFriendIndex,sFriendsName);
						// commit() blocks until written; this method runs on the background
						// thread.
						editor.commit();
					}
				}
				finally {
					if(responseStream != null) responseStream.close();
				}
			} 
		}
		catch(Exception e) {
			Error = e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {		
		String sAccuracy="";
		if(Error!=null) sAccuracy=Error;
	}
}
