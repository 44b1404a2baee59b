/*
 * Formats and parses times with SimpleDateFormat, using the locale from the supplied Context's
 * configuration. The static methods build a fresh formatter on each call. The singleton keeps a
 * single "MMM d, yyyy" formatter whose locale is fixed from the first Context passed in, so later
 * locale changes do not reach it. getHms renders a duration in milliseconds as a clock reading in
 * GMT.
 */
package com.galrevik.filemanager.utils;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    private static final String FORMAT_YMD = "MMM d, yyyy";
    private SimpleDateFormat sdf;
    private static final String TAG=TimeUtils.class.getSimpleName();

    private static TimeUtils instance;

    /**
     * Lazily created without locking; the Context is only read on first creation, and later
     * Contexts are ignored.
     */
    public static TimeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TimeUtils(context);
        }
        return instance;
    }

    private TimeUtils(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        sdf = new SimpleDateFormat(FORMAT_YMD, locale);
    }
    public static final int TIME_FORMAT_US=1;

    public static String convertMillisToDate(Context context, long millis,
                                             String format) {
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        // The long is boxed and formatted as epoch milliseconds in the default time zone.
        return sdf.format(millis);
    }

    /**
     * @return 解析成功则返回相应毫秒数，解析失败则返回0
     */
    public static long parseDateToMillis(Context context, String datetime,
                                         String format) {
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        // Zero is both the failure result and the epoch itself, so callers cannot tell a failed
        // parse from a genuine epoch time.
        long millis=0;
        try {
            Date d = sdf.parse(datetime);
            millis=d.getTime();
        } catch (ParseException e) {
            Log.e(TAG,e.toString());
        }
        return millis;
    }

    public static String convertMillisToDate(Context context, long millis,
                                             int timeFormat) {
        String format = "";
        // Any value other than TIME_FORMAT_US leaves the pattern empty, and an empty pattern
        // formats to an empty string.
        switch (timeFormat) {
            case TIME_FORMAT_US:
                // Uses a 12-hour clock with an AM/PM marker, written in the context's locale.
                format = "MM/dd/yyyy hh:mm:ss a";
                break;
        }
        return convertMillisToDate(context, millis, format);
    }

    public String convertMillisToDate(long millis) {
        return sdf.format(millis);
    }

    public static String getHms(Context context,int durationMs){
        Locale locale = context.getResources().getConfiguration().locale;
        // Hours appear only from one hour upward. For example, 3,725,000 ms gives "01:02:05",
        // while 125,000 ms gives "02:05".
        String format=durationMs>=3600000?"HH:mm:ss":"mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        // GMT keeps the local zone offset from shifting the duration's hours.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(durationMs);
    }
}
