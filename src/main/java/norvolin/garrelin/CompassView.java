/*
 * Draws a compass: a face bitmap that turns against the azimuth, a fixed marker triangle, a red
 * and white needle, the bearing as text, optional pitch and roll readouts and a level bubble. A
 * caller passes sensor readings to updateData, which stores them and invalidates the view so
 * onDraw repaints. The constructor sizes the image, then init builds the paints and loads and
 * scales the face bitmap. onDraw reads the shared preferences again on every frame, so toggles
 * take effect on the next repaint. A long press opens a dialog with the rounded bearing, plus
 * pitch and roll when that preference is set.
 */
package norvolin.garrelin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class CompassView extends View {

	Context m_context;
	Bitmap m_bitmapCompass;

	/**
	 * Degrees, as given to updateData; the face turns by the negative azimuth.
	 */
	private float m_azimuth = 0;
	private float m_pitch = 0;
	private float m_roll = 0;
	/**
	 * True when the stored text size is below 15; it shrinks the image to three quarters and
	 * shifts it right and down by an eighth of the display width.
	 */
	boolean m_bSmallScreen = false;
	int m_nDisplayWidth, m_nDisplayHeight;	// real display size
	/**
	 * Side length of the square scaled bitmap; half of it is also the face radius used for every
	 * marker.
	 */
	int m_nImageWidth; 					// image size in display
	/**
	 * Holds -1 until updateAccuracy stores a value.
	 */
	public int m_nCompassAccuracy;

	private Paint paint;
	private Paint textpaint;
	private Paint filledWhitePaint;
	private Paint blackPaint;
	private Paint greenPaint;

	public CompassView(Context context, int nDisplayWidth, int nDisplayHeight, int nImageWidth) {
		super(context);
		m_context = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		int nTextSize = prefs.getInt("TextSize", 25);

		m_bSmallScreen = (nTextSize < 15);

		m_nDisplayWidth = nDisplayWidth;
		m_nDisplayHeight = nDisplayHeight;
		if (m_bSmallScreen) {
			// Multiplies before dividing, so 400 becomes 300 and 401 also becomes 300.
			nImageWidth = nImageWidth*3/4;
		}
		m_nImageWidth = nImageWidth;

		// init must run after m_nImageWidth is set, because it scales the bitmap to that size.
		m_nCompassAccuracy = -1;
		init();

		// Show pitch, roll and bearing in a dialog when long pressed!
		this.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
				boolean bPitchAndRoll = prefs.getBoolean("ShowPitchAndRoll", false);

				// Rounds to the nearest degree and wraps the result into 0..359, for example -10.2
				// gives (int)-9.7 = -9, then 351, and 359.6 rounds to 360 and becomes 0.
				int nAzimuth = (int)(m_azimuth + 0.5f);
				if (nAzimuth < 0) {
					nAzimuth += 360;
				}
				if (nAzimuth == 360) {
					nAzimuth = 0;
				}
				String bearing = String.valueOf(nAzimuth)+"\u00B0";
				String mesg= "Bearing: "+bearing;
				if (bPitchAndRoll) {
					String pitch = String.valueOf((int)(m_pitch + 0.5f))+"\u00B0";
					String roll = String.valueOf((int)(m_roll+0.5f))+"\u00B0";
					mesg += "\nPitch: "+pitch+"\nRoll: "+roll;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder
						.setMessage(mesg)
						.setPositiveButton("OK", null)
				        .show();
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	private void init() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		int nTextSize = prefs.getInt("TextSize", 25);
		boolean bPitchAndRoll = prefs.getBoolean("ShowPitchAndRoll", false);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		// Every paint uses the stored size plus 10, so the default of 25 gives 35.
		paint.setTextSize(nTextSize+10);
		paint.setStyle(Style.STROKE);

		paint.setColor(Color.LTGRAY);

		filledWhitePaint = new Paint();
		filledWhitePaint.setAntiAlias(true);
		filledWhitePaint.setStrokeWidth(2);
		filledWhitePaint.setTextSize(nTextSize+10);
		filledWhitePaint.setStyle(Style.FILL_AND_STROKE);

		filledWhitePaint.setColor(Color.WHITE);

		blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setStrokeWidth(2);
		blackPaint.setTextSize(nTextSize+10);
		blackPaint.setStyle(Style.FILL_AND_STROKE);

		blackPaint.setColor(Color.DKGRAY);

		textpaint = new Paint();
		textpaint.setAntiAlias(true);
		textpaint.setStrokeWidth(2);
		textpaint.setTextSize(nTextSize+10);
		textpaint.setStyle(Style.FILL_AND_STROKE);

		textpaint.setColor(Color.WHITE);

		greenPaint = new Paint();
		greenPaint.setAntiAlias(true);
		greenPaint.setStrokeWidth(2);
		greenPaint.setTextSize(nTextSize+10);
		greenPaint.setStyle(Style.STROKE);

		greenPaint.setColor(Color.GREEN);

		AssetManager amanager = m_context.getAssets();
		InputStream dstr;
		try {
			dstr = amanager.open("CompassFace.png");
			Bitmap bmp = BitmapFactory.decodeStream(dstr);
			if (bmp != null) {
				// If decoding yields null, the bitmap stays null and onDraw draws the markers
				// without the face.
				m_bitmapCompass = Bitmap.createScaledBitmap(bmp, m_nImageWidth, m_nImageWidth, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(m_context, "Couldn't load bitmap", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		boolean bPitchAndRoll = prefs.getBoolean("ShowPitchAndRoll", false);
		boolean bMagCompass = prefs.getBoolean("MagneticCompass", true);

		// The bitmap is square, so both centre coordinates are half its width.
		float fCenterX = m_nImageWidth/2.0f;
		float fCenterY = m_nImageWidth/2.0f;

	   	int nLeft = 0;
	   	if (m_bSmallScreen) {
	   		nLeft = m_nDisplayWidth/8;
	   	}
	   	// Centres a display-wide square vertically, so 1080x1920 gives 960 - 540 = 420.
	   	int nTop = m_nDisplayHeight/2 - m_nDisplayWidth/2;
	   	if (m_bSmallScreen) {
	   		nTop += m_nDisplayWidth/8;
	   	}
	   	float fAzimuth = m_azimuth;

		Matrix mtxRotate = new Matrix();
		mtxRotate.reset();
		mtxRotate.setTranslate(nLeft, nTop);
		// Translates first and then rotates about the translated centre, so the face spins in
		// place instead of swinging around the origin.
		mtxRotate.postRotate(-fAzimuth, fCenterX + nLeft, fCenterY + nTop);
		if (m_bitmapCompass != null) {
			canvas.drawBitmap(m_bitmapCompass, mtxRotate, null);
		}

		// the compass face fills the image, so its radius is half the image width
		float fRadius = m_nImageWidth/2.0f;
		// centre of the compass face on screen
		float fPivotX = fCenterX + nLeft;
		float fPivotY = fCenterY + nTop;

		float fTopX = fCenterX + nLeft;
		// Apex of the fixed marker, 7% of the radius above the rim.
		float fTopY = fCenterY + nTop - fRadius - 0.07f*fRadius;

		float fFlag1X, fFlag1Y, fFlag2X, fFlag2Y;
		// The base corners sit at 1.025 radius, one degree on either side of straight up (-359
		// degrees equals +1), so the marker stays still while the face turns.
		double dRadius = fRadius * 1.025;
		double dFlag1Angle = -360+1;
		double dFlag2Angle = -1;
		fFlag1X = (float)( fCenterX + nLeft + dRadius*Math.sin(Math.PI/180*dFlag1Angle) );
		fFlag1Y = (float)( fCenterY + nTop - dRadius*Math.cos(Math.PI/180*dFlag1Angle) );
		fFlag2X = (float)( fCenterX + nLeft + dRadius*Math.sin(Math.PI/180*dFlag2Angle) );
		fFlag2Y = (float)( fCenterY + nTop - dRadius*Math.cos(Math.PI/180*dFlag2Angle) );

		Path pathWhite = new Path();
		pathWhite.moveTo(fTopX, fTopY);
		pathWhite.lineTo(fFlag1X, fFlag1Y);
		pathWhite.lineTo(fFlag2X, fFlag2Y);
		pathWhite.lineTo(fTopX, fTopY);
		canvas.drawPath(pathWhite, filledWhitePaint);

		// Same rounding and wrap as in the long-press dialog.
		int n = (int)(m_azimuth + 0.5f);
		if (n < 0) {
			n += 360;
		}
		if (n == 360) {
			n = 0;
		}
		String bearing = String.valueOf(n)+"\u00B0";
		Rect readingBounds = new Rect();
		paint.getTextBounds(bearing, 0, bearing.length(), readingBounds);
		// The text is measured with paint, which has the same size as textpaint, centred
		// horizontally and placed with its baseline at one eighth of the view height.
		canvas.drawText(bearing,
						(getMeasuredWidth()-readingBounds.width())/2,
						getMeasuredHeight()*1/8,
						textpaint);

		// Pitch sits near the left edge and roll near the right, each with its value drawn one and
		// a half text heights below its caption.
		if (bPitchAndRoll) {
			String pitch = String.valueOf((int)(m_pitch + 0.5f))+"\u00B0";
			Rect incBounds = new Rect();
			paint.getTextBounds(pitch, 0, pitch.length(), incBounds);
			canvas.drawText(" ^",
							(getMeasuredWidth()-incBounds.width())*1/8,
							getMeasuredHeight()*11/12,
							textpaint);
			canvas.drawText(pitch,
							(getMeasuredWidth()-incBounds.width())*1/8,
							getMeasuredHeight()*11/12 + incBounds.height()*3/2,
							textpaint);
			String incCaption = "<-->";
			String roll = String.valueOf((int)(m_roll+0.5f))+"\u00B0";
			Rect rollBounds = new Rect();
			paint.getTextBounds(roll, 0, roll.length(), rollBounds);
			canvas.drawText(incCaption,
							(getMeasuredWidth()-rollBounds.width())*7/8,
							getMeasuredHeight()*11/12,
							textpaint);
			canvas.drawText(roll,
							(getMeasuredWidth()-rollBounds.width())*7/8,
							getMeasuredHeight()*11/12 + rollBounds.height()*3/2,
							textpaint);
		}

	   	int nTextSize = prefs.getInt("TextSize", 25);
	   	// Derived again from the current preference instead of m_bSmallScreen, so the needle
	   	// follows later size changes while the image size stays fixed at construction.
	   	boolean bSmallScreen = (nTextSize < 15);

		Paint pnt = new Paint();
		pnt.setStyle(Style.FILL);

		float fShort = 12;
		if (bSmallScreen) {
			fShort = 9;
		}
		// The needle base spans plus and minus fLong, so 12 gives a base 72 pixels wide and 9
		// gives 54.
		float fLong = 3*fShort;

		float fStartX, fStartY;
		float fStMidX, fStMidY;
		float fEndX, fEndY;
		float fAngle = -fAzimuth;

		// The first pass (i = 1) draws the white half, turned a further 180 degrees; the second
		// draws the red half pointing north, on top of it.
		for (int i = 1; i >= 0; i--) {
			double fAngleRad = Math.PI*fAngle/180.0;
			if (i == 1) {
				fAngleRad += Math.PI;
			}
			// -1 is opaque white as an ARGB int.
			int rgbColor = -1;
			if (i == 0) {
				rgbColor = Color.RED;
			}
			pnt.setColor(rgbColor);

			fStartX = 0;
			// Before rotation the tip lies straight up, at 70% of the radius from the centre.
			fStartY = -fCenterX * 0.70f;
			// rotate with respect to (0,0)
			double dNewX = fStartX * Math.cos(fAngleRad) - fStartY * Math.sin(fAngleRad);
			double dNewY = fStartX * Math.sin(fAngleRad) + fStartY * Math.cos(fAngleRad);
			// add offset
			fStartX = (float)dNewX + fPivotX;
			fStartY = (float)dNewY + fPivotY;

			// The base ends are the points plus and minus fLong on the rotated x axis.
			fStMidX = (float)(-fLong * Math.cos(fAngleRad) - 0 * Math.sin(fAngleRad));
			fStMidY = (float)(-fLong * Math.sin(fAngleRad) + 0 * Math.cos(fAngleRad));
			// add offset
			fStMidX = fStMidX + fPivotX;
			fStMidY = fStMidY + fPivotY;

			fEndX = (float)(fLong * Math.cos(fAngleRad) - 0 * Math.sin(fAngleRad));
			fEndY = (float)(fLong * Math.sin(fAngleRad) + 0 * Math.cos(fAngleRad));
			// add offset
			fEndX = fEndX + fPivotX;
			fEndY = fEndY + fPivotY;

			Path pathRed = new Path();
			pathRed.moveTo(fStMidX, fStMidY);
			pathRed.lineTo(fStartX, fStartY);
			pathRed.lineTo(fEndX, fEndY);
			pathRed.lineTo(fStMidX, fStMidY);
			canvas.drawPath(pathRed, pnt);
		}

	   	boolean bShowBubble = prefs.getBoolean("ShowBubble", true);
	   	if (bShowBubble) {
			float fMidX, fMidY;
			float fMidR;
			fMidR = fRadius*0.05f;

			// A tilt of 90 degrees moves the bubble to the rim, so a roll of 45 with radius 200
			// moves it 100 pixels left.
			fMidX = fPivotX - m_roll/90.0f*fRadius;
			fMidY = fPivotY + m_pitch/90.0f*fRadius;
			Paint circPaint = paint;
			// Green when the face centre lies inside the bubble's bounding square, meaning both
			// offsets are under 5% of the radius.
			if (fPivotX > fMidX-fMidR  &&  fPivotX < fMidX+fMidR
					&&  fPivotY > fMidY-fMidR  &&  fPivotY < fMidY+fMidR) {
				circPaint = greenPaint;
			}
			canvas.drawCircle(fMidX, fMidY, fMidR, circPaint);
	   	}
		// Hub dot at the pivot, drawn last so it covers the needle joint.
		canvas.drawCircle(fPivotX, fPivotY, fRadius*0.02f, blackPaint);
	}

	public void updateData(float azimuth, float pitch, float roll) {
		m_azimuth = azimuth;
		m_pitch = pitch;
		m_roll = roll;
		// invalidate schedules onDraw; as with any Android view, it has to be called on the UI
		// thread.
		invalidate();
	}

	public void updateAccuracy(int n) {
		// Does not trigger a redraw.
		m_nCompassAccuracy = n;
	}

}
