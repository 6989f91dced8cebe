/*
 * Checks the date text the letters show, from DateFormat and from the framework's DataFormatUtil,
 * against the real current time. The first test walks 40 days either side of today and works out
 * whether each day falls in this Monday-to-Sunday week of the current year; getDate must begin
 * with 星期 for exactly those days. The second test feeds times from every 5 hours over the last 8
 * days, plus one from a week back, to all four weekday formatters. Each result must contain the
 * time HH:mm:ss and must not contain 情况. For any day other than today, it must not begin with 今天
 * and must show either a weekday or the date.
 */
package com.dorrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrator.wader.struct.utils.DataFormatUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The date rules behind the letters' times (and the framework's copy of the weekday forms), checked
 * around the real today: the week runs Monday to Sunday.
 */
@RunWith(RobolectricTestRunner.class)
public class DateFormatTest {

    /**
     * Compares the year and the day of the year only, so the time of day is ignored.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void aLettersTimeShowsItsWeekdayOnlyWithinThisWeek() {
        Calendar now = Calendar.getInstance();
        Calendar monday = (Calendar) now.clone();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (dow + 5) % 7 is the number of days
        // since Monday: Monday gives 7 % 7 = 0, Sunday gives 6 % 7 = 6.
        monday.add(Calendar.DAY_OF_MONTH, -((now.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        for (int d = -40; d <= 40; d++) {
            Calendar t = (Calendar) now.clone();
            t.add(Calendar.DAY_OF_MONTH, d);
            int fromMonday = 0;
            // Steps from Monday up to six days ahead; fromMonday ends at 7 when t is not in this
            // week.
            for (Calendar c = (Calendar) monday.clone(); !sameDay(c, t) && fromMonday < 7; fromMonday++) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The year check means that, in a week crossing New Year, days from the old year are
            // expected to show no weekday.
            boolean thisWeek = fromMonday < 7 && t.get(Calendar.YEAR) == now.get(Calendar.YEAR);
            // getDate takes epoch seconds as a string.
            String shown = DateFormat.getDate(String.valueOf(t.getTimeInMillis() / 1000));
            assertEquals(d + " days: " + shown, thisWeek, shown.startsWith("星期"));
        }
    }

    @Test
    public void theWeekdayFormsShowTheEntrysOwnTimeAndDayWithNoDebugText() throws Exception {
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        Calendar now = Calendar.getInstance();
        List<Long> seconds = new ArrayList<>();
        // Steps from 0 to 190 hours in 5-hour steps, 39 times in all, which covers today, the last
        // week's weekdays and older dates.
        for (int hours = 0; hours <= 8 * 24; hours += 5) {
            seconds.add(now.getTimeInMillis() / 1000 - hours * 3600L);
        }
        // 7 days back plus 60 s falls on today's weekday one week earlier. It must not be shown as
        // today.
        seconds.add(now.getTimeInMillis() / 1000 - 7 * 86400 + 60); // the same weekday, a week back
        for (long s : seconds) {
            Calendar t = Calendar.getInstance();
            t.setTimeInMillis(s * 1000);
            String date = full.format(new Date(s * 1000));
            for (String shown : new String[] { DateFormat.getWeekOfMillisecond(s), DateFormat.getWeekOfDate(date),
                    new DataFormatUtil().getWeekOfMillisecond(s), new DataFormatUtil().getWeekOfDate(date) }) {
                assertTrue(date + ": " + shown, shown.contains(clock.format(new Date(s * 1000))));
                assertFalse(date + ": " + shown, shown.contains("情况"));
                // Today is exempt from these two checks.
                if (!sameDay(t, now)) {
                    assertFalse(date + ": " + shown, shown.startsWith("今天"));
                    assertTrue(date + ": " + shown, shown.contains("星期") || shown.startsWith(date.substring(0, 10)));
                }
            }
        }
    }
}
