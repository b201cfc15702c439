/*
 * Provides wall-clock timestamps in milliseconds through one lazily created shared instance.
 */
package com.talmetec.teleyare.core.util;

public class Time {
    private static Time time;

    public static Time Instance() {
        if (time == null)
            time = new Time();
        return time;
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public long yesterday() {
        // 24*60*60*1000 is 86,400,000 ms, exactly one day before now.
        return System.currentTimeMillis() - (24 * 60 * 60 * 1000);
    }
}
