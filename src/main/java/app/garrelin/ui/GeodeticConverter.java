/*
 * Converts between geographic longitude/latitude in degrees and transverse Mercator plane
 * coordinates, shifts points between geodetic datums, and formats angles as text. createProjection
 * builds a converter and fills the public fields, which toPlane and toGeographic then pass into
 * the Gauss-Krüger series methods. Datum shifts go through convertDatum, which picks a route by
 * datum code. Each route converts geodetic to Earth-centred Cartesian, applies a scaled
 * small-angle rotation plus a translation, and converts back with cartesianToGeodetic. Geographic
 * Vec2 results carry longitude in x and latitude in y.
 */
package app.garrelin.ui;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import datum.DatumIndex;

/**
 * toPlane and toGeographic read the instance fields on every call and do no validation, so the
 * fields must be set first, normally by createProjection.
 */
public final class GeodeticConverter {
    /**
     * Added to the series easting in gaussKrugerForward and subtracted first in
     * gaussKrugerInverse, in the same units as semiMajorAxis.
     */
    public double falseEasting;
    /**
     * Equatorial radius, which createProjection takes from ELLIPSOID_PARAMS, or 0.0 when the code
     * has no pair.
     */
    public double semiMajorAxis;
    /**
     * Central meridian scale; createProjection always sets 0.9996. It multiplies the forward
     * results and divides the offsets in the inverse.
     */
    public double scaleFactor;
    /**
     * Only value 1 enables the Gauss-Krüger path in toPlane and toGeographic; createProjection
     * sets 2 for system 5 and 3 for system 4, and for those both methods return a fresh Vec2.
     */
    public int systemKind;
    /**
     * createProjection derives this from the system's DatumIndex ordinal, and it is passed through
     * DatumIndex.ordinal again before the table is indexed.
     */
    public int systemCode; // ellipsoid code, selects a pair in ELLIPSOID_PARAMS
    /**
     * First eccentricity squared, e² = 2f − f², the second entry of the selected pair.
     */
    public double eccentricitySquared;
    /**
     * Central meridian in degrees, used only when zoneNumber is 0; createProjection sets 173.0 for
     * system 6 and 0.0 otherwise.
     */
    public double originLongitude;
    /**
     * Added to the northing; gaussKrugerForward also subtracts the origin arc Mo from it, which is
     * zero when the origin latitude is 0.
     */
    public double falseNorthing;
    /**
     * A nonzero zone n fixes the central meridian at (n − 53)·6 + 135 degrees, so zone 54 gives
     * 141; zero falls back to originLongitude.
     */
    public int zoneNumber;

    public static final double RAD_TO_DEG = 180.0 / Math.PI;
    public static final double DEG_TO_RAD = Math.PI / 180.0;
    // pairs of semi-major axis and eccentricity squared
    public static final double[] ELLIPSOID_PARAMS = {
        6378160.0, 0.006694541855,
        6378137.0, 0.006694380035512838,
        6378388.0, 0.006722670062316669,
        6378293.639, 0.006785145922,
        6378137.0, 0.006694380004260827
    };

    /**
     * Takes degrees and converts them to radians for the series, passing 0.0 as the origin
     * latitude so no origin arc is subtracted; x is easting and y is northing. For any systemKind
     * other than 1, an untouched new Vec2 is returned.
     */
    public final Vec2 toPlane(double lon, double lat) {
        if (systemKind == 1) {
            return gaussKrugerForward(lon * DEG_TO_RAD, lat * DEG_TO_RAD,
                    zoneNumber, falseEasting, falseNorthing, semiMajorAxis,
                    eccentricitySquared, originLongitude, 0.0, scaleFactor);
        }
        return new Vec2();
    }

    /**
     * Reverse of toPlane: gaussKrugerInverse returns radians, so both components are divided by
     * DEG_TO_RAD to give degrees; other kinds return the fresh Vec2 unchanged.
     */
    public final Vec2 toGeographic(double easting, double northing) {
        Vec2 result = new Vec2();
        if (systemKind == 1) {
            result = gaussKrugerInverse(easting, northing, zoneNumber, falseEasting,
                    falseNorthing, semiMajorAxis, eccentricitySquared, originLongitude,
                    0.0, scaleFactor);
            result.x = result.x / DEG_TO_RAD;
            result.y = result.y / DEG_TO_RAD;
        }
        return result;
    }

