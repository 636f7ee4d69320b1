/*
 * Checks that DateTimeUtil formats, parses and converts dates in the Asia/Shanghai zone, and that
 * its now-based helpers agree with the clock read in that zone.
 */
package cn.net.brivedex.common.util;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class DateTimeUtilTest {

    @Test
    void formatParseAndConvertInChinaZone() {
        assertEquals(ZoneId.of("Asia/Shanghai"), DateTimeUtil.getZoneId());
        // 2024-02-29 is a leap day, so the later plusDays and minusDays calls must cross the end
        // of February. Adding 1 gives 1 March, and subtracting 1 gives 28 February.
        LocalDateTime time = LocalDateTime.of(2024, 2, 29, 23, 30, 5);
        assertEquals("2024-02-29 23:30:05", DateTimeUtil.formatDayTime(time));
        assertEquals("2024-02-29", DateTimeUtil.formatDay(time));
        assertEquals("23:30:05", DateTimeUtil.formatTime(time));

        // 北京时间 2024-02-29 23:30:05 即 UTC 15:30:05
        Date date = DateTimeUtil.parseDate("2024-02-29 23:30:05", "yyyy-MM-dd HH:mm:ss");
        assertEquals(java.time.Instant.parse("2024-02-29T15:30:05Z"), date.toInstant());
        // Converting the Date back in the same zone restores the original local date-time, date
        // and time.
        assertEquals(time, DateTimeUtil.toLocalDateTime(date));
        assertEquals(LocalDate.of(2024, 2, 29), DateTimeUtil.toLocalDate(date));
        assertEquals("23:30:05", DateTimeUtil.formatTime(DateTimeUtil.toLocalTime(date)));
        // A LocalDate turns into the Date for midnight at the start of that day.
        assertEquals(DateTimeUtil.parseDate("2024-02-29T00:00:00"), DateTimeUtil.toDate(LocalDate.of(2024, 2, 29)));

        assertEquals(LocalDateTime.of(2024, 3, 1, 23, 30, 5), DateTimeUtil.plusDays(time, 1));
        assertEquals(LocalDateTime.of(2024, 2, 28, 23, 30, 5), DateTimeUtil.minusDays(time, 1));
        assertTrue(DateTimeUtil.isEqual(DateTimeUtil.parseLocalDate("2024-02-29"), DateTimeUtil.toLocalDate(date)));
        assertFalse(DateTimeUtil.isEqual(time, DateTimeUtil.plusDays(time, 1)));
    }

    @Test
    void nowIsInChinaZone() {
        LocalDateTime expected = LocalDateTime.now(ZoneId.of("Asia/Shanghai"));
        LocalDateTime now = DateTimeUtil.nowLocalDateTime();
        // The two clock reads may differ by up to 5 s, which absorbs any delay between them.
        assertTrue(Math.abs(java.time.Duration.between(expected, now).getSeconds()) < 5);
        assertEquals(DateTimeUtil.formatDay(now.toLocalDate()), DateTimeUtil.nowDay());
        // The one-argument minusDays and plusDays shift the current time. Undoing the shift on the
        // date must give today.
        assertTrue(DateTimeUtil.isEqual(DateTimeUtil.nowLocalDate(), DateTimeUtil.minusDays(1).toLocalDate().plusDays(1)));
        assertTrue(DateTimeUtil.isEqual(DateTimeUtil.nowLocalDate(), DateTimeUtil.plusDays(1).toLocalDate().minusDays(1)));
    }
}
