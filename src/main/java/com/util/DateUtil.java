package com.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    /** Time layouts the servers use; the first one that parses the whole text is kept. */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy.MM.dd.HH.mm.ss",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
    };

    /**
     * Converts a UTC time text to the phone's time zone, keeping its layout. A text in no known
     * layout comes back unchanged.
     */
    public static String utc2Local(String strUtcTime) {
        if (TextUtils.isEmpty(strUtcTime)) {
            return strUtcTime;
        }
        String strTime = strUtcTime.trim();
        for (String strPattern : DATE_PATTERNS) {
            if (strTime.length() != strPattern.length()) {
                continue;
            }
            SimpleDateFormat utcFormat = new SimpleDateFormat(strPattern, Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcFormat.setLenient(false);
            try {
                Date date = utcFormat.parse(strTime);
                SimpleDateFormat localFormat = new SimpleDateFormat(strPattern, Locale.US);
                localFormat.setTimeZone(TimeZone.getDefault());
                return localFormat.format(date);
            } catch (ParseException e) {
                // try the next layout
            }
        }
        return strUtcTime;
    }
}