    /**
     * Takes latitude first but returns longitude in x. Both system indices go through
     * DatumIndex.values(9) to get datum codes. The codes may be remapped by region, are compared
     * for equality, and their DatumIndex.ordinal values select the conversion chain in the switch.
     */
    public static Vec2 convertDatum(double lat, double lon, int fromSystem, int toSystem) {
        Vec2 converted = new Vec2();
        int sourceDatum = DatumIndex.values(9)[fromSystem];
        int targetDatum = DatumIndex.values(9)[toSystem];

        // The flag is true only for latitudes below −30 and longitudes above 160. In that region
        // codes 1 and 2 become 5 and codes 3, 9 and 7 become 6, for source and target alike; 5, 6
        // and all other codes stay as they are.
        boolean inJapan = lat < -30.0 && lon > 160.0;
        if (inJapan && sourceDatum != 5 && sourceDatum != 6) {
            if (sourceDatum == 1 || sourceDatum == 2) {
                sourceDatum = 5;
            } else if (sourceDatum == 3 || sourceDatum == 9 || sourceDatum == 7) {
                sourceDatum = 6;
            }
        }
        if (inJapan && targetDatum != 5 && targetDatum != 6) {
            if (targetDatum == 1 || targetDatum == 2) {
                targetDatum = 5;
            } else if (targetDatum == 3 || targetDatum == 9 || targetDatum == 7) {
                targetDatum = 6;
            }
        }

        // Equal codes or an in-range point copy the input into converted and fall through; the
        // switch below runs only when the codes differ. Only a point outside ±90/±180 with
        // differing codes reaches the offset branches, and each of them returns at once.
        if (sourceDatum == targetDatum || (lat >= -90.0 && lat <= 90.0 && lon >= -180.0 && lon <= 180.0)) {
            converted.x = lon;
            converted.y = lat;
        } else if ((sourceDatum == 1 || sourceDatum == 2)
                && (targetDatum == 3 || targetDatum == 9 || targetDatum == 7)) {
            // From codes 1 or 2 toward 3, 9 or 7, both coordinates get a fixed positive offset in
            // degrees.
            converted.y = lat + 0.0014444444444444446;
            converted.x = lon + 0.0013055555555555557;
            return converted;
        } else if (sourceDatum == 3 || sourceDatum == 9 || sourceDatum == 7) {
            // From 3, 9 or 7 toward any other code, the same amounts are subtracted; all remaining
            // pairs return the point unchanged.
            converted.y = lat - 0.0014444444444444446;
            converted.x = lon - 0.0013055555555555557;
            return converted;
        } else {
            converted.y = lat;
            converted.x = lon;
            return converted;
        }

        // The cases are DatumIndex ordinals of the codes, not the codes themselves. Because
        // converted already holds the input, every default branch returns the point unchanged.
        if (sourceDatum != targetDatum) {
            int sourceSystem = DatumIndex.ordinal(sourceDatum);
            int targetSystem = DatumIndex.ordinal(targetDatum);
            switch (sourceSystem) {
                // Ordinal 0 reads its input with the legacy parameter set and ordinal 1 with the
                // current set; for each listed target, the point first goes through tokyoToWgs84.
                case 0:
                    switch (targetSystem) {
                        case 8:
                            Vec2 intermediate = tokyoToWgs84(lat, lon, true);
                            return jgd2000ToWgs84(intermediate.y, intermediate.x);
                        case 2:
                            return tokyoToWgs84(lat, lon, true);
                        // Between ordinals 0 and 1, the point is lifted with one parameter set and
                        // lowered with the other, so the net shift is the difference of the two
                        // transforms.
                        case 1:
                            intermediate = tokyoToWgs84(lat, lon, true);
                            lat = intermediate.y;
                            lon = intermediate.x;
                            return wgs84ToTokyo(lat, lon, false);
                        // Targets 3 and 6 take the tokyoToWgs84 result as it is, rebuilt into a
                        // new Vec2 with the same x=lon, y=lat layout.
                        case 3:
                        case 6:
                            intermediate = tokyoToWgs84(lat, lon, true);
                            lat = intermediate.y;
                            lon = intermediate.x;
                            converted = new Vec2();
                            converted.x = lon;
                            converted.y = lat;
                            return converted;
                        default:
                            return converted;
                    }
                case 1:
                    switch (targetSystem) {
                        case 8:
                            Vec2 intermediate = tokyoToWgs84(lat, lon, false);
                            return jgd2000ToWgs84(intermediate.y, intermediate.x);
                        case 2:
                            return tokyoToWgs84(lat, lon, false);
                        case 0:
                            Vec2 intermediate0 = tokyoToWgs84(lat, lon, false);
                            return wgs84ToTokyo(intermediate0.y, intermediate0.x, true);
                        case 3:
                        case 6:
                            intermediate = tokyoToWgs84(lat, lon, false);
                            lat = intermediate.y;
                            lon = intermediate.x;
                            converted = new Vec2();
                            converted.x = lon;
                            converted.y = lat;
                            return converted;
                        default:
                            return converted;
                    }
                // Ordinals 2, 3 and 6 form one family: conversions among them copy the point,
                // while targets 8, 1 and 0 use jgd2000ToWgs84 or wgs84ToTokyo directly.
                case 2:
                    switch (targetSystem) {
                        case 8:
                            return jgd2000ToWgs84(lat, lon);
                        case 1:
                            return wgs84ToTokyo(lat, lon, false);
                        case 0:
                            return wgs84ToTokyo(lat, lon, true);
                        case 3:
                        case 6:
                            converted = new Vec2();
                            converted.x = lon;
                            converted.y = lat;
                            return converted;
                        default:
                            return converted;
                    }
                case 3:
                    switch (targetSystem) {
                        case 8:
                            return jgd2000ToWgs84(lat, lon);
                        case 2:
                            converted = new Vec2();
                            converted.x = lon;
                            converted.y = lat;
                            return converted;
                        case 1:
                            return wgs84ToTokyo(lat, lon, false);
                        case 0:
                            return wgs84ToTokyo(lat, lon, true);
                        case 6:
                            converted = new Vec2();
                            converted.x = lon;
                            converted.y = lat;
                            return converted;
                        default:
                            return converted;
                    }
                // Ordinals 4 and 5 pair only with each other and then copy; since converted
                // already holds the input, every target gives the unchanged point.
                case 4:
                    if (targetSystem == 5) {
                        converted = new Vec2();
                        converted.x = lon;
                        converted.y = lat;
                    }
                    return converted;
                case 5:
                    if (targetSystem == 4) {
                        converted = new Vec2();
                        converted.x = lon;
                        converted.y = lat;
                    }
                    return converted;
                case 6:
                    switch (targetSystem) {
                        case 8:
                            return jgd2000ToWgs84(lat, lon);
                        case 1:
                            return wgs84ToTokyo(lat, lon, false);
                        case 2:
                            converted = new Vec2();
                            converted.x = lon;
                            converted.y = lat;
                            return converted;
                        case 0:
                            return wgs84ToTokyo(lat, lon, true);
                        case 3:
                            converted = new Vec2();
                            converted.x = lon;
                            converted.y = lat;
                            return converted;
                        default:
                            return converted;
                    }
                // From ordinal 8, every listed target first applies wgs84ToJgd2000; targets 1 and
                // 0 then lower the result with wgs84ToTokyo.
                case 8:
                    switch (targetSystem) {
                        case 2:
                            return wgs84ToJgd2000(lat, lon);
                        case 1:
                            Vec2 intermediate = wgs84ToJgd2000(lat, lon);
                            return wgs84ToTokyo(intermediate.y, intermediate.x, false);
                        case 0:
                            intermediate = wgs84ToJgd2000(lat, lon);
                            return wgs84ToTokyo(intermediate.y, intermediate.x, true);
                        case 3:
                        case 6:
                            intermediate = wgs84ToJgd2000(lat, lon);
                            lat = intermediate.y;
                            lon = intermediate.x;
                            converted = new Vec2();
                            converted.x = lon;
                            converted.y = lat;
                            return converted;
                        default:
                            return converted;
                    }
                default:
                    return converted;
            }
        }
        // Reached only when the source and target codes are equal, and returns the copied input.
        return converted;
    }

