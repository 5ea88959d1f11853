package app.garrelin.ui;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET request in the background and ignores the response.
 *
 * <p>{@code urlCombined[0]} is the base URL and {@code urlCombined[1]} the query string.
 */
public final class HttpGetTask extends AsyncTask<String, Void, Void> {

    @Override
    public void onPreExecute() {
        // nothing needed
    }

    @Override
    public Void doInBackground(String... urlCombined) {
        try {
            // This needs at least two arguments. Fewer throws inside the try and is swallowed like
            // any network error.
            URL url = new URL(urlCombined[0] + "?" + urlCombined[1]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Reading the response code sends the request; the code itself is discarded.
            conn.getResponseCode();
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // nothing needed
    }
}
