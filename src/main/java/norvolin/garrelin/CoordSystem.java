/*
 * Converts positions between geographic latitude/longitude in degrees and grid easting/northing on
 * a transverse Mercator (UTM-style) projection, shifts latitude/longitude between datums, and
 * formats angles and grid values as text. A CoordSystem instance holds projection, spheroid, zone
 * and false-origin state; it is filled by Create, usually through CreateProj. ProjectPoint and
 * ReverseProjectPoint route through lltoxy/xytoll to the static series in ll_to_utm and utm_to_ll.
 * Datum shifts go from geographic to earth-centred Cartesian (GeoToCart), through a rotation,
 * scale and translation, and back (CartToGeo), or use a Molodensky shift. ConvertFromWGS84LL and
 * ConvertToWGS84LL chain datum shift, grid projection and an affine step in mirror order.
 */
package norvolin.garrelin;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class CoordSystem {

    static double pi = Math.PI;
    static double deg2rad = pi / 180.0;
    static double rad2deg = 180.0 / pi;

    /**
     * Flat table of spheroid constants, two entries per spheroid: semimajor axis in metres, then
     * eccentricity squared. Entry pairs are found by SpheroidType ordinal × 2, so the pair order
     * here must match the SpheroidType declaration order.
     */
    static double[] spheroids = new double[]{
            6378160.0, 0.006694541855, // SP_ANS = 0
            6378137.0, 0.006694380035512838, // SP_GR80 = 1
            6378388.0, 0.006722670062316669, // SP_IN24 = 2
            6378293.639, 0.006785145922, // SP_CLARKE1858 = 3
            6378137.0, 0.006694380004260827 // SP_WGS84 = 4
    };

    /**
     * ConvertLLDatum maps integer arguments onto this enum by ordinal, so reordering or inserting
     * constants changes which datum a caller's integer selects.
     */
    public enum DatumType {
        DATUM_AGD66,
        DATUM_AGD84,
        DATUM_GDA94,
        DATUM_ANG,
        DATUM_NZGD49,
        DATUM_NZGD2000,
        DATUM_WGS84,
        DATUM_CUSTOM,
        DATUM_GDA2020
    }

    public enum ProjectionType {
        PROJ_UTM,
        PROJ_NZMG,
        PROJ_ANG
    }

    /**
     * Ordinal positions index pairs in the spheroids table (SP_ANS → entries 0 and 1, SP_WGS84 →
     * entries 8 and 9). Keep this order in step with the table.
     */
    public enum SpheroidType {
        SP_ANS,
        SP_GR80,
        SP_IN24,
        SP_CLARKE1858,
        SP_WGS84
    }

    /**
     * Instance state set by Create and read by lltoxy/xytoll; a zone of 0 means the longitude
     * origin is used as the central meridian instead of a zone-derived one.
     */
    ProjectionType m_eProjection;
    SpheroidType m_eSpheroid;
    int m_nZone;
    double m_dFalseEasting;
    double m_dFalseNorthing;
    double m_dLonOrigin;
    double m_dLatOrigin;
    double m_dScaleFactor;
    int m_nANGZone;
    /**
     * Stored as the caller's array reference, not a copy, so later changes to that array by the
     * caller are seen here.
     */
    double[] m_pdANGParams;
    double m_dYear;
    /**
     * Semimajor axis in metres and eccentricity squared, looked up from the spheroids table in
     * Create and passed to the projection series.
     */
    double m_a;
    double m_e2;

    CoordSystem() {
    }

    /**
     * Reads the even slot of the spheroid's pair, e.g. SP_IN24 (ordinal 2) reads index 4. The
     * ordinal check returns 0.0 for any ordinal of 5 or more instead of reading past the table.
     */
    double GetSpheroidMajorAxis(SpheroidType eSpheroid) {
        double result = 0.0;
        if (eSpheroid.ordinal() < 5) {
            int i = eSpheroid.ordinal() * 2;
            result = spheroids[i];
        }
        return result;
    }

    /**
     * Reads the odd slot of the spheroid's pair, e.g. SP_GR80 (ordinal 1) reads index 3; same
     * bound check as GetSpheroidMajorAxis.
     */
    double GetSpheroidEccentricitySquared(SpheroidType eSpheroid) {
        double result = 0.0;
        if (eSpheroid.ordinal() < 5) {
            int i = eSpheroid.ordinal() * 2 + 1;
            result = spheroids[i];
        }
        return result;
    }

    void ANG_LL_to_TM(double dLat, double dLon, double x, double y) {
        // Not implemented
    }

    void ANG_TM_to_LL(double x, double y, double dLat, double dLon) {
        // Not implemented
    }

    /**
     * Fills every projection field in one step. It resets the longitude origin, latitude origin
     * and scale factor to defaults, so SetLonOrigin, SetLatOrigin and SetScaleFactor only take
     * effect when called after Create.
     */
    public void Create(ProjectionType eProjection, SpheroidType eSpheroid, int nZone,
                       double dFalseEasting, double dFalseNorthing, int nANGZone, double[] pdANGParams, double dYear) {
        m_eProjection = eProjection;
        m_eSpheroid = eSpheroid;
        m_nZone = nZone;
        m_dFalseEasting = dFalseEasting;
        m_dFalseNorthing = dFalseNorthing;
        m_dLonOrigin = 0.0;
        m_dLatOrigin = 0.0;
        // Default scale factor on the central meridian; ll_to_utm multiplies every easting and
        // northing term by it and utm_to_ll divides by it.
        m_dScaleFactor = 0.9996;
        m_nANGZone = nANGZone;
        m_pdANGParams = pdANGParams;
        m_dYear = dYear;

        m_a = 0.0;
        m_e2 = 0.0;
        // The spheroid constants are copied into fields here, so changing m_eSpheroid later
        // without calling Create again leaves m_a and m_e2 unchanged.
        m_a = GetSpheroidMajorAxis(eSpheroid);
        m_e2 = GetSpheroidEccentricitySquared(m_eSpheroid);
    }

    public void Create(String strWKT) {
        // Not implemented
    }

    /**
     * Takes longitude first and latitude second, both in degrees, and swaps them into lltoxy's
     * latitude-first order. The returned Coord carries easting in x and northing in y.
     */
    public Coord ProjectPoint(double dX, double dY) {
        return lltoxy(dY, dX);
    }

    /**
     * Takes easting and northing in metres and returns longitude in x and latitude in y, in
     * degrees.
     */
    public Coord ReverseProjectPoint(double dX, double dY) {
        return xytoll(dX, dY);
    }

    public int GetZone() {
        return m_nZone;
    }

    public void SetZone(int nZone) {
        m_nZone = nZone;
    }

    public void SetLonOrigin(double dLonOrig) {
        m_dLonOrigin = dLonOrig;
    }

    public void SetLatOrigin(double dLatOrig) {
        m_dLatOrigin = dLatOrig;
    }

    public void SetScaleFactor(double dScalar) {
        m_dScaleFactor = dScalar;
    }

    /**
     * Datum integers are looked up by enum ordinal, so a value outside 0..8 throws
     * ArrayIndexOutOfBoundsException. Returns longitude in x and latitude in y, in degrees. Pairs
     * with no route below, including anything involving DATUM_CUSTOM or mixing New Zealand and
     * Australian datums, fall through and return the input unchanged.
     */
    public static Coord ConvertLLDatum(double dLat, double dLng, int nFromDatum, int nToDatum,
                                       double[] pdANGParams, double dHeight) {
        Coord Answer = new Coord();
        DatumType FromDatum = DatumType.values()[nFromDatum];
        DatumType ToDatum = DatumType.values()[nToDatum];
        // Region test for New Zealand: south of 30°S and east of 160°E. For example latitude -41,
        // longitude 174 passes, latitude -33, longitude 151 does not.
        boolean bNewZealand = dLat < -30.0 && dLng > 160.0;

        // In the New Zealand region the Australian datums are mapped onto the NZ datums
        if (bNewZealand && FromDatum != DatumType.DATUM_NZGD49 && FromDatum != DatumType.DATUM_NZGD2000) {
            // Example in the region: GDA94 to AGD66 becomes NZGD2000 to NZGD49 and is sent to
            // ConvertNZDatum. GDA94 to WGS84 maps both sides to NZGD2000, so From equals To and
            // the point comes back unchanged.
            if (FromDatum == DatumType.DATUM_AGD66 || FromDatum == DatumType.DATUM_AGD84) {
                FromDatum = DatumType.DATUM_NZGD49;
            } else if (FromDatum == DatumType.DATUM_GDA94 || FromDatum == DatumType.DATUM_GDA2020
                    || FromDatum == DatumType.DATUM_WGS84) {
                FromDatum = DatumType.DATUM_NZGD2000;
            }
        }
        if (bNewZealand && ToDatum != DatumType.DATUM_NZGD49 && ToDatum != DatumType.DATUM_NZGD2000) {
            if (ToDatum == DatumType.DATUM_AGD66 || ToDatum == DatumType.DATUM_AGD84) {
                ToDatum = DatumType.DATUM_NZGD49;
            } else if (ToDatum == DatumType.DATUM_GDA94 || ToDatum == DatumType.DATUM_GDA2020
                    || ToDatum == DatumType.DATUM_WGS84) {
                ToDatum = DatumType.DATUM_NZGD2000;
            }
        }

        // Outside the south-eastern quadrant only a fixed approximate shift is applied
        if (FromDatum != ToDatum && (dLat > 0.0 || dLat < -90.0 || dLng < 0.0 || dLng >= 180.0)) {
            // Reached only for points with positive latitude, negative longitude or longitude of
            // 180 or more. For example latitude 10, longitude 100, AGD66 to GDA94 adds the fixed
            // latitude and longitude offsets. GDA-family to AGD subtracts them, and any other pair
            // is returned as given.
            boolean bFromAGD = FromDatum == DatumType.DATUM_AGD66 || FromDatum == DatumType.DATUM_AGD84;
            boolean bToGDA = ToDatum == DatumType.DATUM_GDA94 || ToDatum == DatumType.DATUM_GDA2020
                    || ToDatum == DatumType.DATUM_WGS84;
            boolean bFromGDA = FromDatum == DatumType.DATUM_GDA94 || FromDatum == DatumType.DATUM_GDA2020
                    || FromDatum == DatumType.DATUM_WGS84;
            if (bFromAGD && bToGDA) {
                Answer.y = dLat + 0.0014444444444444446;
                Answer.x = dLng + 0.0013055555555555557;
            } else if (bFromGDA && (ToDatum == DatumType.DATUM_AGD66 || ToDatum == DatumType.DATUM_AGD84)) {
                Answer.y = dLat - 0.0014444444444444446;
                Answer.x = dLng - 0.0013055555555555557;
            } else {
                Answer.y = dLat;
                Answer.x = dLng;
            }
            return Answer;
        }

        // Preloading the input makes same-datum requests and unrouted pairs return the point
        // unchanged.
        Answer.x = dLng;
        Answer.y = dLat;
        if (FromDatum != ToDatum) {
            Coord tmp;
            // Every conversion between Australian and global datums passes through GDA94. For
            // example AGD84 to WGS84 first runs AGD84toGDA94, then feeds that result, latitude
            // from y and longitude from x, into GDA94toWGS84.
            switch (FromDatum) {
                case DATUM_AGD66:
                    switch (ToDatum) {
                        case DATUM_AGD84:
                            tmp = AGD66toGDA94(dLat, dLng);
                            Answer = GDA94toAGD84(tmp.y, tmp.x);
                            break;
                        case DATUM_GDA94:
                            Answer = AGD66toGDA94(dLat, dLng);
                            break;
                        case DATUM_GDA2020:
                            tmp = AGD66toGDA94(dLat, dLng);
                            Answer = GDA94toGDA2020(tmp.y, tmp.x);
                            break;
                        case DATUM_ANG:
                            tmp = AGD66toGDA94(dLat, dLng);
                            Answer = GDA94toANG(tmp.y, tmp.x, pdANGParams);
                            break;
                        case DATUM_WGS84:
                            tmp = AGD66toGDA94(dLat, dLng);
                            Answer = GDA94toWGS84(tmp.y, tmp.x, dHeight);
                            break;
                        default:
                            break;
                    }
                    break;
                case DATUM_AGD84:
                    switch (ToDatum) {
                        case DATUM_AGD66:
                            tmp = AGD84toGDA94(dLat, dLng);
                            Answer = GDA94toAGD66(tmp.y, tmp.x);
                            break;
                        case DATUM_GDA94:
                            Answer = AGD84toGDA94(dLat, dLng);
                            break;
                        case DATUM_GDA2020:
                            tmp = AGD84toGDA94(dLat, dLng);
                            Answer = GDA94toGDA2020(tmp.y, tmp.x);
                            break;
                        case DATUM_ANG:
                            tmp = AGD84toGDA94(dLat, dLng);
                            Answer = GDA94toANG(tmp.y, tmp.x, pdANGParams);
                            break;
                        case DATUM_WGS84:
                            tmp = AGD84toGDA94(dLat, dLng);
                            Answer = GDA94toWGS84(tmp.y, tmp.x, dHeight);
                            break;
                        default:
                            break;
                    }
                    break;
                case DATUM_GDA94:
                    switch (ToDatum) {
                        case DATUM_AGD66:
                            Answer = GDA94toAGD66(dLat, dLng);
                            break;
                        case DATUM_AGD84:
                            Answer = GDA94toAGD84(dLat, dLng);
                            break;
                        case DATUM_GDA2020:
                            Answer = GDA94toGDA2020(dLat, dLng);
                            break;
                        case DATUM_ANG:
                            Answer = GDA94toANG(dLat, dLng, pdANGParams);
                            break;
                        case DATUM_WGS84:
                            Answer = GDA94toWGS84(dLat, dLng, dHeight);
                            break;
                        default:
                            break;
                    }
                    break;
                case DATUM_GDA2020:
                    switch (ToDatum) {
                        case DATUM_AGD66:
                            tmp = GDA2020toGDA94(dLat, dLng);
                            Answer = GDA94toAGD66(tmp.y, tmp.x);
                            break;
                        case DATUM_AGD84:
                            tmp = GDA2020toGDA94(dLat, dLng);
                            Answer = GDA94toAGD84(tmp.y, tmp.x);
                            break;
                        case DATUM_GDA94:
                            Answer = GDA2020toGDA94(dLat, dLng);
                            break;
                        case DATUM_ANG:
                            tmp = GDA2020toGDA94(dLat, dLng);
                            Answer = GDA94toANG(tmp.y, tmp.x, pdANGParams);
                            break;
                        case DATUM_WGS84:
                            tmp = GDA2020toGDA94(dLat, dLng);
                            Answer = GDA94toWGS84(tmp.y, tmp.x, dHeight);
                            break;
                        default:
                            break;
                    }
                    break;
                case DATUM_ANG:
                    switch (ToDatum) {
                        case DATUM_AGD66:
                            tmp = ANGtoGDA94(dLat, dLng, pdANGParams);
                            Answer = GDA94toAGD66(tmp.y, tmp.x);
                            break;
                        case DATUM_AGD84:
                            tmp = ANGtoGDA94(dLat, dLng, pdANGParams);
                            Answer = GDA94toAGD84(tmp.y, tmp.x);
                            break;
                        case DATUM_GDA94:
                            Answer = ANGtoGDA94(dLat, dLng, pdANGParams);
                            break;
                        case DATUM_GDA2020:
                            tmp = ANGtoGDA94(dLat, dLng, pdANGParams);
                            Answer = GDA94toGDA2020(tmp.y, tmp.x);
                            break;
                        case DATUM_WGS84:
                            tmp = ANGtoGDA94(dLat, dLng, pdANGParams);
                            Answer = GDA94toWGS84(tmp.y, tmp.x, dHeight);
                            break;
                        default:
                            break;
                    }
                    break;
                case DATUM_WGS84:
                    switch (ToDatum) {
                        case DATUM_AGD66:
                            tmp = WGS84toGDA94(dLat, dLng, dHeight);
                            Answer = GDA94toAGD66(tmp.y, tmp.x);
                            break;
                        case DATUM_AGD84:
                            tmp = WGS84toGDA94(dLat, dLng, dHeight);
                            Answer = GDA94toAGD84(tmp.y, tmp.x);
                            break;
                        case DATUM_GDA94:
                            Answer = WGS84toGDA94(dLat, dLng, dHeight);
                            break;
                        case DATUM_GDA2020:
                            tmp = WGS84toGDA94(dLat, dLng, dHeight);
                            Answer = GDA94toGDA2020(tmp.y, tmp.x);
                            break;
                        case DATUM_ANG:
                            tmp = WGS84toGDA94(dLat, dLng, dHeight);
                            Answer = GDA94toANG(tmp.y, tmp.x, pdANGParams);
                            break;
                        default:
                            break;
                    }
                    break;
                // The New Zealand datums are routed only to each other; a New Zealand datum paired
                // with an Australian one keeps the preloaded input.
                case DATUM_NZGD49:
                    switch (ToDatum) {
                        case DATUM_NZGD2000:
                            Answer = ConvertNZDatum(DatumType.DATUM_NZGD49, DatumType.DATUM_NZGD2000, dLat, dLng);
                            break;
                        default:
                            break;
                    }
                    break;
                case DATUM_NZGD2000:
                    switch (ToDatum) {
                        case DATUM_NZGD49:
                            Answer = ConvertNZDatum(DatumType.DATUM_NZGD2000, DatumType.DATUM_NZGD49, dLat, dLng);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return Answer;
    }

    void mgltlg(double y, double x, double yt, double xlng) {
        // Not implemented
    }

    void nzmg(double y, double x, double n, double e) {
        // Not implemented
    }

    void cpower(double a, double b, double n, double x, int y) {
        // Not implemented
    }

    // Distance along the meridian to latitude y (radians)
    static double mdist(double es, double a, double y) {
        // Series for meridian arc length from the equator to latitude y in radians, in the same
        // units as a. es is eccentricity squared, so es2 and es3 are its second and third powers.
        double es2 = es * es;
        double es3 = es2 * es;
        double am1 = 1 - es / 4 - es2 * 3. / 64 - es3 * 5. / 256;
        double bm1 = es + es2 / 4 + es3 * 15. / 128;
        double cm1 = es2 + es3 * 3 / 4;
        double dm1 = es3 * 35 / 3072;
        // 0.375 and 0.05859375 are the exact fractions 3/8 and 15/256 applied to the sin 2y and
        // sin 4y coefficients; utm_to_ll and ll_to_utm repeat this same series inline for the
        // origin latitude.
        return (a * (am1 * y - (bm1 * 0.375) * Math.sin(2 * y) + (cm1 * 0.05859375) * Math.sin(4 * y) - dm1 * Math.sin(6 * y)));
    }

    /**
     * Inverse transverse Mercator series on an unscaled, origin-free grid: x is the distance from
     * the central meridian and y the meridian distance, both in metres. Returns latitude in y as
     * an absolute radian value and longitude in x as radians relative to the central meridian; b
     * is accepted but not used in the body.
     */
    static Coord latlon(double x, double y, double a, double b, double e2) {
        double foot = y / b;
        double sf = 0;
        double rn = 0;
        double r = 0;
        // Starting dif above the 1 metre tolerance forces at least one pass of the loop.
        double dif = 2;
        // iterate the footpoint latitude until it is within a metre
        while (Math.abs(dif) > 1) {
            sf = Math.sin(foot);
            dif = y - mdist(e2, a, foot);
            double w = Math.sqrt(1 - e2 * sf * sf);
            rn = a / w;
            r = (rn * (1 - e2)) / (w * w);
            // Newton-style step: the arc-length error in metres divided by the meridian radius of
            // curvature r gives a latitude correction in radians. The loop stops once the computed
            // arc is within 1 metre of y.
            foot += dif / r;
        }
        // sf, rn and r come from the last loop pass, i.e. from the footpoint before its final
        // correction; the series below uses them with that footpoint.
        double sec_lat = 1 / Math.cos(foot);
        double tfoot = sf * sec_lat;
        double rn_r = rn / r;
        double x_rn = x / rn;
        double tfoot2 = tfoot * tfoot;
        double tfoot4 = tfoot2 * tfoot2;
        double tfoot6 = tfoot4 * tfoot2;
        double rn_r2 = rn_r * rn_r;
        double rn_r3 = rn_r2 * rn_r;
        double x_rn2 = x_rn * x_rn;
        double x_rn3 = x_rn2 * x_rn;
        double x_rn5 = x_rn3 * x_rn2;

        // rn_r is the ratio of prime-vertical to meridian radius, and x_rn the easting as a
        // fraction of rn; the latitude series subtracts terms in even powers of x_rn from the
        // footpoint latitude.
        Coord latLon = new Coord();
        latLon.y = foot - (tfoot * x * x_rn) / (1 * r) / 2
                + (tfoot * x * x_rn3) / (1 * r) * (-4 * rn_r2 + 9 * rn_r * (1 - tfoot2) + 12 * tfoot2) / 24 -
                (tfoot * x * x_rn5) / (1 * r) * (8 * rn_r2 * rn_r2 * (11 - 24 * tfoot2) - 12 * rn_r3 * (21 - 71 * tfoot2) +
                        15 * rn_r2 * (15 - 98 * tfoot2 + 15 * tfoot4) + 180 * rn_r * (5 * tfoot2 - 3 * tfoot4) + 360 * tfoot4) / 720 +
                (tfoot * x * x_rn5 * x_rn2) / (1 * r) * (1385 + 3633 * tfoot2 + 4095 * tfoot4 + 1575 * tfoot6) / 40320;
        // Longitude offset series in odd powers of x_rn. Each term is scaled by sec_lat, so the
        // offset grows toward the poles for the same easting.
        latLon.x = ((x_rn * sec_lat) - (x_rn3 * sec_lat) / 6 * (2 * tfoot2 + rn_r) +
                (x_rn5 * sec_lat) / 120 * (rn_r3 * -4 * (1 - 6 * tfoot2) +
                        rn_r2 * (9 - 68 * tfoot2) + rn_r * 72 * tfoot2 + 24 * tfoot4)) -
                (x_rn5 * x_rn2 * sec_lat) / 5040 * (tfoot2 * 662 + 61 + tfoot4 * 1320 + tfoot6 * 720);
        return latLon;
    }

    // Returns lat and long in radians
    static Coord utm_to_ll(double x, double y, int zone, double forward_false_easting,
                           double forward_false_northing, double a, double es, double lon_origin,
                           double lat_origin, double scale_factor) {
        // es is eccentricity squared; b is the semiminor axis a·sqrt(1 - e²), passed on to latlon.
        double e2 = es;
        double b = Math.sqrt(a * a - a * a * e2);
        double tmp = 0;

        // Zone-derived central meridian: zone 56 gives (56 - 53)·6 + 135 = 153°, zone 55 gives
        // 147°. With zone 0 the caller's lon_origin, in degrees, is kept.
        if (zone != 0) { // zone is non-zero; do UTM calc
            tmp = zone;
            lon_origin = (tmp - 53.0) * 6.0 + 135.0; // central meridian in degrees
        }

        double merid = 0;
        // lat_origin arrives in degrees and is converted here. With a zero origin latitude merid
        // stays 0 and the northing needs no arc offset.
        if (lat_origin != 0) {   // origin is not on the equator, so offset by the meridian distance to it
            lat_origin = pi * lat_origin / 180.;

            double am1 = 1 - e2 / 4 - e2 * e2 / 64 * 3. - e2 * e2 * e2 / 256 * 5.;
            double bm1 = e2 + e2 * e2 / 4 + e2 * e2 * e2 / 128 * 15.;
            double cm1 = e2 * e2 + e2 * e2 * e2 / 4 * 3.;
            double dm1 = e2 * e2 * e2 * (35.0 / 3072.0);

            merid = (a * (am1 * lat_origin - (bm1 * 0.375) * Math.sin(2 * lat_origin) +
                    (cm1 * 0.05859375) * Math.sin(4 * lat_origin) - dm1 * Math.sin(6 * lat_origin))) *
                    scale_factor;
            // merid is now the scaled distance in metres along the meridian to the origin latitude
        }

        // Removes the false origin and the scale factor, so latlon works on true metres from the
        // central meridian and the equator. For example, easting 600000 with false easting 500000
        // and scale 0.9996 gives x = 100040.016.
        x = (x - forward_false_easting) / scale_factor;
        // Northings measured from a non-equatorial origin are shifted back by the scaled arc
        // length merid before unscaling, matching the N + (false_northing - ar0) used in
        // ll_to_utm.
        y = (y - (forward_false_northing - merid)) / scale_factor;
        Coord latlong = latlon(x, y, a, b, e2);

        double result_lat = latlong.y;
        // The central meridian is in degrees, so latlon's radian offset is turned into degrees,
        // added, and the sum converted back, leaving the result in radians; xytoll later turns
        // both values into degrees.
        double result_lon = lon_origin + latlong.x * 57.2957795140;
        result_lon = result_lon / 57.2957795140;

        Coord answer = new Coord();
        answer.x = result_lon;
        answer.y = result_lat;

        return answer;
    }

    // Lat and long must be in radians
    static Coord ll_to_utm(double longitude, double latitude, double zone,
                           double forward_false_easting, double forward_false_northing, double a, double es,
                           double lon_origin, double lat_origin, double scale_factor) {
        // es is eccentricity squared; e4 and e6 are its higher powers for the meridian arc series.
        double e4 = es * es;
        double e6 = es * e4;

        // Same arc coefficients as mdist, with 3/8 and 15/256 folded into bm1 and cm1 here, so ar
        // below is the arc length to the given latitude.
        double am1 = 1.0 - es / 4.0 - e4 / 64.0 * 3.0 - e6 / 256.0 * 5.0;
        double bm1 = (es + e4 / 4.0 + e6 / 128.0 * 15.0) * 0.375;
        double cm1 = (e4 + e6 / 4.0 * 3.0) * 0.05859375;
        double dm1 = e6 * (35.0 / 3072.0);

        // Because b2 equals bm1·(1 - es), c2 reduces to es/(1 - es), the second eccentricity
        // squared; t0 is a/sqrt(1 - es), the polar radius of curvature.
        double b2 = bm1 - bm1 * es;
        double c2 = (bm1 - b2) / b2;
        double t0 = a / (Math.sqrt(1.0 - es));

        double long_central;
        // Zone 56 gives a central meridian of 153°. With zone 0 the caller's lon_origin in degrees
        // is used, which lets ConvertFromWGS84LL pass 0 to force a custom meridian.
        if (zone != 0) {
            long_central = (zone - 53.0) * 6.0 + 135.0; // central meridian in degrees
        } else {
            long_central = lon_origin;
        }

        // longitude is already in radians while long_central is in degrees, so only the central
        // meridian is converted. For example 151.2° in radians minus 153° gives about -0.0314 rad.
        double long_dif = longitude - long_central * pi / 180.0;

        // distance along the meridian
        double ar = (am1 * latitude - Math.sin(latitude * 2.0) * bm1 +
                Math.sin(latitude * 4.0) * cm1 - Math.sin(latitude * 6.0) * dm1) * a;

        double ar0 = 0.0;
        if (lat_origin != 0) {
            lat_origin = lat_origin * pi / 180.0;

            ar0 = a * (am1 * lat_origin - bm1 * Math.sin(lat_origin * 2.0) +
                    cm1 * Math.sin(lat_origin * 4.0) - dm1 * Math.sin(lat_origin * 6.0));

            ar0 *= scale_factor;
        }

        // Rho2 is 1 + e'²cos²φ, so t0/sqrt(Rho2) equals a/sqrt(1 - e²sin²φ), the prime-vertical
        // radius N2 used in both series.
        double Rho2 = c2 * Math.cos(latitude) * Math.cos(latitude) + 1.0;
        double N2 = t0 / Math.sqrt(Rho2);
        double T = Math.sin(latitude) / Math.cos(latitude);
        double T2 = T * T;
        double Rho2_sq = Rho2 * Rho2;
        double oneMinus6T2 = 1.0 - T * 6.0 * T;

        // Easting series in odd powers of the longitude difference; points west of the central
        // meridian give negative E before the false easting is added.
        double E = scale_factor * N2 * long_dif * Math.cos(latitude) *
                (Math.pow(long_dif, 2.0) / 6.0 * Math.pow(Math.cos(latitude), 2.0) * (Rho2 - T2) + 1.0 +
                        Math.pow(long_dif, 4.0) / 120.0 * Math.pow(Math.cos(latitude), 4.0) *
                                (Math.pow(Rho2, 3.0) * 4.0 * oneMinus6T2 + (T * 8.0 * T + 1.0) * Rho2_sq -
                                        Rho2 * 2.0 * T * T + Math.pow(T, 4.0)) +
                        Math.pow(long_dif, 6.0) / 5040.0 * Math.pow(Math.cos(latitude), 6.0) *
                                (61.0 - 479.0 * T * T + Math.pow(T, 4.0) * 179.0 - Math.pow(T, 6.0)));

        // Northing series: the meridian arc ar plus even powers of the longitude difference, all
        // times the scale factor. On the central meridian only ar·scale_factor remains.
        double N = scale_factor * (ar +
                long_dif * long_dif / 2.0 * N2 * Math.sin(latitude) * Math.cos(latitude) +
                Math.pow(long_dif, 4.0) / 24.0 * N2 * Math.sin(latitude) * Math.pow(Math.cos(latitude), 3.0) *
                        (Rho2 * 4.0 * Rho2 + Rho2 - T2) +
                Math.pow(long_dif, 6.0) / 720.0 * N2 * Math.sin(latitude) * Math.pow(Math.cos(latitude), 5.0) *
                        (Math.pow(Rho2, 4.0) * 8.0 * (11.0 - 24.0 * T * T) - Math.pow(Rho2, 3.0) * 28.0 * oneMinus6T2 +
                                Rho2_sq * (1.0 - 32.0 * T * T) - Rho2 * (T * 2.0 * T) + Math.pow(T, 4.0)) +
                Math.pow(long_dif, 8.0) / 40320.0 * N2 * Math.sin(latitude) * Math.pow(Math.cos(latitude), 7.0) *
                        (1385.0 - 3111.0 * T * T + Math.pow(T, 4.0) * 543.0 - Math.pow(T, 6.0)));

        Coord siberia = new Coord();
        siberia.x = E + forward_false_easting;
        // Subtracting ar0 measures the northing from the origin latitude rather than the equator;
        // with a zero lat_origin this is just the false northing.
        siberia.y = N + (forward_false_northing - ar0);

        return siberia;
    }

    /**
     * Latitude and longitude are in degrees and converted to radians here; any projection other
     * than PROJ_UTM returns a freshly constructed Coord without projecting.
     */
    Coord lltoxy(double y, double x) {
        if (m_eProjection == ProjectionType.PROJ_UTM) {
            return ll_to_utm(x * deg2rad, y * deg2rad, m_nZone, m_dFalseEasting, m_dFalseNorthing,
                    m_a, m_e2, m_dLonOrigin, m_dLatOrigin, m_dScaleFactor);
        } else {
            return new Coord();
        }
    }

    /**
     * Returns degrees: utm_to_ll yields radians and the two divisions by deg2rad convert both
     * parts. For non-UTM projections the fresh Coord is returned as constructed.
     */
    Coord xytoll(double x, double y) {
        Coord coord = new Coord();

        if (m_eProjection == ProjectionType.PROJ_UTM) {
            coord = utm_to_ll(x, y, m_nZone, m_dFalseEasting, m_dFalseNorthing,
                    m_a, m_e2, m_dLonOrigin, m_dLatOrigin, m_dScaleFactor);

            coord.x /= deg2rad;
            coord.y /= deg2rad;
        }
        return coord;
    }

    // *** Datum conversion ***

    static double[] Mult3x3by3x1(double[] Matrix, double[] Vector) {
        // Multiplies a row-major 3×3 matrix held in nine entries (row i at indices 3i..3i+2) by a
        // three-element vector.
        double[] Answer = new double[3];
        Answer[0] = Matrix[0] * Vector[0] + Matrix[1] * Vector[1] + Matrix[2] * Vector[2];
        Answer[1] = Matrix[3] * Vector[0] + Matrix[4] * Vector[1] + Matrix[5] * Vector[2];
        Answer[2] = Matrix[6] * Vector[0] + Matrix[7] * Vector[1] + Matrix[8] * Vector[2];
        return Answer;
    }

    /**
     * Seven-parameter shift from AGD66 or AGD84 to GDA94: the point is converted to Cartesian on
     * the first spheroid, rotated, scaled and translated, and converted back on the second. Inputs
     * and output are in degrees; output has longitude in x and latitude in y.
     */
    static Coord AGDtoGDA94(double dLat, double dLon, boolean AGD66) {
        Coord Answer;

        double T1;
        double T2;
        double T3;
        double scale;
        double R1;
        double R2;
        double R3;
        double[] Mat3x3 = new double[9];
        double[] Result;

        // Translations are in metres; rotations are given in arc-seconds and divided by 3600 after
        // the degree-to-radian factor to give radians.
        if (AGD66) {
            T1 = -117.808;
            T2 = -51.536;
            T3 = 137.784;
            R1 = -0.303 * deg2rad / 3600.;
            R2 = -0.446 * deg2rad / 3600.;
            R3 = -0.234 * deg2rad / 3600.;
            scale = -0.29;
        } else {    // AGD84
            T1 = -117.763;
            T2 = -51.510;
            T3 = 139.061;
            R1 = -0.292 * deg2rad / 3600.;
            R2 = -0.443 * deg2rad / 3600.;
            R3 = -0.277 * deg2rad / 3600.;
            scale = -0.191;
        }

        // Height is taken as zero; the third argument of GeoToCart and CartToGeo is the inverse
        // flattening, not the flattening.
        CoordXYZ xyz = GeoToCart(dLat, dLon, 0., 6378160.0, 298.25);

        // Small-angle rotation matrix: ones on the diagonal and the three radian rotations off it,
        // with opposite signs across the diagonal.
        Mat3x3[0] = 1;
        Mat3x3[1] = R3;
        Mat3x3[2] = -R2;
        Mat3x3[3] = -R3;
        Mat3x3[4] = 1;
        Mat3x3[5] = R1;
        Mat3x3[6] = R2;
        Mat3x3[7] = -R1;
        Mat3x3[8] = 1;
        // scale is given in ppm
        scale = scale * 1e-6 + 1.0;
        // Scaling all nine entries applies the ppm scale, for example -0.29 ppm giving 0.99999971,
        // to the whole rotation.
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 3; y++)
                Mat3x3[x * 3 + y] *= scale;

        double[] p = {xyz.x, xyz.y, xyz.z};

        Result = Mult3x3by3x1(Mat3x3, p);

        // Translation is added after rotation and scale, so the result is scale·R·p + T.
        Result[0] += T1;
        Result[1] += T2;
        Result[2] += T3;

        // Converted back to latitude/longitude on the second spheroid constants, not the first
        // ones used for the input.
        Answer = CartToGeo(Result[0], Result[1], Result[2], 6378137.0, 298.257222101);
        return Answer;
    }

    /**
     * Reverse of AGDtoGDA94 using the same parameter sets: input is on the GDA94 spheroid and
     * output on the AGD one.
     */
    static Coord GDA94toAGD(double dLat, double dLon, boolean AGD66) {
        Coord Answer;

        double T1;
        double T2;
        double T3;
        double scale;
        double R1;
        double R2;
        double R3;
        double[] Mat3x3 = new double[9];
        double[] Result;

        if (AGD66) {
            T1 = -117.808;
            T2 = -51.536;
            T3 = 137.784;
            R1 = -0.303 * deg2rad / 3600.;
            R2 = -0.446 * deg2rad / 3600.;
            R3 = -0.234 * deg2rad / 3600.;
            scale = -0.29;
        } else {    // AGD84
            T1 = -117.763;
            T2 = -51.510;
            T3 = 139.061;
            R1 = -0.292 * deg2rad / 3600.;
            R2 = -0.443 * deg2rad / 3600.;
            R3 = -0.277 * deg2rad / 3600.;
            scale = -0.191;
        }

        CoordXYZ xyz = GeoToCart(dLat, dLon, 0., 6378137.0, 298.257222101);

        // Every off-diagonal sign is flipped relative to AGDtoGDA94, giving the transpose, which
        // serves as the inverse of the small-angle rotation.
        Mat3x3[0] = 1;
        Mat3x3[1] = -R3;
        Mat3x3[2] = R2;
        Mat3x3[3] = R3;
        Mat3x3[4] = 1;
        Mat3x3[5] = -R1;
        Mat3x3[6] = -R2;
        Mat3x3[7] = R1;
        Mat3x3[8] = 1;
        // scale is given in ppm
        scale = scale * 1e-6 + 1.0;

        // Undoes the forward steps in reverse order: subtract the translation, then divide out the
        // scale, before the inverse rotation is applied below.
        double[] p = {xyz.x / scale - T1 / scale, xyz.y / scale - T2 / scale, xyz.z / scale - T3 / scale};

        Result = Mult3x3by3x1(Mat3x3, p);

        Answer = CartToGeo(Result[0], Result[1], Result[2], 6378160.0, 298.25);
        return Answer;
    }

    /**
     * Same rotation, scale and translation structure as AGDtoGDA94, with both Cartesian
     * conversions on the same spheroid constants; here the scale is given directly as a factor
     * instead of in ppm.
     */
    static Coord GDA2020toGDA94(double dLat, double dLon) {
        Coord Answer;

        double T1 = -0.06155;
        double T2 = 0.01087;
        double T3 = 0.04019;
        double R1 = 0.0394924 * deg2rad / 3600.;
        double R2 = 0.0327221 * deg2rad / 3600.;
        double R3 = 0.0328979 * deg2rad / 3600.;
        double scale = 1.000000009994;

        CoordXYZ xyz = GeoToCart(dLat, dLon, 0., 6378137.0, 298.257222101);

        double[] Mat3x3 = new double[9];
        Mat3x3[0] = 1;
        Mat3x3[1] = R3;
        Mat3x3[2] = -R2;
        Mat3x3[3] = -R3;
        Mat3x3[4] = 1;
        Mat3x3[5] = R1;
        Mat3x3[6] = R2;
        Mat3x3[7] = -R1;
        Mat3x3[8] = 1;
        // Forward form: the scale multiplies the rotation matrix and the translation is added
        // afterwards.
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 3; y++)
                Mat3x3[x * 3 + y] *= scale;

        double[] p = {xyz.x, xyz.y, xyz.z,};

        double[] Result = Mult3x3by3x1(Mat3x3, p);
        Result[0] += T1;
        Result[1] += T2;
        Result[2] += T3;

        Answer = CartToGeo(Result[0], Result[1], Result[2], 6378137.0, 298.257222101);
        return Answer;
    }

    /**
     * Uses the GDA2020toGDA94 parameters in inverse order, transposed rotation and the translation
     * and scale removed first, so one parameter set serves both directions.
     */
    static Coord GDA94toGDA2020(double dLat, double dLon) {
        Coord Answer;

        double T1 = -0.06155;
        double T2 = 0.01087;
        double T3 = 0.04019;
        double R1 = 0.0394924 * deg2rad / 3600.;
        double R2 = 0.0327221 * deg2rad / 3600.;
        double R3 = 0.0328979 * deg2rad / 3600.;
        double scale = 1.000000009994;

        CoordXYZ xyz = GeoToCart(dLat, dLon, 0., 6378137.0, 298.257222101);

        double[] Mat3x3 = new double[9];
        Mat3x3[0] = 1;
        Mat3x3[1] = -R3;
        Mat3x3[2] = R2;
        Mat3x3[3] = R3;
        Mat3x3[4] = 1;
        Mat3x3[5] = -R1;
        Mat3x3[6] = -R2;
        Mat3x3[7] = R1;
        Mat3x3[8] = 1;

        double[] p = {xyz.x / scale - T1 / scale, xyz.y / scale - T2 / scale, xyz.z / scale - T3 / scale};
        double[] Result = Mult3x3by3x1(Mat3x3, p);

        Answer = CartToGeo(Result[0], Result[1], Result[2], 6378137.0, 298.257222101);
        return Answer;
    }

    /**
     * These wrappers only select which of the two AGD parameter sets AGDtoGDA94 and GDA94toAGD
     * use: true picks AGD66, false AGD84.
     */
    static Coord AGD66toGDA94(double dLat, double dLon) {
        return AGDtoGDA94(dLat, dLon, true);
    }

    static Coord GDA94toAGD66(double dLat, double dLon) {
        return GDA94toAGD(dLat, dLon, true);
    }

    static Coord AGD84toGDA94(double dLat, double dLon) {
        return AGDtoGDA94(dLat, dLon, false);
    }

    static Coord GDA94toAGD84(double dLat, double dLon) {
        return GDA94toAGD(dLat, dLon, false);
    }

    static Coord WGS84toGDA94(double dLat, double dLon, double dHeight) {
        Coord Answer = new Coord();
        Answer.x = dLon;
        Answer.y = dLat;
        return Answer;
    }

    static Coord GDA94toWGS84(double dLat, double dLon, double dHeight) {
        Coord Answer = new Coord();
        Answer.x = dLon;
        Answer.y = dLat;
        return Answer;
    }

    static Coord ConvertNZDatum(DatumType FromDatum, DatumType ToDatum, double dLat, double dLng) {
        Coord Answer = new Coord();
        Answer.x = dLng;
        Answer.y = dLat;
        return Answer;
    }

    static Coord ANGtoGDA94(double dLat, double dLng, double[] pdANGParams) {
        Coord Answer = new Coord();
        Answer.x = dLng;
        Answer.y = dLat;
        return Answer;
    }

    static Coord GDA94toANG(double dLat, double dLng, double[] pdANGParams) {
        Coord Answer = new Coord();
        Answer.x = dLng;
        Answer.y = dLat;
        return Answer;
    }

    /**
     * Standard geodetic-to-Cartesian conversion on an ellipsoid given by equatorial radius and
     * inverse flattening; returns metres from the earth's centre.
     */
    static CoordXYZ GeoToCart(double dLatitude,     // Geographic Latitude in degrees
                              double dLongitude,    // Geographic Longitude in degrees
                              double dHeight,        // Geographic Height in Meters
                              double Equator,        // Equatorial Radius in Meters
                              double Flattening) {    // Example: 1/298.257 = 298.257
        CoordXYZ xyz = new CoordXYZ();

        double RadPerDeg = 3.1415926535897932384626433832795 / 180.0;
        double Flat = 1.0 / Flattening;
        // From inverse flattening 298.257222101: Flat ≈ 0.00335281, and eSquared = 2f - f² ≈
        // 0.00669438.
        double eSquared = 2.0 * Flat - Flat * Flat;

        dHeight += 0.0;
        dLatitude *= RadPerDeg;
        dLongitude *= RadPerDeg;

        // N is the prime-vertical radius of curvature at this latitude; it equals the equatorial
        // radius at the equator and grows toward the poles.
        double N = (Equator) / Math.sqrt(1.0 - (eSquared * Math.sin(dLatitude) * Math.sin(dLatitude)));
        xyz.x = (N + dHeight) * Math.cos(dLatitude) * Math.cos(dLongitude);
        xyz.y = (N + dHeight) * Math.cos(dLatitude) * Math.sin(dLongitude);
        // The z axis uses (1 - e²)·N, not N, because the ellipsoid is flattened along the polar
        // axis.
        xyz.z = (((1.0 - eSquared) * N) + dHeight) * Math.sin(dLatitude);

        return xyz;
    }

    /**
     * Inverse of GeoToCart: longitude comes directly from atan2, latitude from an initial estimate
     * refined once; returns degrees with longitude in x and latitude in y. Height is not computed.
     */
    static Coord CartToGeo(double x, double y, double z, double Equator, double Flattening) {
        double DegPerRad = 180.0 / 3.1415926535897932384626433832795;
        double Flat = 1.0 / Flattening;
        double mylon;

        // r is the distance from the polar axis and Rad the distance from the earth's centre; both
        // feed the latitude estimate.
        double r = Math.sqrt(x * x + y * y);

        double Rad = Math.sqrt(r * r + z * z);    // vector from center of earth

        // direct formula for longitude
        mylon = Math.atan2(y, x) * DegPerRad;

        // initial estimate of latitude (radians), refined once below
        double eSqEquator = (2 * Flat - Flat * Flat) * Equator;
        // First latitude guess from the ratio of z to r, corrected for flattening; eSqEquator is
        // e² times the equatorial radius.
        double lat0 = Math.atan(z / r * (eSqEquator / Rad + (1.0 - Flat)));

        double mysin = Math.sin(lat0);
        double mycos = Math.cos(lat0);
        // One refinement step using cubes of the sine and cosine of the first guess; no further
        // iteration is done, so accuracy rests on this single correction.
        double mylat = Math.atan2(z * (1 - Flat) + eSqEquator * mysin * mysin * mysin,
                (1 - Flat) * (r - eSqEquator * mycos * mycos * mycos)) *
                DegPerRad;

        Coord geo = new Coord();
        geo.x = mylon;
        geo.y = mylat;

        return geo;
    }

    /**
     * Overload of the flat-array matrix product for a two-dimensional [row][column] matrix,
     * returning the product as x, y and z.
     */
    static CoordXYZ Mult3x3by3x1(double Matrix[][], double Vector[]) {
        CoordXYZ Answer = new CoordXYZ();
        Answer.x = Matrix[0][0] * Vector[0] + Matrix[0][1] * Vector[1] + Matrix[0][2] * Vector[2];
        Answer.y = Matrix[1][0] * Vector[0] + Matrix[1][1] * Vector[1] + Matrix[1][2] * Vector[2];
        Answer.z = Matrix[2][0] * Vector[0] + Matrix[2][1] * Vector[1] + Matrix[2][2] * Vector[2];
        return Answer;
    }

    /**
     * Seven-parameter Cartesian shift: params 0-2 are translations in metres, 3-5 rotations in
     * arc-seconds, 6 the scale change in ppm. The array must have at least seven entries.
     */
    static CoordXYZ BursaWolfTransform(double x, double y, double z,
                                       double[] pdDatumParams, boolean bForward) {
        // Reverse direction negates all seven parameters instead of inverting the matrix, which is
        // the small-angle approximation of the inverse. For example a +10 m X translation becomes
        // -10 m.
        double mult = bForward ? 1.0 : -1.0;

        double dx = pdDatumParams[0] * mult;        // X metres
        double dy = pdDatumParams[1] * mult;        // Y metres
        double dz = pdDatumParams[2] * mult;        // Z metres

        double r1 = pdDatumParams[3] * mult;        // Rot-X seconds
        double r2 = pdDatumParams[4] * mult;        // Rot-Y seconds
        double r3 = pdDatumParams[5] * mult;        // Rot-Z seconds
        double ds = pdDatumParams[6] * mult;        // D-Scale ppm

        // Arc-seconds to radians: for example 1 arc-second is about 4.848e-6 rad.
        double R1 = r1 * deg2rad / 3600.;
        double R2 = r2 * deg2rad / 3600.;
        double R3 = r3 * deg2rad / 3600.;
        // Scale from ppm: 2 ppm gives 1.000002.
        double scale = 1.0 + ds * 1.0e-6;

        double[][] Mat3x3 = new double[3][3];
        Mat3x3[0][0] = 1.0;
        Mat3x3[0][1] = R3;
        Mat3x3[0][2] = -R2;
        Mat3x3[1][0] = -R3;
        Mat3x3[1][1] = 1.0;
        Mat3x3[1][2] = R1;
        Mat3x3[2][0] = R2;
        Mat3x3[2][1] = -R1;
        Mat3x3[2][2] = 1.0;

        // Scale multiplies all nine matrix entries before the product, then the translation is
        // added, giving scale·R·p + T.
        for (int ii = 0; ii < 3; ii++)
            for (int jj = 0; jj < 3; jj++)
                Mat3x3[ii][jj] *= scale;

        double[] p = {x, y, z};

        CoordXYZ Result = Mult3x3by3x1(Mat3x3, p);

        Result.x += dx;
        Result.y += dy;
        Result.z += dz;

        return Result;
    }

    /**
     * Molodensky shift of geodetic coordinates: translation in metres plus differences in
     * semimajor axis and flattening. Input angles are in degrees; the result reuses CoordXYZ with
     * longitude in x, latitude in y and height in z.
     */
    static CoordXYZ MolodenskyTransform(double dLongitude,
                                        double dLatitude,
                                        double dHeight,
                                        double dDatumParamDx,
                                        double dDatumParamDy,
                                        double dDatumParamDz,
                                        double dSemimajor,
                                        double dFlat,
                                        double dDatumParamSemimajor,
                                        double dDatumParamFlat) {
        double sin_phi = Math.sin(deg2rad * dLatitude);
        double cos_phi = Math.cos(deg2rad * dLatitude);
        double sin_lam = Math.sin(deg2rad * dLongitude);
        double cos_lam = Math.cos(deg2rad * dLongitude);
        double sin2 = sin_phi * sin_phi;
        // dFlat here is the flattening itself, not its inverse; eSq = 2f - f².
        double eSq = (2.0 * dFlat) - (dFlat * dFlat);            // Eccentricity squared
        double oneMinuseSq = 1.0 - eSq;
        double denom = 1.0 - eSq * sin2;
        double w = Math.sqrt(denom);
        // M is the meridian radius of curvature, a(1 - e²)/(1 - e²sin²φ)^1.5; denom·w supplies the
        // 1.5 power. N is the prime-vertical radius.
        double M = oneMinuseSq * dSemimajor / (denom * w);
        double N = dSemimajor / w;
        double flmult = (1.0 - dFlat);

        double d_phi, d_lam, d_h;

        // Longitude change in radians; the cos φ in the divisor makes it unbounded at the poles,
        // where latitude ±90 divides by zero.
        d_lam = (-dDatumParamDx * sin_lam + dDatumParamDy * cos_lam) / ((N + dHeight) * cos_phi);
        d_phi = (-dDatumParamDx * cos_lam * sin_phi - dDatumParamDy * sin_lam * sin_phi + dDatumParamDz * cos_phi +
                dDatumParamSemimajor * (eSq * sin_phi * cos_phi / w) +
                dDatumParamFlat * sin_phi * cos_phi * (2.0 * N + eSq / oneMinuseSq * M * sin2) * flmult) / (M + dHeight);
        d_h = dDatumParamDx * cos_lam * cos_phi + dDatumParamDy * cos_phi * sin_lam + dDatumParamDz * sin_phi -
                w * dDatumParamSemimajor +
                dDatumParamFlat * sin2 * (dSemimajor * flmult / w);

        CoordXYZ Result = new CoordXYZ();

        // Shifts are added after conversion from radians; for example d_phi of 1e-5 rad adds about
        // 0.000573 degrees.
        Result.x = dLongitude + d_lam * rad2deg;        // lam is in radians, not degrees
        Result.y = dLatitude + d_phi * rad2deg;            // phi is in radians, not degrees
        Result.z = dHeight + d_h;

        return Result;
    }

    /**
     * Applies up to three steps in order: datum shift out of WGS84, optional grid projection,
     * optional affine transform. dLatLng holds longitude in x and latitude in y in degrees; dFlat
     * is the inverse flattening, so f below is the flattening.
     */
    public static Coord ConvertFromWGS84LL(Coord dLatLng, double dMajorAxis,
                                           double dFlat, double[] dDatumParams,
                                           boolean bMGAGRID, int nZone, double dFalseEasting, double dFalseNorthing, double dScaleFactor,
                                           double dLonOrigin, double dLatOrigin, boolean bLonOverride,
                                           boolean bTransform,
                                           double a11, double a12, double b12, double a21, double a22, double b22) {
        Coord Result = new Coord();
        Result.x = dLatLng.x;
        Result.y = dLatLng.y;
        double f = 1.0 / dFlat;

        // With fewer than seven datum parameters no datum shift is done and the input
        // latitude/longitude passes straight to the later steps.
        if (dDatumParams.length >= 7) {
            double dLng = dLatLng.x;
            double dLat = dLatLng.y;

            // With all rotations and the scale zero, only translations remain and the cheaper
            // Molodensky shift is used, with translations negated for the direction away from
            // WGS84; otherwise the full Bursa-Wolf path runs.
            if (dDatumParams[3] == 0 && dDatumParams[4] == 0 && dDatumParams[5] == 0 && dDatumParams[6] == 0) {
                double dDX = 0 - dDatumParams[0];            // X metres
                double dDY = 0 - dDatumParams[1];            // Y metres
                double dDZ = 0 - dDatumParams[2];            // Z metres
                // Axis and flattening differences between the target spheroid and the fixed
                // constants coded here.
                double dDa = dMajorAxis - 6378137.0;
                double dDf = f - 0.0033528106647474805;

                CoordXYZ data = CoordSystem.MolodenskyTransform(dLng, dLat, 0.0, dDX, dDY, dDZ, dMajorAxis, f, dDa, dDf);
                Result.x = data.x;
                Result.y = data.y;
            } else {
                // Cartesian on fixed WGS84-side constants, reverse Bursa-Wolf shift, then back to
                // geographic on the target spheroid.
                CoordXYZ geocentric = CoordSystem.GeoToCart(dLat, dLng, 0, 6378137.0, 298.257223563);
                geocentric = CoordSystem.BursaWolfTransform(geocentric.x, geocentric.y, geocentric.z, dDatumParams, false);
                Coord geographic = CoordSystem.CartToGeo(geocentric.x, geocentric.y, geocentric.z, dMajorAxis, dFlat);
                Result.x = geographic.x;
                Result.y = geographic.y;
            }
        }

        // Projects in degrees-to-radians form; bLonOverride passes zone 0 so ll_to_utm uses
        // dLonOrigin as the central meridian.
        if (bMGAGRID) {
            double rlat = Result.y * deg2rad;
            double rlon = Result.x * deg2rad;

            // Eccentricity squared is built from the flattening as 2f - f², matching what Create
            // reads from the spheroids table for the instance methods.
            Coord nn = CoordSystem.ll_to_utm(rlon, rlat, bLonOverride ? 0 : nZone,
                    dFalseEasting, dFalseNorthing, dMajorAxis,
                    2.0 * f - f * f, dLonOrigin, dLatOrigin, dScaleFactor);
            Result = nn;
        }

        // Affine step on the grid values: x' = a11·E + a12·N + b12 and y' = a21·E + a22·N + b22;
        // ConvertToWGS84LL inverts exactly this form.
        if (bTransform) {
            double easting = Result.x;
            double northing = Result.y;

            Result.x = a11 * easting + a12 * northing + b12;
            Result.y = a21 * easting + a22 * northing + b22;
        }

        return Result;
    }

    /**
     * Mirror of ConvertFromWGS84LL with the steps reversed: undo the affine transform, unproject
     * the grid, then shift the datum back to WGS84. Output is longitude in x and latitude in y in
     * degrees.
     */
    public static Coord ConvertToWGS84LL(Coord dLatLng, double dMajorAxis,
                                         double dFlat, double[] dDatumParams,
                                         boolean bMGAGRID, int nZone, double dFalseEasting, double dFalseNorthing, double dScaleFactor,
                                         double dLonOrigin, double dLatOrigin, boolean bLonOverride,
                                         boolean bTransform,
                                         double a11, double a12, double b12, double a21, double a22, double b22) {
        Coord Result = new Coord();
        Coord inverse = new Coord();

        double f = 1.0 / dFlat;

        // When bTransform is set the inverted values are written back into the caller's dLatLng
        // object, so the caller sees its input changed.
        if (bTransform) {
            // Apply the inverse of the affine transform
            double det = a11 * a22 - a21 * a12;
            // 2×2 inverse: swap a11 and a22, negate a12 and a21, divide by the determinant. A zero
            // determinant divides by zero and gives infinite or NaN coordinates. Example: a11 = 2,
            // a22 = 2, others 0 gives det 4 and a11inv = 0.5.
            double a11inv = a22 / det;
            double a21inv = -a21 / det;
            double a12inv = -a12 / det;
            double a22inv = a11 / det;
            // Inverse offsets are -A⁻¹·b, so applying the inverse to a transformed point exactly
            // removes b12 and b22.
            double b12inv = (a12 * b22 - a22 * b12) / det;
            double b22inv = (a21 * b12 - a11 * b22) / det;
            double newDN = a11inv * dLatLng.x + a12inv * dLatLng.y + b12inv;
            double newDE = a21inv * dLatLng.x + a22inv * dLatLng.y + b22inv;
            dLatLng.x = newDN;
            dLatLng.y = newDE;
        }

        // Grid values are unprojected with the same zone override rule as the forward path;
        // utm_to_ll returns radians, converted to degrees just below.
        if (bMGAGRID) {
            double eSquared = f * 2.0 - f * f;
            int eZone = (bLonOverride) ? 0 : nZone;
            inverse = utm_to_ll(dLatLng.x, dLatLng.y, eZone, dFalseEasting, dFalseNorthing, dMajorAxis, eSquared, dLonOrigin, dLatOrigin, dScaleFactor);
            inverse.x *= 180.0 / (pi);
            inverse.y *= 180.0 / pi;
        } else {
            inverse.x = dLatLng.x;
            inverse.y = dLatLng.y;
        }

        Result.x = inverse.x;
        Result.y = inverse.y;
        // Same three-parameter versus seven-parameter choice as ConvertFromWGS84LL, with
        // translations positive and the Bursa-Wolf shift in its forward direction.
        if (dDatumParams.length >= 7) {
            double dLng = inverse.x;
            double dLat = inverse.y;

            // Spheroid differences here are the fixed constants minus the source spheroid, the
            // opposite sign of the forward path.
            if (dDatumParams[3] == 0 && dDatumParams[4] == 0 && dDatumParams[5] == 0 && dDatumParams[6] == 0) {
                double dDX = dDatumParams[0] - 0;            // X metres
                double dDY = dDatumParams[1] - 0;            // Y metres
                double dDZ = dDatumParams[2] - 0;            // Z metres
                double dDa = 6378137.0 - dMajorAxis;
                double dDf = 0.0033528106647474805 - f;

                CoordXYZ data = CoordSystem.MolodenskyTransform(dLng, dLat, 0, dDX, dDY, dDZ, 6378137.0, 0.0033528106647474805, dDa, dDf);
                Result.x = data.x;
                Result.y = data.y;
            } else {
                // Cartesian on the source spheroid, forward Bursa-Wolf shift, then geographic on
                // the fixed WGS84-side constants.
                CoordXYZ geocentric = CoordSystem.GeoToCart(dLat, dLng, 0, dMajorAxis, dFlat);
                geocentric = BursaWolfTransform(geocentric.x, geocentric.y, geocentric.z, dDatumParams, true);

                Coord geographic = CartToGeo(geocentric.x, geocentric.y, geocentric.z, 6378137.0, 298.257223563);
                Result.x = geographic.x;
                Result.y = geographic.y;
            }
        }

        return Result;
    }

    // ***** Formatting *****

    public static String formatEastNorth(double val, int nDecimals) {
        // Grid values are formatted with seven integer digits passed to the shared format-string
        // helper.
        int digits = 7;
        String s = Utility.getDecimalFormatString(digits, nDecimals, true);
        DecimalFormat df = new DecimalFormat(s);
        // HALF_UP rounding is set explicitly; the other formatters here keep DecimalFormat's
        // default HALF_EVEN.
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(val);
    }

    /**
     * Formats a signed decimal-degree value as degrees, minutes and seconds. The sign is removed
     * and shown only through the prefix, which is appended after the value despite its name.
     */
    public static String formatDMS(double val, String neg_prefix, String pos_prefix, int nDecimals) {
        boolean is_neg = val < 0;
        if (is_neg) {
            val = -val;
        }
        final int MinuteSpacing = 60;
        final int SecondSpacing = 60 * 60;
        String s = Utility.getDecimalFormatString(1, nDecimals, true);
        DecimalFormat df = new DecimalFormat(s);
        // Degrees and minutes are truncated with int casts, so for non-negative input the parts
        // are floors; the seconds keep the remainder.
        int d = (int) val;
        val -= (double) d;
        int spacing = MinuteSpacing; // minutes to start
        // Example for 10.5125: d = 10, remainder 0.5125, n = 30, remainder 0.0125 × 3600 gives 45
        // seconds.
        int n = (int) (val * (double) spacing);
        val -= (double) n / (double) spacing;
        val *= SecondSpacing;
        // Carries rounding into the minutes: a value near 60 seconds, such as 59.99996 under a
        // format that prints it the same as 60, becomes 0 seconds and one more minute.
        if (df.format(val).equals(df.format(60.0))) {
            val = 0;
            n++;
        }
        // Second carry: a minute count of 60 after the seconds carry becomes 0 and adds one
        // degree, so 10.99999999 can print as 11° 0' 0".
        if (n == 60) {
            n = 0;
            d++;
        }
        String ts;
        ts = Integer.toString(d) + "\u00b0 " + Integer.toString(n) + "' " + df.format(val) + "\"";
        ts += " " + (is_neg ? neg_prefix : pos_prefix);
        return ts;
    }

    public static String formatDM(double val, String neg_prefix, String pos_prefix, int nDecimals) {
        boolean is_neg = val < 0;
        if (is_neg) {
            val = -val;
        }
        final int MinuteSpacing = 60;
        String s = Utility.getDecimalFormatString(1, nDecimals, true);
        DecimalFormat df = new DecimalFormat(s);
        int d = (int) val;
        val -= (double) d;
        int spacing = MinuteSpacing; // minutes to start
        String ts;
        // Minutes are the fractional degrees × 60 printed through the decimal format, e.g. 33.5
        // gives 30 minutes; the sign appears only through the appended prefix.
        ts = Integer.toString(d) + "\u00b0 " + df.format(val * spacing) + "'";
        ts += " " + (is_neg ? neg_prefix : pos_prefix);
        return ts;
    }

    public static String formatLatLon(double val, String format, String neg_prefix, String pos_prefix, int nDegreesDecimals, int nMinutesDecimals, int nSecondsDecimals) {
        // "Deg" prints the signed value and ignores both prefixes; "DMS" uses the seconds
        // precision; any other string, including an unrecognised one, falls through to
        // degrees-and-minutes.
        if (format.equals("Deg")) {
            String s = Utility.getDecimalFormatString(1, nDegreesDecimals, true);
            DecimalFormat df = new DecimalFormat(s);
            return df.format(val);
        } else if (format.equals("DMS")) {
            return formatDMS(val, neg_prefix, pos_prefix, nSecondsDecimals);
        } else {
            return formatDM(val, neg_prefix, pos_prefix, nMinutesDecimals);
        }
    }

    public static SpheroidType DetermineSpheroid(DatumType eDatum) {
        // Default GR80 covers datums not listed below, including DATUM_GDA2020 and DATUM_CUSTOM.
        SpheroidType eSpheroid = SpheroidType.SP_GR80;

        switch (eDatum) {
            case DATUM_AGD66:
                eSpheroid = SpheroidType.SP_ANS;
                break;
            case DATUM_AGD84:
                eSpheroid = SpheroidType.SP_ANS;
                break;
            case DATUM_GDA94:
                eSpheroid = SpheroidType.SP_GR80;
                break;
            case DATUM_ANG:
                eSpheroid = SpheroidType.SP_CLARKE1858;
                break;
            case DATUM_WGS84:
                eSpheroid = SpheroidType.SP_WGS84;
                break;
            case DATUM_NZGD49:
                eSpheroid = SpheroidType.SP_IN24;
                break;
            case DATUM_NZGD2000:
                eSpheroid = SpheroidType.SP_GR80;
                break;
            default:
                break;
        }
        return eSpheroid;
    }

    /**
     * UTM unless the datum is NZGD49 or ANG. Only PROJ_UTM is handled by lltoxy and xytoll; the
     * other two return an unprojected Coord.
     */
    public static ProjectionType DetermineProjection(DatumType eDatum) {
        ProjectionType eProjection = ProjectionType.PROJ_UTM;

        if (eDatum == DatumType.DATUM_NZGD49) {
            eProjection = ProjectionType.PROJ_NZMG;
        } else if (eDatum == DatumType.DATUM_ANG) {
            eProjection = ProjectionType.PROJ_ANG;
        }

        return eProjection;
    }

    /**
     * Builds a projection with default false origin 500000 E, 0 N, raised to 10000000 N for the
     * southern hemisphere. The New Zealand datums override these values after the hemisphere step.
     */
    public static CoordSystem CreateProj(DatumType eDatum, int nZoneNumber, boolean bSouth,
                                         int nANGZone, double[] pdANGParams) {
        ProjectionType Projection;
        SpheroidType Spheroid = DetermineSpheroid(eDatum);
        double dYear = 2000;
        double dFalseNorthing = 0.0;
        double dFalseEasting = 500000.0;

        if (bSouth) {
            dFalseNorthing = 10000000.0;
        }
        // NZGD49 replaces both false values even when bSouth set the southern northing.
        if (eDatum == DatumType.DATUM_NZGD49) {
            dFalseNorthing = 6023150;
            dFalseEasting = 2510000;
        } else if (eDatum == DatumType.DATUM_NZGD2000) {
            dFalseNorthing = 10000000.0;
            dFalseEasting = 1600000.0;
            // Zone 0 makes the projection use the longitude origin as central meridian instead of
            // a zone-derived one.
            nZoneNumber = 0;
        }
        Projection = DetermineProjection(eDatum);
        CoordSystem pProjection = new CoordSystem();
        pProjection.Create(Projection, Spheroid, nZoneNumber, dFalseEasting, dFalseNorthing,
                nANGZone, pdANGParams, dYear);

        // Must follow Create, which resets the longitude origin to 0; set before Create, this
        // value would be lost.
        if (eDatum == DatumType.DATUM_NZGD2000) {
            pProjection.SetLonOrigin(173.00);
        }

        return pProjection;
    }

    /**
     * Projects a GDA94 latitude/longitude in degrees to UTM on the GR80 spheroid in the zone
     * computed from the longitude. For example latitude -33.87, longitude 151.21 uses zone 56
     * (central meridian 153°) with false northing 10000000.
     */
    public static Coord convertLatLonToEastingNorthing(double latitude, double longitude) {
        int nZoneNumber = ComputeZoneForLongitude(longitude);
        boolean bSouth = latitude < 0.0;
        int nANGZone = 1;
        double pdANGParams[] = new double[0];
        DatumType eDatum = CoordSystem.DatumType.DATUM_GDA94;
        CoordSystem pProjection = CoordSystem.CreateProj(eDatum, nZoneNumber, bSouth, nANGZone, pdANGParams);
        Coord coord = pProjection.ProjectPoint(longitude, latitude);
        return coord;
    }

    /**
     * Reverse of convertLatLonToEastingNorthing: the caller must supply the zone and hemisphere
     * used when projecting. Returns longitude in x and latitude in y in degrees.
     */
    public static Coord convertEastingNorthingToLatLon(double easting, double northing, int nZoneNumber, boolean bSouth) {
        int nANGZone = 1;
        double pdANGParams[] = new double[0];
        DatumType eDatum = CoordSystem.DatumType.DATUM_GDA94;
        CoordSystem pProjection = CoordSystem.CreateProj(eDatum, nZoneNumber, bSouth, nANGZone, pdANGParams);
        Coord coord = pProjection.ReverseProjectPoint(easting, northing);
        return coord;
    }

    public static int ComputeZoneForLongitude(double longitude) {
        // Six-degree zones counted eastward from 180°W: longitude 151.2 gives (331.2 / 6) = 55.2,
        // truncated to 55, so zone 56.
        int zone = 1 + (int) ((longitude + 180.0) / 6.0);
        // Clamping keeps results in 1..60: longitude 180 would give 61 and is set to 60, and
        // inputs below -180 are raised to 1.
        if (zone < 1) {
            zone = 1;
        }
        if (zone > 60) {
            zone = 60;
        }
        return zone;
    }

}
