/*
 * Evaluates a series in degree n and order m, with cos and sin of m times longitude, at a latitude
 * and longitude, using coefficient tables read from text lines. loadCoefficients fills coeffBase
 * or coeffScale in a packed order. blendCoefficients or interpolateLinear then combines those two
 * tables into primaryCoeffs (sh 3) or secondaryCoeffs (sh 4). computeFieldVector sums the series
 * from one of those tables into the off* or vec* fields, and updateAngle turns those fields into
 * an angle or a magnitude. Every table and result is a shared static field, so each call reads
 * what the previous one left, and the calls must run in this order.
 */
package app.garrelin.ui;

import java.util.StringTokenizer;

public final class GeoMath {
    public static final int dimLimit81 = 81;
    public static final int dimLimit95 = 95;
    public static final int dimLimit93 = 93;
    public static final int dimLimit30 = 30;
    public static final double PI = 3.141592654d;
    public static final double RAD_TO_DEG = 57.29577950560105d;
    public static final double NAN_VALUE;
    /**
     * All four tables use indices 1 to nmax*(nmax+2), and index 0 is never written; 196 entries
     * cover nmax up to 13, where that product is 195.
     */
    public static final double[] coeffBase = new double[196];
    public static final double[] coeffScale = new double[196];
    public static final double[] primaryCoeffs = new double[196];
    public static final double[] secondaryCoeffs = new double[196];
    public static double offX;
    public static double offY;
    public static double angleResult = 0.0d;
    public static double horizontalNorm = 0.0d;
    public static double offZ = 0.0d;
    public static double vecX = 0.0d;
    public static double vecY = 0.0d;
    public static double vecZ = 0.0d;
    public static double magnitude = 0.0d;

    static {
        offX = 0.0d;
        offY = 0.0d;
        // The logarithm of a negative number is NaN, so this constant holds NaN; updateAngle
        // stores it when no direction can be formed.
        NAN_VALUE = Math.log(-1.0d);
    }

    /**
     * Option 3 turns offX and offY into angleResult and horizontalNorm. Option 4 only updates
     * magnitude from vecX and vecY. Any other option leaves every field as it is.
     */
    public static void updateAngle(int geographicOption) {
        if (geographicOption != 3) {
            if (geographicOption == 4) {
                double magSquared = vecY * vecY + vecX * vecX;
                magnitude = Math.sqrt(magSquared);
                if (!(Math.sqrt(vecZ * vecZ + magSquared) < 1.0E-4d)) {
                    java.lang.Math.atan2(vecZ, magnitude);
                    if (!(magnitude < 1.0E-4d)) {
                        double denominator = magnitude + vecX;
                        if (!(denominator < 1.0E-4d)) {
                            java.lang.Math.atan2(vecY, denominator);
                        }
                    }
                }
            }
            return;
        }
        double horizontalSquared = offY * offY + offX * offX;
        horizontalNorm = Math.sqrt(horizontalSquared);
        // When the whole vector is shorter than 1e-4 its direction is undefined, so NaN is stored.
        if (Math.sqrt(offZ * offZ + horizontalSquared) < 1.0E-4d) {
            angleResult = NAN_VALUE;
            return;
        }
        java.lang.Math.atan2(offZ, horizontalNorm);
        if (horizontalNorm < 1.0E-4d) {
            angleResult = NAN_VALUE;
        } else if (horizontalNorm + offX < 1.0E-4d) {
            angleResult = PI;
        } else {
            // Twice atan2(offY, h+offX) equals atan2(offY, offX) by the half-angle identity; for
            // example, offX=0 and offY=1 give h=1, and 2*atan2(1,1) = PI/2.
            angleResult = java.lang.Math.atan2(offY, horizontalNorm + offX) * 2.0d;
        }
    }

