/*
 * Plain JUnit tests, with no Robolectric runner, of three StringHelpers functions: day ordinal
 * suffixes, relative time text and hex encoding.
 */
package com.telmerio.telmerio;

import com.telmerio.telmerio.helpers.StringHelpers;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class StringHelpersTest {

    @Test
    public void daySuffixesTakeThFromElevenToThirteen() {
        assertEquals("st", StringHelpers.getDayOrdinalSuffix(1));
        assertEquals("nd", StringHelpers.getDayOrdinalSuffix(22));
        assertEquals("rd", StringHelpers.getDayOrdinalSuffix(23));
        assertEquals("th", StringHelpers.getDayOrdinalSuffix(4));
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3, whereas 22 and 23 take "nd"
        // and "rd".
        assertEquals("th", StringHelpers.getDayOrdinalSuffix(11));
        assertEquals("th", StringHelpers.getDayOrdinalSuffix(12));
        assertEquals("th", StringHelpers.getDayOrdinalSuffix(13));
    }

    @Test
    public void timeAgoNamesTheLargestWholeUnit() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MINUTE, -5);
        assertEquals("5 minutes ago", StringHelpers.getTimeAgoString(date));
        // The date is now 65 minutes back, and only whole units of the largest size are named, so
        // 65 minutes gives "1 hour ago".
        date.add(Calendar.HOUR, -1);
        assertEquals("1 hour ago", StringHelpers.getTimeAgoString(date));
    }

    @Test
    public void hexKeepsLeadingZeros() {
        // Every byte gives two digits: 0 gives "00", 10 gives "0a" and 255 gives "ff".
        assertEquals("000aff", StringHelpers.bytesToHexString(new byte[]{0, 10, (byte) 255}));
    }
}
