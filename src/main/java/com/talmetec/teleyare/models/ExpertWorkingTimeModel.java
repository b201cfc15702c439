/*
 * Models one working period on one day of the week, with start and end given as hour and minute.
 * Periods travel as 9-digit strings "DHHMMHHMM": fromFormat reads one and toString writes one.
 * fromRawWorkingDays splits a semicolon-separated list, parses each piece, then has fixBroken
 * merge overlapping periods of the same day. The Parcelable constructor must read the five bytes
 * in the order writeToParcel writes them.
 */
package com.talmetec.teleyare.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Locale;

public class ExpertWorkingTimeModel implements Parcelable {

    public static final int EXPERT_STATE_ONLINE = 0;
    public static final int EXPERT_STATE_OFFLINE = 1;
    public static final int EXPERT_STATE_BUSY = 2;
    public static final int EXPERT_STATE_OFF_DAY = 4;

    private byte dayOfWeek;
    private byte fromHour;
    private byte fromMin;
    private byte toHour;
    private byte toMin;

    public ExpertWorkingTimeModel() {
    }

    /**
     * Start must be strictly before end, both counted in minutes from midnight. 08:30 to 17:00 is
     * 510 < 1020 and valid. Equal times, or a period crossing midnight such as 22:00 to 02:00, are
     * invalid.
     */
    public boolean isValid() {
        int fromMinutesFromBegin = fromHour * 60 + fromMin;
        int toMinutesFromBegin = toHour * 60 + toMin;
        return fromMinutesFromBegin < toMinutesFromBegin;
    }

    @Override
    public ExpertWorkingTimeModel clone() {
        return new ExpertWorkingTimeModel(dayOfWeek, fromHour, fromMin, toHour, toMin);
    }

    public ExpertWorkingTimeModel(byte dayOfWeek, byte fromHour, byte fromMin, byte toHour, byte toMin) {
        this.dayOfWeek = dayOfWeek;
        this.fromHour = fromHour;
        this.fromMin = fromMin;
        this.toHour = toHour;
        this.toMin = toMin;
    }

    @Override
    public String toString() {
        // Inverse of fromFormat: day 1, 08:30 to 17:00 prints "108301700". Locale.ENGLISH keeps
        // the digits ASCII whatever the device locale. The result has 9 characters only while the
        // day is one digit and each other field is 0 to 99.
        return String.format(Locale.ENGLISH, "%d%02d%02d%02d%02d", dayOfWeek, fromHour, fromMin, toHour, toMin);
    }

    public byte getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(byte dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * The int overloads cast to byte, so values above 127 wrap around: 200 becomes -56.
     */
    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = (byte) dayOfWeek;
    }

    public byte getFromHour() {
        return fromHour;
    }

    public void setFromHour(byte fromHour) {
        this.fromHour = fromHour;
    }

    public void setFromHour(int fromHour) {
        this.fromHour = (byte) fromHour;
    }

    public byte getFromMin() {
        return fromMin;
    }

    public void setFromMin(byte fromMin) {
        this.fromMin = fromMin;
    }

    public void setFromMin(int fromMin) {
        this.fromMin = (byte) fromMin;
    }

    public byte getToHour() {
        return toHour;
    }

    public void setToHour(byte toHour) {
        this.toHour = toHour;
    }

    public void setToHour(int toHour) {
        this.toHour = (byte) toHour;
    }

    public byte getToMin() {
        return toMin;
    }

    public void setToMin(byte toMin) {
        this.toMin = toMin;
    }

    public void setToMin(int toMin) {
        this.toMin = (byte) toMin;
    }

    /**
     * Minutes from midnight: 08:30 gives 8 * 60 + 30 = 510.
     */
    public int getFromMinutesOfDay() {
        return (getFromHour() * 60) + getFromMin();
    }

    public int getToMinutesOfDay() {
        return (getToHour() * 60) + getToMin();
    }