    /**
     * The ellipsoid code comes from the system's DatumIndex ordinal (0 or 1 → 1, 3 → 4, 4 → 3, 6 →
     * 5, anything else → 2). The false origin and the kind come from the raw system value.
     */
    public static GeodeticConverter createProjection(int system, int zone, boolean northernIgnoredNoOp) {
        int systemCode = DatumIndex.ordinal(system);
        if (systemCode == 0 || systemCode == 1) {
            systemCode = 1;
        } else if (systemCode == 3) {
            systemCode = 4;
        } else if (systemCode == 4) {
            systemCode = 3;
        } else if (systemCode == 6) {
            systemCode = 5;
        } else {
            systemCode = 2;
        }

        double falseEasting;
        double falseNorthing;
        // The boolean picks a false northing of 0 or 10 000 000; systems 5 and 6 overwrite it
        // below.
        if (!northernIgnoredNoOp) {
            falseNorthing = 0.0;
        } else {
            falseNorthing = 10000000.0;
        }

        // System 5 gets a fixed false easting and northing and kind 2. System 6 clears the zone,
        // so the series use originLongitude 173 with a 1 600 000 false easting under kind 1. All
        // other systems use a 500 000 false easting with the zone's central meridian.
        if (system == 5) {
            falseEasting = 2510000.0;
            falseNorthing = 6023150.0;
        } else if (system == 6) {
            zone = 0;
            falseEasting = 1600000.0;
            falseNorthing = 10000000.0;
        } else {
            falseEasting = 500000.0;
        }

        GeodeticConverter projection = new GeodeticConverter();
        projection.systemKind = (system == 5) ? 2 : ((system == 4) ? 3 : 1);
        projection.systemCode = systemCode;
        projection.zoneNumber = zone;
        projection.falseEasting = falseEasting;
        projection.falseNorthing = falseNorthing;
        projection.originLongitude = 0.0;
        projection.scaleFactor = 0.9996;
        projection.semiMajorAxis = 0.0;
        projection.eccentricitySquared = 0.0;
        int familyIndex = DatumIndex.ordinal(projection.systemCode);
        // The pair index is the ordinal of the mapped code, doubled for the radius and doubled
        // plus one for e². The table holds five pairs, so ordinals 0 to 4 select a pair and any
        // larger ordinal leaves both values at 0.0.
        projection.semiMajorAxis = (familyIndex < 5)
                ? ELLIPSOID_PARAMS[familyIndex * 2]
                : 0.0;
        familyIndex = DatumIndex.ordinal(projection.systemCode);
        projection.eccentricitySquared = (familyIndex < 5)
                ? ELLIPSOID_PARAMS[familyIndex * 2 + 1]
                : 0.0;
        if (system == 6) {
            projection.originLongitude = 173.0;
        }
        return projection;
    }

