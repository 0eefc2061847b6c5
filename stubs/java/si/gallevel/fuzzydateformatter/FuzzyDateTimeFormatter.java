package si.gallevel.fuzzydateformatter;

import android.content.Context;
import android.content.res.Resources;

import java.util.Date;

/**
 * Stand-in for the fuzzy date formatter library, which no registry here serves: says how long ago
 * a date was ("now", "5 minutes ago", ...), from the plurals and the string named in R.
 */
public class FuzzyDateTimeFormatter {

    private static final long MINUTE = 60, HOUR = 60 * MINUTE, DAY = 24 * HOUR, WEEK = 7 * DAY,
            MONTH = 30 * DAY, YEAR = 365 * DAY;

    public static String getTimeAgo(Context context, Date date) {
        Resources resources = context.getResources();
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 1) {
            return resources.getString(R.string.fuzzydatetime__now);
        } else if (seconds < MINUTE) {
            return quantity(resources, R.plurals.fuzzydatetime__seconds_ago, seconds);
        } else if (seconds < HOUR) {
            return quantity(resources, R.plurals.fuzzydatetime__minutes_ago, seconds / MINUTE);
        } else if (seconds < DAY) {
            return quantity(resources, R.plurals.fuzzydatetime__hours_ago, seconds / HOUR);
        } else if (seconds < WEEK) {
            return quantity(resources, R.plurals.fuzzydatetime__days_ago, seconds / DAY);
        } else if (seconds < MONTH) {
            return quantity(resources, R.plurals.fuzzydatetime__weeks_ago, seconds / WEEK);
        } else if (seconds < YEAR) {
            return quantity(resources, R.plurals.fuzzydatetime__months_ago, seconds / MONTH);
        }
        return quantity(resources, R.plurals.fuzzydatetime__years_ago, seconds / YEAR);
    }

    private static String quantity(Resources resources, int id, long count) {
        return resources.getQuantityString(id, (int) count, (int) count);
    }
}
