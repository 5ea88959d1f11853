/*
 * Draws one of four screens onto a Canvas, chosen by mode: an elevation profile, a plot of
 * averaged position samples, a goto compass with a pointing needle, or a waypoint and track map.
 * Each onDraw pass casts the stored activity to the type its mode needs, re-reads the user's
 * display preferences and rebuilds every Paint, so nothing is cached between frames. The averaging
 * and map screens also write results back into their activity: canvas size and location text in
 * one, loaded waypoints, zoom and pan state in the other. formatDuration and formatAccuracy are
 * static text helpers, used by the compass and averaging screens.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;

import norvolin.garrelin.ElevationProfile;
import norvolin.garrelin.GarreLinAveragingActivity;
import norvolin.garrelin.GarreLinGotoActivity;
import norvolin.garrelin.GarreLinMapActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.StringHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The view keeps no drawing state of its own. Anything that must outlive a frame, such as map
 * scale and pan, lives in fields of the activity it was built with.
 */
public final class RouteOverlayView extends View {
    /**
     * Cast in onDraw to ElevationProfile, GarreLinAveragingActivity, GarreLinGotoActivity or
     * GarreLinMapActivity according to mode. An activity of another type fails with
     * ClassCastException on the first draw, not at construction.
     */
    public final Activity activity;
    /**
     * Fixed for the view's life, so one instance always draws the same screen.
     */
    public final int mode;

    /**
     * Only the second activity reaches super as the View's Context. The first is kept for the
     * casts and field access in onDraw, so the two arguments can differ.
     */
    public RouteOverlayView(Activity activity, Activity context, int mode) {
        super(context);
        this.mode = mode;
        this.activity = activity;
    }
    // Mode values: 0 ElevationProfile, 1 Averaging, 2 Goto, any other value Map.

    public static String formatDuration(double distanceMeters, double speedMps) {
        // Either input being zero yields "?" before the division, so a zero speed never produces
        // an infinite time.
        if (distanceMeters == 0.0 || speedMps == 0.0) {
            return "?";
        }
        // Worked example: 5000 and 2 give 2500 s, so hours 0, remainder 2500, minutes 41 and
        // seconds (int)(2500 - 2460 + 0.5) = 40. Because minutes is not 1, the result is "41 mins"
        // and the seconds are dropped.
        double totalSeconds = distanceMeters / speedMps;
        int hours = (int) (totalSeconds / 3600.0);
        double remainder = totalSeconds - hours * 3600.0;
        int minutes = (int) (remainder / 60.0);
        // Only the seconds are rounded, by adding 0.5 before truncation. Hours and minutes are
        // truncated.
        int seconds = (int) (remainder - minutes * 60.0 + 0.5);
        // When at least one hour is present, seconds are never shown, and minutes are shown only
        // when nonzero. For example, 3700 s gives "1 hour, 1 min".
        if (hours > 0) {
            if (minutes == 0) {
                return Integer.toString(hours) + " hour" + (hours == 1 ? "" : "s");
            }
            return Integer.toString(hours) + " hour" + (hours == 1 ? "" : "s") + ", " + Integer.toString(minutes) + " min" + (minutes == 1 ? "" : "s");
        }
        if (minutes <= 0) {
            return Integer.toString(seconds) + " sec" + (seconds == 1 ? "" : "s");
        }
        // Seconds appear beside minutes only when exactly one minute has passed. So 90 s reads "1
        // min, 30 secs", but 150 s reads only "2 mins".
        if (minutes == 1 && seconds > 0) {
            return Integer.toString(minutes) + " min" + (minutes == 1 ? "" : "s") + ", " + Integer.toString(seconds) + " sec" + (seconds == 1 ? "" : "s");
        }
        return Integer.toString(minutes) + " min" + (minutes == 1 ? "" : "s");
    }

    /**
     * Builds the accuracy line shown on the averaging screen. The caller has already converted
     * accuracyMeters into the unit it passes as unit.
     */
    public static String formatAccuracy(double accuracyMeters, String unit) {
        String accuracyText;
        // Sub-unit values keep up to two decimals, so 0.456 becomes "0.46". DecimalFormat drops
        // trailing zeros, so 0.5 becomes "0.5".
        if (accuracyMeters < 1.0d) {
            accuracyText = "GPS accuracy +/- " + new DecimalFormat("###.##").format(accuracyMeters);
        } else {
            // From 1 upwards the value is rounded to the nearest whole number, so 7.6 is passed to
            // UiHelper.appendInt as 8.
            accuracyText = UiHelper.appendInt((int) (accuracyMeters + 0.5d), new StringBuilder("GPS accuracy +/- "));
        }
        return StringHelper.join(accuracyText, " ", unit);
    }