    /**
     * Each term is coeffBase + coeffScale*(df-dg). The result goes to primaryCoeffs when sh is 3
     * or to secondaryCoeffs when sh is 4, and nothing is written for any other sh. For example,
     * df=5.5 and dg=5 give dtemp 0.5, so base 10 with scale 2 gives 11. The return value is the
     * larger of nmax and mmax.
     */
    public static int blendCoefficients(double df, double dg, int nmax, int mmax, int sh) {
        int itmax;
        double dtemp = df - dg;
        double[] x2 = primaryCoeffs;
        double[] y2 = secondaryCoeffs;
        double[] x1 = coeffScale;
        double[] y1 = coeffBase;
        if (nmax == mmax) {
            // n*(n+2) is the number of packed terms up to degree n; for example, degree 2 gives 8.
            itmax = (nmax + 2) * nmax;
        } else if (nmax > mmax) {
            // Beyond degree mmax only base terms exist, so they are copied unchanged.
            itmax = mmax * (mmax + 2);
            int itmax2 = (nmax + 2) * nmax;
            if (sh != 3) {
                if (sh == 4) {
                    for (int i = itmax + 1; i <= itmax2; i++) {
                        y2[i] = y1[i];
                    }
                }
            } else {
                for (int i2 = itmax + 1; i2 <= itmax2; i2++) {
                    x2[i2] = y1[i2];
                }
            }
        } else {
            // Beyond degree nmax only scale terms exist, so they are multiplied by dtemp with no
            // base added.
            itmax = nmax * (nmax + 2);
            int itmax2 = (mmax + 2) * mmax;
            if (sh != 3) {
                if (sh == 4) {
                    for (int i3 = itmax + 1; i3 <= itmax2; i3++) {
                        y2[i3] = x1[i3] * dtemp;
                    }
                }
            } else {
                for (int i4 = itmax + 1; i4 <= itmax2; i4++) {
                    x2[i4] = x1[i4] * dtemp;
                }
            }
            nmax = mmax;
        }
        if (sh != 3) {
            if (sh == 4) {
                for (int i5 = 1; i5 <= itmax; i5++) {
                    y2[i5] = y1[i5] + (x1[i5] * dtemp);
                }
            }
        } else {
            for (int i6 = 1; i6 <= itmax; i6++) {
                x2[i6] = y1[i6] + (x1[i6] * dtemp);
            }
        }
        return nmax;
    }

    /**
     * Reads one line per pair (n, m), for n from 1 to nmax and m from 0 to n. Each line stores g
     * in the next packed slot and, when m is not 0, h in the slot after it: (1,0)->1, (1,1)->2,3,
     * (2,0)->4. sh 1 fills coeffBase, sh 2 fills coeffScale, and any other sh only parses. Each
     * line needs eight whitespace-separated tokens; too few throws NoSuchElementException, and a
     * bad number throws NumberFormatException.
     */
    public static void loadCoefficients(String[] modelFile, int gh, int firstLine, int nmax, int sh) {
        // Reading starts one row after firstLine, so the row at firstLine itself is skipped.
        int im = firstLine + 1;
        int itmax = 0;
        int i = 1;
        while (i <= nmax) {
            int m = 0;
            while (m <= i) {
                int nread;
                int mread;
                double gnm;
                double hnm;
                // gh == 1 takes the first pair of coefficient columns, otherwise the second pair
                if (gh == 1) {
                    StringTokenizer st = new StringTokenizer(modelFile[im]);
                    nread = Integer.parseInt(st.nextToken());
                    mread = Integer.parseInt(st.nextToken());
                    gnm = Double.parseDouble(st.nextToken());
                    hnm = Double.parseDouble(st.nextToken());
                    Double.parseDouble(st.nextToken());
                    Double.parseDouble(st.nextToken());
                    st.nextToken();
                    Integer.parseInt(st.nextToken());
                } else {
                    StringTokenizer st2 = new StringTokenizer(modelFile[im]);
                    nread = Integer.parseInt(st2.nextToken());
                    mread = Integer.parseInt(st2.nextToken());
                    Double.parseDouble(st2.nextToken());
                    Double.parseDouble(st2.nextToken());
                    gnm = Double.parseDouble(st2.nextToken());
                    hnm = Double.parseDouble(st2.nextToken());
                    st2.nextToken();
                    Integer.parseInt(st2.nextToken());
                }
                im = im + 1;
                // A row whose degree or order differs from the expected pair ends loading at once;
                // later slots keep whatever they held before.
                if (i != nread || m != mread) {
                    return;
                }
                int itmax2 = itmax + 1;
                if (sh != 1) {
                    if (sh == 2) {
                        coeffScale[itmax2] = gnm;
                    }
                } else {
                    coeffBase[itmax2] = gnm;
                }
                if (m != 0) {
                    int itmax3 = itmax2 + 1;
                    if (sh != 1) {
                        if (sh == 2) {
                            coeffScale[itmax3] = hnm;
                        }
                    } else {
                        coeffBase[itmax3] = hnm;
                    }
                    itmax2 = itmax3;
                }
                m++;
                itmax = itmax2;
            }
            i++;
        }
    }

