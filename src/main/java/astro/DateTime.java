/*
 * Stores a mutable year, month, day, hour, minute and second, and shifts them by a number of hours
 * through java.util.Date. parse builds an instance from a comma-separated header line that starts
 * with "Format:".
 */
package astro;

import android.text.TextUtils;

import java.util.Date;
import java.util.Locale;

public final class DateTime {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public DateTime(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Throws IllegalArgumentException unless the text starts with "Format:"; column names are
     * matched after trimming and ignoring case, and unknown names are skipped.
     */
    public static DateTime parse(String dialogTitle) {
        if (!dialogTitle.startsWith("Format:")) throw new IllegalArgumentException();
        final String format = dialogTitle.substring(7);
        final String[] parts = TextUtils.split(format, ",");
        int text = -1;
        int start = -1;
        int end = -1;
        int style = -1;
        int layer = -1;
        for (int i = 0; i < parts.length; i++) {
            String str = parts[i].trim();
            switch (str.toLowerCase(Locale.ROOT)) {
                case "layer":
                    layer = i;
                    break;
                case "start":
                    start = i;
                    break;
                case "end":
                    end = i;
                    break;
                case "style":
                    style = i;
                    break;
                case "text":
                    text = i;
                    break;
            }
        }
        // Start, end and text columns are required; layer and style may be absent and then stay
        // -1.
        if (start == -1 || end == -1 || text == -1) {
            return null;
        }
        // For "Format: Layer, Start, End, Style, Text" this yields new DateTime(0, 1, 2, 3, 4, 5),
        // where the last argument is the column count.
        return new DateTime(layer, start, end, style, text, parts.length);
    }

    @SuppressWarnings("deprecation")
    public void addHours(double hours) {
        // Date takes years offset from 1900 and zero-based months, and works in the default time
        // zone; month 1, day 31, 23:30 plus 1.0 hours gives month 2, day 1, 00:30.
        var date = new Date(this.year - 1900, this.month - 1, this.day, this.hour, this.minute, this.second);
        var time = date.getTime();
        // The cast truncates toward zero, so fractions of a millisecond are dropped; 0.25 hours
        // adds exactly 900000 ms.
        time += (long) (hours * 60 * 60 * 1000);
        date.setTime(time);

        this.year = date.getYear() + 1900;
        this.month = date.getMonth() + 1;
        this.day = date.getDate();
        this.hour = date.getHours();
        this.minute = date.getMinutes();
        this.second = date.getSeconds();
    }

    public DateTime() {}
}
