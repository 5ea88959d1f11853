package norvolin.garrelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Waypoints and tracklog points are kept in SharedPreferences files: WaypointPref,
 * RefWaypointPref, BreadcrumbPref and RefBreadcrumbPref. Each entry's keys are numbered from 1,
 * and a count key (NofWaypoints or NofBreadcrumbs) says how many are valid. Readers never look
 * past that count, so stale keys above it are harmless. Regular stores pick their key scheme from
 * the HighPrecision flag, which is false when absent, while reference stores always use the string
 * scheme. Every method opens the preferences afresh, so nothing is cached between calls.
 */
public class Database {

    //////// PRIVATE DOCUMENTATION /////////////
    // *RefWaypointPref = Reference Waypoints
    // *WaypointPref = Regular Waypoints
    // *HighPrecision = values stored as strings with up to 8 decimal places, E.g. 53.30887754. Keys are a letter followed by the 1-based waypoint number: N is name, X is Lon, Y is Lat, Z is Alt, T is time, D is description string, S is symbol, F is forward, B is backward, O is odometer
    // !HighPrecision = older float storage. Keys are WaypointX followed by Name, Lat, Lon, Alt, Time or Desc, where X is the 1-based waypoint number.

    // Creates a decimal format object
    static DecimalFormat CreateDecimalFormat(String sDecFormat) {
        // Create a decimal number format object
        DecimalFormat dfNumbers = (DecimalFormat) NumberFormat
                .getNumberInstance(Locale.US);
        // Make it compliant with US number format
        // A bit of a hack needed to avoid the decimal comma
        dfNumbers.applyPattern(sDecFormat);
        // The pattern is applied to a US-locale instance so the decimal separator is always a dot,
        // whatever the device locale. Strings written this way parse back with Double.parseDouble.
        return dfNumbers;
    }

    // Parses a double, also accepting a comma as the decimal separator. Returns 0 if it can't be parsed
    public static double LocaleSafeParseDouble(String Number) {
        // A value written with the US pattern parses directly.
        try {
            return Double.parseDouble(Number);
        } catch (NumberFormatException e) {
            try {
                // replaceAll treats "," as a regex and replaces every comma, so "53,30887754"
                // becomes 53.30887754. A value with both separators, such as "1,234.5", becomes
                // "1.234.5", which fails and returns 0.
                return Double.parseDouble(Number.replaceAll(",", "."));
            } catch (Exception ee) {
                // Text that does not parse after the replacement also gives 0.0, so a corrupt
                // coordinate reads as 0 instead of throwing.
                return 0.0;
            }
        } catch (Exception e) {
            // Any other exception also yields 0.0, including the NullPointerException thrown for a
            // null string.
            return 0.0;
        }
    }

    // Get number of saved Waypoints
    public static int getWaypointCount(Context applicationContext, boolean bRegularWaypoints) {

        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // Get long term stored settings
        return StoredWaypoints.getInt("NofWaypoints", 0);
    }

    // Delete all Waypoints
    public static void deleteAllWaypoints(Context applicationContext,
            boolean bRegularWaypoints) {

        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // If Regular Waypoint
        if (bRegularWaypoints) {
            StoredWaypoints.getBoolean("HighPrecision", false);
        }

        // Obtain editor
        Editor edEditor = StoredWaypoints.edit();

        // Clear all
        edEditor.clear();
        // Write number of waypoints
        edEditor.putInt("NofWaypoints", 0);
        // New entries are stored with high precision
        edEditor.putBoolean("HighPrecision", true);

        // Safe save
        edEditor.commit();
    }