    /**
     * Runs on every invalidate. Cases 0 and 2 and the map case return directly, and case 1 leaves
     * through break, so no case falls through into the next.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        switch (this.mode) {
            case 0: {
                // Elevation profile screen. Nothing but the blank canvas appears until at least
                // one breadcrumb exists.
                ElevationProfile act = (ElevationProfile) this.activity;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
                int textPx = sp.getInt("TextSize", 25);
                boolean metric = sp.getBoolean("Metric", true);
                boolean nauticalUnits = sp.getBoolean("Nautical", false);
                boolean smoothProf = sp.getBoolean("SmoothElevationProfile", true);
                boolean fatLines = sp.getBoolean("ThickElevationProfile", false);
                // Multiplies distances for the km, nm or mi labels and altitudes for the m or ft
                // labels used below. The nautical factor applies only when Metric is off, and
                // altitudes switch to feet whenever Metric is off.
                double distFactor = metric ? 1.0d : nauticalUnits ? 0.539956803d : 0.621371192d;
                double altFactor = metric ? 1.0d : 3.2808333333464565d;
                Paint paint = new Paint();
                paint.setColor(-16776961);
                paint.setStrokeWidth(fatLines ? 6.0f : 3.0f);
                Paint axisPaint = new Paint();
                axisPaint.setColor(-12303292);
                axisPaint.setStrokeWidth(fatLines ? 2.0f : 1.0f);
                Paint gridPaint = new Paint();
                gridPaint.setColor(-7829368);
                gridPaint.setStrokeWidth(fatLines ? 2.0f : 1.0f);
                Paint textPaint = new Paint();
                textPaint.setColor(-16777216);
                textPaint.setTextSize((float) textPx);
                // The count is passed to computeProfile, which returns the summary and the point
                // list drawn below.
                int N = WaypointUtils.getBreadcrumbCount(act.getApplicationContext(), true);
                if (N > 0) {
                    // The returned Coordinates fields are reused for profile data. latitude is the
                    // total distance printed with a km, nm or mi label, longitude and altitude are
                    // the lower and upper altitude labels, and points holds samples whose x and y
                    // are scaled by w and plotHeight.
                    Coordinates c = act.computeProfile(N, distFactor, altFactor, smoothProf, true);
                    // Vertical span used to place the altitude grid lines. The profile points
                    // carry their own scaling.
                    double altRange = c.altitude - c.longitude;
                    // Plot box in screen fractions: the width is 80% with a 10% margin each side,
                    // the bottom axis sits 22% of the height above the bottom edge, and the top
                    // edge sits 75% above it. On a 1000x2000 screen this gives x from 100 to 900
                    // and y from 1560 up to 500.
                    float w = 0.8f * act.screenWidth;
                    float h = act.screenHeight * 0.75f;
                    float left = act.screenWidth * 0.1f;
                    float bot = act.screenHeight * 0.22f;
                    // Layout values are measured upwards from the bottom, so every y is drawn as
                    // screenHeight minus the value, because Canvas y grows downward.
                    canvas.drawLine(left, act.screenHeight - bot, act.screenWidth - left, act.screenHeight - bot, axisPaint);
                    float top = h + act.screenHeight * 0.0f;
                    canvas.drawLine(left, act.screenHeight - bot, left, act.screenHeight - top, axisPaint);
                    int stepLabel;
                    // The grid step grows tenfold with each order of magnitude of the total
                    // distance, which keeps the number of vertical lines between about 10 and 100.
                    if (c.latitude > 100000.0d) {
                        stepLabel = 10000;
                    } else if (c.latitude > 10000.0d) {
                        stepLabel = 1000;
                    } else if (c.latitude > 1000.0d) {
                        stepLabel = 100;
                    } else if (c.latitude > 100.0d) {
                        stepLabel = 10;
                    } else {
                        stepLabel = 1;
                    }
                    // The lines start at 1, not at the step. A total of 250 with step 10 draws
                    // lines at 1, 11, 21 and so on up to 241, each at distLabel/total of the
                    // width.
                    for (int distLabel = 1; distLabel <= (int) c.latitude; distLabel += stepLabel) {
                        float x = distLabel * w / (float) c.latitude + left;
                        canvas.drawLine(x, act.screenHeight - bot, x, act.screenHeight - top, gridPaint);
                    }
                    // Height of the drawable profile band between the bottom axis and the top
                    // line, since top equals h.
                    float plotHeight = h - bot;
                    // One grid line per 100 altitude units
                    for (int altLabel = (int) (c.longitude / 100.0d) + 1; altLabel <= (int) (c.altitude / 100.0d); altLabel++) {
                        // Example: with labels 230 and 580, altLabel runs from 3 to 5 and lines
                        // mark 300, 400 and 500. When both labels are equal, the loop start
                        // already exceeds its end, so a zero altRange is never divided by here.
                        float y = (float) (altLabel * 100 - c.longitude) * plotHeight / (float) altRange + bot;
                        canvas.drawLine(left, act.screenHeight - y, act.screenWidth - left, act.screenHeight - y, gridPaint);
                    }
                    canvas.drawLine(left, act.screenHeight - top, act.screenWidth - left, act.screenHeight - top, axisPaint);
                    canvas.drawLine(act.screenWidth - left, act.screenHeight - bot, act.screenWidth - left, act.screenHeight - top, axisPaint);
                    // Lower altitude label, rounded half-up and placed to the left of the axis, 12
                    // px clear of it and roughly centred on the bottom line.
                    String ls = Integer.toString((int) (c.longitude + 0.5d)) + (metric ? " m" : " ft");
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(ls, 0, ls.length(), bounds);
                    canvas.drawText(ls, left - bounds.width() - 12.0f, act.screenHeight - (bot - bounds.height() / 2) - 4.0f, textPaint);
                    String ls2 = Integer.toString((int) (c.altitude + 0.5d)) + (metric ? " m" : " ft");
                    Rect bounds2 = new Rect();
                    textPaint.getTextBounds(ls2, 0, ls2.length(), bounds2);
                    canvas.drawText(ls2, left - bounds2.width() - 12.0f, act.screenHeight - (top - bounds.height() / 2) - 4.0f, textPaint);
                    String ls3 = metric ? "0 km" : nauticalUnits ? "0 nm" : "0 mi";
                    Rect bounds3 = new Rect();
                    textPaint.getTextBounds(ls3, 0, ls3.length(), bounds3);
                    // The zero distance label is centred under the left axis end, two text heights
                    // below the axis.
                    canvas.drawText(ls3, left - bounds3.width() / 2, act.screenHeight - (bot - bounds3.height() * 2.0f) - 8.0f, textPaint);
                    DecimalFormat df = new DecimalFormat("###.#");
                    // Total distance with at most one decimal, centred under the right axis end.
                    String ls4 = df.format(c.latitude) + (metric ? " km" : nauticalUnits ? " nm" : " mi");
                    Rect bounds4 = new Rect();
                    textPaint.getTextBounds(ls4, 0, ls4.length(), bounds4);
                    canvas.drawText(ls4, act.screenWidth - left - bounds4.width() / 2, act.screenHeight - (bot - bounds4.height() * 2.0f) - 8.0f, textPaint);
                    float pnX = 0.0f;
                    float pnY = 0.0f;
                    // Connects each sample to the one before it. The first sample only seeds the
                    // previous point, so a single sample draws nothing.
                    for (int i = 0; i < c.points.length; i++) {
                        ProfileSample p = c.points[i];
                        // Sample x and y are fractions of the plot: x=1 reaches the right axis and
                        // y=1 reaches the top line.
                        float px = (float) p.x * w + left;
                        float py = (float) p.y * plotHeight + bot;
                        if (i > 0) {
                            canvas.drawLine(pnX, act.screenHeight - pnY, px, act.screenHeight - py, paint);
                        }
                        pnX = px;
                        pnY = py;
                    }
                }
                return;
            }
            case 1: {
                // Averaging screen: a black background, a red crosshair at the centre, samples
                // plotted around their weighted mean, and text lines and a scale bar in white.
                GarreLinAveragingActivity act2 = (GarreLinAveragingActivity) this.activity;
                SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(act2.getApplicationContext());
                boolean metric2 = sp2.getBoolean("Metric", true);
                boolean nauticalUnits2 = sp2.getBoolean("Nautical", false);
                int textPx2 = sp2.getInt("TextSize", 25);
                double altFactor2 = metric2 ? 1.0d : 3.2808333333464565d;
                // The clip bounds give the visible size. Width and height are stored into
                // averagedLatitude and averagedLongitude of the activity as they are.
                Rect bnds = canvas.getClipBounds();
                int width2 = bnds.width();
                int height = bnds.height();
                act2.averagedLatitude = width2;
                act2.averagedLongitude = height;
                Paint textPaint2 = new Paint();
                // drawPaint with this paint fills the whole clip black. The same paint then
                // becomes the white, centred text and sample paint.
                textPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint2.setColor(-16777216);
                canvas.drawPaint(textPaint2);
                textPaint2.setColor(-1);
                textPaint2.setTextSize(textPx2);
                textPaint2.setTextAlign(Paint.Align.CENTER);
                Paint redPaint = new Paint();
                redPaint.setColor(-65536);
                redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                redPaint.setStrokeWidth(2.0f);
                Paint track = new Paint();
                track.setDither(true);
                track.setColor(-65536);
                track.setStyle(Paint.Style.FILL_AND_STROKE);
                track.setStrokeJoin(Paint.Join.ROUND);
                track.setStrokeCap(Paint.Cap.ROUND);
                track.setStrokeWidth(2.0f);
                // Size unit tied to the text size: y0 is the sample dot radius, 2*y0 the centre
                // circle radius and 3*y0 the crosshair arm. With text size 25, y0 is about 8.3 px.
                float y0 = ((float) textPx2) / 3.0f;
                int N2 = act2.samples.size();
                String altUnits = metric2 ? "m" : "ft";
                // The accuracy is stored as a string and parsed, so a non-numeric value throws
                // NumberFormatException during drawing.
                String acc = act2.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE).getString("LastAccuracyS", "0.0");
                double gpsAccuracy = Double.parseDouble(acc);
                double halfWidth = width2 / 2.0d;
                float cx = (float) halfWidth;
                double halfHeight = height / 2.0d;
                float cy = (float) halfHeight;
                // With no samples, only the accuracy line is drawn, two text heights below the
                // top, and the switch is left.
                if (N2 == 0) {
                    String s = formatAccuracy(gpsAccuracy * altFactor2, altUnits);
                    Rect bnds2 = new Rect();
                    textPaint2.getTextBounds(s, 0, s.length(), bnds2);
                    canvas.drawText(s, cx, bnds2.height() * 2, textPaint2);
                    break;
                } else {
                    // The min and max start at ±1e30 so that the first sample always replaces
                    // them.
                    double lat0 = 1.0E30d;
                    double maxLat = -1.0E30d;
                    double maxLon = -1.0E30d;
                    double minLon = 1.0E30d;
                    double latSum = 0.0d;
                    double lonSum = 0.0d;
                    double altSum = 0.0d;
                    double wsum = 0.0d;
                    for (int i = 0; i < N2; i++) {
                        double thisLat = act2.samples.get(i).latitude;
                        if (thisLat > maxLat) {
                            maxLat = thisLat;
                        }
                        if (thisLat < lat0) {
                            lat0 = thisLat;
                        }
                        double thisLon = act2.samples.get(i).longitude;
                        if (thisLon > maxLon) {
                            maxLon = thisLon;
                        }
                        if (thisLon < minLon) {
                            minLon = thisLon;
                        }
                        // Each sample is weighted by the inverse of the number stored as its name
                        double weight = 1.0d / Double.parseDouble(act2.samples.get(i).name);
                        latSum += act2.samples.get(i).latitude * weight;
                        lonSum += act2.samples.get(i).longitude * weight;
                        altSum += act2.samples.get(i).altitude * weight;
                        wsum += weight;
                    }
                    // Weighted averages. Example: samples named "1" and "3" at latitudes 10 and 20
                    // get weights 1 and 1/3, giving (10 + 20/3) / (4/3) = 12.5. Every name must
                    // parse as a number.
                    double alt0 = altSum / wsum;
                    // Longitude and latitude extents. They map a sample's offset from the mean
                    // onto half the view, so an offset equal to the full extent lands at the
                    // screen edge.
                    double dLon = maxLon - minLon;
                    double dLat = maxLat - lat0;
                    // The crosshair marks the weighted mean, which all sample positions below are
                    // measured from.
                    canvas.drawCircle(cx, cy, y0 * 2.0f, redPaint);
                    float arm = y0 * 3.0f;
                    double meanLat = latSum / wsum;
                    double meanLon = lonSum / wsum;
                    float horizY = cy;
                    canvas.drawLine(cx - arm, horizY, cx + arm, cy, redPaint);
                    canvas.drawLine(cx, cy - arm, cx, cy + arm, redPaint);
                    float prevX = 0.0f;
                    float prevY = 0.0f;
                    for (int i2 = 0; i2 < N2; i2++) {
                        // East is right and north is up: the latitude offset is subtracted from cy
                        // because screen y grows downward.
                        float sx = (float) ((act2.samples.get(i2).longitude - meanLon) / dLon * halfWidth) + cx;
                        float sy = cy - (float) ((act2.samples.get(i2).latitude - meanLat) / dLat * halfHeight);
                        canvas.drawCircle(sx, sy, y0, textPaint2);
                        if (i2 > 0) {
                            canvas.drawLine(prevX, prevY, sx, sy, textPaint2);
                        }
                        prevX = sx;
                        prevY = sy;
                    }
                    // Sample count with singular or plural, then the accuracy text, placed 13 text
                    // heights from the top.
                    String ls5 = Integer.toString(N2) + " sample" + (N2 == 1 ? "" : "s") + ", " + formatAccuracy(gpsAccuracy * altFactor2, altUnits);
                    Rect bnds3 = new Rect();
                    textPaint2.getTextBounds(ls5, 0, ls5.length(), bnds3);
                    canvas.drawText(ls5, cx, bnds3.height() * 13, textPaint2);
                    // Coordinates get eight decimals, and altitude two decimals after conversion
                    // to feet when Metric is off.
                    DecimalFormat dfLL = new DecimalFormat("##0.00000000");
                    DecimalFormat dfA = new DecimalFormat("0.00");
                    String ls6 = dfLL.format(meanLat) + ", " + dfLL.format(meanLon) + ", " + dfA.format(alt0 * altFactor2) + " " + altUnits;
                    // Stored without spaces and without altitude, separately from the displayed
                    // line.
                    act2.averagedLocationText = dfLL.format(meanLat) + "," + dfLL.format(meanLon);
                    Rect bnds4 = new Rect();
                    textPaint2.getTextBounds(ls6, 0, ls6.length(), bnds4);
                    canvas.drawText(ls6, cx, bnds4.height() * 16, textPaint2);
                    // Turns the longitude extent dLon into a ground distance. The latitude is
                    // first passed through atan(tan(lat)*0.99664719), then its cosine times
                    // 111319.49 scales the degrees. The scale bar below carries this distance as
                    // its label.
                    String sod = WaypointUtils.formatDistance(Math.cos(Math.atan(Math.tan(meanLat * Math.PI / 180.0d) * 0.99664719d)) * 111319.49079327357d * dLon * altFactor2, metric2, nauticalUnits2, PreferenceManager.getDefaultSharedPreferences(act2.getApplicationContext()).getBoolean("ShowAccurateOdometer", true), true, false);
                    // The bar sits at 0.7h + 0.15h + 0.075h = 0.925h. On an 800 px tall canvas
                    // that is y=740, running from 25% to 75% of the width with 8 px end ticks
                    // pointing up.
                    double scaleBarLen = (height * 0.3d) / 2.0d;
                    float scaleY = (float) ((0.7d * ((double) height)) + scaleBarLen + ((2.0d * scaleBarLen) / 4.0d));
                    float scaleX2 = (float) (((double) width2) * 0.25d);
                    float scaleX1 = (float) (((double) width2) * 0.75d);
                    canvas.drawLine(scaleX2, scaleY, scaleX1, scaleY, textPaint2);
                    canvas.drawLine(scaleX2, scaleY, scaleX2, scaleY - 8.0f, textPaint2);
                    canvas.drawLine(scaleX1, scaleY, scaleX1, scaleY - 8.0f, textPaint2);
                    Rect sodBnds = new Rect();
                    textPaint2.getTextBounds(sod, 0, sod.length(), sodBnds);
                    canvas.drawText(sod, ((scaleX1 + scaleX2) / 2.0f) - (sodBnds.width() / 2), scaleY + ((sodBnds.height() * 3) / 2), textPaint2);
                    break;
                }
            }
            case 2: {
                // Goto compass screen: the target name and distance above a rotating compass face,
                // heading or speed and ETA below it, and a needle towards the target drawn last.
                GarreLinGotoActivity gotoActivity = (GarreLinGotoActivity) this.activity;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(gotoActivity.getApplicationContext());
                boolean useVector = prefs.getBoolean("UseClassicCompassStyle", false);
                boolean metric3 = prefs.getBoolean("Metric", true);
                boolean nautical = prefs.getBoolean("Nautical", false);
                int textPx3 = prefs.getInt("TextSize", 25);
                // Small text sizes switch to a thinner needle, a narrower arrow head and a smaller
                // hub.
                boolean compact = textPx3 < 15;
                SharedPreferences gotoPrefs = gotoActivity.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
                // Factors for the distance label and the speed label. The speed label in metric
                // mode is km/h with factor 1, so SpeedOfTravel is handled as km/h here.
                double distFactor2 = metric3 ? 1.0d : 3.2808333333464565d;
                double speedFactor = metric3 ? 1.0d : nautical ? 0.539956803d : 0.621371192d;
                double travelAngle = gotoPrefs.getFloat("DirectionOfTravel", 0.0f);
                double speedMps3 = gotoPrefs.getFloat("SpeedOfTravel", 0.0f);
                double distMeters = gotoPrefs.getFloat("TargetDistance", 0.0f);
                boolean havePos = gotoPrefs.getBoolean("TargetDistanceKnown", false);
                double bearing = gotoPrefs.getFloat("TargetDirection", 0.0f);
                String targetName = gotoPrefs.getString("TargetWaypoint", "");
                // A second waypoint name is appended after " .. " only when the activity has one
                // and the stored name is not empty.
                if (gotoActivity.hasTargetWaypoint) {
                    String wp2 = gotoPrefs.getString("TargetWaypoint2", "");
                    if (!wp2.isEmpty()) {
                        targetName = StringHelper.join(targetName, " .. ", wp2);
                    }
                }
                // Without a known distance the stored bearing is ignored, and the needle and
                // heading use 0.
                if (!havePos) {
                    bearing = 0.0d;
                }
                Rect bounds5 = canvas.getClipBounds();
                int w2 = bounds5.width();
                bounds5.height();
                float vectorLen = 0.8f * w2;
                Paint bg = new Paint();
                // Night mode or a black background both give a black fill. Otherwise a pale blue
                // is used.
                bg.setColor(gotoActivity.nightMode | gotoActivity.blackBackground ? -16777216 : Color.rgb(227, 239, 255));
                bg.setStyle(Paint.Style.FILL);
                canvas.drawPaint(bg);
                Paint textPaint3 = new Paint();
                if (gotoActivity.nightMode) {
                    textPaint3.setColor(-7829368);
                } else if (gotoActivity.blackBackground) {
                    textPaint3.setColor(-1);
                } else {
                    textPaint3.setColor(-16777216);
                }
                textPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
                // Screen text is 10 px larger than the configured size.
                textPaint3.setTextSize((float) (textPx3 + 10));
                Paint needle = new Paint();
                needle.setColor(useVector ? -16777216 : -1);
                needle.setStyle(Paint.Style.FILL_AND_STROKE);
                needle.setStrokeWidth(compact ? 6.0f : 8.0f);
                needle.setStrokeJoin(Paint.Join.ROUND);
                needle.setStrokeCap(Paint.Cap.ROUND);
                // Both distance and target name show "?" when unknown, so the layout below always
                // has text to measure.
                String distanceText = "?";
                if (targetName.isEmpty()) {
                    targetName = "?";
                }
                boolean showAccurate = PreferenceManager.getDefaultSharedPreferences(gotoActivity.getApplicationContext()).getBoolean("ShowAccurateOdometer", true);
                boolean useGpsLine = true;
                if (havePos) {
                    distanceText = WaypointUtils.formatDistance(distMeters * distFactor2, metric3, nautical, showAccurate, false, false);
                }
                String etaText = "ETA: ?";
                String topMsg;
                // In hybrid mode the GPS line, which rotates the face by lastBearing, is used
                // unless GPS direction is enabled and speed is above 2. Outside hybrid mode it is
                // always switched off further down.
                if (gotoActivity.hybridGotoMode) {
                    // Speed is compared in the same units it is displayed in. At 2 or below, the
                    // heading is more useful than the speed.
                    if (gotoActivity.useGpsDirection && !(speedMps3 <= 2.0d)) {
                        useGpsLine = false;
                    }
                    if (useGpsLine) {
                        // The heading is rounded half-up and then wrapped. Example: bearing 5 with
                        // magnetic declination 12 gives (int)(-6.5) = -6, shown as 354. The
                        // "(mag)" suffix appears only when magnetic bearings are on and the
                        // declination is nonzero.
                        int head = (int) (bearing - (gotoActivity.useMagneticBearings ? gotoActivity.magDeclination : 0.0d) + 0.5d);
                        String headText = UiHelper.appendString(head < 0 ? head + 360 : head, "°", new StringBuilder("Head "));
                        if (gotoActivity.useMagneticBearings && gotoActivity.magDeclination != 0.0d) {
                            topMsg = StringHelper.join(headText, " (mag)");
                        } else {
                            topMsg = StringHelper.join(headText, " (true)");
                        }
                        etaText = "";
                    } else {
                        // Speed is rounded half-up after conversion. The ETA divides the speed by
                        // 3.6 before formatDuration: 9000 m at 36 gives 10 per second, so 900 s,
                        // shown as "15 mins".
                        StringBuilder sb = new StringBuilder("Speed: ");
                        sb.append(Integer.toString((int) ((speedMps3 * speedFactor) + 0.5d)));
                        sb.append(metric3 ? " km/h" : nautical ? " knots" : " mph");
                        topMsg = sb.toString();
                        if (havePos) {
                            etaText = "ETA: " + formatDuration(distMeters, speedMps3 / 3.6d);
                        }
                    }
                } else {
                    // The same split as hybrid mode, but driven by speed alone: 2 or less shows
                    // the heading, otherwise speed and ETA.
                    if (speedMps3 <= 2.0d) {
                        double declination = gotoActivity.useMagneticBearings ? gotoActivity.magDeclination : 0.0d;
                        int head2 = (int) (bearing - declination + 0.5d);
                        String headText2 = UiHelper.appendString(head2 < 0 ? head2 + 360 : head2, "°", new StringBuilder("Head "));
                        if (gotoActivity.useMagneticBearings && declination != 0.0d) {
                            topMsg = StringHelper.join(headText2, " (mag)");
                        } else {
                            topMsg = StringHelper.join(headText2, " (true)");
                        }
                        etaText = "";
                    } else {
                        StringBuilder sb2 = new StringBuilder("Speed: ");
                        sb2.append(Integer.toString((int) ((speedMps3 * speedFactor) + 0.5d)));
                        sb2.append(metric3 ? " km/h" : nautical ? " knots" : " mph");
                        topMsg = sb2.toString();
                        if (havePos) {
                            etaText = "ETA: " + formatDuration(distMeters, speedMps3 / 3.6d);
                        }
                    }
                    // Outside hybrid mode the face and needle always use travelAngle rather than
                    // lastBearing.
                    useGpsLine = false;
                }
                // cxi and cyi are the top-left corner that centres a compassSize bitmap on the
                // screen centre cx2, cy2.
                int halfScreenWidth = gotoActivity.screenWidth / 2;
                int halfCompass = gotoActivity.compassSize / 2;
                int cxi = halfScreenWidth - halfCompass;
                int halfScreenHeight = gotoActivity.screenHeight / 2;
                int cyi = halfScreenHeight - halfCompass;
                float cx2 = (float) halfScreenWidth;
                float cy2 = (float) halfScreenHeight;
                Rect bnds5 = new Rect();
                textPaint3.getTextBounds(targetName, 0, targetName.length(), bnds5);
                bnds5.height();
                // Free space above and below the compass. With screen height 1600 and compass
                // 1000, margin is 300: the name baseline is at 180, the distance at 240, the top
                // message at 1400 and the ETA at 1500.
                int margin = (gotoActivity.screenHeight - gotoActivity.compassSize) / 2;
                canvas.drawText(targetName, (gotoActivity.screenWidth - bnds5.width()) / 2, (margin * 3) / 5, textPaint3);
                textPaint3.getTextBounds(distanceText, 0, distanceText.length(), bnds5);
                canvas.drawText(distanceText, (gotoActivity.screenWidth - bnds5.width()) / 2, (margin * 4) / 5, textPaint3);
                // The translation is applied first so that the rotation happens about the screen
                // centre, where the face's centre lands. In the other order the face would swing
                // around its corner.
                Matrix mat = new Matrix();
                mat.reset();
                mat.setTranslate((float) cxi, (float) cyi);
                double dec = gotoActivity.useMagneticBearings ? gotoActivity.magDeclination : 0.0d;
                // The face turns opposite to the heading so that north on the face stays
                // geographic. With the GPS line, the declination is added only when magnetic
                // bearings are off.
                if (useGpsLine) {
                    mat.postRotate((float) -(gotoActivity.lastBearing + (!gotoActivity.useMagneticBearings ? gotoActivity.magDeclination : 0.0d)), cx2, cy2);
                } else {
                    mat.postRotate((float) -(travelAngle - dec), cx2, cy2);
                }
                // The black-and-white face is used only outside hybrid mode at speed 1 or below. A
                // face that is not loaded yet is skipped rather than drawn.
                if (gotoActivity.hybridGotoMode) {
                    if (gotoActivity.compassFace != null) {
                        canvas.drawBitmap(gotoActivity.compassFace, mat, null);
                    }
                } else if (speedMps3 <= 1.0d) {
                    if (gotoActivity.compassFaceBW != null) {
                        canvas.drawBitmap(gotoActivity.compassFaceBW, mat, null);
                    }
                } else if (gotoActivity.compassFace != null) {
                    canvas.drawBitmap(gotoActivity.compassFace, mat, null);
                }
                textPaint3.getTextBounds(topMsg, 0, topMsg.length(), bnds5);
                bnds5.height();
                canvas.drawText(topMsg, (gotoActivity.screenWidth - bnds5.width()) / 2, gotoActivity.screenHeight - (margin * 4) / 6, textPaint3);
                if (etaText.length() > 0) {
                    textPaint3.getTextBounds(etaText, 0, etaText.length(), bnds5);
                    canvas.drawText(etaText, (gotoActivity.screenWidth - bnds5.width()) / 2, gotoActivity.screenHeight - (margin * 2) / 6, textPaint3);
                }
                // The needle length follows the clip width. With w2 = 1000, halfVector is 400 and
                // the tip sits 280 px (vector style) or 220 px from the centre.
                float halfVector = vectorLen / 2.0f;
                float headHalfWidth = compact ? 9.0f : 12.0f;
                // The needle is built pointing straight up (negative y), with the arrow head's
                // base one head-half-width below the tip, and is then rotated.
                float tipY = -halfVector * (useVector ? 0.7f : 0.55f);
                float headLeftX = -headHalfWidth;
                float headY = tipY + headHalfWidth;
                // Relative bearing in radians: the target bearing minus the direction the face is
                // rotated to, so the needle lines up with the target on the turned face. At 90
                // degrees the tip moves from above the centre to its right.
                double angle = (gotoActivity.hybridGotoMode && useGpsLine ? bearing - gotoActivity.lastBearing - gotoActivity.magDeclination : bearing - travelAngle) * Math.PI / 180.0d;
                double tipX = 0.0f;
                // Rotate the needle tip and arrow head about the compass centre
                float x1 = (float) (Math.cos(angle) * tipX - Math.sin(angle) * tipY) + cx2;
                float y1 = (float) (Math.cos(angle) * tipY + Math.sin(angle) * tipX) + cy2;
                float x2 = (float) (Math.cos(angle) * headLeftX - Math.sin(angle) * headY) + cx2;
                float y2 = (float) (Math.cos(angle) * headY + Math.sin(angle) * headLeftX) + cy2;
                float x3 = (float) (Math.cos(angle) * headHalfWidth - Math.sin(angle) * headY) + cx2;
                float y3 = (float) (Math.cos(angle) * headY + Math.sin(angle) * headHalfWidth) + cy2;
                // The hub is drawn first and the shaft and filled head after, so the head covers
                // the shaft's end.
                canvas.drawCircle(cx2, cy2, compact ? 2.0f : 6.0f, needle);
                canvas.drawLine(cx2, cy2, x1, y1, needle);
                // A closed triangle from one base corner through the tip to the other. The paint's
                // fill style fills it.
                Path p2 = new Path();
                p2.moveTo(x2, y2);
                p2.lineTo(x1, y1);
                p2.lineTo(x3, y3);
                canvas.drawPath(p2, needle);
                return;
            }
            default: {
                // Map screen: it reloads waypoints, reference data and breadcrumbs, fits or keeps
                // the view transform in the activity, and draws markers, tracks, route, scale bar,
                // north marker and an optional goto line.
                GarreLinMapActivity act3 = (GarreLinMapActivity) this.activity;
                SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(act3.getApplicationContext());
                boolean metric4 = prefs2.getBoolean("Metric", true);
                boolean nautical2 = prefs2.getBoolean("Nautical", false);
                int textPx4 = prefs2.getInt("TextSize", 25);
                boolean showCrumbs = prefs2.getBoolean("ShowBreadcrumbs", true);
                boolean showWpts = prefs2.getBoolean("ShowWaypoints", true);
                int tracklogPx = prefs2.getInt("TracklogThickness", 2);
                int tracklogColor = prefs2.getInt("TracklogColour", -65536);
                boolean drawArrow = prefs2.getBoolean("ShowDirectionArrow", false);
                boolean showRef = prefs2.getBoolean("ShowReferenceSet", true);
                boolean useLongTextAsLabel = prefs2.getBoolean("AppendDescToNameOnExport", false);
                boolean showRefRouteLocal = prefs2.getBoolean("ShowRoute", false);
                boolean showWptsLocal = showWpts;
                boolean showTargetLine = prefs2.getBoolean("ShowGotoLine", false);
                Rect bnds6 = canvas.getClipBounds();
                int w3 = bnds6.width();
                int h3 = bnds6.height();
                double viewWidth = w3;
                double viewHeight = h3;
                // act3.waypoints is replaced on every draw, so anything added to it, such as the
                // current-position entry, lasts only until the next frame.
                act3.waypoints = new ArrayList<>();
                int waypointCount = WaypointUtils.getWaypointCount(act3.getApplicationContext(), true);
                if (waypointCount > 0) {
                    act3.waypoints = WaypointUtils.loadWaypoints(act3.getApplicationContext(), true);
                }
                // Indices into act3.waypoints in route order. A closed route ends with its first
                // index repeated.
                ArrayList<Integer> routeWpts = new ArrayList<>();
                if (showRefRouteLocal) {
                    String startWaypoint = prefs2.getString("StartRouteWaypoint", "");
                    if (startWaypoint.length() > 0) {
                        // Follow each waypoint's link to the next one until the route ends or returns to the start
                        String nextWaypoint = startWaypoint;
                        while (nextWaypoint.length() > 0) {
                            // Getting back to the start closes the loop. Example: A links to B, B
                            // to C, and C to A, which gives indices of A, B, C, A.
                            if (routeWpts.size() > 0 && nextWaypoint.equals(startWaypoint)) {
                                routeWpts.add(routeWpts.get(0));
                                break;
                            }
                            // Names are matched from the first entry, so with duplicate names the
                            // earliest one wins. A waypoint already in the route ends the walk
                            // through found staying false, which also stops any cycle that does
                            // not pass through the start.
                            boolean found = false;
                            for (int i3 = 0; i3 < waypointCount; i3++) {
                                if (act3.waypoints.get(i3).name.equals(nextWaypoint)) {
                                    if (routeWpts.contains(i3)) {
                                        break;
                                    }
                                    routeWpts.add(i3);
                                    nextWaypoint = act3.waypoints.get(i3).routeNote;
                                    found = true;
                                    break;
                                }
                            }
                            // An empty routeNote ends the while condition, and an unknown name
                            // ends the walk here.
                            if (!found) {
                                break;
                            }
                        }
                    }
                }
                // Reference waypoints, loaded with the false flag, are drawn with their own marker
                // and included in the extents.
                if (showRef) {
                    act3.referenceSet = WaypointUtils.loadWaypoints(act3.getApplicationContext(), false);
                } else {
                    act3.referenceSet = new ArrayList<>();
                }
                SharedPreferences gotoPrefs2 = act3.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
                float lastLat = gotoPrefs2.getFloat("LastLat", 0.0f);
                float lastLon = gotoPrefs2.getFloat("LastLon", 0.0f);
                float centreBearing = gotoPrefs2.getFloat("LastBearing", 0.0f);
                int textHeightPx = textPx4;
                // Both coordinates must be nonzero. The fix also becomes the goto point, and
                // hasGoto is only ever set here, never cleared.
                if (lastLon != 0.0f && lastLat != 0.0f) {
                    // "***" marks the current position entry
                    Waypoint lastFix = new Waypoint();
                    lastFix.name = "***";
                    lastFix.latitude = lastLat;
                    lastFix.longitude = lastLon;
                    lastFix.altitude = 0.0d;
                    lastFix.time = 0L;
                    act3.waypoints.add(lastFix);
                    act3.hasGoto = true;
                    act3.gotoLongitude = lastLon;
                    act3.gotoLatitude = lastLat;
                }
                // Extents start at ±1e6 and grow over waypoints, reference waypoints and both
                // breadcrumb sets. If nothing is loaded, they stay at the start values and the
                // spans come out as -2,000,000.
                double latMax = -1.0E6d;
                double lonMax = -1.0E6d;
                double latMin = 1.0E6d;
                double lonMin = 1.0E6d;
                for (int i4 = 0; i4 < act3.waypoints.size(); i4++) {
                    double lon = act3.waypoints.get(i4).longitude;
                    double lat2 = act3.waypoints.get(i4).latitude;
                    if (lon < lonMin) {
                        lonMin = lon;
                    }
                    if (lon > lonMax) {
                        lonMax = lon;
                    }
                    if (lat2 < latMin) {
                        latMin = lat2;
                    }
                    if (lat2 > latMax) {
                        latMax = lat2;
                    }
                }
                if (showRef) {
                    for (int i5 = 0; i5 < act3.referenceSet.size(); i5++) {
                        double lon2 = act3.referenceSet.get(i5).longitude;
                        double lat3 = act3.referenceSet.get(i5).latitude;
                        if (lon2 < lonMin) {
                            lonMin = lon2;
                        }
                        if (lon2 > lonMax) {
                            lonMax = lon2;
                        }
                        if (lat3 < latMin) {
                            latMin = lat3;
                        }
                        if (lat3 > latMax) {
                            latMax = lat3;
                        }
                    }
                }
                // The one-element arrays are placeholders. N3 stays 0 when breadcrumbs are hidden,
                // so they are never read.
                int N3 = 0;
                double[] crumbX = new double[1];
                double[] crumbY = new double[1];
                boolean[] crumbValid = new boolean[1];
                // Breadcrumbs are copied into arrays so the same positions can be drawn later
                // without another load. The joined flag decides whether a line leads into a crumb.
                if (showCrumbs) {
                    N3 = WaypointUtils.getBreadcrumbCount(act3.getApplicationContext(), true);
                    crumbX = new double[N3];
                    crumbY = new double[N3];
                    crumbValid = new boolean[N3];
                    ArrayList<PositionFix> positionFixesTmp = WaypointUtils.loadBreadcrumbs(act3.getApplicationContext(), true);
                    for (int i6 = 0; i6 < N3; i6++) {
                        double lon3 = positionFixesTmp.get(i6).longitude;
                        double lat4 = positionFixesTmp.get(i6).latitude;
                        boolean valid = positionFixesTmp.get(i6).joined;
                        crumbX[i6] = lon3;
                        crumbY[i6] = lat4;
                        crumbValid[i6] = valid;
                        if (lon3 < lonMin) {
                            lonMin = lon3;
                        }
                        if (lon3 > lonMax) {
                            lonMax = lon3;
                        }
                        if (lat4 < latMin) {
                            latMin = lat4;
                        }
                        if (lat4 > latMax) {
                            latMax = lat4;
                        }
                    }
                    // Reference breadcrumbs count towards the extents only when breadcrumbs are
                    // shown, and are loaded again when drawn below.
                    if (showRef) {
                        ArrayList<PositionFix> positionFixesTmp2 = WaypointUtils.loadBreadcrumbs(act3.getApplicationContext(), false);
                        int N4 = positionFixesTmp2.size();
                        for (int i7 = 0; i7 < N4; i7++) {
                            double lon4 = positionFixesTmp2.get(i7).longitude;
                            double lat5 = positionFixesTmp2.get(i7).latitude;
                            if (lon4 < lonMin) {
                                lonMin = lon4;
                            }
                            if (lon4 > lonMax) {
                                lonMax = lon4;
                            }
                            if (lat5 < latMin) {
                                latMin = lat5;
                            }
                            if (lat5 > latMax) {
                                latMax = lat5;
                            }
                        }
                    }
                }
                double lonSpan = lonMax - lonMin;
                double latSpan = latMax - latMin;
                // A single point gives two zero spans, replaced by 0.1 degrees each.
                if (lonSpan == 0.0d && latSpan == 0.0d) {
                    lonSpan = 0.1d;
                    latSpan = 0.1d;
                }
                // Thirty times the larger span. For example, a 0.02 degree span gives 0.6.
                act3.maxViewSpan = (lonSpan > latSpan ? lonSpan : latSpan) * 3.0d * 10.0d;
                act3.zoomStep = 5.0E-6d;
                // A zero scale marks the first draw. The scale is set so that viewSpan degrees
                // fill the view width, and the pan is chosen so that the goto point, or else the
                // middle of the viewSpan box from the origin, lands at the view centre.
                if (act3.scale == 0.0d) {
                    act3.touchStartX = viewWidth;
                    act3.touchStartY = viewHeight;
                    double span = act3.viewSpan;
                    double newScale = viewWidth / span;
                    act3.scale = newScale;
                    double glon;
                    double glat;
                    if (act3.hasGoto) {
                        glon = act3.gotoLongitude;
                        glat = act3.gotoLatitude;
                    } else {
                        glon = span / 2.0d + act3.originX;
                        glat = span * viewHeight / viewWidth / 2.0d + act3.originY;
                    }
                    // Screen x is (lon - originX + panX) * scale. With this panX, glon maps to
                    // viewWidth/2. Example: a width of 1000 and viewSpan 0.01 give a scale of
                    // 100000, so 0.001 degrees east is 100 px right of centre.
                    act3.panX = viewWidth / 2.0d / newScale - glon + act3.originX;
                    act3.panY = viewHeight / 2.0d / newScale - glat + act3.originY;
                } else if (prefs2.getBoolean("AutoCentreMap", false) && act3.hasGoto) {
                    double scale = act3.scale;
                    act3.panX = viewWidth / 2.0d / scale - act3.gotoLongitude + act3.originX;
                    act3.panY = viewHeight / 2.0d / scale - act3.gotoLatitude + act3.originY;
                }
                Paint mapPaint = new Paint();
                mapPaint.setColor(-3355444);
                mapPaint.setStyle(Paint.Style.FILL);
                canvas.drawPaint(mapPaint);
                Paint textPaint4 = new Paint();
                textPaint4.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint4.setColor(-16777216);
                mapPaint.setColor(-16777216);
                mapPaint.setTextSize((float) textHeightPx);
                Paint redPaint = new Paint();
                redPaint.setColor(-65536);
                redPaint.setStyle(Paint.Style.FILL);
                Paint track2 = new Paint();
                track2.setDither(true);
                track2.setColor(tracklogColor);
                track2.setStyle(Paint.Style.FILL_AND_STROKE);
                track2.setStrokeJoin(Paint.Join.ROUND);
                track2.setStrokeCap(Paint.Cap.ROUND);
                track2.setStrokeWidth((float) (tracklogPx * 2));
                Paint refTrack = new Paint();
                refTrack.setDither(true);
                refTrack.setColor(-16776961);
                refTrack.setStyle(Paint.Style.FILL_AND_STROKE);
                refTrack.setStrokeJoin(Paint.Join.ROUND);
                refTrack.setStrokeCap(Paint.Cap.ROUND);
                refTrack.setStrokeWidth((float) (tracklogPx * 2));
                Paint routeTrack = new Paint();
                routeTrack.setDither(true);
                routeTrack.setColor(-16711681);
                routeTrack.setStyle(Paint.Style.FILL_AND_STROKE);
                routeTrack.setStrokeJoin(Paint.Join.ROUND);
                routeTrack.setStrokeCap(Paint.Cap.ROUND);
                routeTrack.setStrokeWidth((float) (tracklogPx * 2));
                Bitmap arrowBitmap;
                // The fix flag defaults to true. drawArrow picks the arrow icon, which is rotated
                // by the bearing below, or the round dot, which is not rotated.
                if (gotoPrefs2.getBoolean("HaveGPSFix", true)) {
                    arrowBitmap = BitmapFactory.decodeResource(getResources(), drawArrow ? R.drawable.location_arrow_fix : R.drawable.location_dot_fix);
                } else {
                    arrowBitmap = BitmapFactory.decodeResource(getResources(), drawArrow ? R.drawable.location_arrow_nofix : R.drawable.location_dot_nofix);
                }
                float arrowWidth = (float) arrowBitmap.getWidth();
                float arrowHeight = (float) arrowBitmap.getHeight();
                Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.waypoint_stamp);
                float stampWidth = (float) defaultBitmap.getWidth();
                float stampHeight = (float) defaultBitmap.getHeight();
                Bitmap refBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ref_waypoint_marker);
                ArrayList<String> symbolFileNames = new ArrayList<>();
                // Symbols live in a Symbols folder under the app's external files directory. The
                // folder and its bundled files are created only when it is missing.
                String symbolsDir = UiHelper.appendFilePath(act3.getExternalFilesDir(null), new StringBuilder(), "/Symbols");
                File symbolsFolder = new File(symbolsDir);
                if (!symbolsFolder.exists()) {
                    symbolsFolder.mkdirs();
                    WaypointUtils.copySymbolAssets(act3.getApplicationContext(), symbolsDir);
                }
                // File names kept by the filter are sorted, and a waypoint's symbol field must
                // equal one of them to be used.
                FileTypeFilter symbolFilter = new FileTypeFilter(5);
                symbolFileNames.clear();
                File[] symbolFiles = symbolsFolder.listFiles(symbolFilter);
                if (symbolFiles != null) {
                    Arrays.sort(symbolFiles, new SortComparator(10));
                    for (File f : symbolFiles) {
                        symbolFileNames.add(f.getName());
                    }
                }
                // Index i8 matches symbolFileNames, so a name's position also finds its bitmap.
                Bitmap[] wptSymbols = new Bitmap[symbolFileNames.size()];
                for (int i8 = 0; i8 < symbolFileNames.size(); i8++) {
                    String symbolFileName = UiHelper.concatStrings(symbolsDir, "/").append(symbolFileNames.get(i8)).toString();
                    Bitmap b = BitmapFactory.decodeFile(symbolFileName);
                    // Every symbol is scaled to the default stamp size. A file that cannot be
                    // decoded stays null, and a waypoint naming it gets no icon but still gets its
                    // label.
                    if (b != null) {
                        wptSymbols[i8] = Bitmap.createScaledBitmap(b, defaultBitmap.getWidth(), defaultBitmap.getHeight(), true);
                    } else {
                        wptSymbols[i8] = null;
                    }
                }
                // The list is empty only when no waypoints loaded and no last fix was added. The
                // marker is then drawn at the view centre.
                if (act3.waypoints.size() == 0) {
                    float ax = (float) (viewWidth / 2.0d) - arrowWidth / 2.0f;
                    float ay = (float) (viewHeight / 2.0d) - arrowHeight / 2.0f;
                    if (drawArrow) {
                        Matrix matrix = new Matrix();
                        // The icon is rotated about its own centre and then moved, so the bearing
                        // turns it in place.
                        matrix.postRotate(centreBearing, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
                        matrix.postTranslate((int) ax, (int) ay);
                        canvas.drawBitmap(arrowBitmap, matrix, mapPaint);
                    } else {
                        canvas.drawBitmap(arrowBitmap, ax, ay, mapPaint);
                    }
                } else {
                    for (int m = 0; m < act3.waypoints.size(); m++) {
                        double lon5 = act3.waypoints.get(m).longitude;
                        double lat6 = act3.waypoints.get(m).latitude;
                        double scale = act3.scale;
                        // Latitude is flipped against viewHeight so north is up. The same
                        // transform is repeated for every layer below.
                        float px = (float) ((lon5 - act3.originX + act3.panX) * scale);
                        float py = (float) (viewHeight - (lat6 - act3.originY + act3.panY) * scale);
                        // Matches the current-position entry added earlier with the same literal.
                        // That entry gets the location icon instead of a stamp and label.
                        if (act3.waypoints.get(m).name == "***") {
                            float ax2 = px - arrowWidth / 2.0f;
                            float ay2 = py - arrowHeight / 2.0f;
                            if (drawArrow) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(centreBearing, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
                                matrix.postTranslate((int) ax2, (int) ay2);
                                canvas.drawBitmap(arrowBitmap, matrix, mapPaint);
                            } else {
                                canvas.drawBitmap(arrowBitmap, ax2, ay2, mapPaint);
                            }
                        } else if (showWptsLocal) {
                            // The stamp's bottom-left corner sits on the point, and the label
                            // starts at the stamp's right edge, half a stamp height up.
                            float refY = py - stampHeight;
                            String symbolName = act3.waypoints.get(m).symbol;
                            Bitmap wptWorkingBitmap = defaultBitmap;
                            // symbol must equal a symbol file name exactly (case-sensitive). An
                            // unknown name falls back to the default stamp.
                            if (symbolName.length() > 0) {
                                int j2 = 0;
                                while (true) {
                                    if (j2 >= symbolFileNames.size()) {
                                        j2 = -1;
                                        break;
                                    } else if (symbolName.compareTo(symbolFileNames.get(j2)) == 0) {
                                        break;
                                    } else {
                                        j2++;
                                    }
                                }
                                if (j2 != -1) {
                                    wptWorkingBitmap = wptSymbols[j2];
                                }
                            }
                            // A null bitmap comes only from a symbol file that failed to decode.
                            if (wptWorkingBitmap != null) {
                                canvas.drawBitmap(wptWorkingBitmap, px, refY, mapPaint);
                            }
                            // The description is appended only when the export option is on and
                            // the description is not empty.
                            String label = act3.waypoints.get(m).name;
                            if (useLongTextAsLabel && act3.waypoints.get(m).description.length() > 0) {
                                label = StringHelper.join(label, " - ", act3.waypoints.get(m).description);
                            }
                            canvas.drawText(label, px + stampWidth, py - stampHeight / 2.0f, mapPaint);
                        }
                    }
                }
                // Reference waypoints use the same symbol lookup but fall back to the reference
                // marker, and they are drawn after the normal waypoints.
                if (showRef && showWptsLocal) {
                    for (int j3 = 0; j3 < act3.referenceSet.size(); j3++) {
                        double lon6 = act3.referenceSet.get(j3).longitude;
                        double lat7 = act3.referenceSet.get(j3).latitude;
                        double scale = act3.scale;
                        float px2 = (float) ((lon6 - act3.originX + act3.panX) * scale);
                        float py2 = (float) (viewHeight - (lat7 - act3.originY + act3.panY) * scale);
                        float refY2 = py2 - stampHeight;
                        String refSymbolName = act3.referenceSet.get(j3).symbol;
                        Bitmap wptWorkingBitmap2 = refBitmap;
                        if (refSymbolName.length() > 0) {
                            int k4 = 0;
                            while (true) {
                                if (k4 >= symbolFileNames.size()) {
                                    k4 = -1;
                                    break;
                                } else if (refSymbolName.compareTo(symbolFileNames.get(k4)) == 0) {
                                    break;
                                } else {
                                    k4++;
                                }
                            }
                            if (k4 != -1) {
                                wptWorkingBitmap2 = wptSymbols[k4];
                            }
                        }
                        if (wptWorkingBitmap2 != null) {
                            canvas.drawBitmap(wptWorkingBitmap2, px2, refY2, mapPaint);
                        }
                        String refLabel = act3.referenceSet.get(j3).name;
                        if (useLongTextAsLabel && act3.referenceSet.get(j3).description.length() > 0) {
                            refLabel = StringHelper.join(refLabel, " - ", act3.referenceSet.get(j3).description);
                        }
                        canvas.drawText(refLabel, px2 + stampWidth, py2 - stampHeight / 2.0f, mapPaint);
                    }
                }
                // A crumb whose joined flag is false starts a new segment, so gaps in the log stay
                // gaps.
                if (showCrumbs && N3 > 0) {
                    float prevX2 = 0.0f;
                    float prevY2 = 0.0f;
                    boolean havePrev = false;
                    for (int i9 = 0; i9 < N3; i9++) {
                        double scale = act3.scale;
                        float cx8 = (float) ((crumbX[i9] - act3.originX + act3.panX) * scale);
                        float cy8 = (float) (viewHeight - (crumbY[i9] - act3.originY + act3.panY) * scale);
                        // A previous point exactly at screen (0,0) also suppresses the line.
                        if (i9 > 0 && crumbValid[i9] && havePrev && (prevX2 != 0.0f || prevY2 != 0.0f)) {
                            canvas.drawLine(prevX2, prevY2, cx8, cy8, track2);
                        }
                        prevX2 = cx8;
                        prevY2 = cy8;
                        havePrev = true;
                    }
                }
                // Reference breadcrumbs are drawn after the own track with their own paint and
                // follow the same segment rules.
                if (showRef && showCrumbs) {
                    ArrayList<PositionFix> positionFixesTmp3 = WaypointUtils.loadBreadcrumbs(act3.getApplicationContext(), false);
                    int N5 = positionFixesTmp3.size();
                    float prevX3 = 0.0f;
                    float prevY3 = 0.0f;
                    boolean havePrev2 = false;
                    for (int i10 = 0; i10 < N5; i10++) {
                        double lon7 = positionFixesTmp3.get(i10).longitude;
                        double lat8 = positionFixesTmp3.get(i10).latitude;
                        boolean valid2 = positionFixesTmp3.get(i10).joined;
                        double scale = act3.scale;
                        float cx10 = (float) ((lon7 - act3.originX + act3.panX) * scale);
                        float cy10 = (float) (viewHeight - (lat8 - act3.originY + act3.panY) * scale);
                        if (i10 > 0 && valid2 && havePrev2 && (prevX3 != 0.0f || prevY3 != 0.0f)) {
                            canvas.drawLine(prevX3, prevY3, cx10, cy10, refTrack);
                        }
                        prevX3 = cx10;
                        prevY3 = cy10;
                        havePrev2 = true;
                    }
                }
                // Route segments connect consecutive indices. The repeated first index of a closed
                // route draws the closing segment.
                int routeSize = routeWpts.size();
                if (showRefRouteLocal && routeSize > 0) {
                    boolean havePrev3 = false;
                    float prevX4 = 0.0f;
                    float prevY4 = 0.0f;
                    for (int i11 = 0; i11 < routeSize; i11++) {
                        int k5 = routeWpts.get(i11);
                        double scale = act3.scale;
                        float cx12 = (float) ((act3.waypoints.get(k5).longitude - act3.originX + act3.panX) * scale);
                        float cy12 = (float) (viewHeight - (act3.waypoints.get(k5).latitude - act3.originY + act3.panY) * scale);
                        if (havePrev3 && (prevX4 != 0.0f || prevY4 != 0.0f)) {
                            canvas.drawLine(prevX4, prevY4, cx12, cy12, routeTrack);
                        }
                        havePrev3 = true;
                        prevX4 = cx12;
                        prevY4 = cy12;
                    }
                }
                // Although named for altitude, this factor converts the scale-bar distance to feet
                // when Metric is off.
                double altDisplay = metric4 ? 1.0d : 3.2808333333464565d;
                // The scale bar uses the latitude at the middle of the viewSpan box from originY,
                // not the current pan.
                double radRef = act3.viewSpan * viewHeight / viewWidth / 2.0d + act3.originY;
                // The same latitude reduction and degree scaling as on the averaging screen. Here
                // it turns half of viewSpan into the label for a bar that covers half the view
                // width.
                double latDegPerDeg = Math.cos(Math.atan(Math.tan(radRef * Math.PI / 180.0d) * 0.99664719d)) * 111319.49079327357d;
                String disp = WaypointUtils.formatDistance(act3.viewSpan / 2.0d * latDegPerDeg * altDisplay, metric4, nautical2, false, false, true);
                // The bar sits at 0.925 of the view height, from 1/4 to 3/4 of the width, with 4
                // px ticks.
                double topBot2 = 0.3d * viewHeight / 2.0d;
                float scaleY2 = (float) (topBot2 * 2.0d / 4.0d + (0.7d * viewHeight + topBot2));
                float scaleX12 = (float) (viewWidth * 3.0d / 4.0d);
                float scaleX22 = (float) (viewWidth * 1.0d / 4.0d);
                canvas.drawLine(scaleX22, scaleY2, scaleX12, scaleY2, mapPaint);
                canvas.drawLine(scaleX22, scaleY2, scaleX22, scaleY2 - 4.0f, mapPaint);
                canvas.drawLine(scaleX12, scaleY2, scaleX12, scaleY2 - 4.0f, mapPaint);
                Rect bnds7 = new Rect();
                mapPaint.getTextBounds(disp, 0, disp.length(), bnds7);
                // nX is the bar's midpoint, which is the horizontal centre of the view, and it is
                // reused for the north marker.
                float nX = (scaleX12 + scaleX22) / 2.0f;
                canvas.drawText(disp, nX - (bnds7.width() / 2), scaleY2 + ((bnds7.height() * 3) / 2), mapPaint);
                // North marker near the top of the view
                float sR = textHeightPx < 15 ? 15.0f : (float) textHeightPx;
                // A triangle on nX with its apex at sR/3 + sR/2 and its base at 1.5*sR. With sR =
                // 25, the apex is at about 20.8, the base at 37.5, and the base is about 16.7 px
                // wide.
                float halfSR = sR / 2.0f;
                float thirdSR = sR / 3.0f;
                float nLeft = nX - thirdSR;
                float nRight = nX + thirdSR;
                float nY0 = thirdSR + halfSR;
                float nY1 = sR + halfSR;
                canvas.drawLine(nX, nY0, nLeft, nY1, mapPaint);
                canvas.drawLine(nX, nY0, nRight, nY1, mapPaint);
                canvas.drawLine(nLeft, nY1, nRight, nY1, mapPaint);
                Path pN = new Path();
                pN.moveTo(nX, nY0);
                pN.lineTo(nLeft, nY1);
                pN.lineTo(nRight, nY1);
                pN.lineTo(nX, nY0);
                canvas.drawPath(pN, textPaint4);
                Rect bnds8 = new Rect();
                mapPaint.getTextBounds("N", 0, 1, bnds8);
                canvas.drawText("N", nX - ((bnds8.width() * 5) / 8), sR + ((bnds8.height() * 3) / 2) + halfSR, mapPaint);
                // A one-shot request from another screen to centre the map.
                SharedPreferences shared = act3.getApplicationContext().getSharedPreferences("MapPref", Context.MODE_PRIVATE);
                // The new pan takes effect on the next frame. invalidate schedules it, and commit
                // clears the flag synchronously so the request is applied once.
                if (shared.getBoolean("UseMapCentreLocation", false)) {
                    float glat3 = shared.getFloat("MapCentreLat", 0.0f);
                    float glon2 = shared.getFloat("MapCentreLon", 0.0f);
                    double scale = act3.scale;
                    act3.panX = viewWidth / 2.0d / scale - glon2 + act3.originX;
                    act3.panY = viewHeight / 2.0d / scale - glat3 + act3.originY;
                    invalidate();
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putBoolean("UseMapCentreLocation", false);
                    editor.commit();
                }
                // The goto line is the last layer drawn, so it lies on top of everything else.
                if (!showTargetLine) {
                    return;
                }
                float trackLinePx = (float) (tracklogPx * 2);
                Paint gotoLine = new Paint();
                gotoLine.setDither(true);
                gotoLine.setColor(Color.rgb(255, 127, 39));
                gotoLine.setStyle(Paint.Style.FILL_AND_STROKE);
                gotoLine.setStrokeJoin(Paint.Join.ROUND);
                gotoLine.setStrokeCap(Paint.Cap.ROUND);
                gotoLine.setStrokeWidth(trackLinePx);
                // The line runs from the last stored fix to the stored target coordinates, using
                // the same screen transform as the other layers. It is drawn only when a target
                // name is stored.
                if (gotoPrefs2.getString("TargetWaypoint", "").length() > 0) {
                    float targetLat = gotoPrefs2.getFloat("TargetWaypointLat", 0.0f);
                    float targetLon = gotoPrefs2.getFloat("TargetWaypointLon", 0.0f);
                    double scale = act3.scale;
                    canvas.drawLine((float) ((lastLon - act3.originX + act3.panX) * scale), (float) (viewHeight - (lastLat - act3.originY + act3.panY) * scale), (float) ((targetLon - act3.originX + act3.panX) * scale), (float) (viewHeight - (targetLat - act3.originY + act3.panY) * scale), gotoLine);
                }
            }
        }
    }
}