    public static ArrayList<ExpertWorkingTimeModel> fromRawWorkingDays(String rawWorkingDays) {
        ArrayList<ExpertWorkingTimeModel> rt = new ArrayList<>();
        String[] workingTimes;
        ExpertWorkingTimeModel expertWorkingTimeModel;
        try {
            // A null input throws inside the try and yields an empty list. Any other exception
            // returns whatever was collected before it. The untrimmed length must be exactly 9, so
            // " 108301700" with a leading space is skipped.
            workingTimes = rawWorkingDays.split(";");
            for (String workingTime : workingTimes) {
                if (!workingTime.trim().equals("") && workingTime.length() == 9) {
                    expertWorkingTimeModel = fromFormat(workingTime);
                    if (expertWorkingTimeModel != null)
                        rt.add(expertWorkingTimeModel);
                }
            }
            fixBroken(rt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    // Merges a working time into the following one of the same day when its end falls inside it
    private static void fixBroken(ArrayList<ExpertWorkingTimeModel> list) {
        ExpertWorkingTimeModel w;
        ExpertWorkingTimeModel pw;
        boolean notSame;
        // equals is not overridden, so notSame compares identity. When w's end falls inside pw, w
        // takes the earlier start and pw's end, and pw is removed. Day 1 08:00-10:00 and
        // 09:00-12:00 become 08:00-12:00, and periods that only touch, such as 08:00-10:00 and
        // 10:00-12:00, merge too. A period fully inside another is merged when it is w:
        // 09:00-10:00 inside 08:00-12:00 grows to 08:00-12:00, and the outer one is removed.
        for (int i = 0; i < list.size(); i++) {
            w = list.get(i);
            for (int j = 0; j < list.size(); j++) {
                pw = list.get(j);
                notSame = !w.equals(pw);
                if (w.getDayOfWeek() == pw.getDayOfWeek()
                        && notSame
                        && w.getToMinutesOfDay() >= pw.getFromMinutesOfDay()
                        && w.getToMinutesOfDay() <= pw.getToMinutesOfDay()
                        ) {
                    if (pw.getFromMinutesOfDay() < w.getFromMinutesOfDay()) {
                        w.setFromHour(pw.getFromHour());
                        w.setFromMin(pw.getFromMin());
                    }
                    w.setToHour(pw.getToHour());
                    w.setToMin(pw.getToMin());
                    list.remove(pw);
                    // Steps i back so that, after the loop increment, the same index is examined
                    // again against the shortened list.
                    i += -1;
                    break;
                }
            }
        }
    }

    /**
     * Characters 0, 1-2, 3-4, 5-6 and 7-8 hold the day, start hour, start minute, end hour and end
     * minute. A string shorter than 9 characters, or one with non-digit text, fails, and null is
     * returned instead of a half-filled model.
     */
    public static ExpertWorkingTimeModel fromFormat(String format) {
        ExpertWorkingTimeModel model = null;
        try {
            model = new ExpertWorkingTimeModel();
            model.setDayOfWeek(Byte.parseByte(format.substring(0, 1)));
            model.setFromHour(Byte.parseByte(format.substring(1, 3)));
            model.setFromMin(Byte.parseByte(format.substring(3, 5)));
            model.setToHour(Byte.parseByte(format.substring(5, 7)));
            model.setToMin(Byte.parseByte(format.substring(7, 9)));
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

    //PARCELABLE
    public static final Creator CREATOR = new Creator() {
        @Override
        public ExpertWorkingTimeModel createFromParcel(Parcel in) {
            return new ExpertWorkingTimeModel(in);
        }

        @Override
        public ExpertWorkingTimeModel[] newArray(int size) {
            return new ExpertWorkingTimeModel[size];
        }
    };

    /**
     * Reads the bytes in exactly the order writeToParcel writes them. Changing one side without
     * the other scrambles the fields.
     */
    public ExpertWorkingTimeModel(Parcel in) {
        dayOfWeek = in.readByte();
        fromHour = in.readByte();
        fromMin = in.readByte();
        toHour = in.readByte();
        toMin = in.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(dayOfWeek);
        dest.writeByte(fromHour);
        dest.writeByte(fromMin);
        dest.writeByte(toHour);
        dest.writeByte(toMin);
    }
}
