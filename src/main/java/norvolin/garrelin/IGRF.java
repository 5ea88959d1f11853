/*
 * Reads models and their coefficients from the lines of a coefficient file, picks the model whose
 * validity holds a decimal year such as julday returns, and has GeoMath load, combine and evaluate
 * the coefficients to give a declination in degrees. Compute sends every line through ReadHeader,
 * which tells header lines from coefficient lines. The GeoMath calls are tied together by the 1, 2
 * and 3 passed last, so they must run in the order shown, with the same numbers.
 */
package norvolin.garrelin;

import java.util.StringTokenizer;

import app.garrelin.ui.GeoMath;

/**
 * Magnetic declination from a spherical harmonic model of the Earth's field, given as the lines
 * of an IGRF.COF file. The file holds one or more models. Each starts with a header line
 *   name epoch nmax nmaxSV 0 validFrom validTo altMin altMax name 0
 * followed by one line per degree n and order m, n from 1 to nmax:
 *   n m g h gSV hSV name lineNumber
 * with g and h in nT and their yearly change gSV and hSV in nT per year. A model with secular
 * variation (nmaxSV above 0) is carried from its epoch to the date; one without it is interpolated
 * towards the model that follows it in the file. The field arithmetic is GeoMath's, which works at
 * sea level.
 */
public class IGRF {

	public static class GlobalPosition {
		public double latitude;
		public double longitude;
		public double altitude;
	}

	public static class MagneticField {
		/** Degrees east of true north. */
		public double declination;
	}

	/**
	 * The date as a decimal year: 1 January 2022 gives 2022.0 and 2 July 2022 gives 2022.4986.
	 */
	public static double julday(int month, int day, int year) {
		// Days before each month in a common year; a month outside 1 to 12 throws
		// ArrayIndexOutOfBoundsException here, and julday does not catch it.
		int[] daysBeforeMonth = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
		boolean bLeapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		// The leap day counts only from March on: month 3, day 1 of a leap year gives 59 + 1 + 1 =
		// 61, and the fraction below is 60 / 366 ≈ 0.164.
		int nDayOfYear = daysBeforeMonth[month - 1] + day + ((bLeapYear && month > 2) ? 1 : 0);
		return year + (nDayOfYear - 1) / (bLeapYear ? 366.0 : 365.0);
	}

	/**
	 * Uses the first model whose validity holds the date. Returns null when no model does, when a
	 * model without secular variation has no model after it, or when the lines cannot be read.
	 */
	public MagneticField Compute(String[] COFFile, int nNofLines, GlobalPosition position, double date) {
		if (COFFile == null)
			return null;
		try {
			for (int i = 0; i < nNofLines; i++) {
				double[] header = ReadHeader(COFFile[i]);
				// Coefficient lines give null and are passed over. The first header whose range
				// from validFrom to validTo holds the date, with both ends included, is used.
				if (header == null || date < header[4] || date > header[5])
					continue;
				int nmax1 = (int) header[1];
				int nmaxSV = (int) header[2];
				int nmax;
				GeoMath.loadCoefficients(COFFile, 1, i, nmax1, 1);
				// With secular variation the yearly changes are loaded as well, and
				// blendCoefficients carries the model from its epoch header[0] to the date,
				// returning the degree to evaluate.
				if (nmaxSV > 0) {
					GeoMath.loadCoefficients(COFFile, 0, i, nmaxSV, 2);
					nmax = GeoMath.blendCoefficients(date, header[0], nmax1, nmaxSV, 3);
				} else {
					// Without secular variation, the next header line below this model, after its
					// coefficient lines, gives the model to interpolate towards. If the file ends
					// first, there is none and the result is null.
					int next = i + 1;
					while (next < nNofLines && ReadHeader(COFFile[next]) == null)
						next++;
					if (next >= nNofLines)
						return null;
					double[] nextHeader = ReadHeader(COFFile[next]);
					GeoMath.loadCoefficients(COFFile, 1, next, (int) nextHeader[1], 2);
					nmax = GeoMath.interpolateLinear(date, header[0], nmax1, nextHeader[0], (int) nextHeader[1], 3);
				}
				// The same 3 that the blend or the interpolation wrote to is passed here. The
				// angle left in angleResult is turned into degrees with RAD_TO_DEG.
				GeoMath.computeFieldVector(position.latitude, position.longitude, nmax, 3);
				GeoMath.updateAngle(3);
				MagneticField field = new MagneticField();
				field.declination = GeoMath.angleResult * GeoMath.RAD_TO_DEG;
				return field;
			}
		} catch (RuntimeException e) {
			// a line too short or a number that does not parse
		}
		// Reached when no header is valid for the date, and also when nNofLines is 0 or less.
		return null;
	}

	/**
	 * A header line starts with the model's name, a coefficient line with a number. Returns epoch,
	 * nmax, nmaxSV, the unused third degree, validFrom and validTo, or null for any other line.
	 */
	static double[] ReadHeader(String sLine) {
		// A blank line has no token and is not a header. Any other line whose first token does not
		// start with a digit is read as a header, and one with fewer than six numbers after that
		// token throws NoSuchElementException, so Compute returns null instead of skipping it.
		StringTokenizer st = new StringTokenizer(sLine);
		if (!st.hasMoreTokens() || Character.isDigit(st.nextToken().charAt(0)))
			return null;
		double[] header = new double[6];
		for (int n = 0; n < header.length; n++)
			header[n] = Double.parseDouble(st.nextToken());
		return header;
	}
}