    // Delete one Waypoint
    public static boolean deleteWaypoint(Context applicationContext,
            boolean bRegularWaypoints, String sName) {
        // Get all Waypoints
        ArrayList<Waypoint> aAllWaypoints = getAllWaypoints(
                applicationContext, bRegularWaypoints);
        // Create and zero boolean
        boolean bFound = false;

        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // Obtain editor
        Editor edEditor = StoredWaypoints.edit();

        // Read in number of Waypoints
        int nNofWaypoints = StoredWaypoints.getInt("NofWaypoints", 0);

        // if Precision Regular Waypoint Files

        boolean bHighPrecision = false;

        // If Reference Waypoint
        if (!bRegularWaypoints) {
            // Reference Waypoint Files are always High Precision
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredWaypoints
                    .getBoolean("HighPrecision", false);
        }

        // Default formatting for decimal
        DecimalFormat dfNumbers = CreateDecimalFormat("#.########");
        // Altitude keeps at most two decimals, so 123.456 is stored as "123.46". Latitude and
        // longitude keep up to eight, which is about 1 mm, since one degree is about 111 km.
        DecimalFormat dfNumbers2 = CreateDecimalFormat("#.##");

        // Survivors are renumbered from 1 with no gaps. With A, B and C stored, deleting B keeps A
        // at 1, rewrites C into slot 2 and sets the count to 2. The old slot 3 keys stay in the
        // file, but every reader stops at the count.
        int nNewWaypointIndex = 0;

        // Step one by one
        for (int n = 0; n < nNofWaypoints; n++) {

            // The list comes from getAllWaypoints on the same store, so its size equals
            // NofWaypoints and get(n) stays in range for every n below the count.
            Waypoint Waypoint = aAllWaypoints.get(n);

            // This is an exact, case-sensitive match. Every waypoint with this name is dropped,
            // not only the first, whereas rename and the lookups act on the first match only.
            if (sName.compareTo(Waypoint.sName) == 0) {
                // Set flag the name is found
                bFound = true;
            } else {
                // Create new index
                nNewWaypointIndex++;

                // Survivors are written back in the format the store already uses. A regular store
                // whose HighPrecision flag is missing or false keeps the older float keys.
                if (bHighPrecision) {
                    // Save
                    edEditor.putString("N" + Integer.toString(nNewWaypointIndex),
                            Waypoint.sName);
                    // Y holds latitude and X holds longitude. The same letters are used by the
                    // tracklog stores, which are separate files, so the keys do not collide.
                    edEditor.putString("Y" + Integer.toString(nNewWaypointIndex),
                            dfNumbers.format(Waypoint.dLatWGS84));
                    edEditor.putString("X" + Integer.toString(nNewWaypointIndex),
                            dfNumbers.format(Waypoint.dLonWGS84));
                    edEditor.putString("Z" + Integer.toString(nNewWaypointIndex),
                            dfNumbers2.format(Waypoint.dAlt));
                    edEditor.putLong("T" + Integer.toString(nNewWaypointIndex),
                            Waypoint.nTime);
                    edEditor.putString("D" + Integer.toString(nNewWaypointIndex),
                            Waypoint.sDesc);
                    edEditor.putString("S" + Integer.toString(nNewWaypointIndex),
                            Waypoint.sSymbol);
                    edEditor.putString("F" + Integer.toString(nNewWaypointIndex),
                            Waypoint.sForward);
                    edEditor.putString("B" + Integer.toString(nNewWaypointIndex),
                            Waypoint.sBackward);
                    // The odometer is stored as a float. Readers return -1 when the key is absent.
                    edEditor.putFloat("O" + Integer.toString(nNewWaypointIndex),
                            Waypoint.fOdometer);
                } else {
                    // Save to backup database
                    edEditor.putString("Waypoint" + Integer.toString(nNewWaypointIndex)
                            + "Name", Waypoint.sName);
                    // The cast to float keeps about seven significant digits. Near latitude 53,
                    // float steps are about 3.8e-6 degrees, so 53.30887754 comes back slightly
                    // changed.
                    edEditor.putFloat("Waypoint" + Integer.toString(nNewWaypointIndex)
                            + "Lat", (float) Waypoint.dLatWGS84);
                    edEditor.putFloat("Waypoint" + Integer.toString(nNewWaypointIndex)
                            + "Lon", (float) Waypoint.dLonWGS84);
                    edEditor.putFloat("Waypoint" + Integer.toString(nNewWaypointIndex)
                            + "Alt", (float) Waypoint.dAlt);
                    edEditor.putLong("Waypoint" + Integer.toString(nNewWaypointIndex)
                            + "Time", Waypoint.nTime);
                    edEditor.putString(
                            "Waypoint" + Integer.toString(nNewWaypointIndex) + "Desc",
                            Waypoint.sDesc);
                }
            }
        }

        // Update total number
        edEditor.putInt("NofWaypoints", nNewWaypointIndex);

        // Safe save
        edEditor.commit();

        // Return whether the name was found
        return bFound;
    }

    // Rename one Waypoint
    public static boolean renameWaypoint(Context applicationContext,
            boolean bRegularWaypoints, String sOldName, String sNewName) {
        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // Read in number of Waypoints
        int nNofWaypoints = StoredWaypoints.getInt("NofWaypoints", 0);

        // if Precision Regular Waypoint Files

        boolean bHighPrecision = false;

        // Reference Waypoint Files are always High Precision
        if (!bRegularWaypoints) {
            // Reference stores ignore the HighPrecision key and always use the string scheme.
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredWaypoints
                    .getBoolean("HighPrecision", false);
        }

        // Step one by one
        for (int n = 0; n < nNofWaypoints; n++) {

            // Only the first waypoint with the old name is renamed. The change is committed and
            // the method returns at once. A missing name key reads as "", so an empty old name
            // matches a slot that has no stored name.
            if (bHighPrecision) {
                // Get name
                String sName = StoredWaypoints.getString("N"
                        + Integer.toString(n + 1), "");
                // If found
                if (sName.compareTo(sOldName) == 0) {
                    // Obtain editor
                    Editor edEditor = StoredWaypoints.edit();
                    // Write the new name
                    edEditor.putString("N" + Integer.toString(n + 1), sNewName);
                    // Save
                    edEditor.commit();
                    // Result ok
                    return true;
                }
            } else {
                // Get name
                String sName = StoredWaypoints.getString("Waypoint"
                        + Integer.toString(n + 1) + "Name", "");
                // If found
                if (sName.compareTo(sOldName) == 0) {
                    // Obtain editor
                    Editor edEditor = StoredWaypoints.edit();
                    // Write the new name
                    edEditor.putString("Waypoint" + Integer.toString(n + 1) + "Name",
                            sNewName);
                    // Save
                    edEditor.commit();
                    // Result ok
                    return true;
                }
            }

        }

        // Nothing found
        return false;
    }

    // Start list update to database
    public static SharedPreferences.Editor startAddingWaypoints(
            Context applicationContext, boolean bRegularWaypoints) {
        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // Obtain editor
        Editor edEditor = StoredWaypoints.edit();

        // Return editor
        return edEditor;
    }