    /**
     * Applies scale·R·X + d on a single ellipsoid. The point goes to Cartesian, is rotated, scaled
     * and shifted by (dx, dy, dz), then is converted back with the same radius and inverse
     * flattening, so only the frame changes.
     */
    public static Vec2 wgs84ToJgd2000(double latitude, double longitude) {
        // The rotation angles are given in arc seconds and are converted to radians here, as in
        // the other transforms.
        double tx = 0.0394924 * DEG_TO_RAD / 3600.0;
        double ty = 0.0327221 * DEG_TO_RAD / 3600.0;
        double tz = DEG_TO_RAD * 0.0328979 / 3600.0;
        double dx = -0.06155;
        double dy = 0.01087;
        double dz = 0.04019;
        double scale = 1.000000009994;
        ProfileSample tokyo = geodeticToCartesian(latitude, longitude, 6378137.0, 298.257222101);
        // Row-major 3×3 matrix for multiplyMatrixVector; jgd2000ToWgs84 uses its transpose.
        double[] r = {1.0, tz, -ty, -tz, 1.0, tx, ty, -tx, 1.0};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i * 3 + j] *= scale;
            }
        }
        double[] targetVec = {tokyo.x, tokyo.y, tokyo.z};
        double[] transformedVec = multiplyMatrixVector(r, targetVec);
        return cartesianToGeodetic(transformedVec[0] + dx, transformedVec[1] + dy, transformedVec[2] + dz,
                6378137.0, 298.257222101);
    }

    /**
     * Inverts wgs84ToJgd2000 to first order: the point is divided by the scale, the scaled
     * translation is removed, and the transposed rotation undoes the small rotation.
     */
    public static Vec2 jgd2000ToWgs84(double latitude, double longitude) {
        double tx = 0.0394924 * DEG_TO_RAD / 3600.0;
        double ty = 0.0327221 * DEG_TO_RAD / 3600.0;
        double tz = DEG_TO_RAD * 0.0328979 / 3600.0;
        double scale = 1.000000009994;
        ProfileSample geo = geodeticToCartesian(latitude, longitude, 6378137.0, 298.257222101);
        double[] r = {1.0, -tz, ty, tz, 1.0, -tx, -ty, tx, 1.0};
        // These constants are the forward translations divided by the scale: −0.06155 /
        // 1.000000009994 ≈ −0.0615499993849, so this step forms (X − d) / s.
        double[] sourceVec = {geo.x / scale - (-0.061549999384869304),
            geo.y / scale - 0.01086999989136522, geo.z / scale - 0.04018999959834114};
        double[] jgdVec = multiplyMatrixVector(r, sourceVec);
        return cartesianToGeodetic(jgdVec[0], jgdVec[1], jgdVec[2], 6378137.0, 298.257222101);
    }

    /**
     * Converts degrees on an ellipsoid, given by its radius and inverse flattening, into
     * Earth-centred X, Y, Z in the radius's units. The added 0.0 terms are a zero height, so the
     * point lies on the surface; lat 0, lon 0 on 6378137 gives (6378137, 0, 0).
     */
    public static ProfileSample geodeticToCartesian(double lat, double lon, double major, double invFlat) {
        double flat = 1.0 / invFlat;
        double e2 = 2.0 * flat - flat * flat;
        lat *= DEG_TO_RAD;
        lon *= DEG_TO_RAD;
        double sinLat = Math.sin(lat);
        double sinLon = Math.sin(lon);
        double cosLat = Math.cos(lat);
        double cosLon = Math.cos(lon);
        // Prime vertical radius of curvature, N = a / √(1 − e² sin²φ).
        double n = major / Math.sqrt(1.0 - e2 * sinLat * sinLat);
        ProfileSample out = new ProfileSample();
        out.x = (n + 0.0) * cosLat * cosLon;
        out.y = (n + 0.0) * cosLat * sinLon;
        out.z = (n * (1.0 - e2) + 0.0) * sinLat;
        return out;
    }

    /**
     * Multiplies a row-major 3×3 matrix by a 3-vector; the matrix needs at least nine entries and
     * the vector three.
     */
    public static double[] multiplyMatrixVector(double[] matrix, double[] vector) {
        double[] out = new double[3];
        out[0] = matrix[0] * vector[0] + matrix[1] * vector[1] + matrix[2] * vector[2];
        out[1] = matrix[3] * vector[0] + matrix[4] * vector[1] + matrix[5] * vector[2];
        out[2] = matrix[6] * vector[0] + matrix[7] * vector[1] + matrix[8] * vector[2];
        return out;
    }

    // Seven-parameter transform: params are tx, ty, tz, rx, ry, rz (arc seconds) and scale (ppm);
    // the signs are flipped when forward is false.
    public static ProfileSample helmertTransform(double x, double y, double z, double[] params, boolean forward) {
        // Negating all seven values inverts the transform only to first order, because the result
        // is still s·R·X + t rather than the algebraic inverse; 0.5 ppm gives a factor of
        // 1.0000005 forward and 0.9999995 back.
        double sign;
        if (forward) {
            sign = 1.0;
        } else {
            sign = -1.0;
        }
        double tx = params[0] * sign;
        double ty = params[1] * sign;
        double tz = params[2] * sign;
        double rxRad = params[3] * sign * DEG_TO_RAD / 3600.0;
        double ryRad = params[4] * sign * DEG_TO_RAD / 3600.0;
        double rzRad = params[5] * sign * DEG_TO_RAD / 3600.0;
        double scale = params[6] * sign;
        // Small-angle rotation with rz above the diagonal in row 0, the same layout tokyoToWgs84
        // builds.
        double[][] r = new double[3][3];
        r[0][0] = 1.0;
        r[0][1] = rzRad;
        r[0][2] = -ryRad;
        r[1][0] = -rzRad;
        r[1][1] = 1.0;
        r[1][2] = rxRad;
        r[2][0] = ryRad;
        r[2][1] = -rxRad;
        r[2][2] = 1.0;
        double scaleFactor = scale * 1.0e-06 + 1.0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i][j] *= scaleFactor;
            }
        }
        ProfileSample out = new ProfileSample();
        out.x = r[0][2] * z + (r[0][1] * y + r[0][0] * x) + tx;
        out.y = r[1][2] * z + (r[1][1] * y + r[1][0] * x) + ty;
        out.z = r[2][2] * z + (r[2][1] * y + r[2][0] * x) + tz;
        return out;
    }

    /**
     * The pattern comes from WaypointUtils.buildDecimalPattern with 7 and the requested decimals.
     * HALF_UP makes ties round away from zero instead of DecimalFormat's default half-even.
     */
    public static String formatDecimal(double value, int decimals) {
        DecimalFormat formatter = new DecimalFormat(WaypointUtils.buildDecimalPattern(7, decimals));
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        return formatter.format(value);
    }

    /**
     * format must not be null, because equals is called on it. "Deg" keeps the sign and adds no
     * suffix; "DMS" and any other string use the absolute value, with negativeSuffix or
     * positiveSuffix chosen by the sign.
     */
    public static String formatCoordinate(double value, String format, String negativeSuffix,
            String positiveSuffix, int decimalOnly, int minutesPrecision, int detailedPrecision) {
        if (format.equals("Deg")) {
            return new DecimalFormat(WaypointUtils.buildDecimalPattern(1, decimalOnly)).format(value);
        }
        if (format.equals("DMS")) {
            boolean negative = value < 0.0;
            value = Math.abs(value);
            NumberFormat formatter = new DecimalFormat(WaypointUtils.buildDecimalPattern(1, detailedPrecision));
            // Casting to int truncates, and value is non-negative here, so this floors.
            int degrees = (int) value;
            double fraction = value - degrees;
            int minutes = (int) (fraction * 60.0);
            // Seconds are the remainder after the whole minutes, from 0 up to just under 60 before
            // formatting.
            double seconds = (fraction - minutes / 60.0) * 3600.0;
            // The check compares formatted text, so rounding is caught. For example, 35.99999999
            // gives 35°, 59′ and about 59.99996″; if that prints the same as 60, seconds reset to
            // 0 and minutes carry, and the 60′ then becomes 36° 0′.
            if (formatter.format(seconds).equals(formatter.format(60.0))) {
                seconds = 0.0;
                minutes++;
            }
            if (minutes == 60) {
                minutes = 0;
                degrees++;
            }
            String ddd = Integer.toString(degrees);
            String mm = Integer.toString(minutes);
            String hemisphere = negative ? negativeSuffix : positiveSuffix;
            return ddd + "° " + mm + "' " + formatter.format(seconds) + "\" " + hemisphere;
        }
        // Any other format gives degrees and decimal minutes; unlike the DMS branch, there is no
        // carry from minutes into degrees.
        boolean negative = value < 0.0;
        value = Math.abs(value);
        NumberFormat formatter = new DecimalFormat(WaypointUtils.buildDecimalPattern(1, minutesPrecision));
        int degrees = (int) value;
        double minutes = (value - degrees) * 60.0;
        return Integer.toString(degrees) + "° " + formatter.format(minutes) + "' "
                + (negative ? negativeSuffix : positiveSuffix);
    }

    /**
     * Moves a point from the 6378160 / 298.25 ellipsoid to 6378137 / 298.257222101. It converts
     * geodetic to Cartesian, applies the scaled rotation, shifts by (tx, ty, tz) and converts
     * back. legacyParams picks between two seven-parameter sets, and wgs84ToTokyo with the same
     * flag reverses the transform to first order.
     */
    public static Vec2 tokyoToWgs84(double latitude, double longitude, boolean legacyParams) {
        double tx = legacyParams ? -117.808 : -117.763;
        double ty = legacyParams ? -51.536 : -51.51;
        double tz = legacyParams ? 137.784 : 139.061;
        double rx = legacyParams ? -0.303 : -0.292;
        double ry = legacyParams ? -0.446 : -0.443;
        double rz = legacyParams ? -0.234 : -0.277;
        double scale = legacyParams ? -0.29 : -0.191;

        double rxRad = rx * DEG_TO_RAD / 3600.0;
        double ryRad = ry * DEG_TO_RAD / 3600.0;
        double rzRad = rz * DEG_TO_RAD / 3600.0;

        ProfileSample tokyo = geodeticToCartesian(latitude, longitude, 6378160.0, 298.25);
        double[] r = {1.0, rzRad, -ryRad, -rzRad, 1.0, rxRad, ryRad, -rxRad, 1.0};
        // The scale is in parts per million, so −0.29 gives 0.99999971.
        double scaleFactor = 1.0 + scale * 1.0e-06;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i * 3 + j] *= scaleFactor;
            }
        }
        double[] rotated = multiplyMatrixVector(r, new double[]{tokyo.x, tokyo.y, tokyo.z});
        return cartesianToGeodetic(rotated[0] + tx, rotated[1] + ty, rotated[2] + tz, 6378137.0, 298.257222101);
    }

    /**
     * Reverses tokyoToWgs84 with the same parameter sets. It starts on 6378137 / 298.257222101 and
     * forms (X − t) / s by dividing both the point and the translation by the scale. It then
     * applies the transposed rotation and converts back on 6378160 / 298.25.
     */
    public static Vec2 wgs84ToTokyo(double latitude, double longitude, boolean legacyParams) {
        double tx = legacyParams ? -117.808 : -117.763;
        double ty = legacyParams ? -51.536 : -51.51;
        double tz = legacyParams ? 137.784 : 139.061;
        double rx = legacyParams ? -0.303 : -0.292;
        double ry = legacyParams ? -0.446 : -0.443;
        double rz = legacyParams ? -0.234 : -0.277;
        double scale = legacyParams ? -0.29 : -0.191;

        double rxRad = rx * DEG_TO_RAD / 3600.0;
        double ryRad = ry * DEG_TO_RAD / 3600.0;
        double rzRad = rz * DEG_TO_RAD / 3600.0;

        ProfileSample geo = geodeticToCartesian(latitude, longitude, 6378137.0, 298.257222101);
        double[] r = {1.0, -rzRad, ryRad, rzRad, 1.0, -rxRad, -ryRad, rxRad, 1.0};
        double scaleFactor = 1.0 + scale * 1.0e-06;
        double invTx = tx / scaleFactor;
        double invTy = ty / scaleFactor;
        double invTz = tz / scaleFactor;
        double[] translated = {geo.x / scaleFactor - invTx, geo.y / scaleFactor - invTy,
            geo.z / scaleFactor - invTz};
        double[] rotated = multiplyMatrixVector(r, translated);
        return cartesianToGeodetic(rotated[0], rotated[1], rotated[2], 6378160.0, 298.25);
    }

    /**
     * Closed-form conversion from Earth-centred X, Y, Z to degrees, with no iteration and no
     * height output; longitude comes from atan2, so it lies in −180 to 180.
     */
    public static Vec2 cartesianToGeodetic(double x, double y, double z, double major, double invFlat) {
        double flat = 1.0 / invFlat;
        double rho = Math.sqrt(x * x + y * y);
        double r = Math.sqrt(z * z + rho * rho);
        // Holds e² times the radius, which the auxiliary-angle and latitude terms below use.
        double e2 = (2.0 * flat - flat * flat) * major;
        double term = e2 / r + (1.0 - flat);
        // theta is an auxiliary angle, atan((1 − f + e²a/r)·z/ρ). On the polar axis ρ is 0, so z/ρ
        // is infinite and theta is ±90°; at the origin the result is NaN.
        double theta = Math.atan(term * (z / rho));
        double sinTheta = Math.sin(theta);
        double cosTheta = Math.cos(theta);
        Vec2 out = new Vec2();
        double lon = Math.atan2(y, x);
        out.x = lon * RAD_TO_DEG;
        // Latitude is atan2 of z(1 − f) + e²a·sin³θ over (1 − f)(ρ − e²a·cos³θ), which turns the
        // auxiliary angle into geodetic latitude in one step.
        double latNum = z * (1.0 - flat) + e2 * sinTheta * sinTheta * sinTheta;
        double latDen = (1.0 - flat) * (rho - e2 * cosTheta * cosTheta * cosTheta);
        out.y = Math.atan2(latNum, latDen) * RAD_TO_DEG;
        return out;
    }

    /**
     * Molodensky shift for a point at zero height. From degrees, the shifts dx, dy, dz and the
     * differences in radius and flattening, it returns the new longitude in x and latitude in y,
     * both in degrees, and the height change in z.
     */
    public static ProfileSample molodenskyShift(double lon, double lat, double dx, double dy, double dz,
            double semiMajor, double flattening, double deltaSemiMajor, double deltaFlattening) {
        double latRad = lat * DEG_TO_RAD;
        double sinLat = Math.sin(latRad);
        double cosLat = Math.cos(latRad);
        double lonRad = DEG_TO_RAD * lon;
        double sinLon = Math.sin(lonRad);
        double cosLon = Math.cos(lonRad);
        double sin2Lat = sinLat * sinLat;
        double e2 = flattening * 2.0 - flattening * flattening;
        double oneMinusE2 = 1.0 - e2;
        // mu is 1 − e² sin²φ, so meridian is the meridian radius of curvature a(1 − e²)/mu^1.5 and
        // prime is the prime vertical radius a/√mu.
        double mu = 1.0 - e2 * sin2Lat;
        double sqrtMu = Math.sqrt(mu);
        double meridian = oneMinusE2 * semiMajor / (mu * sqrtMu);
        double prime = semiMajor / sqrtMu;
        double oneMinusF = 1.0 - flattening;
        ProfileSample out = new ProfileSample();
        // The east shift divided by N·cosφ gives the longitude change in radians; at a pole cosφ
        // is 0 and the result is not finite.
        out.x = (cosLon * dy + -sinLon * dx) / ((prime + 0.0) * cosLat) * RAD_TO_DEG + lon;
        out.y = (cosLat * dz - sinLat * cosLon * dx - sinLat * sinLon * dy
                + e2 * sinLat * cosLat / sqrtMu * deltaSemiMajor
                + (e2 / oneMinusE2 * meridian * sin2Lat + 2.0 * prime) * (sinLat * cosLat) * oneMinusF
                * deltaFlattening) / (meridian + 0.0) * RAD_TO_DEG + lat;
        out.z = 0.0 + (semiMajor * oneMinusF / sqrtMu * sin2Lat * deltaFlattening
                + -(sqrtMu * deltaSemiMajor)
                + (sinLat * dz + (cosLat * sinLon * dy + cosLon * cosLat * dx)));
        return out;
    }

    /**
     * Transverse Mercator forward series, taking radians and returning plane coordinates in the
     * radius's units. The zone is a double here, unlike in the inverse. The parameter named unused
     * is read as an origin latitude in degrees.
     */
    public static Vec2 gaussKrugerForward(double lon, double lat, double zone, double falseEasting,
            double falseNorthing, double a, double e2, double origLon, double unused, double k) {
        double e4 = e2 * e2;
        double e6 = e2 * e4;
        // Meridian arc coefficients for M = a(A0·φ − A2·sin2φ + A4·sin4φ − A6·sin6φ): 0.375 is
        // 3/8, 0.05859375 is 15/256, and the A6 factor equals 35/3072, which gaussKrugerInverse
        // writes out.
        double A0 = 1.0 - e2 / 4.0 - e4 / 64.0 * 3.0 - e6 / 256.0 * 5.0;
        double A2 = (e6 / 128.0 * 15.0 + (e4 / 4.0 + e2)) * 0.375;
        double A4 = (e6 / 4.0 * 3.0 + e4) * 0.05859375;
        double A6 = e6 * 0.011393229166666666;
        // alpha works out to e²/(1 − e²), the second eccentricity squared: eA2 is A2(1 − e²), so
        // A2 cancels.
        double eA2 = A2 - A2 * e2;
        double alpha = (A2 - eA2) / eA2;
        // N here is a/√(1 − e²), the polar radius of curvature. Dividing it by √v2, with v2 = 1 +
        // alpha·cos²φ, gives nu, the prime vertical radius at this latitude.
        double N = a / Math.sqrt(1.0 - e2);
        double Mo = 0.0;
        double origLat = unused * Math.PI / 180.0;
        // Zone 54 gives (54 − 53)·6 + 135 = 141°; L is then the longitude difference from that
        // meridian, in radians.
        double originLon = zone != 0.0 ? (zone - 53.0) * 6.0 + 135.0 : origLon;
        double L = lon - originLon * Math.PI / 180.0;
        double arc = A0 * lat - Math.sin(lat * 2.0) * A2;
        double M = (Math.sin(lat * 4.0) * A4 + arc - Math.sin(lat * 6.0) * A6) * a;
        // With an origin latitude of 0, as toPlane passes, Mo stays 0 and northings count from the
        // equator.
        if (unused != 0.0) {
            double originArc = A0 * origLat - Math.sin(origLat * 2.0) * A2;
            Mo = (Math.sin(origLat * 4.0) * A4 + originArc - Math.sin(origLat * 6.0) * A6) * a * k;
        }
        double etaCos = Math.cos(lat) * alpha;
        double v2 = Math.cos(lat) * etaCos + 1.0;
        double nu = N / Math.sqrt(v2);
        double tanPhi = Math.sin(lat) / Math.cos(lat);
        double l2 = Math.pow(L, 2.0) / 6.0;
        double cos2L2 = Math.pow(Math.cos(lat), 2.0) * l2;
        double t2 = tanPhi * tanPhi;
        double l4 = Math.pow(L, 4.0) / 120.0;
        double cos4L4 = Math.pow(Math.cos(lat), 4.0) * l4;
        double v6Times4 = Math.pow(v2, 3.0) * 4.0;
        double t2Factor = 1.0 - tanPhi * 6.0 * tanPhi;
        double v4 = v2 * v2;
        double term5 = (Math.pow(tanPhi, 4.0) + ((tanPhi * 8.0 * tanPhi + 1.0) * v4 + v6Times4 * t2Factor
                - v2 * 2.0 * tanPhi * tanPhi)) * cos4L4;
        double l6 = Math.pow(L, 6.0) / 5040.0;
        double cos6L6 = Math.pow(Math.cos(lat), 6.0) * l6;
        // X is the easting series in odd powers of L·cosφ up to the seventh, scaled by k·nu.
        double X = ((v2 - t2) * cos2L2 + 1.0 + term5
                + (Math.pow(tanPhi, 4.0) * 179.0 + (61.0 - 479.0 * tanPhi * tanPhi) - Math.pow(tanPhi, 6.0)) * cos6L6)
                * (Math.cos(lat) * (k * nu * L));
        double halfL2 = Math.sin(lat) * (L * L / 2.0 * nu);
        double term2 = Math.cos(lat) * halfL2;
        double l4N = Math.pow(L, 4.0) / 24.0 * nu;
        double sinL4N = Math.sin(lat) * l4N;
        double term4 = (v2 * 4.0 * v2 + v2 - t2) * (Math.pow(Math.cos(lat), 3.0) * sinL4N);
        double l6N = Math.pow(L, 6.0) / 720.0 * nu;
        double sinL6N = Math.sin(lat) * l6N;
        double cos5L6N = Math.pow(Math.cos(lat), 5.0) * sinL6N;
        double series6 = (1.0 - 32.0 * tanPhi * tanPhi) * v4
                + ((11.0 - 24.0 * tanPhi * tanPhi) * (Math.pow(v2, 4.0) * 8.0) - Math.pow(v2, 3.0) * 28.0 * t2Factor)
                - tanPhi * 2.0 * tanPhi * v2;
        double term6 = (Math.pow(tanPhi, 4.0) + series6) * cos5L6N;
        double l8N = Math.pow(L, 8.0) / 40320.0 * nu;
        double sinL8N = Math.sin(lat) * l8N;
        double cos7L8N = Math.pow(Math.cos(lat), 7.0) * sinL8N;
        // The northing adds the arc M to terms in even powers of L up to the eighth, and the sum
        // is scaled by k.
        double y = (M + term2 + term4 + term6
                + (Math.pow(tanPhi, 4.0) * 543.0 + (1385.0 - 3111.0 * tanPhi * tanPhi) - Math.pow(tanPhi, 6.0))
                * cos7L8N) * k;

        Vec2 out = new Vec2();
        out.x = X + falseEasting;
        out.y = falseNorthing - Mo + y;
        return out;
    }

    /**
     * Removes the false origin and the scale, finds the footpoint latitude whose meridian arc
     * matches the northing, then expands in D = x/N. Both returned components are in radians, with
     * longitude in x.
     */
    public static Vec2 gaussKrugerInverse(double easting, double northing, int zone, double falseEasting,
            double falseNorthing, double a, double e2, double origLon, double unused, double k) {
        double a2 = a * a;
        // b = a√(1 − e²), used only for the first guess phi = M/b.
        double semiMinor = Math.sqrt(a2 - a2 * e2);
        // Uses the same central meridian rule as the forward series, with the zone as an int.
        double originLon = zone != 0 ? (zone - 53.0) * 6.0 + 135.0 : origLon;
        double sinPhi = 0.0;
        double Mo;
        if (unused != 0.0) {
            double origLat = Math.PI * unused / 180.0;
            double e4 = e2 * e2;
            double e6 = e2 * e4;
            double originArc = (1.0 - e2 / 4.0 - e4 / 64.0 * 3.0 - e6 / 256.0 * 5.0) * origLat
                    - Math.sin(origLat * 2.0) * ((e6 / 128.0 * 15.0 + (e4 / 4.0 + e2)) * 0.375);
            Mo = (Math.sin(origLat * 4.0) * ((e6 / 4.0 * 3.0 + e4) * 0.05859375) + originArc
                    - Math.sin(origLat * 6.0) * (e6 * 0.011393229166666666)) * a * k;
        } else {
            Mo = 0.0;
        }
        double x = (easting - falseEasting) / k;
        // Mo is the origin arc already scaled by k, so it is added back to the false northing
        // before dividing by k.
        double M = (northing - (falseNorthing - Mo)) / k;
        double phi = M / semiMinor;

        double N = 0.0;
        double R = 0.0;
        // Starting delta at 2.0 forces at least one pass of the loop; a NaN delta makes the
        // condition false and ends the loop.
        double delta = 2.0;
        // refine the footpoint latitude until the meridian arc differs by at most one unit
        while (Math.abs(delta) > 1.0) {
            sinPhi = Math.sin(phi);
            double e4 = e2 * e2;
            double e6 = e4 * e2;
            double arc = (1.0 - e2 / 4.0 - e4 * 3.0 / 64.0 - e6 * 5.0 / 256.0) * phi
                    - Math.sin(phi * 2.0) * ((e6 * 15.0 / 128.0 + (e4 / 4.0 + e2)) * 0.375);
            delta = M - (Math.sin(phi * 4.0) * ((e6 * 3.0 / 4.0 + e4) * 0.05859375) + arc
                    - Math.sin(phi * 6.0) * (e6 * 35.0 / 3072.0)) * a;
            // Each pass divides the arc error delta by the meridian radius R = (1 − e²)N/w² to
            // correct phi, a Newton-style step.
            double w = Math.sqrt(1.0 - e2 * sinPhi * sinPhi);
            N = a / w;
            R = (1.0 - e2) * N / (w * w);
            // sinPhi, N and R are computed before this update, so after the loop they belong to
            // the latitude the last pass started from.
            phi = delta / R + phi;
        }

        double sec = 1.0 / Math.cos(phi);
        double tanPhi = sinPhi * sec;
        // Holds the ratio N/R of the two radii of curvature.
        double eta2 = N / R;
        double D = x / N;
        double t2 = tanPhi * tanPhi;
        double t4 = t2 * t2;
        double t6 = t4 * t2;
        double eta4 = eta2 * eta2;
        double eta6 = eta4 * eta2;
        double D2 = D * D;
        double D3 = D2 * D;
        double D5 = D3 * D2;
        double tanOverR = tanPhi / (R * 1.0);
        double xD5 = x * D5;

        Vec2 out = new Vec2();
        // The longitude series is multiplied by 57.295779514 to degrees, has originLon added, and
        // is divided by the same factor, so the result is radians; x = 0 gives exactly the central
        // meridian.
        out.x = ((D * sec - (2.0 * t2 + eta2) * (D3 / 6.0 * sec)
                + (24.0 * t4 + (eta2 * 72.0 * t2 + ((9.0 - 68.0 * t2) * eta4 + (1.0 - 6.0 * t2) * (eta6 * -4.0))))
                * (D5 / 120.0 * sec)
                - (t6 * 720.0 + (t4 * 1320.0 + (t2 * 662.0 + 61.0))) * (D5 * D2 / 5040.0 * sec)) * 57.295779514
                + originLon) / 57.295779514;
        // Latitude correction series in even powers of x, with tanPhi/R as the common factor; at x
        // = 0 it returns the footpoint phi.
        out.y = phi - D * x / 2.0 * tanOverR
                + (t2 * 12.0 + ((1.0 - t2) * (eta2 * 9.0) + eta4 * -4.0)) * (x * D3 / 24.0 * tanOverR)
                - (360.0 * t4 + ((5.0 * t2 - 3.0 * t2 * t2) * (180.0 * eta2)
                + ((15.0 * t4 + (15.0 - 98.0 * t2)) * (eta4 * 15.0)
                + ((11.0 - t2 * 24.0) * (eta4 * eta4 * 8.0) - (21.0 - 71.0 * t2) * (12.0 * eta6)))))
                * (xD5 / 720.0 * tanOverR)
                + (1575.0 * t6 + (4095.0 * t4 + (3633.0 * t2 + 1385.0))) * (xD5 * D2 / 40320.0 * tanOverR);
        return out;
    }
}
