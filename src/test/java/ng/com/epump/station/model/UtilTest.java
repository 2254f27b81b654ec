/*
 * JUnit checks of Util's number grouping and date conversions. Amounts are grouped with commas,
 * two decimals for decThousand and none for thousand. Backend timestamps and picked MM/dd/yyyy
 * dates are parsed to Date and rendered for display and comparison. Device second counts become
 * dates that round-trip through formatDate.
 */
package ng.com.epump.station.model;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UtilTest {

    /**
     * Builds the expected Date in the default time zone. clear() zeroes milliseconds and every
     * unset field so equality with parsed dates is exact, and month is taken 1-based here because
     * Calendar counts January as 0.
     */
    private static Date date(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTime();
    }

    @Test
    public void numbersAreGroupedAndReadBackWithoutCommas() {
        // Two decimals are kept, so .891 rounds to .89. The float, negative and String cases below
        // give the same format, with 0.5 padded to 0.50.
        assertEquals("1,234,567.89", Util.decThousand(1234567.891));
        assertEquals("0.50", Util.decThousand(0.5f));
        assertEquals("-250.50", Util.decThousand(-250.5));
        assertEquals("4,000.50", Util.decThousand("4000.5"));
        // Receipts and the voucher amount are parsed back after removing the commas.
        assertEquals(1234567.89, Double.parseDouble(Util.decThousand(1234567.891).replace(",", "")), 0);
        // thousand groups without decimals, and zero stays a bare 0.
        assertEquals("1,500", Util.thousand(1500));
        assertEquals("0", Util.thousand(0));
        assertEquals(1500.0, Double.parseDouble(Util.thousand(1500).replaceAll(",", "")), 0);
    }

    @Test
    public void backendAndPickedDatesAreParsed() {
        Date expected = date(2021, 3, 4, 5, 6, 7);
        assertEquals(expected, Util.csDateToJava("2021-03-04T05:06:07"));
        // A seven-digit fraction and a trailing Z must both give the same local second as the
        // plain form, since expected carries no milliseconds or zone shift.
        assertEquals(expected, Util.csDateToJava("2021-03-04T05:06:07.1234567"));
        assertEquals(expected, Util.csDateToJava("2021-03-04T05:06:07Z"));
        // The end-of-day wizard compares its picked MM/dd/yyyy date through csDateToJava.
        assertEquals(date(2021, 3, 4, 0, 0, 0), Util.csDateToJava("03/04/2021"));
        assertNull(Util.csDateToJava(null));
        // Unparseable text yields null, as null input does.
        assertNull(Util.csDateToJava("not a date"));
    }

    @Test
    public void datesAreFormattedForDisplayAndForComparison() {
        String cs = "2021-03-04T14:06:07.5";
        assertEquals("Thu Mar 04, 2021", Util.csDateToJString(cs));
        // 14:06 appears in 12-hour form with an AM/PM marker.
        assertEquals("02:06 PM", Util.csDateToTimeString(cs));
        assertEquals("03/04/2021", Util.csDateToJavaString(cs));
        assertEquals("Thu Mar 04, 2021", Util.jvDateToJString("03/04/2021"));
        assertEquals("Thu 04 Mar, 2021", Util.parseDate(cs, "EEE dd MMM, yyyy"));
        // Tank.getDipDateOnly must equal the wizard's picked date for the same day.
        assertEquals("03/04/2021", Util.parseDate(Util.csDateToJava(cs), "MM/dd/yyyy"));
        assertEquals("", Util.csDateToJString(null));
    }

    @Test
    public void deviceTimeCountsSecondsFromTheYearAndRoundTrips() {
        // Zero seconds gives midnight on January 1 of the given year.
        assertEquals("2018-01-01T00:00:00", Util.formatDate(Util.GetDateFromDevice(0, 2018)));
        // Day 0 is Jan 1, so 31 days of January plus 1 lands on Feb 2. Then 10 h 30 min 15 s gives
        // 778 * 3600 + 1815 = 2,802,615 seconds.
        long seconds = ((31 + 1) * 24 + 10) * 3600L + 30 * 60 + 15;
        String cs = Util.formatDate(Util.GetDateFromDevice(seconds, 2018));
        assertEquals("2018-02-02T10:30:15", cs);
        assertEquals("Fri Feb 02, 2018", Util.csDateToJString(cs));
        assertEquals("10:30 AM", Util.csDateToTimeString(cs));
    }
}
