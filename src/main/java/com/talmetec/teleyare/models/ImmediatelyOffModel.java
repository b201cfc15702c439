/*
 * Mutable holder for one weekday's name, a text form of its working times, a working-day flag and
 * the list of working-time entries; the no-argument constructor leaves every field at its default.
 */
package com.talmetec.teleyare.models;

import java.util.ArrayList;

public class ImmediatelyOffModel {

    private String weekdayName;
    private String workingTimesText;
    private boolean isOnWorkingDay;
    private ArrayList<ExpertWorkingTimeModel> workingTime;

    public ImmediatelyOffModel() {

    }

    public String getWeekdayName() {
        return weekdayName;
    }

    public void setWeekdayName(String weekdayName) {
        this.weekdayName = weekdayName;
    }

    public String getWorkingTimesText() {
        return this.workingTimesText;
    }

    public void setWorkingTimesText(String day) {
        this.workingTimesText = day;
    }

    public boolean isOnWorkingDay() {
        return isOnWorkingDay;
    }

    public void setIsOnWorkingDay(boolean onWorkingDay) {
        isOnWorkingDay = onWorkingDay;
    }

    public ArrayList<ExpertWorkingTimeModel> getWorkingTime() {
        return workingTime;
    }

    /**
     * Stores the list reference itself, not a copy, so later changes to that list show through
     * getWorkingTime.
     */
    public void setWorkingTime(ArrayList<ExpertWorkingTimeModel> workingTime) {
        this.workingTime = workingTime;
    }
}
