/*
 * Static helpers that convert, format, parse, compare and measure date-time values, anchored by
 * default to the one zone returned by getZoneIdDefault rather than to the JVM's default zone. The
 * "now" methods read the clock in that zone. Every conversion between java.util.Date and the
 * java.time types goes through toLocalDateTime(Date) or toDate(LocalDateTime), so both directions
 * use the same zone. Formatting and pattern parsing build a new DateTimeFormatter on each call
 * with Locale.CHINA, while the one-argument parse methods use the ISO formats. The range checks
 * and difference methods are built on top of these.
 */
package cn.net.brivedex.common.util;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * The class has no fields and only static methods, so calls need no setup and can be made in any
 * order.
 */
public class DateTimeUtil {

    // ===================
    // now
    // ===================

    public static Long nowMillisecond() {
        // Takes the current wall-clock time in the fixed zone and converts it back through the
        // same zone, which yields epoch milliseconds.
        return toMillisecond(nowLocalDateTime());
    }

    public static Date nowDate() {
        return toDate(nowLocalDateTime());
    }

    public static LocalDate nowLocalDate() {
        // Passing the zone explicitly keeps the result the same whatever time zone the server is
        // configured with.
        return LocalDate.now(getZoneIdDefault());
    }

    public static LocalTime nowLocalTime() {
        return LocalTime.now(getZoneIdDefault());
    }

    public static LocalDateTime nowLocalDateTime() {
        return LocalDateTime.now(getZoneIdDefault());
    }

    public static String nowDay() {
        return formatDay(nowLocalDate());
    }

    public static String nowTime() {
        return formatTime(nowLocalTime());
    }

    public static String nowDayTime() {
        return formatDayTime(nowLocalDateTime());
    }

    // ===================
    // format
    // ===================

    public static String formatTime(LocalTime localTime) {
        // HH is the 24-hour clock, so 9:05:07 PM formats as 21:05:07.
        return formatTime(localTime, "HH:mm:ss");
    }

    public static String formatTime(LocalTime localTime, String pattern) {
        // A bad pattern letter throws IllegalArgumentException. Locale.CHINA only matters for text
        // fields such as month or weekday names in a custom pattern.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.CHINA);
        return localTime.format(formatter);
    }

    public static String formatTime(LocalDateTime localDateTime) {
        LocalTime localTime = localDateTime.toLocalTime();
        return formatTime(localTime);
    }

    public static String formatTime(Date date) {
        // The Date is first read as wall-clock time in the fixed zone, so the printed time is that
        // zone's local time for the instant.
        LocalTime localTime = toLocalTime(date);
        return formatTime(localTime);
    }

    public static String formatDay(LocalDate localDate) {
        // Produces the ISO-style form, for example 2019-04-30.
        return formatDay(localDate, "yyyy-MM-dd");
    }