    // Add single Waypoint to database
    public static boolean addWaypoint(Editor edEditor, int nWaypointIndex,
            Waypoint Waypoint, boolean bHighPrecision) {
        // The index is 0-based and keys use index + 1, so index 0 writes N1. Nothing is committed
        // and the count is not touched. The caller must call finishAddingWaypoints on the same
        // editor with the total, or the entries stay invisible. The caller chooses the format, and
        // it has to match the store's HighPrecision flag for readers to find the keys.
        if (bHighPrecision) {

            // Default formatting for decimal
            DecimalFormat dfNumbers = CreateDecimalFormat("#.########");
            // New format objects are made on each call, so no DecimalFormat instance is shared
            // between calls.
            DecimalFormat dfNumbers2 = CreateDecimalFormat("#.##");

            // Save
            edEditor.putString(
                    "N" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.sName);
            edEditor.putString(
                    "Y" + Integer.toString(1 + nWaypointIndex),
                    dfNumbers.format(Waypoint.dLatWGS84));
            edEditor.putString(
                    "X" + Integer.toString(1 + nWaypointIndex),
                    dfNumbers.format(Waypoint.dLonWGS84));
            edEditor.putString(
                    "Z" + Integer.toString(1 + nWaypointIndex),
                    dfNumbers2.format(Waypoint.dAlt));
            edEditor.putLong("T" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.nTime);
            edEditor.putString(
                    "D" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.sDesc);
            edEditor.putString(
                    "S" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.sSymbol);
            edEditor.putString(
                    "F" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.sForward);
            edEditor.putString(
                    "B" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.sBackward);
            edEditor.putFloat("O" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.fOdometer);

        } else {
            // Save to backup database, this is low precision data
            edEditor.putString(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Name",
                    Waypoint.sName);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Lat",
                    (float) Waypoint.dLatWGS84);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Lon",
                    (float) Waypoint.dLonWGS84);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Alt",
                    (float) Waypoint.dAlt);
            edEditor.putLong(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Time",
                    Waypoint.nTime);
            edEditor.putString(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Desc",
                    Waypoint.sDesc);
        }

        // Always returns true, because nothing here can report a failure.
        return true;

    }

    // Overwrite waypoint. May create a brand new one
    public static boolean overwriteWaypoint(Editor edEditor, int nWaypointIndex,
            Waypoint Waypoint, boolean bHighPrecision) {
        // The body is the same as addWaypoint. Writing to an index at or beyond the count creates
        // keys that readers ignore until finishAddingWaypoints raises the count.
        if (bHighPrecision) {

            // Default formatting for decimal
            DecimalFormat dfNumbers = CreateDecimalFormat("#.########");
            DecimalFormat dfNumbers2 = CreateDecimalFormat("#.##");

            // Save
            edEditor.putString(
                    "N" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.sName);
            edEditor.putString(
                    "Y" + Integer.toString(1 + nWaypointIndex),
                    dfNumbers.format(Waypoint.dLatWGS84));
            edEditor.putString(
                    "X" + Integer.toString(1 + nWaypointIndex),
                    dfNumbers.format(Waypoint.dLonWGS84));
            edEditor.putString(
                    "Z" + Integer.toString(1 + nWaypointIndex),
                    dfNumbers2.format(Waypoint.dAlt));
            edEditor.putLong("T" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.nTime);
            edEditor.putString(
                    "D" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.sDesc);
            edEditor.putString(
                    "S" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.sSymbol);
            edEditor.putString(
                    "F" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.sForward);
            edEditor.putString(
                    "B" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.sBackward);
            edEditor.putFloat("O" + Integer.toString(1 + nWaypointIndex),
                    Waypoint.fOdometer);

        } else {
            // Save to backup database, this is low precision data
            edEditor.putString(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Name",
                    Waypoint.sName);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Lat",
                    (float) Waypoint.dLatWGS84);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Lon",
                    (float) Waypoint.dLonWGS84);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Alt",
                    (float) Waypoint.dAlt);
            edEditor.putLong(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Time",
                    Waypoint.nTime);
            edEditor.putString(
                    "Waypoint" + Integer.toString(1 + nWaypointIndex) + "Desc",
                    Waypoint.sDesc);
        }

        // Always returns true.
        return true;

    }

    // Finish list update to database
    public static void finishAddingWaypoints(Editor edEditor, int nNofWaypoints) {

        // Write to Android the no of Waypoints;
        edEditor.putInt("NofWaypoints", nNofWaypoints);

        // Write to Android all data
        edEditor.commit();

    }

    // Add one(1) Waypoint to the end of the database
    public static boolean addSingleWaypoint(Context applicationContext,
            boolean bRegularWaypoints, Waypoint Waypoint) {
        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // Read in number of Waypoints
        int nNofWaypoints = StoredWaypoints.getInt("NofWaypoints", 0) + 1;

        // if Precision Regular Waypoint Files

        boolean bHighPrecision = false;

        // Reference Waypoint Files are always High Precision
        if (!bRegularWaypoints) {
            // The old count plus one is both the key number of the new entry and the new count.
            // With 3 stored, this writes N4, Y4 and so on, then sets NofWaypoints to 4. Both go
            // out in the same commit.
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredWaypoints
                    .getBoolean("HighPrecision", false);
        }

        // Obtain editor
        Editor edEditor = StoredWaypoints.edit();

        if (bHighPrecision) {
            // Default formatting for decimal
            DecimalFormat dfNumbers = CreateDecimalFormat("#.########");
            DecimalFormat dfNumbers2 = CreateDecimalFormat("#.##");

            // Save
            edEditor.putString("N" + Integer.toString(nNofWaypoints),
                    Waypoint.sName);
            edEditor.putString("Y" + Integer.toString(nNofWaypoints),
                    dfNumbers.format(Waypoint.dLatWGS84));
            edEditor.putString("X" + Integer.toString(nNofWaypoints),
                    dfNumbers.format(Waypoint.dLonWGS84));
            edEditor.putString("Z" + Integer.toString(nNofWaypoints),
                    dfNumbers2.format(Waypoint.dAlt));
            edEditor.putLong("T" + Integer.toString(nNofWaypoints),
                    Waypoint.nTime);
            edEditor.putString("D" + Integer.toString(nNofWaypoints),
                    Waypoint.sDesc);
            edEditor.putString("S" + Integer.toString(nNofWaypoints),
                    Waypoint.sSymbol);
            edEditor.putString("F" + Integer.toString(nNofWaypoints),
                    Waypoint.sForward);
            edEditor.putString("B" + Integer.toString(nNofWaypoints),
                    Waypoint.sBackward);
            edEditor.putFloat("O" + Integer.toString(nNofWaypoints),
                Waypoint.fOdometer);

        } else {
            // Save to backup database, this is low precision data
            edEditor.putString(
                    "Waypoint" + Integer.toString(nNofWaypoints) + "Name",
                    Waypoint.sName);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(nNofWaypoints) + "Lat",
                    (float) Waypoint.dLatWGS84);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(nNofWaypoints) + "Lon",
                    (float) Waypoint.dLonWGS84);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(nNofWaypoints) + "Alt",
                    (float) Waypoint.dAlt);
            edEditor.putLong(
                    "Waypoint" + Integer.toString(nNofWaypoints) + "Time",
                    Waypoint.nTime);
            edEditor.putString(
                    "Waypoint" + Integer.toString(nNofWaypoints) + "Desc",
                    Waypoint.sDesc);
        }

        // Write to Android the no of Waypoints;
        edEditor.putInt("NofWaypoints", nNofWaypoints);

        // Write to Android all data
        edEditor.commit();

        // Returns true whatever commit reports.
        return true;
    }
    
    // Overwrite a single Waypoint.
    public static boolean overwriteSingleWaypoint(Context applicationContext,
            boolean bRegularWaypoints, int nWaypointIndex, Waypoint Waypoint) {
        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);
        
        // if Precision Regular Waypoint Files

        boolean bHighPrecision = false;

        // Reference Waypoint Files are always High Precision
        if (!bRegularWaypoints) {
            // Reference stores always use the string scheme, whatever the flag says.
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredWaypoints
                    .getBoolean("HighPrecision", false);
        }

        // Obtain editor
        Editor edEditor = StoredWaypoints.edit();
        
        // Stored waypoint keys are numbered from 1
        int nWaypointNumber = 1+nWaypointIndex;
        
        // The count is not changed here. Writing to an index at or beyond NofWaypoints creates
        // keys that stay unread until the count is raised elsewhere.
        if (bHighPrecision) {
            // Default formatting for decimal
            DecimalFormat dfNumbers = CreateDecimalFormat("#.########");
            DecimalFormat dfNumbers2 = CreateDecimalFormat("#.##");

            // Save
            edEditor.putString("N" + Integer.toString(nWaypointNumber),
                    Waypoint.sName);
            edEditor.putString("Y" + Integer.toString(nWaypointNumber),
                    dfNumbers.format(Waypoint.dLatWGS84));
            edEditor.putString("X" + Integer.toString(nWaypointNumber),
                    dfNumbers.format(Waypoint.dLonWGS84));
            edEditor.putString("Z" + Integer.toString(nWaypointNumber),
                    dfNumbers2.format(Waypoint.dAlt));
            edEditor.putLong("T" + Integer.toString(nWaypointNumber),
                    Waypoint.nTime);
            edEditor.putString("D" + Integer.toString(nWaypointNumber),
                    Waypoint.sDesc);
            edEditor.putString("S" + Integer.toString(nWaypointNumber),
                    Waypoint.sSymbol);
            edEditor.putString("F" + Integer.toString(nWaypointNumber),
                    Waypoint.sForward);
            edEditor.putString("B" + Integer.toString(nWaypointNumber),
                    Waypoint.sBackward);
            edEditor.putFloat("O" + Integer.toString(nWaypointNumber),
                Waypoint.fOdometer);

        } else {
            // Save to backup database, this is low precision data
            edEditor.putString(
                    "Waypoint" + Integer.toString(nWaypointNumber) + "Name",
                    Waypoint.sName);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(nWaypointNumber) + "Lat",
                    (float) Waypoint.dLatWGS84);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(nWaypointNumber) + "Lon",
                    (float) Waypoint.dLonWGS84);
            edEditor.putFloat(
                    "Waypoint" + Integer.toString(nWaypointNumber) + "Alt",
                    (float) Waypoint.dAlt);
            edEditor.putLong(
                    "Waypoint" + Integer.toString(nWaypointNumber) + "Time",
                    Waypoint.nTime);
            edEditor.putString(
                    "Waypoint" + Integer.toString(nWaypointNumber) + "Desc",
                    Waypoint.sDesc);
        }        

        // Write to Android all data
        edEditor.commit();

        // Returns true whatever commit reports.
        return true;
    }

    // Returns true if Waypoint exists
    public static boolean waypointExists(Context applicationContext,
            boolean bRegularWaypoints, String sName) {
        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // Read in number of Waypoints
        int nNofWaypoints = StoredWaypoints.getInt("NofWaypoints", 0);

        // if Precision Regular Waypoint Files

        boolean bHighPrecision = false;

        // Reference Waypoint Files are always High Precision
        if (!bRegularWaypoints) {
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredWaypoints
                    .getBoolean("HighPrecision", false);
        }

        // If any
        if (nNofWaypoints > 0) {

            // Retrieve the Waypoints
            for (int n = 0; n < nNofWaypoints; n++) {

                if (bHighPrecision) {
                    // Restore one Waypoint
                    String sWaypointName = StoredWaypoints.getString("N"
                            + Integer.toString(n + 1), "");
                    // If found
                    if (sWaypointName.compareTo(sName) == 0) {
                        // The first slot with the name wins. A missing name key reads as "", so an
                        // empty sName matches a slot with no stored name.
                        return true;
                    }
                } else {
                    // Restore one Waypoint
                    String sWaypointName = StoredWaypoints.getString("Waypoint"
                            + Integer.toString(n + 1) + "Name", "");
                    if (sWaypointName.compareTo(sName) == 0) {
                        // The same first-match rule applies in the low-precision scheme.
                        return true;
                    }
                }
            }
        }

        // No found
        return false;

    }

    // Get one Waypoint
    public static Waypoint getWaypoint(Context applicationContext, boolean bRegularWaypoints, int nWaypointIndex) {
        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // if Precision Regular Waypoint Files

        boolean bHighPrecision = false;

        // Reference Waypoint Files are always High Precision
        if (!bRegularWaypoints) {
            // Nothing checks the index against NofWaypoints. An index with no stored keys yields
            // "Unknown", zero coordinates, time 0 and odometer -1.
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredWaypoints
                    .getBoolean("HighPrecision", false);
        }

        // Create an empty Waypoint
        Waypoint Waypoint = new Waypoint();

        // Input to an equal format
        if (bHighPrecision) {
            // Restore one Waypoint
            Waypoint.sName = StoredWaypoints.getString(
                    "N" + Integer.toString(1 + nWaypointIndex), "Unknown");
            // Coordinates are stored as text in this scheme. A missing key reads as "0", and
            // unparsable text reads as 0.0.
            Waypoint.dLatWGS84 = LocaleSafeParseDouble(StoredWaypoints.getString(
                    "Y" + Integer.toString(1 + nWaypointIndex), "0"));
            Waypoint.dLonWGS84 = LocaleSafeParseDouble(StoredWaypoints.getString(
                    "X" + Integer.toString(1 + nWaypointIndex), "0"));
            Waypoint.dAlt = LocaleSafeParseDouble(StoredWaypoints.getString(
                    "Z" + Integer.toString(1 + nWaypointIndex), "0"));
            Waypoint.nTime = StoredWaypoints.getLong(
                    "T" + Integer.toString(1 + nWaypointIndex), 0);
            Waypoint.sDesc = StoredWaypoints.getString(
                    "D" + Integer.toString(1 + nWaypointIndex), "");
            Waypoint.sSymbol = StoredWaypoints.getString(
                    "S" + Integer.toString(1 + nWaypointIndex), "");
            Waypoint.sForward = StoredWaypoints.getString(
                    "F" + Integer.toString(1 + nWaypointIndex), "");
            Waypoint.sBackward = StoredWaypoints.getString(
                    "B" + Integer.toString(1 + nWaypointIndex), "");
            // A default of -1 tells callers that this slot has no stored odometer value.
            Waypoint.fOdometer = StoredWaypoints.getFloat(
                "O" + Integer.toString(1 + nWaypointIndex), -1);
        } else {
            // Restore one Waypoint from backup database
            Waypoint.sName = StoredWaypoints.getString("Waypoint"
                    + Integer.toString(1 + nWaypointIndex) + "Name", "Unknown");
            // Low-precision values are stored as floats and widened to double here, so they carry
            // float rounding. The symbol, forward, backward and odometer fields are not set by
            // this branch.
            Waypoint.dLatWGS84 = StoredWaypoints.getFloat("Waypoint"
                    + Integer.toString(1 + nWaypointIndex) + "Lat", 0);
            Waypoint.dLonWGS84 = StoredWaypoints.getFloat("Waypoint"
                    + Integer.toString(1 + nWaypointIndex) + "Lon", 0);
            Waypoint.dAlt = StoredWaypoints.getFloat("Waypoint"
                    + Integer.toString(1 + nWaypointIndex) + "Alt", 0);
            Waypoint.nTime = StoredWaypoints.getLong("Waypoint"
                    + Integer.toString(1 + nWaypointIndex) + "Time", 0);
            Waypoint.sDesc = StoredWaypoints.getString("Waypoint"
                    + Integer.toString(1 + nWaypointIndex) + "Desc", "");
        }
        return Waypoint;

    }

    // Get one Waypoint
    public static Waypoint getWaypoint(Context applicationContext,
            boolean bRegularWaypoints, String sName) {
        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // Read in number of Waypoints
        int nNofWaypoints = StoredWaypoints.getInt("NofWaypoints", 0);

        // if Precision Regular Waypoint Files

        boolean bHighPrecision = false;

        // Reference Waypoint Files are always High Precision
        if (!bRegularWaypoints) {
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredWaypoints.getBoolean("HighPrecision", false);
        }

        // If any
        if (nNofWaypoints > 0) {

            // Retrieve the Waypoints
            for (int n = 0; n < nNofWaypoints; n++) {

                // The first slot whose name matches is returned. Later duplicates are never
                // reached.
                if (bHighPrecision) {
                    // Restore one Waypoint
                    String sWaypointName = StoredWaypoints.getString(
                            "N" + Integer.toString(n + 1), "");
                    // If name is found
                    if (sWaypointName.compareTo(sName) == 0) {
                        // Create an empty Waypoint
                        Waypoint Waypoint = new Waypoint();

                        // Input to an equal format
                        Waypoint.sName = sWaypointName;
                        Waypoint.dLatWGS84 = LocaleSafeParseDouble(StoredWaypoints.getString(
                                "Y" + Integer.toString(n + 1), "0"));
                        Waypoint.dLonWGS84 = LocaleSafeParseDouble(StoredWaypoints.getString(
                                "X" + Integer.toString(n + 1), "0"));
                        Waypoint.dAlt = LocaleSafeParseDouble(StoredWaypoints.getString(
                                "Z" + Integer.toString(n + 1), "0"));
                        Waypoint.nTime = StoredWaypoints.getLong(
                                "T" + Integer.toString(n + 1), 0);
                        Waypoint.sDesc = StoredWaypoints.getString(
                                "D" + Integer.toString(n + 1), "");
                        Waypoint.sSymbol = StoredWaypoints.getString(
                                "S" + Integer.toString(n + 1), "");
                        Waypoint.sForward = StoredWaypoints.getString(
                                "F" + Integer.toString(n + 1), "");
                        Waypoint.sBackward = StoredWaypoints.getString(
                                "B" + Integer.toString(n + 1), "");
                        Waypoint.fOdometer = StoredWaypoints.getFloat(
                            "O" + Integer.toString(n + 1), -1);

                        // The returned object is built fresh from the stored keys. Changing it
                        // does not touch storage until it is written back.
                        return Waypoint;
                    }
                } else {
                    // Restore one Waypoint
                    String sWaypointName = StoredWaypoints.getString("Waypoint"
                            + Integer.toString(n + 1) + "Name", "");
                    if (sWaypointName.compareTo(sName) == 0) {
                        // Create an empty Waypoint
                        Waypoint Waypoint = new Waypoint();

                        // Input to an equal format
                        Waypoint.sName = sWaypointName;
                        Waypoint.dLatWGS84 = StoredWaypoints.getFloat("Waypoint"
                                + Integer.toString(n + 1) + "Lat", 0);
                        Waypoint.dLonWGS84 = StoredWaypoints.getFloat("Waypoint"
                                + Integer.toString(n + 1) + "Lon", 0);
                        Waypoint.dAlt = StoredWaypoints.getFloat("Waypoint"
                                + Integer.toString(n + 1) + "Alt", 0);
                        Waypoint.nTime = StoredWaypoints.getLong("Waypoint"
                                + Integer.toString(n + 1) + "Time", 0);
                        Waypoint.sDesc = StoredWaypoints.getString("Waypoint"
                                + Integer.toString(n + 1) + "Desc", "");
                        // The low-precision scheme has no symbol, forward, backward or odometer
                        // keys, so those fields are not filled from storage.
                        return Waypoint;
                    }
                }
            }
        }

        // No Waypoint with the name found
        return null;
    }

    // Returns the id of the Waypoint whose name is sName. If not found returns -1
    public static int getWaypointIndex(Context applicationContext,
            boolean bRegularWaypoints, String sName) {
        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // Read in number of Waypoints
        int nNofWaypoints = StoredWaypoints.getInt("NofWaypoints", 0);

        // if Precision Regular Waypoint Files

        boolean bHighPrecision = false;

        // Reference Waypoint Files are always High Precision
        if (!bRegularWaypoints) {
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredWaypoints.getBoolean("HighPrecision", false);
        }

        // If any
        if (nNofWaypoints > 0) {

            // Retrieve the Waypoints
            for (int n = 0; n < nNofWaypoints; n++) {

                if (bHighPrecision) {
                    // Restore one Waypoint
                    String sWaypointName = StoredWaypoints.getString(
                            "N" + Integer.toString(n + 1), "");
                    // If name is found
                    if (sWaypointName.compareTo(sName) == 0) {
                        // The returned index is 0-based, matching getWaypoint(int) and
                        // overwriteSingleWaypoint, which add 1 for the key.
                        return n;
                    }
                } else {
                    // Restore one Waypoint
                    String sWaypointName = StoredWaypoints.getString("Waypoint"
                            + Integer.toString(n + 1) + "Name", "");
                    if (sWaypointName.compareTo(sName) == 0) {
                        // The first match wins here too.
                        return n;
                    }
                }
            }
        }

        // No Waypoint with the name found
        return -1;
    }

    // Returns list of Waypoint names
    public static ArrayList<String> getAllWaypointNames(
            Context applicationContext, boolean bRegularWaypoints) {
        // Create an arraylist to hold the Waypoints
        ArrayList<String> asWpList = new ArrayList<String>();

        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // Read in number of Waypoints
        int nNofWaypoints = StoredWaypoints.getInt("NofWaypoints", 0);

        // if Precision Regular Waypoint Files to open

        boolean bHighPrecision = false;

        // Reference Waypoint Files are always High Precision
        if (!bRegularWaypoints) {
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredWaypoints
                    .getBoolean("HighPrecision", false);
        }

        // If any
        if (nNofWaypoints > 0) {

            // Retrieve the Waypoints
            for (int n = 0; n < nNofWaypoints; n++) {

                // A missing name shows as "Unknown" here. The name lookups read a missing name as
                // "" instead, so searching for "Unknown" does not find such a slot.
                if (bHighPrecision) {
                    // Restore one Waypoint
                    asWpList.add(StoredWaypoints.getString(
                            "N" + Integer.toString(n + 1), "Unknown"));
                } else {
                    // Restore one Waypoint
                    asWpList.add(StoredWaypoints.getString("Waypoint"
                            + Integer.toString(n + 1) + "Name", "Unknown"));
                }
            }
        }

        return asWpList;
    }

    // Returns the Waypoints
    public static ArrayList<Waypoint> getAllWaypoints(Context applicationContext,
            boolean bRegularWaypoints) {
        // Create an arraylist to hold the Waypoints
        ArrayList<Waypoint> aWaypoints = new ArrayList<Waypoint>();

        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularWaypoints ? "WaypointPref"
                        : "RefWaypointPref"), Context.MODE_PRIVATE);

        // Read in number of Waypoints
        int nNofWaypoints = StoredWaypoints.getInt("NofWaypoints", 0);

        // if Precision Regular Waypoint Files

        boolean bHighPrecision = false;

        // Reference Waypoint Files are always High Precision
        if (!bRegularWaypoints) {
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredWaypoints.getBoolean("HighPrecision", false);
        }

        // If any
        if (nNofWaypoints > 0) {

            // Retrieve the Waypoints
            for (int n = 0; n < nNofWaypoints; n++) {

                // Create an empty Waypoint
                Waypoint Waypoint = new Waypoint();

                // Exactly NofWaypoints entries are returned, one per slot, with defaults filled in
                // for missing keys. deleteWaypoint relies on this size.
                if (bHighPrecision) {
                    // Restore one Waypoint
                    Waypoint.sName = StoredWaypoints.getString(
                            "N" + Integer.toString(n + 1), "Unknown");
                    Waypoint.dLatWGS84 = LocaleSafeParseDouble(StoredWaypoints.getString(
                            "Y" + Integer.toString(n + 1), "0"));
                    Waypoint.dLonWGS84 = LocaleSafeParseDouble(StoredWaypoints.getString(
                            "X" + Integer.toString(n + 1), "0"));
                    Waypoint.dAlt = LocaleSafeParseDouble(StoredWaypoints.getString(
                            "Z" + Integer.toString(n + 1), "0"));
                    Waypoint.nTime = StoredWaypoints.getLong(
                            "T" + Integer.toString(n + 1), 0);
                    Waypoint.sDesc = StoredWaypoints.getString(
                            "D" + Integer.toString(n + 1), "");
                    Waypoint.sSymbol = StoredWaypoints.getString(
                            "S" + Integer.toString(n + 1), "");
                    Waypoint.sForward = StoredWaypoints.getString(
                            "F" + Integer.toString(n + 1), "");
                    Waypoint.sBackward = StoredWaypoints.getString(
                            "B" + Integer.toString(n + 1), "");
                    Waypoint.fOdometer = StoredWaypoints.getFloat(
                        "O" + Integer.toString(n + 1), -1);
                } else {
                    // Restore one Waypoint from backup database
                    Waypoint.sName = StoredWaypoints.getString("Waypoint"
                            + Integer.toString(n + 1) + "Name", "Unknown");
                    Waypoint.dLatWGS84 = StoredWaypoints.getFloat("Waypoint"
                            + Integer.toString(n + 1) + "Lat", 0);
                    Waypoint.dLonWGS84 = StoredWaypoints.getFloat("Waypoint"
                            + Integer.toString(n + 1) + "Lon", 0);
                    Waypoint.dAlt = StoredWaypoints.getFloat("Waypoint"
                            + Integer.toString(n + 1) + "Alt", 0);
                    Waypoint.nTime = StoredWaypoints.getLong("Waypoint"
                            + Integer.toString(n + 1) + "Time", 0);
                    Waypoint.sDesc = StoredWaypoints.getString("Waypoint"
                            + Integer.toString(n + 1) + "Desc", "");
                }

                // Add to list
                aWaypoints.add(Waypoint);
            }
        }
        return aWaypoints;
    }

    /**
     * The count is 0 for a tracklog store that has never been written.
     */
    public static int getTracklogPointCount(Context applicationContext, boolean bRegularTracklog) {
        // Create shared preference object
        SharedPreferences StoredBreadcrumbs = applicationContext
                .getSharedPreferences((bRegularTracklog ? "BreadcrumbPref"
                        : "RefBreadcrumbPref"), Context.MODE_PRIVATE);
        // Readers stop at this count, so keys above it are ignored.
        return StoredBreadcrumbs.getInt("NofBreadcrumbs", 0);
    }
    
    // Delete all Tracklogs
    public static void deleteAllTracklogs(Context applicationContext,
            boolean bRegularTracklogs) {

        // Create shared preference object
        SharedPreferences StoredWaypoints = applicationContext
                .getSharedPreferences((bRegularTracklogs ? "BreadcrumbPref"
                        : "RefBreadcrumbPref"), Context.MODE_PRIVATE);

        // If Regular Tracklogs
        if (bRegularTracklogs) {
            StoredWaypoints.getBoolean("HighPrecision", false);
        }

        // Obtain editor
        Editor edEditor = StoredWaypoints.edit();

        // Clear all
        edEditor.clear();
        // Write number of points
        edEditor.putInt("NofBreadcrumbs", 0);
        // New entries are stored with high precision
        edEditor.putBoolean("HighPrecision", true);

        // Safe save
        edEditor.commit();
    }

    // Start list update to database
    public static SharedPreferences.Editor startAddingTracklogPoints(Context applicationContext,
            boolean bRegularTracklogs) {
        // Create shared preference object
        SharedPreferences StoredTracklogs = applicationContext
                .getSharedPreferences((bRegularTracklogs ? "BreadcrumbPref"
                        : "RefBreadcrumbPref"), Context.MODE_PRIVATE);

        // Obtain editor
        Editor edEditor = StoredTracklogs.edit();

        // Return editor
        return edEditor;
    }
    
    // Add single Tracklog point to database
    public static boolean addTracklogPoint(Editor edEditor, int nTracklogPointIndex,
            TracklogPoint TrackPoint, boolean bHighPrecision) {
        
        // Number suffix of the keys, like the 4 in X4
        String sFieldName = Integer.toString(1 + nTracklogPointIndex);       
        
        // The index is 0-based and keys use index + 1. Nothing is committed and the count is not
        // changed. finishAddingTracklogPoints must follow on the same editor.
        if (bHighPrecision) {

            // Default formatting for decimal
            DecimalFormat dfNumbers = CreateDecimalFormat("#.########");
            DecimalFormat dfNumbers2 = CreateDecimalFormat("#.##");

            // Save
            edEditor.putString("X" + sFieldName,
                    dfNumbers.format(TrackPoint.dLonWGS84));
            edEditor.putString("Y" + sFieldName,
                    dfNumbers.format(TrackPoint.dLatWGS84));
            edEditor.putString("Z" + sFieldName,
                    dfNumbers2.format(TrackPoint.dAlt));
            edEditor.putLong("T" + sFieldName, TrackPoint.nTime);

            // J records whether this point joins to the one before. Readers treat an absent flag
            // as true.
            edEditor.putBoolean("J" + sFieldName, TrackPoint.bJoin);

        } else {
            // Save to backup database, this is low precision data
            edEditor.putFloat("BCX" + sFieldName, (float) TrackPoint.dLonWGS84);
            edEditor.putFloat("BCY" + sFieldName, (float) TrackPoint.dLatWGS84);
            edEditor.putFloat("BCZ" + sFieldName, (float) TrackPoint.dAlt);
            edEditor.putLong("BCT" + sFieldName, TrackPoint.nTime);

            // The low-precision scheme uses a BC prefix on the same letters.
            edEditor.putBoolean("BCJ" + sFieldName, TrackPoint.bJoin);
        }

        // Always returns true.
        return true;
    }
    
    // Finish list update of Tracklog points to database
    public static void finishAddingTracklogPoints(Editor edEditor, int nNofTracklogPoints) {

        // Write to Android the no of Tracklog points;
        edEditor.putInt("NofBreadcrumbs", nNofTracklogPoints);

        // Write to Android all data
        edEditor.commit();

    }
    
    // Add a TracklogPoint to the end of the database
    public static boolean addSingleTracklogPoint(Context applicationContext,
            boolean bRegularTracklog, TracklogPoint TracklogPoint) {
        // Create shared preference object for tracklogs
        SharedPreferences StoredBreadcrumbs = applicationContext
                .getSharedPreferences((bRegularTracklog ? "BreadcrumbPref"
                        : "RefBreadcrumbPref"), Context.MODE_PRIVATE);

        // Read in number of TracklogPoint
        int nNofTracklogPoints = StoredBreadcrumbs.getInt("NofBreadcrumbs", 0) + 1;

        // if Precision Regular tracklog Files

        boolean bHighPrecision = false;

        // Reference Tracklog Files are always High Precision
        if (!bRegularTracklog) {
            // Reference tracklogs always use the string scheme.
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredBreadcrumbs
                    .getBoolean("HighPrecision", false);
        }

        // Obtain editor
        Editor edEditor = StoredBreadcrumbs.edit();

        // The old count plus one is the new key number and the new count. With 10 points stored,
        // this writes X11 and sets NofBreadcrumbs to 11 in one commit.
        if (bHighPrecision) {
            // Default formatting for decimal
            DecimalFormat dfNumbers = CreateDecimalFormat("#.########");
            DecimalFormat dfNumbers2 = CreateDecimalFormat("#.##");

            // Save
            edEditor.putString("X" + Integer.toString(nNofTracklogPoints),
                    dfNumbers.format(TracklogPoint.dLonWGS84));
            edEditor.putString("Y" + Integer.toString(nNofTracklogPoints),
                    dfNumbers.format(TracklogPoint.dLatWGS84));
            edEditor.putString("Z" + Integer.toString(nNofTracklogPoints),
                    dfNumbers2.format(TracklogPoint.dAlt));
            edEditor.putLong("T" + Integer.toString(nNofTracklogPoints),
                    TracklogPoint.nTime);
            edEditor.putBoolean("J" + Integer.toString(nNofTracklogPoints),
                    TracklogPoint.bJoin);

        } else {
            // Save to backup database, this is low precision data
            edEditor.putFloat("BCX" + Integer.toString(nNofTracklogPoints),
                    (float) TracklogPoint.dLonWGS84);
            edEditor.putFloat("BCY" + Integer.toString(nNofTracklogPoints),
                    (float) TracklogPoint.dLatWGS84);
            edEditor.putFloat("BCZ" + Integer.toString(nNofTracklogPoints),
                    (float) TracklogPoint.dAlt);
            edEditor.putLong("BCT" + Integer.toString(nNofTracklogPoints),
                    TracklogPoint.nTime);
            edEditor.putBoolean("BCJ" + Integer.toString(nNofTracklogPoints),
                    TracklogPoint.bJoin);
        }

        // Write to Android the no of Tracklog points;
        edEditor.putInt("NofBreadcrumbs", nNofTracklogPoints);

        // Write to Android all data
        edEditor.commit();

        // Returns true whatever commit reports.
        return true;
    }
    
    
    // Reads all tracklogpoints
    public static ArrayList<TracklogPoint> getAllTracklogPoints(Context applicationContext,
            boolean bRegularTracklogs) {
        // Create an arraylist to hold the TracklogPoints
        ArrayList<TracklogPoint> aTracklogPoints = new ArrayList<TracklogPoint>();

        // Create shared preference object
        SharedPreferences StoredBreadcrumbs = applicationContext
                .getSharedPreferences((bRegularTracklogs ? "BreadcrumbPref"
                        : "RefBreadcrumbPref"), Context.MODE_PRIVATE);

        // Read in number of TracklogPoints
        int nNofBreadcrumbs = StoredBreadcrumbs.getInt("NofBreadcrumbs", 0);

        // if Precision Regular TracklogPoint Files

        boolean bHighPrecision = false;

        // Reference Tracklog files are always High Precision
        if (!bRegularTracklogs) {
            bHighPrecision = true;
        } else {
            // Read from shared prefs
            bHighPrecision = StoredBreadcrumbs.getBoolean("HighPrecision", false);
        }

        // Retrieve the points
        for (int n = 0; n < nNofBreadcrumbs; n++) {

            // Keys are 1-based, so loop step 0 reads X1, Y1 and so on.
            String sFieldName = Integer.toString(n + 1);
            
            // Create an empty TracklogPoint
            TracklogPoint TracklogPoint = new TracklogPoint();

            // The format is fixed once per call, so every point is read with the same key scheme.
            if (bHighPrecision) {
                // Restore one point
                TracklogPoint.dLonWGS84 = LocaleSafeParseDouble(StoredBreadcrumbs.getString(
                        "X" + sFieldName, "0"));
                TracklogPoint.dLatWGS84 = LocaleSafeParseDouble(StoredBreadcrumbs.getString(
                        "Y" + sFieldName, "0"));
                TracklogPoint.dAlt = LocaleSafeParseDouble(StoredBreadcrumbs.getString(
                        "Z" + sFieldName, "0"));
                // Time is stored as a long in both schemes. A missing key reads as 0.
                TracklogPoint.nTime = StoredBreadcrumbs.getLong("T" + sFieldName, 0);
                // Joins are enabled by default
                TracklogPoint.bJoin = StoredBreadcrumbs.getBoolean("J"
                        + sFieldName, true);
            } else {
                // Restore one point from backup
                TracklogPoint.dLonWGS84 = StoredBreadcrumbs.getFloat("BCX" + sFieldName, 0);
                // Values are widened from float, so they carry float rounding. Missing keys read
                // as 0.
                TracklogPoint.dLatWGS84 = StoredBreadcrumbs.getFloat("BCY" + sFieldName, 0);
                TracklogPoint.dAlt = StoredBreadcrumbs.getFloat("BCZ" + sFieldName, 0);
                TracklogPoint.nTime = StoredBreadcrumbs.getLong("BCT" + sFieldName, 0);
                // Joins are enabled by default
                TracklogPoint.bJoin = StoredBreadcrumbs.getBoolean("BCJ"
                        + sFieldName, true);
            }

            // Add to list
            aTracklogPoints.add(TracklogPoint);
        }

        // Exactly NofBreadcrumbs points are returned, with defaults filled in for any missing
        // keys.
        return aTracklogPoints;
    }
}
