/*
 * Turns each GNSS status update into a list of per-satellite records and hands it to the status
 * screen's sky view for redrawing.
 */
package app.garrelin.ui;

import android.location.GnssStatus;

import norvolin.garrelin.GarreLinStatusActivity;

import java.util.ArrayList;

public final class SatelliteStatusCallback extends GnssStatus.Callback
{
	private final GarreLinStatusActivity activity;

	public SatelliteStatusCallback(GarreLinStatusActivity a)
	{
		activity = a;
	}

	@Override
	public void onSatelliteStatusChanged(GnssStatus status)
	{
		// GnssStatus status can be null -> check
		if (status != null)
		{
			ArrayList<ViewConfig> satellites = new ArrayList<>();
			int n = status.getSatelliteCount();
			for (int i = 0; i < n; i++)
			{
				ViewConfig satellite = new ViewConfig();
				satellite.prn = status.getSvid(i);
				satellite.constellation = status.getConstellationType(i);
				// snr holds the carrier-to-noise density in dB-Hz.
				satellite.snr = status.getCn0DbHz(i);
				satellite.usedInFix = status.usedInFix(i);
				satellite.elevation = status.getElevationDegrees(i);
				satellite.azimuth = status.getAzimuthDegrees(i);
				satellites.add(satellite);
			}
			SkyView skyView = activity.skyView;
			// The list is assigned only once fully built, replacing the previous one, and
			// invalidate then requests a redraw.
			skyView.satellites = satellites;
			skyView.invalidate();
		}
	}
}