    public static String formatDay(LocalDate localDate, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.CHINA);
        return localDate.format(formatter);
    }

    public static String formatDay(LocalDateTime localDateTime) {
        LocalDate localDate = localDateTime.toLocalDate();
        return formatDay(localDate);
    }

    public static String formatDay(Date date) {
        LocalDate localDate = toLocalDate(date);
        return formatDay(localDate);
    }

    public static String formatDayTime(LocalDateTime localDateTime) {
        return formatDayTime(localDateTime, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDayTime(LocalDateTime localDateTime, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.CHINA);
        return localDateTime.format(formatter);
    }

    public static String formatDayTime(Date date) {
        LocalDateTime localDateTime = toLocalDateTime(date);
        return formatDayTime(localDateTime);
    }

    public static String formatDate(Date date, String pattern) {
        // Keeps the full date-time, so the pattern may mix date and time fields.
        LocalDateTime localDateTime = toLocalDateTime(date);
        return formatDayTime(localDateTime, pattern);
    }

    // ===================
    // parse
    // ===================

    /**
     * 解析 ISO_LOCAL_DATE 格式日期字符；例：2019-04-30
     * @param date 日期字符
     * @return LocalDate
     */
    public static LocalDate parseLocalDate(String date) {
        return LocalDate.parse(date);
    }

    public static LocalDate parseLocalDate(String date, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.CHINA);
        return LocalDate.parse(date, formatter);
    }

    public static LocalTime parseLocalTime(String time) {
        // ISO_LOCAL_TIME accepts both "10:15" and "10:15:30". Malformed input throws
        // DateTimeParseException.
        return LocalTime.parse(time);
    }

    public static LocalTime parseLocalTime(String time, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.CHINA);
        return LocalTime.parse(time, formatter);
    }

    public static LocalDateTime parseLocalDateTime(String date) {
        // ISO_LOCAL_DATE_TIME needs a 'T' between date and time, for example 2019-04-30T10:15:30.
        // The space-separated text from formatDayTime must be read with the pattern overload and
        // "yyyy-MM-dd HH:mm:ss".
        return LocalDateTime.parse(date);
    }

    public static LocalDateTime parseLocalDateTime(String date, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.CHINA);
        // The pattern must supply both date and time fields. A date-only pattern such as
        // "yyyy-MM-dd" fails, because no LocalDateTime can be built from it.
        return LocalDateTime.parse(date, formatter);
    }

    public static Date parseDate(String date) {
        LocalDateTime localDateTime = parseLocalDateTime(date);
        // The parsed wall-clock value is read as local time in the fixed zone.
        return toDate(localDateTime);
    }

    public static Date parseDate(String date, String pattern) {
        LocalDateTime localDateTime = parseLocalDateTime(date, pattern);
        return toDate(localDateTime);
    }

    // ===================
    // to
    // ===================

    public static Date toDate(LocalDate localDate) {
        // A null time selects midnight in the two-argument overload.
        return toDate(localDate, null);
    }

    public static Date toDate(LocalDate localDate, LocalTime localTime) {
        LocalDateTime localDateTime = null;
        // With no time given, the Date marks 00:00:00 of that day in the fixed zone.
        if (localTime == null) {
            localDateTime = localDate.atStartOfDay();
        } else {
            localDateTime = localDate.atTime(localTime);
        }
        return toDate(localDateTime);
    }

    public static Date toDate(LocalDateTime localDateTime) {
        // The wall-clock value is placed in the fixed zone before taking the instant. This is the
        // inverse of toLocalDateTime(Date).
        return Date.from(localDateTime.atZone(getZoneIdDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        LocalDateTime localDateTime = toLocalDateTime(date);
        return localDateTime.toLocalDate();
    }

    public static LocalTime toLocalTime(Date date) {
        LocalDateTime localDateTime = toLocalDateTime(date);
        return localDateTime.toLocalTime();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        // A null date throws NullPointerException here. The same happens in each Date-taking
        // method that delegates to this one.
        return LocalDateTime.ofInstant(date.toInstant(), getZoneIdDefault());
    }

    public static Long toMillisecond(Date date) {
        // A Date already holds epoch milliseconds, so no zone is involved.
        return date.getTime();
    }

    public static Long toMillisecond(LocalDateTime localDateTime) {
        return toMillisecond(localDateTime, getZoneIdDefault());
    }

    public static Long toMillisecond(LocalDateTime localDateTime, ZoneId zoneId) {
        // The same LocalDateTime gives different millis in different zones. For example, 08:00 at
        // UTC+08:00 is 8 × 3600000 ms earlier than 08:00 at UTC.
        return localDateTime.atZone(zoneId).toInstant().toEpochMilli();
    }

    // ===================
    // plus、minus
    // ===================

    public static LocalDateTime minusDays(long days) {
        // A negative count moves forward in time, so minusDays(-1) equals plusDays(1).
        return nowLocalDateTime().minusDays(days);
    }

    public static LocalDateTime minusDays(LocalDateTime localDateTime, long days) {
        return localDateTime.minusDays(days);
    }

    public static LocalDateTime plusDays(long days) {
        return nowLocalDateTime().plusDays(days);
    }

    public static LocalDateTime plusDays(LocalDateTime localDateTime, long days) {
        return localDateTime.plusDays(days);
    }

    // ===================
    // 比较、判断时间
    // ===================

    public static boolean isEqual(LocalDate localDate1, LocalDate localDate2) {
        // Compares position on the timeline, not the chronology.
        return localDate1.isEqual(localDate2);
    }

    public static boolean isEqual(LocalDateTime localDateTime1, LocalDateTime localDateTime2) {
        return localDateTime1.isEqual(localDateTime2);
    }

    public static boolean inRangeNowDay(int beginYear, int beginMonth, int beginDayOfMonth,
                                        int endYear, int endMonth, int endDayOfMonth) {
        LocalDate now = nowLocalDate();
        LocalDate begin = LocalDate.of(beginYear, beginMonth, beginDayOfMonth);
        LocalDate end = LocalDate.of(endYear, endMonth, endDayOfMonth);
        // Both bounds are exclusive, so on the begin day or the end day this returns false.
        // LocalDate.of throws DateTimeException for impossible values such as month 13.
        return (now.isAfter(begin) && now.isBefore(end));
    }

    public static boolean inRangeNowTime(int beginHour, int beginMinute, int beginSecond,
                                        int endHour, int endMinute, int endSecond) {
        LocalTime now = nowLocalTime();
        LocalTime begin = LocalTime.of(beginHour, beginMinute, beginSecond);
        LocalTime end = LocalTime.of(endHour, endMinute, endSecond);
        // Bounds are exclusive, and the range cannot wrap midnight. For begin 22:00 and end 02:00,
        // no time is after 22:00 and before 02:00, so this is never true.
        return (now.isAfter(begin) && now.isBefore(end));
    }

    public static boolean inRangeNow(int beginYear, int beginMonth, int beginDayOfMonth,
                                     int beginHour, int beginMinute, int beginSecond,
                                     int endYear, int endMonth, int endDayOfMonth,
                                     int endHour, int endMinute, int endSecond) {
        LocalDateTime now = nowLocalDateTime();
        // now and both bounds go through the same fixed zone, so comparing their millis orders
        // them on the timeline. Both bounds are exclusive.
        Long nowLong = toMillisecond(now);

        LocalDateTime begin = LocalDateTime.of(beginYear, beginMonth, beginDayOfMonth, beginHour, beginMinute, beginSecond);
        Long beginLong = toMillisecond(begin);

        LocalDateTime end = LocalDateTime.of(endYear, endMonth, endDayOfMonth, endHour, endMinute, endSecond);
        Long endLong = toMillisecond(end);

        return (beginLong < nowLong && nowLong < endLong);
    }

    // ===================
    // 获得两个时间差
    // ===================

    public static long betweenYears(LocalDate begin, LocalDate end) {
        Period period = Period.between(begin, end);
        // Only the years component is returned. A gap of 1 year 11 months gives 1.
        return period.getYears();
    }

    public static long betweenMonths(LocalDate begin, LocalDate end) {
        Period period = Period.between(begin, end);
        // Equals years × 12 + months and drops the days. A gap of 1 year 11 months 30 days gives
        // 23. The result is negative when end is before begin.
        return period.toTotalMonths();
    }

    public static long betweenDays(LocalDateTime begin, LocalDateTime end) {
        Duration duration = Duration.between(begin, end);
        // toDays truncates toward zero, so 47 hours gives 1 and -47 hours gives -1.
        return duration.toDays();
    }

    public static long betweenHours(LocalDateTime begin, LocalDateTime end) {
        Duration duration = Duration.between(begin, end);
        return duration.toHours();
    }

    public static long betweenMinutes(LocalDateTime begin, LocalDateTime end) {
        Duration duration = Duration.between(begin, end);
        return duration.toMinutes();
    }

    // ===================
    // ZoneId
    // ===================

    public static ZoneId getZoneIdDefault() {
        // Each zone-dependent method in this class obtains the zone through this one, so changing
        // what it returns shifts every conversion together.
        return getZoneIdDefault_02();
    }

    private static ZoneId getZoneIdDefault_01() {
        return ZoneId.of("Asia/Shanghai");
    }

    // "CTT" is mapped to Asia/Shanghai in ZoneId.SHORT_IDS
    private static ZoneId getZoneIdDefault_02() {
        // The SHORT_IDS map is fixed, so this lookup does not depend on the JVM's configured zone.
        return ZoneId.of(ZoneId.SHORT_IDS.get("CTT"));
    }

    public static void printZoneIds() {
        Set<String> zoneIds = ZoneId.getAvailableZoneIds();
        // Prints every zone id the runtime knows to standard output, one per line, in the set's
        // iteration order, which is not sorted.
        zoneIds.stream().iterator().forEachRemaining(s -> System.out.println(s));
    }

}
