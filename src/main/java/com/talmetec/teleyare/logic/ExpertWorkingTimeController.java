/*
 * Keeps the gap between the device clock and the server clock and uses it to read the current time
 * in the server's zone. From that time it decides whether an expert is inside a weekly working
 * slot or off early, and when the expert's next slot starts. The gap lives in a static field that
 * syncServerTime sets once, or again when forced, so every instance and every later time reading
 * uses the same shifted clock. Slots are matched by a Saturday-first weekday number from
 * getTodayOfWeek and a minute-of-day range. Registered experts keep their last state in a map, and
 * a Handler task rechecks them every four minutes and tells each listener about changes.
 */
package com.talmetec.teleyare.logic;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.models.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ExpertWorkingTimeController
{
    /**
     * IANA zone ID used to read the hour, minute and weekday of server time; setting it on a
     * Calendar changes only how fields are read, not the instant.
     */
    public static final String       TIMEZONE_OF_SERVER                  = "Asia/Tehran";
    /**
     * The first check and each repeat both wait this long.
     */
    private static final long        CHECK_EXPERT_STATE_DURATION_IN_MILLSEC  = 240 * 1000; // 4 minute
    /**
     * Server clock minus device clock, shared by all instances; zero also means not yet measured,
     * so a measured gap of exactly zero is measured again on the next sync. Example: a server 90 s
     * ahead gives 90000.
     */
    private static long              mDifferentTimeWithServerInMilliSec  = 0;

    private Calendar                                         mServerTime           = null;
    private List<CalendarListener>                           mCalendarListener     = new ArrayList<>();
    /**
     * Each registered expert mapped to its last seen state (0 working, 1 off, 4 off early); as
     * HashMap keys, lookups depend on User equality.
     */
    private Map<User, Integer>                               mRegisteredExperts    = new HashMap<>();
    /**
     * Non-null only while the recheck task is scheduled; start and stop both test it.
     */
    private Handler                                          mTimerHandler;

    public ExpertWorkingTimeController ()
    {
        // Seeds the gap from the server time last stored in G.
        this (Long.valueOf (G.serverTimeInMilliSecond));
    }

    public ExpertWorkingTimeController (Long serverTimeInMilliSec)
    {
        syncServerTime (serverTimeInMilliSec);
    }

    public void syncServerTime (Long serverTimeInMilliSec)
    {
        // Passes false, so once the shared gap is non-zero a later call keeps it, and the stored
        // value is then the device's current time.
        mServerTime = syncServerTime (serverTimeInMilliSec, false);
    }

    public static Calendar syncServerTime (Long serverTimeInMilliSec, boolean reCalculateDifferentTime)
    {
        long curTimeInMillisec = Calendar.getInstance ().getTimeInMillis ();
        Calendar serverTime = Calendar.getInstance ();

        // Recomputes when no gap is stored yet or the caller forces it; otherwise the existing gap
        // is kept.
        if (mDifferentTimeWithServerInMilliSec == 0 || reCalculateDifferentTime)
        {
            serverTime.setTimeInMillis (serverTimeInMilliSec);
            serverTime.setTimeZone (TimeZone.getTimeZone (ExpertWorkingTimeController.TIMEZONE_OF_SERVER));

            // Time zones do not change millisecond values, so this is purely the clock difference;
            // a null argument fails when unboxed for setTimeInMillis.
            mDifferentTimeWithServerInMilliSec = serverTime.getTimeInMillis () - Calendar.getInstance ().getTimeInMillis ();
            Log.i ("CAL", "************server time now : " + serverTime.getTime ().toString () +
                    " ------------" +
                    " differentTime of client : " + mDifferentTimeWithServerInMilliSec);
        }

        // Holds the server instant only when recomputed; otherwise it is the device's current time
        // in the default zone.
        return serverTime;
    }

    public boolean isExpertImmediatelyOff (User expert)
    {
        return isExpertImmediatelyOff (expert, getTodayOfWeek ());
    }

    public boolean isExpertImmediatelyOff (@NonNull User expert, int dayOfWeekOfServer)
    {
        // Compares the shifted server instant with the expert's off-until time in seconds, scaled
        // to milliseconds in long arithmetic; true while that moment is still ahead.
        return getOnlineServerTime().getTime ().getTime () < expert.getImmediatelyOffWorkInSecond () * 1000L;
    }

    public Date getImmediatelyOffWorkOfExpert (User expert)
    {
        // Reads the off-until instant's date and time fields in the server zone.
        Calendar c = Calendar.getInstance ();
        c.setTimeInMillis (expert.getImmediatelyOffWorkInSecond () * 1000L);
        c.setTimeZone (TimeZone.getTimeZone (TIMEZONE_OF_SERVER));

        // Builds a device Date that shows the same wall-clock date, hour and minute as the server
        // reading, so 14:30 server time stays 14:30 whatever the device zone; seconds come from
        // the device's reading of the instant.
        Calendar local = Calendar.getInstance ();
        local.setTimeInMillis (c.getTimeInMillis ());
        local.set (c.get (Calendar.YEAR), c.get (Calendar.MONTH), c.get (Calendar.DAY_OF_MONTH));
        Date retDate = local.getTime ();
        retDate.setHours (c.get(Calendar.HOUR_OF_DAY));
        retDate.setMinutes (c.get (Calendar.MINUTE));
        return retDate;
    }

    // 4 = immediately off
    public int getStateOfExpert (@NonNull User expert)
    {
        // Off early wins over the weekly slots: while it holds the result is 4, otherwise 0 or 1
        // from the expert's raw working days parsed into models.
        return isExpertImmediatelyOff (expert, getTodayOfWeek ()) ? 4 : getStateOfExpert (ExpertWorkingTimeModel.fromRawWorkingDays (expert.getWorkingTimes()));
    }

    public boolean isExpertInWorking (User expert)
    {
        return isExpertInWorking (expert.getWorkingTimesAsList ());
    }
    
    public boolean isExpertInWorking (List<ExpertWorkingTimeModel> workingTimes)
    {
        // The list may cover the whole week, because the weekday filter happens inside
        // getStateOfExpert.
        return getStateOfExpert (workingTimes) == 0;
    }

    public void addOnCalendarListener (CalendarListener calendarListener)
    {
        // Null listeners are dropped; a listener added twice is called twice.
        if (calendarListener != null)
            mCalendarListener.add (calendarListener);
    }

    public void registerExpertForOnlineOfflineStates (User expert)
    {
        // Stores the current state as the baseline, so only later changes reach listeners;
        // registering again resets the baseline.
        mRegisteredExperts.put (expert, getStateOfExpert (expert));
        // Starts the timer only if it is not already running.
        m_start_timerCheckingExpertStates ();
    }

    public void registerExpertForOnlineOfflineStates (List<User> experts)
    {
        if (experts != null)
        {
            for (User expert : experts)
            {
                mRegisteredExperts.put (expert, getStateOfExpert (expert));
            }
            m_start_timerCheckingExpertStates ();
        }
    }

    public void unregisterExpertForOnlineOfflineStates (User expert)
    {
        mRegisteredExperts.remove (expert);
        // The timer stops only once no experts remain.
        m_stop_timerCheckingExpertStates ();
    }

    public void unregisterExpertForOnlineOfflineStates (List<User> experts)
    {
        if (experts != null)
        {
            for (User expert : experts)
                mRegisteredExperts.remove (expert);
            m_stop_timerCheckingExpertStates ();
        }
    }

    public void unregisterAllExpertForOnlineOfflineStates ()
    {
        mRegisteredExperts.clear ();
        m_stop_timerCheckingExpertStates ();
    }

    public ArrayList<ExpertWorkingTimeModel> getDailyWorkingTime (int dayOfWeek, ArrayList<ExpertWorkingTimeModel> allWorkingTimes)
    {
        ArrayList<ExpertWorkingTimeModel> rt = new ArrayList<> ();
        // Keeps input order; the list must be non-null.
        for (ExpertWorkingTimeModel model : allWorkingTimes)
            if (model.getDayOfWeek () == dayOfWeek) rt.add (model);
        return rt;
    }

    public int getTodayOfWeek ()
    {
        return getTodayOfWeek (getOnlineServerTime ());
    }

    public int getTodayOfWeek (Calendar nowServer)
    {
        // Calendar numbers Sunday 1 to Saturday 7; mapping Saturday to 0 gives Saturday 0, Sunday
        // 1 through Friday 6, which working-time models must share.
        int nowDayOfWeek = nowServer.get (Calendar.DAY_OF_WEEK);
        if (nowDayOfWeek == Calendar.SATURDAY)
            nowDayOfWeek = 0;

        return nowDayOfWeek;
    }

    public Calendar getOnlineServerTime ()
    {
        Calendar rt = Calendar.getInstance ();
        // Shifts the device clock by the stored gap; with a gap of 0 this is plain device time.
        rt.setTimeInMillis (rt.getTimeInMillis () + mDifferentTimeWithServerInMilliSec);
        // HOUR_OF_DAY, MINUTE and DAY_OF_WEEK are then read in the server zone.
        rt.setTimeZone (TimeZone.getTimeZone (TIMEZONE_OF_SERVER));

        Log.d ("CAL", "************ calculated server time : " + Helper.getCalendarString (rt));
        return rt;
    }

    /**
     * Picks one unit for the gap between now and time; isFuture is true when time lies after now.
     * A month is taken as 30 days and a year as 360 days (31104000000 ms), and the year count uses
     * the raw distance, not the midnight-based one.
     */
    public MyDateDistance getDateDistanceOf (Calendar time)
    {
        MyDateDistance rtValue;
        Calendar nowServer = getOnlineServerTime ();

        Log.i ("CAL", Helper.getCalendarString (time) + "/ now Server :" + Helper.getCalendarString (nowServer));
        // Positive means time lies in the past.
        long timeDistance = nowServer.getTimeInMillis () - time.getTimeInMillis ();
        boolean isFuture = timeDistance < 0;

        // Midnight at the start and at the end of today in the server zone; their signs tell
        // whether time falls before today or after today.
        long lastNightTimeDistance = m_getLastNightTime_00_00 (nowServer) - time.getTimeInMillis ();
        long todayNightTimeDistance = m_getToNightTime_00_00 (nowServer) - time.getTimeInMillis ();

        boolean isLastNightYesterday = lastNightTimeDistance > 0;
        boolean isTonightTomorrow = todayNightTimeDistance < 0;

        // From here timeDistance is the absolute gap.
        if (isFuture)
            timeDistance *= -1;
        // For times on or after today's start this becomes time minus today's start, which the
        // future day count uses.
        if (!isLastNightYesterday)
            lastNightTimeDistance *= -1;

        //-----------------------------------------------------------------
        if (timeDistance < 60000) // < 1 min, SECOND
            rtValue = new MyDateDistance (MyDateDistance.UNIT_SECOND, timeDistance / 1000, isFuture);

        else if (timeDistance < 3600000) // < 1 hour, MIN
            rtValue = new MyDateDistance (MyDateDistance.UNIT_MIN, timeDistance / 60000, isFuture);

        else if (timeDistance < 86400000) // < 1 DAY, HOUR
        {
            // Under a day, past gaps of 5 hours or more and future gaps of 12 hours or more are
            // labelled by calendar day. Example: at 10:00, yesterday 20:00 is 14 h and before
            // today's start, giving unit 7 value 14; today 04:00 gives unit 8 value 6; today 07:00
            // gives unit 2 value 3.
            long timeValue = timeDistance / 3600000;
            if (isFuture)
            {
                // Example: at 10:00, tomorrow 02:00 is 16 h ahead and after tonight's midnight, so
                // unit 7 value 16.
                if (timeValue >= 12)
                    rtValue = isTonightTomorrow ? new MyDateDistance (MyDateDistance.UNIT_YESTERDAY_OR_TOMORROW, timeValue, isFuture) : new MyDateDistance (MyDateDistance.UNIT_TODAY_AT, timeValue, isFuture);
                else
                    rtValue = new MyDateDistance (MyDateDistance.UNIT_HOUR, timeValue, isFuture);
            }
            else
            {
                if (timeValue >= 5)
                    rtValue = isLastNightYesterday ? new MyDateDistance (MyDateDistance.UNIT_YESTERDAY_OR_TOMORROW, timeValue, isFuture) : new MyDateDistance (MyDateDistance.UNIT_TODAY_AT, timeValue, isFuture);
                else
                    rtValue = new MyDateDistance (MyDateDistance.UNIT_HOUR, timeValue, isFuture);
            }
        }
        else
        {
            //------------- 1 day more-------------------
            if (!isFuture)
                lastNightTimeDistance += 86400000; // add one day

            // Past gaps count from today's start plus one day, so yesterday at any hour gives 1.
            // Example: at 10:00, three days ago at 15:00 gives 2 d 9 h plus 1 d, so unit 3 value
            // 3; future gaps count from today's start, so two days ahead at 12:00 gives unit 3
            // value 2.
            if (lastNightTimeDistance < 604800000L) // < 1 week , DAY
            {
                long timeValue = lastNightTimeDistance / 86400000;
                rtValue = timeValue == 1 ? new MyDateDistance (MyDateDistance.UNIT_YESTERDAY_OR_TOMORROW, timeValue, isFuture) : new MyDateDistance (MyDateDistance.UNIT_DAY, timeValue, isFuture);
            }
            else if (lastNightTimeDistance < 2592000000L) // < 1 month , WEEK
                rtValue = new MyDateDistance (MyDateDistance.UNIT_WEEK, lastNightTimeDistance / 604800000, isFuture);

            else if (lastNightTimeDistance < 31104000000L) // < 1 year , MONTH
                rtValue = new MyDateDistance (MyDateDistance.UNIT_MONTH, lastNightTimeDistance / 2592000000L, isFuture);

            else // >= 1 year , YEAR
                rtValue = new MyDateDistance (MyDateDistance.UNIT_YEAR, timeDistance / 31104000000L, isFuture);
        }

        return rtValue;
    }

    public void removeCalendarListener (CalendarListener calendarListener)
    {
        // Removes one matching entry; an absent listener changes nothing.
        mCalendarListener.remove (calendarListener);
    }

    // 0 = on work time, 1 = off
    private int getStateOfExpert (List<ExpertWorkingTimeModel> todayWorkingTimes)
    {
        // A null list means no slots and counts as off.
        if (todayWorkingTimes != null)
        {
            Calendar curServerTime = getOnlineServerTime ();
            int nowHour = curServerTime.get (Calendar.HOUR_OF_DAY);
            int nowMin = curServerTime.get (Calendar.MINUTE);
            int nowDayOfWeek = getTodayOfWeek (curServerTime);
            int fromMinutesOfDate, toMinutesOfDate, curMinutesOfDate;

            // Minute of day: 14:30 is 870, so a 09:00 to 17:00 slot of 540 to 1020 matches, both
            // ends inclusive.
            curMinutesOfDate = nowHour * 60 + nowMin;
            for (ExpertWorkingTimeModel expertWorkingTimeModel : todayWorkingTimes)
            {
                // Slots are compared within the current server day only; the first match returns
                // 0.
                if (expertWorkingTimeModel.getDayOfWeek () == nowDayOfWeek)
                {
                    fromMinutesOfDate = expertWorkingTimeModel.getFromMinutesOfDay ();
                    toMinutesOfDate = expertWorkingTimeModel.getToMinutesOfDay ();

                    if (curMinutesOfDate >= fromMinutesOfDate &&
                            curMinutesOfDate <= toMinutesOfDate)
                        return 0;
                }
            }
        }
        return 1;
    }

    public @Nullable Calendar getNextOnlineDateOfExpert (User expert) throws NullPointerException
    {
        // Each of the three getters runs the full search again; for a null or slotless expert the
        // entry is null, and unboxing it in the long getter throws NullPointerException.
        return (Calendar) getNextOnlineDateAndDistanceOfExpert (expert)[1];
    }
    public @Nullable ExpertWorkingTimeModel getNextOnlineWorkingExpertModel (User expert) throws NullPointerException
    {
        return (ExpertWorkingTimeModel) getNextOnlineDateAndDistanceOfExpert (expert)[2];
    }
    public long getNextOnlineDistanceMillisecondOfExpert (User expert) throws NullPointerException
    {
        return (Long) getNextOnlineDateAndDistanceOfExpert (expert)[0];
    }

    public Object[] getNextOnlineDateAndDistanceOfExpert (User expert)
    {
        // Returns the gap in ms as a Long, the start Calendar and the model, choosing the slot
        // whose next start is nearest.
        if (expert != null)
        {
            ArrayList<ExpertWorkingTimeModel> workingTimes = ExpertWorkingTimeModel.fromRawWorkingDays (expert.getWorkingTimes ());
            if (workingTimes.size() != 0)
            {
                long minTimeDistance = Long.MAX_VALUE;
                ExpertWorkingTimeModel nextWorkingTimeOfExpert = null;

                long distance;
                Calendar nowServerTime = getOnlineServerTime ();
                for (ExpertWorkingTimeModel expertWorkingTimeModel : workingTimes)
                {
                    // A slot that began today and has not ended keeps a day distance of 0, so its
                    // distance is negative and it beats any future start.
                    distance = convertCalendarModelToTimestamp_fromDate (expertWorkingTimeModel).getTimeInMillis () - nowServerTime.getTimeInMillis ();
                    if (distance < minTimeDistance)
                    {
                        minTimeDistance = distance;
                        nextWorkingTimeOfExpert = expertWorkingTimeModel;
                    }
                }

                // The start Calendar is rebuilt from the chosen model, so it reflects the clock at
                // this call.
                return new Object[]{minTimeDistance, convertCalendarModelToTimestamp_fromDate (nextWorkingTimeOfExpert), nextWorkingTimeOfExpert};
            }
        }

        return new Object[] {null, null, null};
    }

    public Calendar convertCalendarModelToTimestamp_toDate (ExpertWorkingTimeModel expertWorkingTimeModel)
    {
        return convertCalendarModelToTimestamp (expertWorkingTimeModel, true);
    }

    public Calendar convertCalendarModelToTimestamp_fromDate (ExpertWorkingTimeModel expertWorkingTimeModel)
    {
        return convertCalendarModelToTimestamp (expertWorkingTimeModel, false);
    }
    private Calendar convertCalendarModelToTimestamp (ExpertWorkingTimeModel expertWorkingTimeModel, boolean getToDate)
    {
        // Start time by default; the end time replaces it when requested.
        int hour = expertWorkingTimeModel.getFromHour ();
        int min = expertWorkingTimeModel.getFromMin ();

        if (getToDate)
        {
            hour = expertWorkingTimeModel.getToHour ();
            min = expertWorkingTimeModel.getToMin ();
        }

        // Starts from server now, so zone, seconds and milliseconds come from the current reading
        // and only day, hour and minute change.
        Calendar calendar = getOnlineServerTime ();
        int dayDistance = getDistanceFromNowToCalendarModelOf (expertWorkingTimeModel);

        // Adding days lets Calendar roll over month and year boundaries.
        calendar.add (Calendar.DATE, dayDistance);
        calendar.set (Calendar.HOUR_OF_DAY, hour);
        calendar.set (Calendar.MINUTE, min);

        Log.d ("CAL", getCalendarString (calendar));
        return calendar;
    }

    public Calendar convertServerCalendarToLocalCalendar (Calendar serverTime)
    {
        Calendar calendar = Calendar.getInstance ();
        // Same instant; only the zone used to read fields becomes the device's.
        calendar.setTimeInMillis (serverTime.getTimeInMillis ());
        calendar.setTimeZone (TimeZone.getDefault ());
        return calendar;
    }
    public static String getCalendarString (Calendar calendar)
    {
        // MONTH is zero-based, so January prints as 0.
        return "" + calendar.get (Calendar.YEAR) + "/" + calendar.get (Calendar.MONTH) + "/" + calendar.get (Calendar.DAY_OF_MONTH) + "  -  " + calendar.get (Calendar.HOUR_OF_DAY) + " : " + calendar.get (Calendar.MINUTE);
    }
    private int getDistanceFromNowToCalendarModelOf (ExpertWorkingTimeModel expertWorkingTimeModel)
    {
        int nowServerWeekday = getTodayOfWeek ();
        int modelWeekday = expertWorkingTimeModel.getDayOfWeek ();
        
        // Days ahead on the Saturday-first week. Example: today Monday (2) and a Saturday slot (0)
        // give -2, wrapped to 5.
        int distance = modelWeekday-nowServerWeekday;

        Calendar nowServerTime = getOnlineServerTime ();
        // True once the slot's end minute has been reached, so a same-day slot counts as next
        // week's: a slot ending 12:00 (720) checked at 12:30 (750) gives 7.
        boolean is_now_largerThan_toDate = expertWorkingTimeModel.getToMinutesOfDay () <= nowServerTime.get (Calendar.HOUR_OF_DAY)*60 + nowServerTime.get (Calendar.MINUTE);

        if (distance < 0 || (distance == 0 && is_now_largerThan_toDate) )
            distance += 7;
        return distance;
    }
    //----- timer methods -----
    private void m_start_timerCheckingExpertStates ()
    {
        if (mTimerHandler == null)
        {
            // A Handler built without a Looper binds to the calling thread's Looper, so
            // registration must run on such a thread, and the checks then run there.
            mTimerHandler = new Handler ();
            Runnable checkStatesTask = new Runnable()
            {
                @Override
                public void run()
                {
                    int nowExpertState;
                    int oldExpertState;

                    for (User expert : mRegisteredExperts.keySet())
                    {
                        // States are recomputed from server now, so each tick catches slot
                        // boundaries and the end of off-early periods.
                        nowExpertState = getStateOfExpert (expert);
                        oldExpertState = mRegisteredExperts.get (expert);

                        // Only changes are reported: state 0 goes to onOnlineExpert, 1 and 4 to
                        // onOfflineExpert.
                        if (nowExpertState != oldExpertState)
                        {
                            Log.i ("CAL", "on Change expert state : " + expert.getFullName () + " --> " + "isOnline : " + (nowExpertState == 0));

                            for (CalendarListener calendarListener : mCalendarListener)
                            {
                                mRegisteredExperts.put (expert, nowExpertState); // save new value
                                if (nowExpertState == 0)
                                    calendarListener.onOnlineExpert (expert);
                                else if (nowExpertState == 1 || nowExpertState == 4)
                                    calendarListener.onOfflineExpert (expert);
                            }
                        }
                    }

                    // Re-run it after the update interval
                    if (mTimerHandler != null)
                        mTimerHandler.postDelayed (this, CHECK_EXPERT_STATE_DURATION_IN_MILLSEC);
                }
            };

            // The first check also waits the full interval instead of running at once.
            mTimerHandler.postDelayed (checkStatesTask, CHECK_EXPERT_STATE_DURATION_IN_MILLSEC);
        }
    }
    private void m_stop_timerCheckingExpertStates ()
    {
        // Keeps running while any expert is still registered; nulling the handler lets a later
        // registration start a fresh task.
        if (mTimerHandler != null && mRegisteredExperts.size () == 0)
        {
            // A null token removes every pending callback and message on this handler.
            mTimerHandler.removeCallbacksAndMessages (null);
            mTimerHandler = null;
        }
    }

    private long m_getLastNightTime_00_00 (Calendar nowServer)
    {
        // Cloned so the caller's calendar stays unchanged; fields are set in the clone's server
        // zone.
        Calendar lastNight_00_00 = (Calendar) nowServer.clone ();

        lastNight_00_00.set (Calendar.HOUR_OF_DAY, 0);
        lastNight_00_00.set (Calendar.MINUTE, 0);
        lastNight_00_00.set (Calendar.SECOND, 0);
        lastNight_00_00.set (Calendar.MILLISECOND, 0);
        return lastNight_00_00.getTimeInMillis ();
    }
    private long m_getToNightTime_00_00 (Calendar nowServer)
    {
        Calendar toNight_00_00 = (Calendar) nowServer.clone ();

        // 23:59:59 plus one second is the next day's 00:00, with Calendar rolling the date.
        toNight_00_00.set (Calendar.HOUR_OF_DAY, 23);
        toNight_00_00.set (Calendar.MINUTE, 59);
        toNight_00_00.set (Calendar.SECOND, 59);
        toNight_00_00.set (Calendar.MILLISECOND, 0);
        //add one second more
        toNight_00_00.add (Calendar.SECOND, 1);

        return toNight_00_00.getTimeInMillis ();
    }

    //==================================== LISTENER ===========================================================================
    public interface CalendarListener
    {
        /**
         * Called from the timer task on the Handler's thread.
         */
        public void onOnlineExpert (User expert);
        public void onOfflineExpert (User expert);
    }

    /**
     * value is the count in unit. For unit 7 or 8 it keeps the hour or day count it was computed
     * from; isFuture marks a future time.
     */
    public class MyDateDistance
    {
        public static final int UNIT_UNKNOWN = -1;
        public static final int UNIT_SECOND = 0;
        public static final int UNIT_MIN = 1;
        public static final int UNIT_HOUR = 2;
        public static final int UNIT_DAY = 3;
        public static final int UNIT_WEEK = 4;
        public static final int UNIT_MONTH = 5;
        public static final int UNIT_YEAR = 6;

        public static final int UNIT_YESTERDAY_OR_TOMORROW = 7;
        public static final int UNIT_TODAY_AT = 8;

        private int unit = UNIT_UNKNOWN;
        private long value;
        private boolean isFuture;

        public MyDateDistance (int unit, long value, boolean isFuture)
        {
            this.unit = unit;
            this.value = value;
            this.isFuture = isFuture;
        }

        public boolean isFuture ()
        {
            return isFuture;
        }

        public void setIsFuture (boolean future)
        {
            isFuture = future;
        }

        public int getUnit ()
        {
            return unit;
        }

        public void setUnit (int unit)
        {
            this.unit = unit;
        }

        public long getValue ()
        {
            return value;
        }

        public void setValue (long value)
        {
            this.value = value;
        }

        @Override
        public String toString ()
        {
            // Unit 7 prints YESTERDAY for both past and future; isFuture tells the two apart.
            String rt = "UNKNOWN";
            switch (unit)
            {
                case UNIT_SECOND:
                    rt="SECOND";
                    break;

                case UNIT_MIN:
                    rt="MIN";
                    break;

                case UNIT_HOUR:
                    rt="HOUR";
                    break;

                case UNIT_DAY:
                    rt="DAY";
                    break;

                case UNIT_WEEK:
                    rt="WEEK";
                    break;

                case UNIT_MONTH:
                    rt="MONTH";
                    break;

                case UNIT_YEAR:
                    rt="YEAR";
                    break;

                case UNIT_YESTERDAY_OR_TOMORROW:
                    rt="YESTERDAY";
                    break;

                case UNIT_TODAY_AT:
                    rt="TODAY_AT";
                    break;
            }
            return (value + "  " + rt + " (" + isFuture () + ")");
        }
    }
}
