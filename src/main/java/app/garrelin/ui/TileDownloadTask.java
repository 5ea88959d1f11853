/*
 * Downloads map tiles for a latitude/longitude box in the background, one zoom level at a time
 * from maxZoom down to minZoom. For each level it takes the tile range plus a one-tile border,
 * fetches every tile over HTTP into a folder under the app's external files directory, writes an
 * XML file with each tile's bounds, and then writes a tilelist.txt naming those XML files. Byte
 * and tile counts and the success flag go to the tiles object as the work runs, and its cancelled
 * flag is polled. onPostExecute reads the outcome from owner, resets the download screen and
 * reports the result.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import norvolin.garrelin.DownloadMapTiles;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.StringHelper;

import datum.DatumIndex;
import app.dialogs.NoOpClickListener;
import tiles.TileCoord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class TileDownloadTask extends AsyncTask {


    /**
     * Cast to DownloadMapTiles in onPostExecute; when null, no UI is updated.
     */
    public final TileOwner owner;


    public final double maxLat;

    /**
     * May contain {z} or {zoom}, {x} and {y}; without {y}, z/x/y.png is appended.
     */
    public final String urlTemplate;

    public final int minZoom;

    public final String mapName;

    public final int maxZoom;

    public final double maxLon;

    public final double minLon;


    public final double minLat;


    /**
     * Counters and flags on this object are written during the download, and its cancelled flag is
     * polled.
     */
    public final DownloadMapTiles tiles;



    public TileDownloadTask(DownloadMapTiles tiles, TileOwner owner, String urlTemplate, String mapName, int minZoom, int maxZoom, double minLat, double minLon, double maxLat, double maxLon) {
        this.tiles = tiles;
        this.owner = owner;
        this.urlTemplate = urlTemplate;
        this.mapName = mapName;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.minLat = minLat;
        this.minLon = minLon;
        this.maxLat = maxLat;
        this.maxLon = maxLon;
    }


  @Override
  public final Object doInBackground(Object[] params) {
      FileOutputStream fileOutputStream;
      BufferedWriter bufferedWriter;
      StringBuilder stringBuilder;
      String[] args = (String[]) params;
      // Counters are reset first so totals from an earlier run on the same object do not carry
      // over.
      this.tiles.success = false;
      this.tiles.bytesDownloaded = 0;
      this.tiles.tilesDownloaded = 0;
      int z = this.maxZoom;
      int totalExpected = 0;
      // Cancellation is checked before each level, so a cancel request keeps the next level from
      // starting.
      while (z >= this.minZoom && !this.tiles.cancelled) {
          // Tile indexes for both corners of the box at this zoom; rows are walked from y1 + 1
          // down to y2 - 1, so when y1 + 1 is below y2 - 1 the row loop runs zero times.
          TileCoord tileCoordNW = WaypointUtils.latLonToTile(z, this.minLat, this.minLon);
          TileCoord tileCoordSE = WaypointUtils.latLonToTile(z, this.maxLat, this.maxLon);
          int x2 = tileCoordSE.x;
          int x1 = tileCoordNW.x;
          int y2 = tileCoordSE.y;
          int y1 = tileCoordNW.y;
          ArrayList tileListFile = new ArrayList();
          boolean zoomToSubdirs;
          // Only a range of several levels gets one folder per level; a single level writes
          // straight into the map folder.
          zoomToSubdirs = this.maxZoom > this.minZoom;
          
          File externalDir = this.tiles.getExternalFilesDir(null);
          StringBuilder pathBuilder = new StringBuilder();
          pathBuilder.append(externalDir.getAbsolutePath());
          pathBuilder.append("/MapTiles/");
          String tilesDir = StringHelper.append(pathBuilder, this.mapName, "/");
          if (zoomToSubdirs) {
              // One subfolder per zoom level
              tilesDir = UiHelper.appendString(z, "/", DatumIndex.newBuilder(tilesDir));
          }
          
          File dirFile = new File(tilesDir);
          if (!dirFile.exists()) {
              dirFile.mkdirs();
          }
          // .nomedia is recreated with one empty line so Android's media scanner skips the tile
          // images.
          File nomediaFile = new File(dirFile, ".nomedia");
          if (nomediaFile.exists()) {
              nomediaFile.delete();
          }
          bufferedWriter = null;
          try {
              bufferedWriter = new BufferedWriter(new FileWriter(nomediaFile));
              bufferedWriter.newLine();

          } catch (Exception e2) {
              e2.printStackTrace();

          } finally {
              try {
                  if (bufferedWriter != null) {
                      bufferedWriter.close();
                  }

              } catch (Exception e) {
                  ;
              }

          }

          // The old tile list is removed now and rewritten after the loops.
          File tileListFileObj = new File(dirFile, "tilelist.txt");
          if (tileListFileObj.exists()) {
              tileListFileObj.delete();
          }
          // One tile of margin on every side
          int nY = y2 - 1;
          int y = y1 + 1;
          // Example: x1 = 10, x2 = 12, y1 = 20, y2 = 18 gives (21 - 17 + 1) × (13 - 9 + 1) = 5 × 5
          // = 25 tiles.
          int expected = (y - nY + 1) * ((x2 + 1) - (x1 - 1) + 1);
          int tileY = y1 + 1;
          while (tileY >= nY) {
              // The cancel flag is checked only per tile in this loop. The row loop still runs,
              // and this level still writes its tile list.
              for (int x = x1 - 1; x <= x2 + 1 && !this.tiles.cancelled; x++) {
                  // Row tileY + 1 gives the south-west corner and column x + 1 the north-east
                  // corner; x of each Vec2 is written as latitude and y as longitude.
                  Vec2 southWest = WaypointUtils.tileToLatLon(z, x, tileY + 1);
                  Vec2 northEast = WaypointUtils.tileToLatLon(z, x + 1, tileY);
                  String xStr = Integer.toString(x);
                  String yStr = Integer.toString(tileY);
                  String zStr = Integer.toString(z);
                  String tileUrl = this.urlTemplate;
                  // Example: tiles/{z}/{x}/{y}.png at z = 5, x = 10, y = 12 becomes
                  // tiles/5/10/12.png; a template such as tiles/ with no placeholders gets
                  // 5/10/12.png appended instead.
                  if (tileUrl.contains("{z}")) {
                      tileUrl = tileUrl.replace("{z}", zStr);
                  }
                  if (tileUrl.contains("{zoom}")) {
                      tileUrl = tileUrl.replace("{zoom}", zStr);
                  }
                  if (tileUrl.contains("{x}")) {
                      tileUrl = tileUrl.replace("{x}", xStr);
                  }
                  if (tileUrl.contains("{y}")) {
                      tileUrl = tileUrl.replace("{y}", yStr);
                  } else {
                      StringBuilder stringBuilder5 = new StringBuilder();
                      stringBuilder5.append(tileUrl);
                      stringBuilder5.append(zStr);
                      stringBuilder5.append("/");
                      stringBuilder5.append(xStr);
                      stringBuilder5.append("/");
                      tileUrl = StringHelper.append(stringBuilder5, yStr, ".png");
                  }
                  // Only a URL ending in .jpg keeps that extension; every other URL is saved under
                  // a .png name.
                  String extension = ".png";
                  if (tileUrl.endsWith(".jpg")) {
                      extension = ".jpg";
                  }

                  String xmlName = StringHelper.join("t_" + zStr + "_" + xStr + "_" + yStr, ".xml");
                  String fileName = "t_" + zStr + "_" + xStr + "_" + yStr + extension;
                  // The XML name is listed before the download, so tilelist.txt names every tile
                  // visited, whether it was fetched or not.
                  tileListFile.add(xmlName);
                  // Old image and XML files are deleted first so a failed fetch cannot leave an
                  // older tile in place.
                  File tileFile = new File(tilesDir, fileName);
                  if (tileFile.exists()) {
                      tileFile.delete();
                  }
                  File xmlFile = new File(tilesDir, xmlName);
                  if (xmlFile.exists()) {
                      xmlFile.delete();
                  }
                  int bytesFound = 0;
                  try {
                      // Each tile opens its own connection with 10-second connect and read
                      // timeouts and a fixed browser User-Agent header.
                      HttpURLConnection connection = (HttpURLConnection) new URL(tileUrl).openConnection();
                      connection.setReadTimeout(10000);
                      connection.setConnectTimeout(10000);
                      connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 8.0.0; Nexus 5X Build/OPR4.170623.009) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.98 Mobile Safari/537.36");
                      connection.connect();
                      // Only a 200 response writes an image; any other code still gets an XML file
                      // below but adds no tile count.
                      if (connection.getResponseCode() == 200) {
                          InputStream stream = connection.getInputStream();
                          fileOutputStream = new FileOutputStream(tileFile);
                          connection.getContentLength();
                          byte[] buffer = new byte[1024];
                          while (true) {
                              int read = stream.read(buffer);
                              // read returns -1 at end of stream; each chunk is added to both the
                              // per-tile and the shared byte totals.
                              if (read <= 0) {
                                  break;
                              }
                              fileOutputStream.write(buffer, 0, read);
                              bytesFound += read;
                              this.tiles.bytesDownloaded += read;
                          }
                          fileOutputStream.close();
                          Log.d("test", "Image Saved in sdcard..");
                      }
                      connection.disconnect();
                      
                      // World file describing the tile bounds
                      try {
                          bufferedWriter = new BufferedWriter(new FileWriter(xmlFile));
                          try {
                              // Each XML file records a 256 × 256 pixel size, the tile's corner
                              // coordinates and the image extension.
                              bufferedWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                              bufferedWriter.newLine();
                              bufferedWriter.write("<maptile>");
                              bufferedWriter.newLine();
                              bufferedWriter.write("<rows>256</rows>");
                              bufferedWriter.newLine();
                              bufferedWriter.write("<columns>256</columns>");
                              bufferedWriter.newLine();
                              stringBuilder = new StringBuilder();
                              stringBuilder.append("<minlat>");
                              stringBuilder.append(Double.toString(southWest.x));
                              stringBuilder.append("</minlat>");
                              bufferedWriter.write(stringBuilder.toString());
                              bufferedWriter.newLine();
                              stringBuilder = new StringBuilder();

                              stringBuilder.append("<minlon>");
                              stringBuilder.append(Double.toString(southWest.y));
                              stringBuilder.append("</minlon>");
                              bufferedWriter.write(stringBuilder.toString());

                              bufferedWriter.newLine();
                              stringBuilder = new StringBuilder();
                              stringBuilder.append("<maxlat>");
                              stringBuilder.append(Double.toString(northEast.x));
                              stringBuilder.append("</maxlat>");
                              bufferedWriter.write(stringBuilder.toString());
                              bufferedWriter.newLine();

                              stringBuilder = new StringBuilder();
                              stringBuilder.append("<maxlon>");
                              stringBuilder.append(Double.toString(northEast.y));
                              stringBuilder.append("</maxlon>");
                              bufferedWriter.write(stringBuilder.toString());
                              bufferedWriter.newLine();

                              stringBuilder = new StringBuilder();
                              stringBuilder.append("<imageext>");
                              stringBuilder.append(extension);
                              stringBuilder.append("</imageext>");
                              bufferedWriter.write(stringBuilder.toString());
                              bufferedWriter.newLine();

                              bufferedWriter.write("</maptile>");
                              bufferedWriter.newLine();
                              // A tile counts as downloaded only when at least one byte was saved.
                              if (bytesFound > 0) {
                                  this.tiles.tilesDownloaded += 1;
                              }
                          }
                          catch (Exception e) {
                              e.printStackTrace();
                          } finally {
                              try {
                                  bufferedWriter.close();
                              }
                              catch (Exception ignored) {
                              }
                          }
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  } catch (IOException e) {

                      e.printStackTrace();
                  } catch (Exception e) {
                      e.printStackTrace();

                  }
              }
              tileY--;
          }
          // Success needs the running total to equal the expected count of all levels so far.
          totalExpected += expected;
          this.tiles.success = this.tiles.tilesDownloaded == totalExpected;
          
          BufferedWriter bw = null;
          try {

              // The list is written even after a cancel, naming only the tiles reached in this
              // level.
              bw = new BufferedWriter(new FileWriter(tileListFileObj));

              for (int k = 0; k < tileListFile.size(); ++k) {
                  bw.write((String) tileListFile.get(k));
                  bw.newLine();
              }

          } catch (Exception ex) {
              ex.printStackTrace();
          } finally {
              try {
                  if (bw != null) {
                      bw.close();
                  }

              } catch (Exception e) {
                  ;
              }
          }





          // Moves on to the next lower zoom level.
          z--;
      }

      // No result is produced, so onPostExecute receives null.
      return null;
  }

  @Override
  public final void onPostExecute(Object bm) {
      DownloadMapTiles activity;
      Bitmap bitmap = (Bitmap) bm;
      if (this.owner != null) {
          activity = (DownloadMapTiles) this.owner;
          if (activity.progressHandler != null) {
              // Removing the pending runnable stops further progress updates before the handler
              // reference is dropped.
              activity.progressHandler.removeCallbacks(activity.progressRunnable);
          }
          activity.progressRunnable = null;
          activity.progressHandler = null;
          ((ProgressBar) activity.findViewById(R.id.dltile_progress_view)).setVisibility(View.GONE);
          ((Button) activity.findViewById(R.id.cancel_tile_download_button)).setVisibility(View.GONE);
          Button downloadMapButton = (Button) activity.findViewById(R.id.ok_download_tiles_button);
          downloadMapButton.setEnabled(true);
          TextView statusText = (TextView) activity.findViewById(R.id.percentage);
          // A cancelled run only sets the status text; the preference, onDownloadFinished and the
          // dialog are skipped.
          if (activity.cancelled) {
              statusText.setText("Cancelled !");
          } else {
              if (activity.success) {
                  StringBuilder message = new StringBuilder();
                  message.append(Integer.toString(activity.tilesDownloaded));
                  message.append(" tiles downloaded");
                  // The byte total is passed through formatSize for display.
                  message.append(" (" + DownloadMapTiles.formatSize((double) activity.bytesDownloaded) + ")");
                  statusText.setText(message.toString());
              } else {
                  statusText.setText("Download failed !");
              }
              if (activity.success) {
                  SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                  // Turned on only after a full success.
                  editor.putBoolean("ShowOfflineTiles", true);
                  editor.commit();
              }
              activity.onDownloadFinished();
              AlertDialog.Builder builder = new AlertDialog.Builder(activity);
              String failedTitle = "Download failed !";
              // Both the title and the message follow the success flag.
              builder.setTitle((!activity.success) ? failedTitle : "Download successful").setMessage((!activity.success) ? "Ensure that either Wi-fi or cellular data is turned on, check the URL and zoom level, and try again." : "The offline map tiles will be visible on the Google Maps page.").setPositiveButton(android.R.string.yes, new NoOpClickListener(8)).setIcon(android.R.drawable.ic_dialog_alert).show();
          }
      }
      super.onPostExecute(bitmap);
  }
}
