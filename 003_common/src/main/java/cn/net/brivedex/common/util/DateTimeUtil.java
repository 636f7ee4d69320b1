/*
 * Converts, formats and parses dates and times, pinning every zone-dependent step to the single
 * zone from getZoneId so that Date and java.time values convert consistently. The now methods read
 * the clock in that zone and feed the format methods. Date overloads pass through toLocalDateTime,
 * and the parse methods come back to Date through toDate. Formatting uses the fixed patterns
 * yyyy-MM-dd and HH:mm:ss and their combination, building a new formatter on each call.
 */
package cn.net.brivedex.common.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DateTimeUtil {
    /**
     * Reads the clock as a local value in getZoneId and converts back with the same zone, so the
     * round trip keeps the current instant.
     */
    public static Date nowDate() {
        return toDate(nowLocalDateTime());
    }

    public static LocalDate nowLocalDate() {
        return LocalDate.now(getZoneId());
    }

    public static LocalTime nowLocalTime() {
        return LocalTime.now(getZoneId());
    }

    public static LocalDateTime nowLocalDateTime() {
        return LocalDateTime.now(getZoneId());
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

    public static String formatTime(LocalTime p_time) {
        // The formatter is built on every call rather than cached, and the Locale has no effect on
        // these purely numeric patterns.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.CHINA);
        return p_time.format(formatter);
    }

    public static String formatTime(LocalDateTime p_dayTime) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.CHINA);
        return p_dayTime.format(formatter);
    }

    public static String formatTime(Date p_time) {
        return formatTime(toLocalTime(p_time));
    }

    public static String formatDay(LocalDate p_day) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.CHINA);
        return p_day.format(formatter);
    }

    public static String formatDay(LocalDateTime p_dayTime) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.CHINA);
        return p_dayTime.format(formatter);
    }

    public static String formatDay(Date p_day) {
        return formatDay(toLocalDate(p_day));
    }

    public static String formatDayTime(LocalDateTime p_dayTime) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return p_dayTime.format(formatter);
    }

    public static String formatDayTime(Date p_dayTime) {
        return formatDayTime(toLocalDateTime(p_dayTime));
    }

    public static LocalDate parseLocalDate(String str) {
        // The one-argument parsers accept only ISO-8601 text, for example parseLocalTime("08:30")
        // gives 08:30:00.
        return LocalDate.parse(str);
    }

    public static LocalDate parseLocalDate(String str, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.CHINA);
        return LocalDate.parse(str, formatter);
    }

    public static LocalTime parseLocalTime(String str) {
        return LocalTime.parse(str);
    }

    public static LocalTime parseLocalTime(String str, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.CHINA);
        return LocalTime.parse(str, formatter);
    }

    public static LocalDateTime parseLocalDateTime(String str) {
        // The ISO form needs a T between date and time, so text from formatDayTime, which uses a
        // space, needs the two-argument overload with "yyyy-MM-dd HH:mm:ss".
        return LocalDateTime.parse(str);
    }

    public static LocalDateTime parseLocalDateTime(String str, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.CHINA);
        return LocalDateTime.parse(str, formatter);
    }

    public static Date parseDate(String str) {
        LocalDateTime localDateTime = parseLocalDateTime(str);
        return toDate(localDateTime);
    }

    public static Date parseDate(String str, String pattern) {
        // The pattern must include time fields, because LocalDateTime.parse throws
        // DateTimeParseException when only a date can be resolved.
        LocalDateTime localDateTime = parseLocalDateTime(str, pattern);
        return toDate(localDateTime);
    }

    public static Date toDate(LocalDate p_day) {
        return toDate(p_day, null);
    }

    public static Date toDate(LocalDate p_day, LocalTime p_time) {
        LocalDateTime localDateTime = null;
        // A null time means the start of the day, so toDate(day) gives 00:00:00 of that day in
        // getZoneId.
        if (p_time == null) {
            localDateTime = p_day.atStartOfDay();
        } else {
            localDateTime = p_day.atTime(p_time);
        }
        return toDate(localDateTime);
    }

    public static Date toDate(LocalDateTime p_dayTime) {
        // atZone reads the local value in getZoneId rather than the JVM default zone, so the
        // resulting instant depends only on that zone.
        return Date.from(p_dayTime.atZone(getZoneId()).toInstant());
    }

    public static LocalDate toLocalDate(Date p_day) {
        LocalDateTime localDateTime = toLocalDateTime(p_day);
        return localDateTime.toLocalDate();
    }

    public static LocalTime toLocalTime(Date p_time) {
        LocalDateTime localDateTime = toLocalDateTime(p_time);
        return localDateTime.toLocalTime();
    }

    public static LocalDateTime toLocalDateTime(Date p_dayTime) {
        // Uses the same zone as toDate, so toDate(toLocalDateTime(d)) returns the instant of d
        // again.
        return LocalDateTime.ofInstant(p_dayTime.toInstant(), getZoneId());
    }

    /**
     * Counts from the current time in getZoneId, and a negative count moves forward in time.
     */
    public static LocalDateTime minusDays(long p_days) {
        return nowLocalDateTime().minusDays(p_days);
    }

    public static LocalDateTime minusDays(LocalDateTime p_dayTime, long p_days) {
        return p_dayTime.minusDays(p_days);
    }

    public static LocalDateTime plusDays(long p_days) {
        return nowLocalDateTime().plusDays(p_days);
    }

    public static LocalDateTime plusDays(LocalDateTime p_dayTime, long p_days) {
        return p_dayTime.plusDays(p_days);
    }

    public static boolean isEqual(LocalDate p_day_01, LocalDate p_day_02) {
        return p_day_01.isEqual(p_day_02);
    }

    public static boolean isEqual(LocalDateTime p_dayTime_01, LocalDateTime p_dayTime_02) {
        // Compares the local date-time fields only, since LocalDateTime carries no zone.
        return p_dayTime_01.isEqual(p_dayTime_02);
    }

    public static ZoneId getZoneId() {
        // Every conversion and every now method goes through here, so changing the helper called
        // here moves all results to another zone.
        return getZoneId_02();
    }

    private static ZoneId getZoneId_01() {
        return ZoneId.of("Asia/Shanghai");
    }

    private static ZoneId getZoneId_02() {
        // ZoneId.SHORT_IDS maps CTT to Asia/Shanghai, so this helper and getZoneId_01 resolve to
        // the same zone.
        Map<String, String> shortIds = ZoneId.SHORT_IDS;
        return ZoneId.of(shortIds.get("CTT"));
    }

    public static void printZoneIds() {
        Set<String> zoneIds = ZoneId.getAvailableZoneIds();
        // Prints each available zone id on its own line to standard output, in the set's iteration
        // order, which is not sorted.
        zoneIds.stream().iterator().forEachRemaining(e -> System.out.println(e));
    }
}
