package com.talmetec.teleyare.logic.utils;

import java.io.File;
import java.util.Locale;

/**
 * File helpers for the message list: readable sizes and existence checks.
 */
public class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * For example 1536 gives "1.5 KB" and 500 gives "500 B".
     */
    public static String convertToStringRepresentation(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " " + UNITS[0] : String.format(Locale.ENGLISH, "%.1f %s", value, UNITS[unit]);
    }

    public static boolean isExistsFile(String path) {
        return path != null && !path.equals("") && new File(path).isFile();
    }
}
