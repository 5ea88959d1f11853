package common;

/**
 * Angle and calendar helpers for the astronomy code (MoonCalculator).
 */
public abstract class GeoPoint {

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    /**
     * The Julian Day at 0h UT of a Gregorian date (month 1-12): 1 January 2000 gives 2451544.5.
     */
    public static double julianDay(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int century = year / 100;
        int gregorian = 2 - century + century / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + gregorian - 1524.5;
    }
}
