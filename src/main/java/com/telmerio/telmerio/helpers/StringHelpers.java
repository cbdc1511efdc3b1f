package com.telmerio.telmerio.helpers;

import java.util.Calendar;

/**
 * String formatting used across the app: log tags, hex digests, relative times and day suffixes.
 */
public class StringHelpers {

    public static String getLogTag(Object object) {
        return object.getClass().getSimpleName();
    }

    /**
     * Two hex digits per byte, so the result is twice as long as the input.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Returns the largest whole unit since the given time, for example "5 minutes ago".
     */
    public static String getTimeAgoString(Calendar date) {
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTimeInMillis()) / 1000);
        long[] sizes = {365L * 24 * 3600, 30L * 24 * 3600, 7L * 24 * 3600, 24 * 3600, 3600, 60};
        String[] names = {"year", "month", "week", "day", "hour", "minute"};
        for (int i = 0; i < sizes.length; i++) {
            long count = seconds / sizes[i];
            if (count > 0) {
                return String.format("%d %s%s ago", count, names[i], count == 1 ? "" : "s");
            }
        }
        return "just now";
    }

    /**
     * st, nd and rd for days ending in 1, 2 and 3, except 11 to 13, which take th like the rest.
     */
    public static String getDayOrdinalSuffix(int day) {
        if (day % 100 >= 11 && day % 100 <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
