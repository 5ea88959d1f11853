package astro;

import common.GeoPoint;

public abstract class MoonCalculator {

    /**
     * Obliquity of the ecliptic, 23.4397 degrees, converted to radians.
     */
    public static final double obliquity = GeoPoint.toRadians(23.4397);

    /**
     * Computes the equatorial position of the Moon.
     *
     * @param year      The exact year.
     * @param month     The exact month.
     * @param day       The exact day.
     * @param hour      The exact hour.
     * @param minute    The exact minute.
     * @param second    The exact second.
     * @param timeZone  The time-zone in hours.
     * @param latitude  The observer's latitude in degrees.
     * @param longitude The observer's longitude in degrees.
     * @return The position of the Moon with west holding the Right Ascension (RA) in degrees,
     * north the Declination (Dec) in degrees, east set to 0 and south the refraction-corrected
     * altitude in degrees.
     */
    @SuppressWarnings("unused")
    public static Bounds moonPosition(int year, int month, int day, int hour, int minute, int second, float timeZone,
                                      double latitude, double longitude) {

        // 1. calculate days passed since 1. January 2000
        var d1 = (minute / 60d) + hour;
        // Converts local time to UT in hours. Example: 14:30:00 at timeZone +2 gives d2 = 12.5.
        var d2 = (second / 3600d) + d1 + (-1 * timeZone);
        // 2451545.0 is the Julian Day of the J2000 epoch; d2 / 24 adds the fraction of the day.
        var j2000 = (GeoPoint.julianDay(year, month, day) - 2451545.0) + (d2 / 24);

        // 2. calculate some useful quantities
        var pos = moonEclipticPosition(j2000);

        // 3. calculate Local Siderial Time
        var longitudeInRadians = GeoPoint.toRadians(-longitude);
        // Sidereal angle: 280.16 degrees at J2000, advancing about 360.9856 degrees per day.
        var localSiderialTimeInRadians = GeoPoint.toRadians(280.16 + 360.9856235 * j2000);

        // Hour angle. longitudeInRadians is already negated, so subtracting it adds the
        // east-positive longitude.
        var lha = localSiderialTimeInRadians - longitudeInRadians - pos.west;
        var moonPitchInRadians = GeoPoint.toRadians(latitude);

        // 4. calculate altitude
        var altitudeInRadians = Math.asin((Math.sin(moonPitchInRadians) * Math.sin(pos.north))
            + (Math.cos(moonPitchInRadians) * Math.cos(pos.north) * Math.cos(lha)));

        // 5a. altitude correction for refraction
        var parallaxInRadians = GeoPoint.toRadians(0.017) / Math.tan(GeoPoint.toRadians(10.26 / (altitudeInRadians * 180 / Math.PI + 5.10))
            + altitudeInRadians);
        var aInRadians = altitudeInRadians + parallaxInRadians;

        // azimuth, computed but not returned
        var azyInRadians = Math.sin(lha);
        var azxInRadians = (Math.cos(lha) * Math.sin(moonPitchInRadians)) -
            (Math.tan(pos.north) * Math.cos(moonPitchInRadians));

        var azInRadians = Math.atan2(azyInRadians, azxInRadians);
        // Radians are converted to degrees, e.g. PI/2 becomes 90. Type 0 makes toString print no
        // coordinates.
        return new Bounds(pos.west * 180 / Math.PI, pos.north * 180 / Math.PI, 0.0d,
            aInRadians * 180 / Math.PI, 0);
    }

    /**
     * Computes the equatorial position of the Moon from its ecliptic coordinates.
     *
     * @param j2000 The days passed since 1. January 2000.
     * @return The position of the Moon with west holding the Right Ascension in radians,
     * north the Declination in radians, east the distance to Earth in kilometers and
     * south set to 0.
     */
    public static Bounds moonEclipticPosition(double j2000) {

        // Rates are in degrees per day since J2000 and are converted to radians; no reduction to
        // 0..2PI is needed for the trigonometry.
        var ml = GeoPoint.toRadians(13.176396 * j2000 + 218.316);            // mean longitude
        var ma = GeoPoint.toRadians(13.064993 * j2000 + 134.963);            // mean anomaly
        var mf = GeoPoint.toRadians(13.229350 * j2000 + 93.272);             // mean distance

        var ll = ml
            + GeoPoint.toRadians(6.289) * Math.sin(ma);                     // longitude
        var b = GeoPoint.toRadians(5.128) * Math.sin(mf);                   // latitude
        // Distance in km ranges from 364,096 (cos = 1) to 405,906 (cos = -1).
        var dt = 385001 - 20905 * Math.cos(ma);                        // distance to earth

        // Right ascension from ecliptic longitude and latitude, taken through atan2 so the
        // quadrant is kept.
        var lInRadians = Math.atan2(Math.sin(ll) * Math.cos(obliquity) - Math.tan(b) * Math.sin(obliquity),
            Math.cos(ll));
        var bInRadians = moonLatitude(ll, b);

        // Returned in radians, with east holding the distance in km.
        return new Bounds(lInRadians, bInRadians, dt, 0.0, 0);
    }

    /**
     * Computes the declination of the Moon from its ecliptic coordinates.
     *
     * @param l The ecliptic longitude of the Moon.
     * @param b The ecliptic latitude of the Moon.
     * @return The declination of the Moon in radians.
     */
    public static double moonLatitude(double l, double b) {
        // Both arguments are in radians. asin keeps the result within -PI/2..PI/2.
        var x = (Math.sin(b) * Math.cos(obliquity))
            + (Math.cos(b) * Math.sin(obliquity) * Math.sin(l));
        return Math.asin(x);
    }
}
