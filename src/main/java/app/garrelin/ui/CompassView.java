/*
 * Draws a compass: a dial bitmap turned against the current bearing, a fixed north marker, the
 * bearing as text, an optional pitch and roll readout, a needle in one of two styles, an optional
 * spirit-level bubble and a centre mark. Layout comes from the public size fields, angles from
 * bearing, pitch and roll, and display choices from default shared preferences read through
 * activity on every draw. Every shape is placed around one centre (px, py) worked out at the start
 * of onDraw. Rotated points use x·cos − y·sin for x and y·cos + x·sin for y about that centre.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;

import norvolin.garrelin.CompassActivity;

public final class CompassView extends View {
   /**
    * Both onDraw and CompassLongClickListener read preferences through this activity.
    */
   public CompassActivity activity;
   public Paint highlightPaint;
   public Paint measurePaint;
   public Paint textPaint;
   public Paint linePaint;
   public Paint centerDotPaint;
   public Bitmap dialBitmap;
   /**
    * Degrees; onDraw rotates the dial by its negative and converts it to radians for the needle.
    */
   public float bearing;
   /**
    * Degrees; 90 moves the bubble by a full dial radius.
    */
   public float pitch;
   public float roll;
   public int lastValue;
   public int height;
   public int size;
   public boolean insetEnabled;
   public int diameter;

   public CompassView(Context ctx) {
      super(ctx);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      // Preferences are read on each draw, so a changed setting shows on the next redraw.
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
      boolean classicMode = prefs.getBoolean("UseClassicCompassStyle", false);
      boolean showPitchRoll = prefs.getBoolean("ShowPitchAndRoll", false);
      prefs.getBoolean("MagneticCompass", true);

      float rx = (float)this.diameter / 2.0f;
      int ry = 0;
      // The inset moves the dial right and down by an eighth of size.
      if (this.insetEnabled) {
         ry = this.size / 8;
      }

      int by = 0;
      if (this.insetEnabled) {
         by = this.size / 8;
      }

      // With diameter 400, size 400, height 800 and inset on, ry = by = 50, so the centre is (250,
      // 450).
      float px = (float)ry + rx;
      float py = (float)(this.height / 2 - this.size / 2 + by) + rx;
      Matrix matrix = new Matrix();
      matrix.reset();
      matrix.setTranslate((float)ry, (float)(this.height / 2 - this.size / 2 + by));
      // The rotation is applied after the translation and about the dial centre, so the dial turns
      // in place rather than around the view's corner.
      matrix.postRotate(-this.bearing, px, py);
      // Without a bitmap the dial is skipped but everything else is still drawn.
      if (this.dialBitmap != null) {
         canvas.drawBitmap(this.dialBitmap, matrix, (Paint)null);
      }

      // Fixed north marker above the dial
      double a = -6.265732014659643D;
      // b is minus one degree in radians; a differs from plus one degree by a full turn, so sin
      // and cos treat it as +1°. The two base corners therefore sit one degree either side of
      // straight up, at 1.025 times the radius.
      double b = -0.017453292519943295D;
      double offset = 1.025D;
      double d1 = Math.sin(a) * (offset * (double)rx);
      double e1 = Math.cos(a) * (offset * (double)rx);
      double d2 = Math.sin(b) * (offset * (double)rx);
      double e2 = Math.cos(b) * (offset * (double)rx);
      // The apex is 1.07 radii above the centre, beyond the corners; this marker does not rotate
      // with the bearing.
      float nt = py - rx - rx * 0.07F;
      Path northPath = new Path();
      northPath.moveTo(px, nt);
      northPath.lineTo((float)(d1 + (double)px), (float)((double)py - e1));
      northPath.lineTo((float)(d2 + (double)px), (float)((double)py - e2));
      northPath.lineTo(px, nt);
      canvas.drawPath(northPath, this.linePaint);
      // Same half-up rounding and 0..359 folding as the long-click dialog, so both show the same
      // number.
      int bearingInt = (int)(this.bearing + 0.5F);
      if (bearingInt < 0) {
         bearingInt += 360;
      }

      if (bearingInt == 360) {
         bearingInt = 0;
      }

      String bearingStr = bearingInt + "\u00B0";
      Rect bounds = new Rect();
      this.measurePaint.getTextBounds(bearingStr, 0, bearingStr.length(), bounds);
      // Bounds come from measurePaint but the text is drawn with textPaint; centring is exact only
      // when both paints measure alike. The baseline sits at 3/16 of the view height.
      canvas.drawText(bearingStr, (this.getMeasuredWidth() - bounds.width()) / 2, this.getMeasuredHeight() * 3 / 16, this.textPaint);
      if (showPitchRoll) {
         String pitch = (int)(this.pitch + 0.5F) + "\u00B0";
         bounds = new Rect();
         this.measurePaint.getTextBounds(pitch, 0, pitch.length(), bounds);
         // Integer arithmetic places the pitch block one eighth of the way across the spare width,
         // at 11/12 of the height, with the value drawn 1.5 text heights below its arrow label.
         canvas.drawText(" ^", (this.getMeasuredWidth() - bounds.width()) / 8, this.getMeasuredHeight() * 11 / 12, this.textPaint);
         canvas.drawText(pitch, (float)((this.getMeasuredWidth() - bounds.width()) / 8), (float)(this.getMeasuredHeight() * 11 / 12 + bounds.height() * 3 / 2), this.textPaint);
         String roll = (int)(this.roll + 0.5F) + "\u00B0";
         bounds = new Rect();
         this.measurePaint.getTextBounds(roll, 0, roll.length(), bounds);
         // The roll block uses the same layout at seven eighths of the spare width.
         canvas.drawText("<-->", (this.getMeasuredWidth() - bounds.width()) * 7 / 8, this.getMeasuredHeight() * 11 / 12, this.textPaint);
         canvas.drawText(roll, (float)((this.getMeasuredWidth() - bounds.width()) * 7 / 8), (float)(this.getMeasuredHeight() * 11 / 12 + bounds.height() * 3 / 2), this.textPaint);
      }

      // A TextSize below 15 narrows the needle: R becomes 9 instead of 12, so each corner sits 27
      // rather than 36 pixels from the centre.
      boolean smallText = prefs.getInt("TextSize", 25) < 15;
      Paint needlePaint = new Paint();
      needlePaint.setStyle(Paint.Style.FILL);
      float R = smallText ? 9.0F : 12.0F;
      float r1 = -rx * 0.7F;
      float c1 = -R * 3.0F;
      float c2 = R * 3.0F;
      double b1 = (double)(-this.bearing) * Math.PI / 180.0D;
      // b1 is the negated bearing in radians; b2 points the opposite way for the second half of
      // the classic needle.
      double b2 = b1 + Math.PI;
      float baseX;
      float baseY;
      float tipX;
      float tipY;
      float c12;
      float c22;
      if (classicMode) {
         // Two-coloured needle: white half first, then the red north half
         for(int i1 = 1; i1 >= 0; --i1) {
            double angle = i1 == 0 ? b1 : b2;
            needlePaint.setColor(i1 == 0 ? -65536 : -1);
            baseX = (float)(Math.cos(angle) * 0.0D - Math.sin(angle) * (double)r1) + px;
            baseY = (float)(Math.cos(angle) * (double)r1 + Math.sin(angle) * 0.0D) + py;
            tipX = (float)(Math.cos(angle) * (double)c1 - Math.sin(angle) * 0.0D) + px;
            tipY = (float)(Math.cos(angle) * 0.0D + Math.sin(angle) * (double)c1) + py;
            c12 = (float)(Math.cos(angle) * (double)c2 - Math.sin(angle) * 0.0D) + px;
            c22 = (float)(Math.cos(angle) * 0.0D + Math.sin(angle) * (double)c2) + py;
            Path path = new Path();
            path.moveTo(tipX, tipY);
            path.lineTo(baseX, baseY);
            path.lineTo(c12, c22);
            path.lineTo(tipX, tipY);
            canvas.drawPath(path, needlePaint);
         }
      } else {
         // The modern needle is one flat red head near the rim. With rx = 200 and R = 12, the far
         // point is 116 out, and the corners are 96 out and 14 either side.
         double inset = 0.11D * (double)rx;
         float c2Inset = (float)((double)c2 - inset);
         needlePaint.setColor(-65536);
         double tipOffset = (double)(float)(0.12D * (double)rx + (double)r1);
         baseX = (float)(Math.cos(b1) * 0.0D - Math.sin(b1) * tipOffset) + px;
         baseY = (float)(Math.cos(b1) * tipOffset + Math.sin(b1) * 0.0D) + py;
         double c1Inset = (double)(float)((double)c1 + inset);
         double backOffset = (double)(float)(0.0D - (double)rx * 0.48D);
         tipX = (float)(Math.cos(b1) * c1Inset - Math.sin(b1) * backOffset) + px;
         tipY = (float)(Math.cos(b1) * backOffset + Math.sin(b1) * c1Inset) + py;
         c12 = (float)(Math.cos(b1) * (double)c2Inset - Math.sin(b1) * backOffset) + px;
         c22 = (float)(Math.cos(b1) * backOffset + Math.sin(b1) * (double)c2Inset) + py;
         Path bearingPath = new Path();
         bearingPath.moveTo(tipX, tipY);
         bearingPath.lineTo(baseX, baseY);
         bearingPath.lineTo(c12, c22);
         bearingPath.lineTo(tipX, tipY);
         canvas.drawPath(bearingPath, needlePaint);
      }

      // Spirit-level bubble, highlighted when it covers the centre
      if (prefs.getBoolean("ShowBubble", true)) {
         // Roll moves the bubble left and pitch moves it down, with 90 degrees equal to a full
         // radius; values beyond 90 place it outside the dial.
         float bx = this.pitch;
         float by2 = this.roll;
         float bubbleX = px - by2 / 90.0F * rx;
         float bubbleY = bx / 90.0F * rx + py;
         float rr = rx * 0.05F;
         Paint bubblePaint = this.measurePaint;
         // The bubble is highlighted when the centre lies inside the square around it. For
         // example, with rx = 200, pitch 2 and roll 0, the bubble sits 4.4 below the centre with
         // radius 10, so it is highlighted.
         if (px > bubbleX - rr && px < bubbleX + rr && py > bubbleY - rr && py < bubbleY + rr) {
            bubblePaint = this.highlightPaint;
         }

         canvas.drawCircle(bubbleX, bubbleY, rr, bubblePaint);
      }

      if (classicMode) {
         // The classic style marks the centre with a dot 0.02 radii across.
         canvas.drawCircle(px, py, rx * 0.02F, this.centerDotPaint);
      } else {
         // Small rotated cross at the centre
         float r2 = rx * 0.085F;
         // Two arms of half-length 0.085 radii, turned by the same negated bearing as the needle,
         // form the cross.
         double cS = (double)(-this.bearing / 180.0F) * Math.PI;
         double negR2 = (double)(-r2);
         float cSC = (float)(Math.cos(cS) * negR2 - Math.sin(cS) * 0.0D + (double)px);
         float cSCY = (float)(Math.cos(cS) * 0.0D + Math.sin(cS) * negR2 + (double)py);
         float cSR = (float)(Math.cos(cS) * (double)r2 - Math.sin(cS) * 0.0D + (double)px);
         float cSRY = (float)(Math.cos(cS) * 0.0D + Math.sin(cS) * (double)r2 + (double)py);
         float nSC = (float)(Math.cos(cS) * 0.0D - Math.sin(cS) * negR2 + (double)px);
         float nSCY = (float)(Math.cos(cS) * negR2 + Math.sin(cS) * 0.0D + (double)py);
         float nSR = (float)(Math.cos(cS) * 0.0D - Math.sin(cS) * (double)r2 + (double)px);
         float nSRY = (float)(Math.cos(cS) * (double)r2 + Math.sin(cS) * 0.0D + (double)py);
         canvas.drawLine(cSC, cSCY, cSR, cSRY, this.linePaint);
         canvas.drawLine(nSC, nSCY, nSR, nSRY, this.linePaint);
      }

   }
}
