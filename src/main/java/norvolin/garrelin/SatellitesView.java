/*
 * Draws a GPS sky plot: range rings and cross-hairs centred on the display, with each satellite
 * placed by azimuth and elevation and coloured and sized by signal-to-noise ratio. Callers pass in
 * a satellite list through updateData and a timestamp through updateTime. Each call stores its
 * value and then invalidates the view so that onDraw repaints. onDraw also works out PDOP, HDOP
 * and VDOP from the satellites used in the fix by calling ComputeDOP, which inverts a geometry
 * matrix with Jama. It then prints the satellite counts, the DOP values and the UTC time.
 */
package norvolin.garrelin;

import Jama.Matrix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.preference.PreferenceManager;
import android.view.View;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SatellitesView extends View {
	
	Context m_context;
	/**
	 * Text size in pixels from preferences; the larger text paints use this value plus 10, and all
	 * label offsets in onDraw are fractions of that sum.
	 */
	int m_nTextSize;
	int m_nImageWidth;
	boolean m_bSmallScreen;
	/**
	 * Width sets every radius, so the horizon ring has radius width/3; height only places the
	 * centre and the text rows near the bottom.
	 */
	int m_nDisplayWidth;
	int m_nDisplayHeight;

	private Paint           greenFillPaint;
	private Paint           greenHollowPaint;
	private Paint           greyFillPaint;
	private Paint           greyHollowPaint;
	private Paint           yellowFillPaint;
	private Paint           yellowHollowPaint;
	private Paint           whitePaint;
	private Paint           textPaint;
	private Paint           greyTextPaint;
	private Paint           smallTextPaint;
	
	/**
	 * Latest list from updateData; while it is null, onDraw draws only the grid and "0 satellites
	 * (0 in use)".
	 */
	ArrayList<GpsSatellite> m_sats;
	
	/**
	 * Set by updateTime and never cleared, so the time line keeps showing after the first
	 * timestamp.
	 */
	boolean 				m_bHaveGPSTime = false;
	long 					m_gpsTime = 0;

	/**
	 * Dilution-of-precision results; every instance returned by ComputeDOP has all three fields
	 * finite.
	 */
	static class DOP {
		public double PDOP;
		public double HDOP;
		public double VDOP;
	}

	public SatellitesView(Context context, int nWidth, int nHeight, int nMapMode) {
		super(context);

		m_context = context; 
		SharedPreferences  SharedPrefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		m_nTextSize=SharedPrefs.getInt("TextSize", 25); // UNITS ARE PIXELS
		if(m_nTextSize<15) m_bSmallScreen=true; else m_bSmallScreen=false;
		m_nDisplayWidth=nWidth;
		m_nDisplayHeight=nHeight;

        // Must run after m_nTextSize is read, because the text paints take their sizes from it.
        init(); // to set up my paint configurations
	}

	/**
	 * Hollow paints with stroke 2 mark satellites not used in the fix and filled paints mark those
	 * used; onDraw picks the colour from the SNR.
	 */
	private void init() {
		greenFillPaint = new Paint();
		greenFillPaint.setAntiAlias(true);
		greenFillPaint.setStrokeWidth(1);
		greenFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		greenFillPaint.setColor(Color.GREEN);

		greenHollowPaint = new Paint();
		greenHollowPaint.setAntiAlias(true);
		greenHollowPaint.setStrokeWidth(2);
		greenHollowPaint.setStyle(Paint.Style.STROKE );
		greenHollowPaint.setColor(Color.GREEN);

		yellowFillPaint = new Paint();
		yellowFillPaint.setAntiAlias(true);
		yellowFillPaint.setStrokeWidth(1);
		yellowFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		yellowFillPaint.setColor(Color.YELLOW);

		yellowHollowPaint = new Paint();
		yellowHollowPaint.setAntiAlias(true);
		yellowHollowPaint.setStrokeWidth(2);
		yellowHollowPaint.setStyle(Paint.Style.STROKE );
		yellowHollowPaint.setColor(Color.YELLOW);

		greyFillPaint = new Paint();
		greyFillPaint.setAntiAlias(true);
		greyFillPaint.setStrokeWidth(1);
		greyFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		greyFillPaint.setColor(Color.GRAY);

		greyHollowPaint = new Paint();
		greyHollowPaint.setAntiAlias(true);
		greyHollowPaint.setStrokeWidth(2);
		greyHollowPaint.setStyle(Paint.Style.STROKE );
		greyHollowPaint.setColor(Color.GRAY);

		whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setStrokeWidth(1);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setColor(Color.WHITE);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(1);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(m_nTextSize+10);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		smallTextPaint = new Paint();
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setStrokeWidth(1);
		smallTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		smallTextPaint.setColor(Color.WHITE);
		smallTextPaint.setTextSize(m_nTextSize);
		smallTextPaint.setTextAlign(Paint.Align.CENTER);

		greyTextPaint = new Paint();
		greyTextPaint.setAntiAlias(true);
		greyTextPaint.setStrokeWidth(1);
		greyTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		greyTextPaint.setColor(Color.GRAY);
		greyTextPaint.setTextSize(m_nTextSize+10);
		greyTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Compute DOP values.
	 * 
	 * dElev and dAzim hold the elevation and azimuth in degrees of each satellite used in the fix.
	 * Returns null for fewer than 4 satellites or when no finite DOP values can be computed.
	 */
	static DOP ComputeDOP(int nSats, double[] dElev, double[] dAzim) {
		final double d2r = Math.PI/180.0;
		// There are four unknowns (east, north, up and receiver clock), so fewer than four rows
		// would make T'T singular.
		if(nSats<4) 
			return null;
		try {
			// one row per satellite: unit line-of-sight vector, last column 1 for the clock term
			double[][] dTCT=new double[nSats][4];
			
			// Columns are east, north, up and clock; for example azimuth 90° and elevation 0° give
			// the row (1, 0, 0, 1).
			for(int i=0; i<nSats; i++) {
				double elev = dElev[i] * d2r;
				double azim = dAzim[i] * d2r;
				dTCT[i][0] = Math.sin(azim)*Math.cos(elev);
				dTCT[i][1] = Math.cos(azim)*Math.cos(elev);
				dTCT[i][2] = Math.sin(elev);
				dTCT[i][3] = 1.0;
			}
			
			// compute q matrix, take out the diagonal elements
			Matrix T = new Matrix(dTCT);
			// Q = (T'T)^-1; a singular matrix makes Jama throw a RuntimeException, which is caught
			// below and returns null.
			Matrix q = (T.transpose().times(T)).inverse();

			double qw, qn, qe;

			// Diagonal entries 0, 1 and 2 are the east, north and up terms; the clock entry at
			// index 3 is left out.
			qe=q.get(0,0);
			qn=q.get(1,1);
			qw=q.get(2,2);

			SatellitesView.DOP dop = new SatellitesView.DOP();
			// PDOP combines all three axes, HDOP the two horizontal ones and VDOP the up axis
			// alone.
			dop.PDOP=Math.sqrt(qe+qn+qw);
			dop.HDOP=Math.sqrt(qe+qn);
			dop.VDOP=Math.sqrt(qw);

			
			// A badly conditioned inverse can give negative diagonals, and their square roots are
			// NaN; returning null here stops onDraw from printing the DOP line.
			if(Double.isNaN(dop.PDOP)||Double.isInfinite(dop.PDOP)||
					Double.isNaN(dop.HDOP)||Double.isInfinite(dop.HDOP)||
					Double.isNaN(dop.VDOP)||Double.isInfinite(dop.VDOP)) {
				return null;
			}

			return dop;
		} catch (RuntimeException e) {
			return null;
		}		
	}

	/**
	 * Draws the grid first so that the satellites are painted over it.
	 */
	protected void onDraw(Canvas canvas) {
		Paint TextType;
		float fSymbolScale;
		int   SatsInView=0, SatsInUse=0;
		float fSatX, fSatY;
		DOP   dop = null;
		
		// Figure out a place to hang the labels N S E W
		// setting more things NOT to the constants but to related to the actual width
		canvas.drawCircle(m_nDisplayWidth/2, m_nDisplayHeight/2, m_nDisplayWidth/6, whitePaint); 
		// The outer ring (width/3) is elevation 0 and the inner ring (width/6) is elevation 45°,
		// which matches the radial formula used below.
		canvas.drawCircle(m_nDisplayWidth/2, m_nDisplayHeight/2, m_nDisplayWidth*1/3, whitePaint);
		canvas.drawLine((m_nDisplayWidth/2), (m_nDisplayHeight/2)-m_nDisplayWidth*1/3, (m_nDisplayWidth/2), (m_nDisplayHeight/2)+m_nDisplayWidth*1/3, whitePaint);
		canvas.drawLine(m_nDisplayWidth/6, m_nDisplayHeight/2, (m_nDisplayWidth)-(m_nDisplayWidth/6), m_nDisplayHeight/2, whitePaint);

		// Labels are offset by fractions of the text height to clear the outer ring; S sits a full
		// height lower because text is drawn above its baseline.
		canvas.drawText("N", m_nDisplayWidth/2, m_nDisplayHeight/2 - m_nDisplayWidth*1/3-(m_nTextSize+10)/8,  textPaint);
		canvas.drawText("S", m_nDisplayWidth/2, m_nDisplayHeight/2 + m_nDisplayWidth*1/3+(m_nTextSize+10),  textPaint);
		canvas.drawText("E", m_nDisplayWidth/2 + m_nDisplayWidth*2/6+(m_nTextSize+10)/2, m_nDisplayHeight/2 +(m_nTextSize+10)/4,  textPaint);
		canvas.drawText("W", m_nDisplayWidth/2 - m_nDisplayWidth*2/6-(m_nTextSize+10)/2, m_nDisplayHeight/2 +(m_nTextSize+10)/4,  textPaint);
			
		boolean bHavePDOP = false;
		if( m_sats!=null ) {
			int nSats = m_sats.size();
			SatsInView = nSats;
			// A labelled block, so the break skips the DOP step when fewer than four satellites
			// are used, leaving dop null.
			unpackSatsList:
			{
				int nSatsUsed=0;
				
				// The first scan only counts, so the arrays below are sized exactly.
				for(int s=0; s<nSats; s++) {
					if(m_sats.get(s).usedInFix()) nSatsUsed++;
				}
				if(nSatsUsed<4) 
					break unpackSatsList;				
				double[] dElev = new double[nSatsUsed];
				double[] dAzim = new double[nSatsUsed];
				int nSat=0;
				for(int s=0; s<nSats; s++) {
					if(m_sats.get(s).usedInFix()) {
						dElev[nSat] = m_sats.get(s).getElevation();
						dAzim[nSat] = m_sats.get(s).getAzimuth();
						nSat++;
					}
				}
				dop = ComputeDOP(nSatsUsed, dElev, dAzim);
				bHavePDOP = dop != null;
			}
			
			// Satellites used in the fix are drawn in the second pass so they appear on top of
			// unused ones.
			for(int pass=1; pass<=2; pass++) { // pass 1 draws satellites not in use, pass 2 those in use
				for(int s=0; s<nSats; s++) {
					Paint paint = (pass==1) ? greyHollowPaint : greyFillPaint;
					TextType = (pass==1) ? greyTextPaint : textPaint;
					GpsSatellite sat = m_sats.get(s);

					// SatsInUse is only counted in pass 2, so each used satellite is counted once.
					if(sat.usedInFix()) {
						if(pass==1) continue;
						SatsInUse++;
					} else {
						// An unused satellite at azimuth 0 and elevation 0 is not drawn, but it is
						// still counted in SatsInView.
						if(pass==2 || (sat.getAzimuth()==0 && sat.getElevation()==0)) {
							continue; // skip satellites without a known position
						} 
					}
					fSymbolScale=0.5f;
					// SNR bands: below 15 is grey at half size, from 15 up to but not including 30
					// is yellow at 0.75, and 30 or more is green at full size.
					if(sat.getSnr()<15) {
						paint = (pass==1) ? greyHollowPaint : greyFillPaint;
						fSymbolScale=0.5f;
					} else if(sat.getSnr()>=15  && sat.getSnr()<30) {
						paint = (pass==1) ? yellowHollowPaint : yellowFillPaint;
						fSymbolScale=0.75f;
					} else if(sat.getSnr()>=30) {
						paint = (pass==1) ? greenHollowPaint : greenFillPaint;
						fSymbolScale=1.0f;
					}

					// Compute where to draw this satellite.
					float dSize = fSymbolScale * m_nDisplayWidth / 35f;

					// Symbol radius is scale·width/35; for example, a width of 700 at full scale
					// gives 20 px.
					float fAzim = sat.getAzimuth();
					// Radial distance is 0 at the zenith and width/3 at the horizon; for example,
					// width 600 and elevation 30° give 60/90·200 ≈ 133 px.
					float dLength = (90.0f-sat.getElevation()) / 90.0f * m_nDisplayWidth / 3.0f;
					
					// Azimuth 0 gives dx = −L, so north is up, and azimuth 90 gives dy = +L, so
					// east is to the right.
					float dx = (float)Math.cos((180.0-fAzim)*Math.PI / 180.0) * dLength;
					float dy = (float)Math.sin((180.0-fAzim)*Math.PI / 180.0) * dLength;
					fSatX = m_nDisplayWidth / 2 + dy;
					fSatY = m_nDisplayHeight / 2 + dx;

					canvas.drawCircle( fSatX, fSatY, dSize, paint ); 

					// The PRN label is drawn one text height below the bottom edge of the symbol.
					canvas.drawText(Integer.toString(sat.getPrn()), fSatX, fSatY + dSize + (m_nTextSize+10), TextType);
				} // for each satellite
			} // for(int pass=1; pass<=2; pass++)
		}

		canvas.drawText(Integer.toString(SatsInView)+" satellites ("+Integer.toString(SatsInUse)+" in use)", m_nDisplayWidth/2, (m_nTextSize+10)*2, textPaint);

		// "#.#" shows at most one decimal place, so 1.26 is shown as "1.3".
		if( bHavePDOP && dop!=null ) {
			DecimalFormat df = new DecimalFormat("#.#");
			canvas.drawText("PDOP: "+df.format(dop.PDOP)+", HDOP: "+df.format(dop.HDOP)+", VDOP: "+df.format(dop.VDOP), 
					m_nDisplayWidth/2, m_nDisplayHeight- (m_nTextSize+10)*4, smallTextPaint);
		}
		// Epoch milliseconds are shown as HH:mm:ss in UTC, and the date part is dropped.
		if( m_bHaveGPSTime ){
		    Date date = new Date( m_gpsTime );        
	        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	        
	        // Drawn one text row above the DOP line (5 text heights up from the bottom instead of
	        // 4).
	        canvas.drawText("GPS time: "+formatter.format(date), m_nDisplayWidth/2, m_nDisplayHeight- (m_nTextSize+10)*5, smallTextPaint);
		}
	}
	
	/**
	 * Keeps the caller's list itself, so any later changes the caller makes to it appear on the
	 * next redraw.
	 */
	public void updateData( ArrayList<GpsSatellite> sats ) {
		m_sats = sats;
        invalidate();
	}
	
	public void updateTime( long timestampInMS ) {
		m_bHaveGPSTime = true;
		m_gpsTime = timestampInMS;
		invalidate();
	}
	
}
