/*
 * Formats epoch milliseconds with default-locale SimpleDateFormat patterns and parses the compact
 * yyyyMMddHHmmss and yyyyMMddHHmmssSSS timestamp strings, each call building its own formatter.
 * The parse methods return 0 for empty or unparseable input. The string reformatters hand back the
 * input unchanged when it cannot be read, so callers see no exception.
 */
package com.syrifen.cloudcard.ui.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static long getDayStart() {
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        // Zeroing first clears the millisecond field, which the six-argument set leaves untouched,
        // so the result is exactly local midnight today.
        start.setTimeInMillis(0);

        start.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return start.getTimeInMillis();
    }


    public static String getDateFormatYMDHMS(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date d1 = new Date(timeStamp);

        return df.format(d1);
    }

    //20160526083939
    public static String format(String time) {

        // Both null and empty input return an empty string.
        if(TextUtils.isEmpty(time)) {

            time = "";
        } else {

            // getInstance gives the default locale's short date-and-time style, so the output
            // layout depends on the device locale.
            DateFormat df = SimpleDateFormat.getInstance();
            Date d1;
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                d1 = format.parse(time);
            } catch (ParseException e) {

                Log.w("Exception", e.getLocalizedMessage(), e);
                // Unparseable input is returned as it is, after a warning log.
                return time;
            }
            time = df.format(d1);
        }


        return time;
    }

    /**
     * 获取时间点 时分秒
     * @param timeStamp
     * @return
     */
    public static String getDateFormatHMS(long timeStamp) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date d1 = new Date(timeStamp);
        return df.format(d1);
    }


    /**
     * 获取日期时间年月日
     * @param timeStamp 时间戳
     * @return
     */
    public static String getDateFormatYMD(long timeStamp) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date d1 = new Date(timeStamp);

        return df.format(d1);
    }

    public static String getDateFormat(long timeStamp, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        Date d1 = new Date(timeStamp);
        return df.format(d1);
    }

    /**
     * 20160526083939
     * @param time
     * @return
     */
    public static long parseFormat(String time) {

        long l = 0;
        if(!TextUtils.isEmpty(time)) {

            Date date = null;
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                date = format.parse(time);

            } catch (ParseException e) {

                Log.w("Exception", e.getLocalizedMessage(), e);
                // Returns 0 on parse failure, as for empty input, so a result of 0 cannot tell
                // these cases apart from a real epoch-zero time.
                return l;
            }
            l = date.getTime();
        }
        return l;
    }

    /**
     * 20160526093934785
     * @param time
     * @return
     */
    public static long parseFormatMils(String time) {

        long l = 0;
        if(!TextUtils.isEmpty(time)) {
            Date date = null;
            try {
                // Expects 17 digits: the 14 that parseFormat reads plus three for milliseconds.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
                date = format.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
                return l;
            }
            l = date.getTime();
        }
        return l;
    }

    public static String formatTime(String time) {

        long l = parseFormatMils(time);
        // Only positive results are reformatted; empty, unparseable or pre-epoch input comes back
        // unchanged.
        if(l > 0) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date d1 = new Date(l);
            time = df.format(d1);
        }

        return time;
    }
}
