/*
 * Draws a polar sky plot of satellites, with dilution of precision and optionally the GPS time.
 * onDraw reads size, paints, label size and the satellite list from public fields, so the owner
 * must set these beforehand; the view's measured size is not used. Each list element is cast to
 * ViewConfig. Satellites in the fix feed a least-squares geometry matrix whose inverse yields
 * PDOP, HDOP and VDOP, and every satellite is placed by elevation and azimuth.
 */
package app.garrelin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.internal.ads.StringHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import Jama.Matrix;
import datum.DatumIndex;

public final class SkyView extends View {

    public int width;
    public int height;

    public int    labelSize;
    public Paint textPaint;
    public Paint gridPaint;
    public Paint highPaintPrimary;
    public Paint highPaintSecondary;
    public Paint midPaintPrimary;
    public Paint midPaintSecondary;
    public Paint lowPaintPrimary;
    public Paint lowPaintSecondary;
    public Paint lowLabelPaint;
    public Paint infoPaint;

    /**
     * Raw list of ViewConfig items. When it is null, only the grid, a zero count and no DOP are
     * drawn.
     */
    public ArrayList satellites;
    public boolean  showGpsTime;
    public long     gpsTimeMillis;

    public SkyView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {

        int w     = width;
        int h     = height;
        int cx    = w / 2;
        int cy    = h / 2;
		// Both radii use width only: outerR is the horizon at elevation 0 and r marks elevation
		// 45. For w = 600, cx = 300, r = 100 and outerR = 200.
		int r = w / 6;
        int outerR = w / 3;

        // Draw grid
        canvas.drawCircle((float)cx, (float)cy, (float)r,      gridPaint);
        canvas.drawCircle((float)cx, (float)cy, (float)outerR, gridPaint);
        canvas.drawLine((float)cx, (float)(cy - outerR), (float)cx, (float)(cy + outerR), gridPaint);
        canvas.drawLine((float)r,  (float)cy, (float)(w - r),   (float)cy, gridPaint);

        // labelOffset is an int, so labelOffset / 8 drops fractions. With labelSize 14 the offset
        // is 24, which puts N 3 pixels above the outer circle.
        int labelOffset = labelSize + 10;
        canvas.drawText("N", (float)cx, (float)(cy - outerR - labelOffset / 8), textPaint);
        canvas.drawText("S", (float)cx, (float)(cy + outerR + labelOffset),     textPaint);
        canvas.drawText("E", (float)(cx + w * 2 / 6 + labelOffset / 2), (float)(cy + labelOffset / 4), textPaint);
        canvas.drawText("W", (float)(cx - w * 2 / 6 - labelOffset / 2), (float)(cy + labelOffset / 4), textPaint);

        ArrayList satellitesList = satellites;
        int fixedCount = 0;
        int totalCount = 0;
        int usedCount = 0;
        Translation dop    = null;
        boolean     dopOk  = false;

        if (satellitesList != null) {
            totalCount = satellitesList.size();

            for (int i = 0; i < totalCount; i++) {
                if (((ViewConfig) satellitesList.get(i)).usedInFix) {
                    fixedCount++;
                }
            }

            // The four unknowns, east, north, up and clock, need at least four satellites in the
            // fix. With fewer, no DOP is shown.
            if (fixedCount >= 4) {
                double[] elevations = new double[fixedCount];
                double[] azimuths   = new double[fixedCount];

                int idx = 0;
                for (int i = 0; i < totalCount; i++) {
                    if (((ViewConfig) satellitesList.get(i)).usedInFix) {
                        elevations[idx] = ((ViewConfig) satellitesList.get(i)).elevation;
                        azimuths[idx]   = ((ViewConfig) satellitesList.get(i)).azimuth;
                        idx++;
                    }
                }

                try {
                    // Each row is the unit line of sight in east, north and up, plus 1 for the
                    // receiver clock. A satellite at elevation 90 gives 0, 0, 1, 1.
                    double[][] A = new double[elevations.length][4];
                    for (int i = 0; i < elevations.length; i++) {
                        double elRad = elevations[i] * (Math.PI / 180.0);
                        double azRad = azimuths[i]   * (Math.PI / 180.0);
                        A[i][0] = Math.sin(azRad) * Math.cos(elRad);
                        A[i][1] = Math.cos(azRad) * Math.cos(elRad);
                        A[i][2] = Math.sin(elRad);
                        A[i][3] = 1.0;
                    }

                    Matrix matrix = new Matrix(A);
                    Matrix matrixT = new Matrix(matrix.getColumnDimension(), matrix.getRowDimension());
                    double[][] tArr = matrixT.getArray();
                    for (int row = 0; row < matrix.getRowDimension(); row++) {
                        for (int col = 0; col < matrix.getColumnDimension(); col++) {
                            tArr[col][row] = matrix.getArray()[row][col];
                        }
                    }
                    Matrix cov = matrixT.times(matrix);
                    // Jama throws a RuntimeException for a singular matrix, for example when every
                    // satellite shares one direction. The catch then leaves dopOk false.
                    Matrix covInv = cov.inverse();
                    double[][] invArr = covInv.getArray();
                    // The diagonal of the inverse gives the variance factors: PDOP uses east,
                    // north and up, HDOP uses east and north, and VDOP uses up alone. The clock
                    // term is left out.
                    double pdopSq = invArr[0][0] + invArr[1][1] + invArr[2][2];
                    double hdopSq = invArr[0][0] + invArr[1][1];
                    double vdopSq = invArr[2][2];

                    // Translation serves as a holder here: dx holds PDOP, dy holds HDOP and dz
                    // holds VDOP.
                    dop = new Translation();
                    dop.dx = Math.sqrt(pdopSq);
                    dop.dy = Math.sqrt(hdopSq);
                    dop.dz = Math.sqrt(vdopSq);

                    // A negative diagonal from a near-singular inverse makes sqrt return NaN. Such
                    // results, and infinities, are dropped rather than drawn.
                    if (Double.isNaN(dop.dx)  || Double.isInfinite(dop.dx)  ||
                        Double.isNaN(dop.dy)  || Double.isInfinite(dop.dy)  ||
                        Double.isNaN(dop.dz)  || Double.isInfinite(dop.dz)) {
                        dop = null;
                    }
                    dopOk = (dop != null);
                } catch (RuntimeException ex) {
                    dop = null;
                }
            }

            // Draw satellites – two passes: those not in use, then those in use
            Paint paintToUse;
            Paint labelPaint;

            // Pass 1 draws satellites not in the fix with the primary paints, and pass 2 draws
            // those in the fix with the secondary paints, so where circles overlap the used ones
            // sit on top.
            for (int pass = 1; pass <= 2; pass++) {
                for (int i = 0; i < totalCount; i++) {
                    paintToUse = (pass == 1) ? lowPaintPrimary : lowPaintSecondary;
                    labelPaint = (pass == 1) ? lowLabelPaint   : textPaint;

                    ViewConfig sat = (ViewConfig) satellitesList.get(i);
                    if (sat.usedInFix) {
                        if (pass == 1) continue;
                        usedCount++;
                    } else {
                        if (pass == 2) continue;
                        // Unused satellites reporting azimuth and elevation both 0 are skipped.
                        // Used ones are still drawn, at the top of the outer circle.
                        if (sat.azimuth == 0F && sat.elevation == 0F) continue;
                    }

                    float abbrevSize = 0.5F;
                    // SNR below 15 keeps the low paint at size 0.5, 15 up to 30 picks the mid
                    // paints at 0.75, and 30 or more picks the high paints at full size.
                    if (sat.snr < 15.0) {
                        paintToUse = (pass == 1) ? lowPaintPrimary : lowPaintSecondary;
                    } else if (sat.snr >= 15 && sat.snr < 30) {
                        paintToUse = (pass == 1) ? midPaintPrimary : midPaintSecondary;
                        abbrevSize = 0.75F;
                    } else if (sat.snr >= 30) {
                        paintToUse = (pass == 1) ? highPaintPrimary : highPaintSecondary;
                        abbrevSize = 1.0F;
                    }

                    // For w = 700 and SNR 20, the marker radius is 700 × 0.75 / 35 = 15 pixels.
                    float symbolRadius = (float) w * abbrevSize / 35.0F;
                    // Distance from the centre is linear in zenith angle: elevation 90 sits at the
                    // centre, 0 on the outer circle, and 45 at w / 6 on the inner circle.
                    float skyPosition  = (90.0F - sat.elevation) / 90.0F * (float) w / 3.0F;
                    // Using 180 minus azimuth, with sin for x and cos for y, puts north up and
                    // east right. Azimuth 0 gives y = cy - skyPosition, and azimuth 90 gives x =
                    // cx + skyPosition.
                    double azimuthRad  = (180.0F - sat.azimuth) * (Math.PI / 180.0);
                    float px = ((float) cx) + ((float)Math.sin(azimuthRad)) * skyPosition;
                    float py = ((float) cy) + ((float)Math.cos(azimuthRad)) * skyPosition;

                    canvas.drawCircle(px, py, symbolRadius, paintToUse);

                    // Draw constellation prefix + PRN
                    String prefix;
                    // Constellation codes 1 to 7 get one-letter prefixes. Any other code leaves
                    // the label as the bare PRN.
                    switch (sat.constellation) {
                        case 1:  prefix = "G"; break;
                        case 2:  prefix = "S"; break;
                        case 3:  prefix = "R"; break;
                        case 4:  prefix = "J"; break;
                        case 5:  prefix = "C"; break;
                        case 6:  prefix = "E"; break;
                        case 7:  prefix = "I"; break;
                        default: prefix = "";  break;
                    }

                    canvas.drawText(UiHelper.appendInt(sat.prn, DatumIndex.newBuilder(prefix)),
                            px, py + symbolRadius + (float)labelOffset, labelPaint);
                }
            }
        }

        // Status line
        canvas.drawText(
                Integer.toString(totalCount) + " satellites (" + Integer.toString(usedCount) + " in use)",
                (float) cx, (float)(labelOffset * 10), textPaint);

        // Drawn only when the inverse gave finite results. "#.#" keeps at most one decimal, so 2.0
        // shows as 2.
        if (dopOk) {
            NumberFormat dopFormat = new DecimalFormat("#.#");
            canvas.drawText(
                    "PDOP: " + dopFormat.format(dop.dx)
                    + ", HDOP: " + dopFormat.format(dop.dy)
                    + ", VDOP: " + dopFormat.format(dop.dz),
                    (float) cx, (float)(h - labelOffset * 4), infoPaint);
        }

        if (showGpsTime) {
            Date date = new Date(gpsTimeMillis);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            // Formatting in UTC makes the shown time of day independent of the device time zone.
            // This line sits one labelOffset above the DOP line.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            canvas.drawText(
                    StringHelper.join("GPS time: ", dateFormat.format(date)),
                    (float) cx, (float)(h - labelOffset * 5), infoPaint);
        }
    }
}
