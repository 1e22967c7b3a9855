/*
 * Static helpers that turn epoch timestamps and date strings into display text: relative ages such
 * as "5m" or "3d", fixed-pattern dates, month names and local-time renderings. String input goes
 * through getExpectedFormat, which tries the ASSUMED_DATE_FORMAT patterns in order, parses them as
 * UTC and returns the first match. getTimeAgoFromUtc, toLocalTime and reFormatDateString build on
 * that parse. The time-ago methods share one cascade: seconds below 60, then minutes below 60,
 * then hours below 24, else days, with each step rescaling the previous value. Callers must watch
 * units, since some methods take epoch seconds and others take milliseconds.
 */
package sa.talrolor.base.utils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * Patterns are tried from first to last and the first one that parses wins, so their order
     * decides how an ambiguous string is read. Each is parsed with English month names in UTC.
     * Only the fourth carries its own zone letter, and that parsed zone then decides the instant.
     */
    private static final String[] ASSUMED_DATE_FORMAT =
            {"MM/dd/yyyy hh:mm:ss aa", "M/dd/yyyy hh:mm:ss aa",
                    "MM/d/yyyy hh:mm:ss aa", "dd MMM yyyy hh:mm:ss z",
                    "MMM dd yyyy hh:mmaa", "yyyy-MM-dd'T'HH:mm:ss.SSS"};

    /**
     * Returns epoch seconds for the moment that many days before now. For example, days=1
     * subtracts 86,400,000 ms from the current millis and divides the result by 1000.
     */
    public static Long getTimeDifFrom(int days) {
        Long milliDiff = TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);
        Date pastDate = new Date(System.currentTimeMillis() - milliDiff);
        return pastDate.getTime() / 1000;
    }

    /**
     * timestamp is epoch seconds; a null argument fails on unboxing.
     */
    public static int getAge(Long timestamp) {
        int age;
        Long curr = System.currentTimeMillis() / 1000;
        Long elapsedSeconds = curr - timestamp;
        // elapsedSeconds / 31536000 is long division, so the value is already truncated to whole
        // 365-day years before Math.round sees it. For example, 63,071,999 seconds gives 1 and
        // 63,072,000 gives 2. Leap days are not counted.
        age = Math.round(elapsedSeconds / 31536000);
        return age;
    }

    /**
     * timestamp is epoch milliseconds, and the date is rendered in the device default time zone.
     */
    public static String getDateFromTimestamp(long timestamp) {
        Date date = new Date();
        date.setTime(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(date);
    }

    /**
     * time must be 12-hour "hh:mm" text. It becomes a time on the epoch day in the default zone
     * and is re-rendered with format, so any date fields in format show that epoch day. Text that
     * does not parse throws ParseException to the caller.
     */
    public static String parseTime(String time, String format) throws ParseException {
        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        final Date date = new SimpleDateFormat("hh:mm").parse(time);
        return sdf.format(date);
    }

    /**
     * Prints the start, the end and the hours/minutes/seconds breakdown to standard output, but
     * returns only whole hours: 2 h 30 m 15 s gives "2h". A startDate in the future makes each
     * part zero or negative.
     */
    public static String calcTimes(Date startDate) {
        Date endDate = new Date();
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;
        long elapsedSeconds = different / secondsInMilli;
        System.out.printf("%d hours, %d minutes, %d seconds%n", elapsedHours, elapsedMinutes, elapsedSeconds);
        return elapsedHours + "h";
    }

    /**
     * Epoch milliseconds are the same in every zone, so no conversion is needed.
     */
    public static long getCurrentUtcTime() {
        return System.currentTimeMillis();
    }

    /**
     * Rendered in UTC but with the default locale, so day and month names follow the device
     * language.
     */
    public static String getCurrentUtcDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter =
                new SimpleDateFormat("EEE, MMM d, yyyy hh:mm:ss a z");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(currentTime);
    }

    public static Calendar getCurrentUtcCalender() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * longUTC is epoch seconds, hence the multiplication by 1000. Here seconds become minutes by
     * integer division, so 119 s gives "1m", while the later steps round. Traces: 7200 s is 120 m,
     * then round(120*0.0166667)=2 gives "2h"; 108000 s is 1800 m, then 30 h, then
     * round(30*0.04166675)=1 gives "1d". A time in the future yields a negative seconds value.
     */
    public static String getTimeAgo(long longUTC) {
        Calendar calendarUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarUTC.setTimeInMillis(longUTC * 1000);
        Calendar currentTime = getCurrentUtcCalender();
        AppUtils.logEvent("Calculating delta: " + currentTime.getTimeInMillis() + " , " + calendarUTC.getTimeInMillis());
        long deltaTime = (currentTime.getTimeInMillis() - calendarUTC.getTimeInMillis()) / 1000;

        if (deltaTime < 60) {
            return deltaTime + "s";
        } else {
            deltaTime = deltaTime / 60;
            if (deltaTime < 60) {
                return deltaTime + "m";
            } else {
                deltaTime = Math.round(deltaTime * 0.0166667);
                if (deltaTime < 24) {
                    return deltaTime + "h";
                } else {
                    deltaTime = Math.round(deltaTime * 0.04166675);
                    return deltaTime + "d";
                }
            }
        }
    }

    public static String getTimeAgoFromLocal(Date mDate) {
        try {
            Date currentDate = new Date();
            long differenceTime = currentDate.getTime() - mDate.getTime();
            // Milliseconds are rounded to seconds, not truncated. Trace for 90,500 ms:
            // round(90.5)=91 s, which is not below 60, so round(91*0.0166667)=round(1.52)=2 gives
            // "2m". A null mDate throws inside the try and yields an empty string.
            differenceTime = Math.round(differenceTime * 0.001);
            if (differenceTime < 60) {
                return differenceTime + "s";
            } else {
                differenceTime = Math.round(differenceTime * 0.0166667);
                if (differenceTime < 60) {
                    return differenceTime + "m";
                } else {
                    differenceTime = Math.round(differenceTime * 0.0166667);
                    if (differenceTime < 24) {
                        return differenceTime + "h";
                    } else {
                        differenceTime = Math.round(differenceTime * 0.04166675);
                        return differenceTime + "d";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the same cascade as getTimeAgoFromLocal, but timestamp is epoch milliseconds rather
     * than a Date.
     */
    public static String getTimeAgoByTimestamp(long timestamp) {
        try {
            long differenceTime =
                    System.currentTimeMillis() - timestamp;
            differenceTime = Math.round(differenceTime * 0.001);
            if (differenceTime < 60) {
                return differenceTime + "s";
            } else {
                differenceTime = Math.round(differenceTime * 0.0166667);
                if (differenceTime < 60) {
                    return differenceTime + "m";
                } else {
                    differenceTime = Math.round(differenceTime * 0.0166667);
                    if (differenceTime < 24) {
                        return differenceTime + "h";
                    } else {
                        differenceTime = Math.round(differenceTime * 0.04166675);
                        return differenceTime + "d";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getTimeAgoFromUtc(String utcDate) {
        try {
            Calendar calendarUTC = getExpectedFormat(utcDate);
            Calendar currentTime = getCurrentUtcCalender();
            // A null result is only logged here. The subtraction below then throws, and the catch
            // returns an empty string.
            if (calendarUTC == null) {
                AppUtils.logEvent("" + utcDate);
            }
            long differenceTime = currentTime.getTimeInMillis() - calendarUTC.getTimeInMillis();
            differenceTime = Math.round(differenceTime * 0.001);

            if (differenceTime < 60) {
                return differenceTime + "s";
            } else {
                differenceTime = Math.round(differenceTime * 0.0166667);
                if (differenceTime < 60) {
                    return differenceTime + "m";
                } else {
                    differenceTime = Math.round(differenceTime * 0.0166667);
                    if (differenceTime < 24) {
                        return differenceTime + "h";
                    } else {
                        differenceTime = Math.round(differenceTime * 0.04166675);
                        return differenceTime + "d";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns a UTC Calendar from the first pattern that parses, logging "Failed" once for each
     * pattern that does not. Returns null when every pattern fails.
     */
    public static Calendar getExpectedFormat(String date) {
        Calendar calendarUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (int x = 0; x < ASSUMED_DATE_FORMAT.length; x++) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(ASSUMED_DATE_FORMAT[x], Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dDate = sdf.parse(date);
                calendarUTC.setTime(dDate);
                return calendarUTC;
            } catch (Exception e) {
                AppUtils.logEvent("Failed");
            }
        }
        return null;
    }

    /**
     * Parses with the same ordered patterns and, on the first success, re-renders the result in
     * toFormat using the default zone and locale. A null date comes back as null, and a string
     * that no pattern accepts comes back unchanged. An invalid toFormat also throws inside the
     * try, so it falls through every pattern and returns the input.
     */
    public static String reFormatDateString(String date, String toFormat) {
        if (date == null)
            return date;
        Calendar calendarUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (int x = 0; x < ASSUMED_DATE_FORMAT.length; x++) {
            try {
                SimpleDateFormat sdf =
                        new SimpleDateFormat(ASSUMED_DATE_FORMAT[x], Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dDate = sdf.parse(date);
                calendarUTC.setTime(dDate);
                SimpleDateFormat formatter = new SimpleDateFormat(toFormat);
                String dateString = formatter.format(calendarUTC.getTime());
                AppUtils.logEvent("Success");
                return dateString;
            } catch (Exception e) {
                AppUtils.logEvent("Failed");
            }
        }
        return date;
    }

    /**
     * mm is zero-based (0 is January), and names come from the default locale. An mm outside 0..11
     * keeps "wrong", so length 3 gives "wro". A length of 0 means the full name; a length longer
     * than the name, or a negative one, throws StringIndexOutOfBoundsException.
     */
    public static String getMonthInFormat(int mm, int length) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (mm >= 0 && mm <= 11) {
            month = months[mm];
        }
        if (length != 0) {
            return month.substring(0, length);
        }
        return month;
    }

    /**
     * Reads the string as UTC through getExpectedFormat and prints the same instant in the device
     * zone, so 12:00 UTC shows as 03:00 PM on a UTC+3 device. If nothing parses, the null calendar
     * throws and the original string is returned.
     */
    public static String toLocalTime(String dateString) {
        try {
            Calendar calendarUTC = getExpectedFormat(dateString);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.format(calendarUTC.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return dateString;
        }
    }

}
