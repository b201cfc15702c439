package com.talmetec.teleyare.helper;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for digits, dates, byte sizes, URL encoding and copying a stream to a file.
 */
public class Helper {

    private static final String PERSIAN_DIGITS = "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9";
    private static final String DEFAULT_DATE_FORMAT = "%04d/%02d/%02d";

    /**
     * Latin digits become Persian digits when the UI locale is Persian; otherwise the text is
     * returned unchanged.
     */
    public static String ConvertLatinNumberToPesian(String text) {
        return isLocalePersian() ? ConvertLatinNumberToPesian1(text) : text;
    }

    /**
     * Latin digits always become Persian digits.
     */
    public static String ConvertLatinNumberToPesian1(String text) {
        if (text == null)
            return null;
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            out.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS.charAt(c - '0') : c);
        }
        return out.toString();
    }

    /**
     * Persian and Arabic-Indic digits become Latin digits, e.g. before Integer.parseInt.
     */
    public static String ConvertPesianNumberToLatin(String text) {
        if (text == null)
            return null;
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '\u06f0' && c <= '\u06f9')
                c = (char) ('0' + (c - '\u06f0'));
            else if (c >= '\u0660' && c <= '\u0669')
                c = (char) ('0' + (c - '\u0660'));
            out.append(c);
        }
        return out.toString();
    }

    public static boolean isLocalePersian() {
        return "fa".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Writes the stream to dir/fileName, creating the folder, and closes the stream.
     */
    public static void copyAssetToSDCARD(InputStream in, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists())
            folder.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("Helper", "copy to " + dir + "/" + fileName + " failed", e);
        } finally {
            try {
                in.close();
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String getCalendarString(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.ENGLISH);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * The date and time as "yyyy/MM/dd - HH:mm", in the Persian calendar when the locale is
     * Persian. Callers split on " - " to get the time.
     */
    public static String getStringDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getStringDate(date, DEFAULT_DATE_FORMAT) + " - "
                + String.format(Locale.ENGLISH, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static String getStringDate(Long timeInMillis) {
        return getStringDate(new Date(timeInMillis));
    }

    public static String getStringDate(long timeInMillis, String format) {
        return getStringDate(new Date(timeInMillis), format);
    }

    /**
     * Formats year, month and day (in that order) with the given format, e.g. "%02d/%02d/%02d".
     */
    public static String getStringDate(Date date, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int[] ymd = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
        if (isLocalePersian())
            ymd = m_gregorianToPersian(ymd[0], ymd[1], ymd[2]);
        return String.format(Locale.ENGLISH, format, ymd[0], ymd[1], ymd[2]);
    }

    public static String humanReadableByteCount(int bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    public static String urlEncoder(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Gregorian date to the Persian (Solar Hijri) calendar, by day count from a 33-year cycle.
     */
    private static int[] m_gregorianToPersian(int gy, int gm, int gd) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        long days = 355666 + (365L * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + gd + daysBeforeMonth[gm - 1];
        long jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }
}