    /**
     * factor = (date-dte1)/(dte2-dte1), and each term is coeffBase +
     * factor*(coeffScale-coeffBase), written to primaryCoeffs for sh 3 or to secondaryCoeffs for
     * sh 4. For example, date 3, dte1 0 and dte2 5 give factor 0.6, so base 10 and scale 20 give
     * 16. Equal dte1 and dte2 divide by zero. The return value is the larger degree.
     */
    public static int interpolateLinear(double date, double dte1, int nmax1, double dte2, int nmax2, int sh) {
        int itmax;
        double factor = (date - dte1) / (dte2 - dte1);
        double[] x2 = primaryCoeffs;
        double[] y2 = secondaryCoeffs;
        double[] x1 = coeffScale;
        double[] y1 = coeffBase;
        if (nmax1 == nmax2) {
            itmax = (nmax1 + 2) * nmax1;
        } else if (nmax1 > nmax2) {
            // Terms that only coeffBase has become coeffBase*(1-factor), as if coeffScale held
            // zero there.
            itmax = nmax2 * (nmax2 + 2);
            int itmax2 = (nmax1 + 2) * nmax1;
            if (sh != 3) {
                if (sh == 4) {
                    for (int i = itmax + 1; i <= itmax2; i++) {
                        y2[i] = y1[i] + ((-y1[i]) * factor);
                    }
                }
            } else {
                for (int i2 = itmax + 1; i2 <= itmax2; i2++) {
                    x2[i2] = y1[i2] + ((-y1[i2]) * factor);
                }
            }
        } else {
            // Terms that only coeffScale has become coeffScale*factor, as if coeffBase held zero
            // there.
            itmax = nmax1 * (nmax1 + 2);
            int itmax2 = (nmax2 + 2) * nmax2;
            if (sh != 3) {
                if (sh == 4) {
                    for (int i3 = itmax + 1; i3 <= itmax2; i3++) {
                        y2[i3] = x1[i3] * factor;
                    }
                }
            } else {
                for (int i4 = itmax + 1; i4 <= itmax2; i4++) {
                    x2[i4] = x1[i4] * factor;
                }
            }
            nmax1 = nmax2;
        }
        if (sh != 3) {
            if (sh == 4) {
                for (int i5 = 1; i5 <= itmax; i5++) {
                    y2[i5] = y1[i5] + (factor * (x1[i5] - y1[i5]));
                }
            }
        } else {
            for (int i6 = 1; i6 <= itmax; i6++) {
                x2[i6] = y1[i6] + (factor * (x1[i6] - y1[i6]));
            }
        }
        return nmax1;
    }


