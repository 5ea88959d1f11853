/*
 * Runs one of two network jobs in the background, chosen by the mode given to the constructor. In
 * mode 1, doInBackground sends a GET to a URL built from its first two parameters. It reads the
 * reply as comma-separated fields and stores the first four in the "FriendsPref" preferences,
 * under keys ending in the third parameter. Every other mode treats the reply as a licence status,
 * which either marks the app licensed in the default preferences or clears that entry and ends the
 * process. The caller must set target before execute, and doInBackground always returns null, so
 * onPostExecute gets nothing to handle.
 */
package app.garrelin.web;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import norvolin.garrelin.GarreLinFreeActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RemoteTask extends AsyncTask {
    // 1: fetch a friend's position, anything else: licence check
    public final int mode;
    /**
     * Must be an Activity before the task runs; mode 1 casts it to Activity and other modes cast
     * it to GarreLinFreeActivity.
     */
    public Object target;

    private void reserved() {
    }

    @Override
    public void onPreExecute() {
        // Modes 1 and 2 return without calling super; other modes call it, and AsyncTask's own
        // onPreExecute does nothing.
        switch (this.mode) {
            case 1:
                return;
            case 2:
                return;
            default:
                super.onPreExecute();
                return;
        }
    }

    private void placeholder() {
    }

    @Override
    public void onPostExecute(Object result) {
        switch (this.mode) {
            case 1:
                return;
            default:
                return;
        }
    }

    public RemoteTask(int i) {
        this.mode = i;
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        switch (this.mode) {
            case 1: {
                String[] strArr = (String[]) objArr;
                try {
                    // The query is appended after a literal "?", so a base of "base" and a query
                    // of "q=1" give "base?q=1".
                    URL url = new URL(strArr[0] + "?" + strArr[1]);
                    String str2 = strArr[2];
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setReadTimeout(10000);
                    // Any status other than 200 skips parsing and leaves stored values unchanged.
                    if (httpURLConnection.getResponseCode() == 200) {
                        InputStream inputStream = null;
                        try {
                            inputStream = httpURLConnection.getInputStream();
                            StringBuffer stringBuffer = new StringBuffer();
                            while (true) {
                                // Each byte is cast straight to a char, so a multi-byte UTF-8
                                // character becomes several chars.
                                int read = inputStream.read();
                                if (read == -1) {
                                    break;
                                }
                                stringBuffer.append((char) read);
                            }
                            String str3 = "GarreLin";
                            String[] split = stringBuffer.toString().split(",");
                            // Replies with fewer than four fields store nothing, and fields after
                            // the fourth are ignored. For example, "1.5,2.5,900,X" with suffix "7"
                            // stores FriendLat7=1.5, FriendLon7=2.5, FriendTime7=900 and
                            // FriendName7=X.
                            if (split.length >= 4) {
                                String latitude = split[0];
                                String longitude = split[1];
                                String str4 = split[2];
                                String str5 = split[3];
                                Log.w(str3, latitude + ":" + longitude + ":" + str4 + ":" + str5);
                                // The suffix keeps each friend's four values apart, and commit
                                // writes synchronously, which is acceptable on this background
                                // thread.
                                SharedPreferences.Editor edit = ((Activity) this.target).getApplicationContext().getSharedPreferences("FriendsPref", Context.MODE_PRIVATE).edit();
                                edit.putString("FriendLat" + str2, latitude);
                                edit.putString("FriendLon" + str2, longitude);
                                edit.putString("FriendTime" + str2, str4);
                                edit.putString("FriendName" + str2, str5);
                                edit.commit();
                            }
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                } catch (Exception e2) {
                    // A bad URL, an I/O error or a failed cast all end here, and the task returns
                    // null with nothing stored.
                    e2.getMessage();
                }
                return null;
            }
            default: {
                String[] strArr2 = (String[]) objArr;
                Activity activity = (GarreLinFreeActivity) this.target;
                try {
                    URL url = new URL(strArr2[0] + "?" + strArr2[1]);
                    HttpURLConnection httpURLConnection2 = (HttpURLConnection) url.openConnection();
                    httpURLConnection2.setRequestMethod("GET");
                    // A non-200 reply ends the process before any body is read or preferences are
                    // touched.
                    if (httpURLConnection2.getResponseCode() != 200) {
                        System.exit(0);
                        return null;
                    }
                    httpURLConnection2.setConnectTimeout(10000);
                    httpURLConnection2.setReadTimeout(10000);
                    InputStream inputStream2 = null;
                    try {
                        inputStream2 = httpURLConnection2.getInputStream();
                        StringBuffer stringBuffer2 = new StringBuffer();
                        while (true) {
                            int read2 = inputStream2.read();
                            if (read2 == -1) {
                                break;
                            }
                            stringBuffer2.append((char) read2);
                        }
                        String[] split2 = stringBuffer2.toString().split(",");
                        // Only a reply with exactly two fields is acted on; any other shape leaves
                        // the licence entries as they were.
                        if (split2.length == 2) {
                            String status = split2[0];
                            String expiryDate = split2[1];
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                            // The match is exact and case-sensitive, so "valid,X" stores
                            // LicencedToISB=true and ExpiryDate=X, while "Valid,X" takes the
                            // rejecting branch.
                            int compareTo = status.compareTo("valid");
                            if (compareTo == 0) {
                                SharedPreferences.Editor edit = preferences.edit();
                                edit.putBoolean("LicencedToISB", true);
                                edit.putString("ExpiryDate", expiryDate);
                                edit.commit();
                            } else {
                                // Licence rejected: clear it and close the app
                                SharedPreferences.Editor edit2 = preferences.edit();
                                edit2.putBoolean("LicencedToISB", false);
                                edit2.putString("ExpiryDate", "");
                                edit2.commit();
                                // finishAffinity closes this activity's task stack before
                                // System.exit ends the process.
                                activity.finishAffinity();
                                System.exit(0);
                            }
                        }
                    } finally {
                        if (inputStream2 != null) {
                            inputStream2.close();
                        }
                    }
                } catch (Exception e5) {
                    e5.getMessage();
                }
                return null;
            }
        }
    }
}
