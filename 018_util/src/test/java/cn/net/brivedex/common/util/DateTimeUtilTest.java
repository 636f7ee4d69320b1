/*
 * Tests DateTimeUtil: formatting with patterns, conversion to epoch milliseconds, the inRangeNow
 * checks against the current clock, and the between counts, which only count whole units.
 */
package cn.net.brivedex.common.util;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class DateTimeUtilTest {

    @Test
    void formatWithPatternAndMilliseconds() {
        // 2024-02-29 exists only because 2024 is a leap year, so formatting of that day is
        // covered.
        LocalDateTime time = LocalDateTime.of(2024, 2, 29, 8, 5, 9);
        assertEquals("2024/02/29 08:05", DateTimeUtil.formatDayTime(time, "yyyy/MM/dd HH:mm"));
        assertEquals("20240229", DateTimeUtil.formatDay(time.toLocalDate(), "yyyyMMdd"));
        assertEquals("08时05分", DateTimeUtil.formatTime(time.toLocalTime(), "HH时mm分"));
        // 北京时间比 UTC 早 8 小时
        assertEquals(Long.valueOf(1709165109000L), DateTimeUtil.toMillisecond(time));
        // Worked number: 08:05:09 on 2024-02-29 at UTC+8 is 00:05:09 UTC, which is 1709165109
        // seconds after the epoch. The Date overload returns that same instant.
        assertEquals(Long.valueOf(1709165109000L), DateTimeUtil.toMillisecond(new Date(1709165109000L)));
        // A loose 5-second window, because nowMillisecond and currentTimeMillis are read at
        // different moments.
        assertTrue(Math.abs(DateTimeUtil.nowMillisecond() - System.currentTimeMillis()) < 5000);
    }

    @Test
    void inRangeNow() {
        LocalDate today = DateTimeUtil.nowLocalDate();
        LocalDate yesterday = today.minusDays(1), tomorrow = today.plusDays(1);
        // Yesterday to tomorrow contains today, so the check is true.
        assertTrue(DateTimeUtil.inRangeNowDay(yesterday.getYear(), yesterday.getMonthValue(), yesterday.getDayOfMonth(),
                tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth()));
        // A range starting tomorrow does not contain today.
        assertFalse(DateTimeUtil.inRangeNowDay(tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth(),
                tomorrow.getYear() + 1, 1, 1));

        LocalTime now = DateTimeUtil.nowLocalTime();
        // Start and end both equal the second just read, and the check must give false.
        assertFalse(DateTimeUtil.inRangeNowTime(now.getHour(), now.getMinute(), now.getSecond(),
                now.getHour(), now.getMinute(), now.getSecond()));

        // Now minus and plus one day, each with a time part, so the full date-time check is
        // exercised.
        LocalDateTime before = DateTimeUtil.minusDays(1), after = DateTimeUtil.plusDays(1);
        assertTrue(DateTimeUtil.inRangeNow(before.getYear(), before.getMonthValue(), before.getDayOfMonth(),
                before.getHour(), before.getMinute(), before.getSecond(),
                after.getYear(), after.getMonthValue(), after.getDayOfMonth(),
                after.getHour(), after.getMinute(), after.getSecond()));
        // A range opening one day from now is rejected.
        assertFalse(DateTimeUtil.inRangeNow(after.getYear(), after.getMonthValue(), after.getDayOfMonth(),
                after.getHour(), after.getMinute(), after.getSecond(),
                after.getYear() + 1, 1, 1, 0, 0, 0));
    }

    @Test
    void between() {
        // 2020-02-29 to 2024-02-28 falls one day short of four years, so only 3 whole years count.
        assertEquals(3, DateTimeUtil.betweenYears(LocalDate.of(2020, 2, 29), LocalDate.of(2024, 2, 28)));
        // 2023-01-31 plus 13 months clamps to 2024-02-29, which is before 2024-03-01. Plus 14
        // months reaches 2024-03-31, which is past the end, so the answer is 13.
        assertEquals(13, DateTimeUtil.betweenMonths(LocalDate.of(2023, 1, 31), LocalDate.of(2024, 3, 1)));
        LocalDateTime begin = LocalDateTime.of(2024, 2, 28, 22, 0);
        LocalDateTime end = LocalDateTime.of(2024, 3, 1, 21, 59);
        // From Feb 28 22:00 to Mar 1 21:59 in 2024 spans Feb 29, giving 47 h 59 min. That is just
        // under two days, so 1 day and 47 whole hours.
        assertEquals(1, DateTimeUtil.betweenDays(begin, end));
        assertEquals(47, DateTimeUtil.betweenHours(begin, end));
        assertEquals(47 * 60 + 59, DateTimeUtil.betweenMinutes(begin, end));
    }
}