    /**
     * With geographicOption 3, the series up to degree nmax0 is summed from primaryCoeffs into
     * offX, offY and offZ; with 4, it is summed from secondaryCoeffs into vecX, vecY and vecZ. The
     * chosen three fields are zeroed first, and any other option writes no field. lat and lon are
     * in degrees. At nmax0 13, kmax is 104 (p and q have 119 entries) and m stays within the 14
     * entries of cl and sl.
     */
    public static void computeFieldVector(final double lat, final double lon, final int nmax0, final int geographicOption) {
        int i, j, kmax;
        double rho, dm, cd, sd, term;
        double dl = 0.0d;
        double[] p = new double[119];
        double[] q = new double[119];
        double[] cl = new double[14];
        double[] sl = new double[14];
        double[] x2 = primaryCoeffs;
        double[] y2 = secondaryCoeffs;
        double a2 = 40680631.5900d;
        double b2 = 40408299.9800d;
        // 0.01745329 is PI/180 and converts degrees to radians.
        double rlon = 0.01745329d * lon;
        double rlat = 0.01745329d * lat;
        sd = java.lang.Math.sin(rlon);
        cd = java.lang.Math.cos(rlon);
        // latitude is clamped just short of the poles for the cosine
        double ct = java.lang.Math.cos(0.01745329d * (90.0d - lat < 0.001d ? 89.999d : ((90.0d + lat) < 0.001d ? -89.999d : lat)));
        double st = java.lang.Math.sin(rlat);
        cl[1] = cd;
        sl[1] = sd;
        switch (geographicOption) {
            case 4:
                vecX = 0.0d;
                vecY = 0.0d;
                vecZ = 0.0d;
                break;
            case 3:
                offX = 0.0d;
                offY = 0.0d;
                offZ = 0.0d;
                break;
        }
        // kmax counts the pairs (n, m) with 1 <= n <= nmax0 and 0 <= m <= n; for example, nmax0 2
        // gives 5: (1,0),(1,1),(2,0),(2,1),(2,2).
        kmax = (nmax0 + 3) * nmax0 / 2;
        double act = ct * a2 * ct;
        double bst = st * b2 * st;
        double sum = act + bst;
        double d = java.lang.Math.sqrt(sum);
        // The added product is multiplied by zero, so rho reduces to sqrt((bst*b2 + act*a2)/sum).
        rho = java.lang.Math.sqrt((bst * b2 + act * a2) / sum + (d * 2.0d + 0.0d) * 0.0d);
        double ca = (0.0d + d) / rho;
        double sa = (a2 - b2) / d * st * ct / rho;
        // gclat and gclon rotate the pair (st, ct) by ca and sa; all p and q terms are built from
        // them, and the same pair rotates the sums back at the end.
        double gclat = st * ca - ct * sa;
        double gclon = st * sa + ct * ca;
        double ghc = 6371.2d / rho;
        double three = java.lang.Math.sqrt(3.0d);
        // Seeds p and q for k 1 to 4, which are the pairs (1,0),(1,1),(2,0),(2,1); the loop
        // computes values only from k 5 on.
        p[1] = 2.0d * gclat;
        p[2] = 2.0d * gclon;
        p[3] = (4.5d * gclat * gclat) - 1.5d;
        p[4] = 3.0d * three * gclon * gclat;
        q[1] = -gclon;
        q[2] = gclat;
        q[3] = (-3.0d) * gclon * gclat;
        q[4] = three * ((gclat * gclat) - (gclon * gclon));
        double fn = 0.0d;
        double ratio = 0.0d;
        int n = 0;
        int m = 1;
        // index into the coefficient array
        int lock = 1;
        for (int k = 1; k <= kmax; k++) {

            // When m passes n the next degree starts: n grows by one, m resets to 0, and ratio
            // becomes ghc to the power of the new n plus 2.
            if (n < m) {
                ratio = java.lang.Math.pow(ghc, n + 3);
                n = n + 1;
                fn = n;
                m = 0;
            }

            double fm = m;
            if (k >= 5) {
                // On the diagonal m == n, p and q come from j = k-n-1, the pair (n-1, n-1). cl[m]
                // and sl[m] are extended by angle addition to cos and sin of m times the
                // longitude, and they are filled here before any later k with the same m reads
                // them.
                if (m == n) {
                    double one = java.lang.Math.sqrt(1.0d - 0.5d / fm);
                    j = k - n - 1;
                    p[k] = (1.0d / fm + 1.0d) * one * gclon * p[j];
                    q[k] = (gclat / fm * p[j] + q[j] * gclon) * one;
                    sl[m] = sl[m - 1] * cl[1] + cl[m - 1] * sl[1];
                    cl[m] = cl[m - 1] * cl[1] - sl[m - 1] * sl[1];
                } else {
                    double fmSquared = fm * fm;
                    double end = java.lang.Math.sqrt(fn * fn - fmSquared);
                    double dlm = java.lang.Math.sqrt((fn - 1.0d) * (fn - 1.0d) - fmSquared) / end;
                    double flnmj = (fn * 2.0d - 1.0d) / end;
                    // i = k-n is the pair (n-1, m) and j = k-2n+1 the pair (n-2, m); for example,
                    // k 6, the pair (3,0), uses i 3 = (2,0) and j 1 = (1,0). When m = n-1 the slot
                    // j holds another pair, but dlm is then 0, so p[j] and q[j] drop out.
                    i = k - n;
                    j = k - n * 2 + 1;
                    p[k] = (flnmj * gclat / fn * p[i] - dlm / (fn - 1.0d) * p[j]) * (fn + 1.0d);
                    q[k] = (q[i] * gclat - gclon / fn * p[i]) * flnmj - dlm * q[j];
                }
            }
            // lock follows the packed layout of loadCoefficients: it advances one slot when m is 0
            // and two slots (g, h) otherwise, which keeps it aligned with k.
            if (geographicOption == 3) {
                dl = x2[lock] * ratio;
            } else if (geographicOption == 4) {
                dl = y2[lock] * ratio;
            }
            if (m == 0) {
                switch (geographicOption) {
                    case 4:
                        vecX += dl * q[k];
                        vecZ -= dl * p[k];
                        break;
                    case 3:
                        offX += dl * q[k];
                        offZ -= dl * p[k];
                        break;
                }
                lock = lock + 1;
            } else {
                switch (geographicOption) {
                    case 4:
                        dm = y2[lock + 1] * ratio;
                        term = dm * sl[m] + dl * cl[m];
                        vecX += term * q[k];
                        vecZ -= term * p[k];
                        // Only a positive gclon is used as a divisor; zero or negative gclon takes
                        // the q*gclat form.
                        if (gclon > 0.0d) {
                           vecY += (sl[m] * dl - dm * cl[m]) * fm * p[k] / ((fn + 1.0d) * gclon);
                        } else {
                           vecY += (sl[m] * dl - dm * cl[m]) * q[k] * gclat;
                        }
                        lock += 2;
                        break;
                    case 3:
                        dm = x2[lock + 1] * ratio;
                        term = dm * sl[m] + dl * cl[m];
                        offX += term * q[k];
                        offZ -= term * p[k];
                        if (gclon > 0.0d) {
                            offY += (sl[m] * dl - dm * cl[m]) * fm * p[k] / ((fn + 1.0d) * gclon);
                        } else {
                            offY += (sl[m] * dl - dm * cl[m]) * q[k] * gclat;
                        }
                        lock = lock + 2;
                        break;
                }
            }
            m = m + 1;
        }
        // rotate the result back from geocentric coordinates
        if (geographicOption == 3) {
            double x = offX;
            double z = offZ;
            offX = z * sa + x * ca;
            offZ = z * ca - x * sa;
        } else if (geographicOption == 4) {
            double x = vecX;
            double z = vecZ;
            vecX = z * sa + x * ca;
            vecZ = z * ca - x * sa;
        }
    }
}
