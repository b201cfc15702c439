/*
 * Builds a dialog telling a customer that an expert is outside working time. It asks
 * ExpertWorkingTimeController for the expert's next online slot and renders it three ways: as a
 * relative text (minutes, hours, tomorrow, a weekday or a plain date), as a pie chart with a
 * needle at the current server time when the slot is today, and as a reminder-button label. show()
 * wires every view and then displays mDialog, so setImmediatelyOffMode must be called before
 * show() for it to affect the reminder label and the working-time card. The reminder button sends
 * a callback-reminder request for the current user and expert; the calendar button opens the
 * expert's calendar screen and closes the dialog.
 */
package com.talmetec.teleyare.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.CalendarActivity;
import com.talmetec.teleyare.classes.expert.callback.RequestCallbackReminder;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.PieChartView;

import java.util.Calendar;

public class CallInOffTimeDialog extends BaseDialog {
    private final User mExpert;
    private final ExpertWorkingTimeController mExpertWorkingTimeController;
    private PieChartView pieChartView;
    private View loadingView, btnCallback;
    private Button btnReminder;
    private Social mSocial;
    /**
     * Read only while show() builds the views. When true, the working-time card is hidden and the
     * reminder button gets a generic label instead of a time, so changing it after show() does not
     * alter an open dialog.
     */
    private boolean mIsImmediatelyOffMode;
    /**
     * This is a language key, not display text; it is passed through mLanguage.getText when the
     * message view is filled.
     */
    private final String mMessageBody;

    public CallInOffTimeDialog(BaseActivity activity, User expert, String messageBody) {
        super(activity);
        mSocial = Social.getInstance(activity);
        mExpert = expert;
        mExpertWorkingTimeController = new ExpertWorkingTimeController();
        mMessageBody = messageBody;

    }


    @Override
    public void show() {
        // Looked up first because the reminder request callbacks toggle it. Each init call below
        // fills one view from the layout returned by getContentLayoutResId, and mDialog.show()
        // comes last so the dialog appears fully populated.
        loadingView = mDialog.findViewById(R.id.loadingView);
        m_init_tvNextWorkingTime();
        m_init_tvMessage();
        m_init_tvPieChart();
        m_init_btnCalendar();
        m_init_btnReminder();
        m_init_workingTimeCardView();
        mDialog.show();
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.dialog_call_in_off_time;
    }


    private void m_init_tvNextWorkingTime() {
        TextView tvNextWorkingTime = mDialog.findViewById(R.id.tvNextWorkingTime);
        tvNextWorkingTime.setText(m_getNextTimeMessage());
    }

    private void m_init_workingTimeCardView() {
        mDialog.findViewById(R.id.cardView).setVisibility(mIsImmediatelyOffMode?View.GONE:View.VISIBLE);
    }

    private void m_init_tvMessage() {
        TextView tvMessage = mDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(mLanguage.getText(mMessageBody));
    }

    private void m_init_tvPieChart() {
        pieChartView = mDialog.findViewById(R.id.pieChartView);
        // A null model means the expert has no upcoming slot, and the chart is hidden instead of
        // drawn.
        ExpertWorkingTimeModel nextWorkingTime = mExpertWorkingTimeController.getNextOnlineWorkingExpertModel(mExpert);
        if (nextWorkingTime == null) {
            pieChartView.setVisibility(View.GONE);
        } else {
            pieChartView.setCalendarModel(nextWorkingTime);
            // The needle is set only when the slot falls on today's weekday. For example, a slot
            // on day 3 while today is day 3 places the needle at the server's HOUR_OF_DAY and
            // MINUTE; on other days the chart shows the slot alone.
            if (nextWorkingTime.getDayOfWeek() == mExpertWorkingTimeController.getTodayOfWeek()) {
                Calendar nowServerTime = mExpertWorkingTimeController.getOnlineServerTime();
                pieChartView.setNeedle(nowServerTime.get(Calendar.HOUR_OF_DAY), nowServerTime.get(Calendar.MINUTE));
            }
        }
    }

    private void m_init_btnReminder() {
        btnReminder = mDialog.findViewById(R.id.btnReminder);
        btnReminder.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user's uuid is read when the button is pressed, not when the dialog
                        // is built.
                        m_makeRequestForReminder(mSocial.getUserUuid(), mExpert.getUuid());
                    }
                });
        if (mIsImmediatelyOffMode){
            btnReminder.setText(mLanguage.getText("remind_me_if_available"));
        }else {
            String remindMeText = m_getRemindMeText();
            // An empty label comes back when the expert has no next online date, so the button is
            // hidden rather than shown with no text.
            if (remindMeText.equals(""))
                btnReminder.setVisibility(View.GONE);
            btnReminder.setText(remindMeText);
        }

    }

    private void m_init_btnCalendar() {
        mDialog.findViewById(R.id.btnCalendar)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CalendarActivity.startActivity(mActivity, mExpert);
                        mDialog.dismiss();
                    }
                });
    }

    private void m_makeRequestForReminder(String customerUuid, String expertUUID) {

        // Shows the loading overlay and disables the button so a second tap cannot start another
        // request while this one is pending.
        loadingView.setVisibility(View.VISIBLE);
        btnReminder.setEnabled(false);

        new RequestCallbackReminder(mActivity).sendRequest(customerUuid, expertUUID, new RequestCallbackReminder.Listener() {
            @Override
            public void onSuccess() {
                // On success the overlay and button are restored before the dialog is dismissed.
                Toast.makeText(mActivity, mLanguage.getText("add_to_reminders_successfully"), Toast.LENGTH_SHORT).show();
                loadingView.setVisibility(View.GONE);
                btnReminder.setEnabled(true);
                mDialog.dismiss();
            }

            @Override
            public void onFail(Throwable t) {
                // On a failure the dialog stays open with the overlay hidden and the button
                // re-enabled, so the user can press it again.
                loadingView.setVisibility(View.GONE);
                btnReminder.setEnabled(true);
            }

            @Override
            public void onError(String error) {
                // The error string is treated as a language key and shown as a toast before the
                // dialog closes.
                Toast.makeText(mActivity, mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                mDialog.dismiss();
            }
        });
    }

    /**
     * Builds the reminder label from the same next-slot data as m_getNextTimeMessage. The next
     * online date is converted from server to local time, and its distance from now picks a day
     * word. The slot's start time is appended as " HH:mm" with zero padding, so hour 9 and minute
     * 5 become " 09:05". Returns an empty string when there is no next date, which the caller uses
     * to hide the button.
     */
    private String m_getRemindMeText() {
        Calendar nexWorkingTime = mExpertWorkingTimeController.getNextOnlineDateOfExpert(mExpert);
        String result;
        if (nexWorkingTime == null) {
            result = "";
        } else {
            ExpertWorkingTimeModel workingExpertModel = mExpertWorkingTimeController.getNextOnlineWorkingExpertModel(mExpert);
            nexWorkingTime = mExpertWorkingTimeController.convertServerCalendarToLocalCalendar(nexWorkingTime);
            ExpertWorkingTimeController.MyDateDistance distance = mExpertWorkingTimeController.getDateDistanceOf(nexWorkingTime);

            String fromTime = String.format(" %02d:%02d", workingExpertModel.getFromHour(), workingExpertModel.getFromMin());

            String dayText = null;

            // Day words are chosen only for future dates. A past distance, or a unit the switch
            // does not handle, leaves dayText null, and the label falls back to a formatted
            // calendar date.
            if (distance.isFuture()) {
                switch (distance.getUnit()) {
                    case ExpertWorkingTimeController.MyDateDistance.UNIT_MIN:
                    case ExpertWorkingTimeController.MyDateDistance.UNIT_HOUR:
                        dayText = mLanguage.getText("");
                        break;
                    case ExpertWorkingTimeController.MyDateDistance.UNIT_DAY:
                        // A distance of 1 or 2 days gets a named word. Three or more uses the
                        // slot's weekday name, looked up by its day-of-week as an index into the
                        // weekdayNames resource, so that value must fall within the array's
                        // bounds.
                        if (distance.getValue() == 1) {
                            dayText = mLanguage.getText("tomorrow");
                        } else if (distance.getValue() == 2) {
                            dayText = mLanguage.getText("the_day_after_tomorrow");
                        } else {
                            String[] weekdayNames = mActivity.getResources().getStringArray(R.array.weekdayNames);
                            dayText = mLanguage.getText(weekdayNames[workingExpertModel.getDayOfWeek()]);

                        }
                        break;
                    case ExpertWorkingTimeController.MyDateDistance.UNIT_YESTERDAY_OR_TOMORROW:
                        dayText = mLanguage.getText("tomorrow");
                        break;
                    case ExpertWorkingTimeController.MyDateDistance.UNIT_TODAY_AT:
                        dayText = mLanguage.getText("today");
                        break;
                }

            }

            // Both branches fill the same localized format with a day part and the time part.
            if (dayText == null) {
                result = String.format(mLanguage.getText("format_remind_me_in_%s"), Helper.getStringDate(nexWorkingTime.getTime()), fromTime);
            } else {
                result = String.format(mLanguage.getText("format_remind_me_in_%s"), dayText, fromTime);
            }
        }
        return result;
    }

    /**
     * Produces the next-working-time text with the same steps as m_getRemindMeText, with two
     * differences. Minute and hour distances become counts, e.g. a distance of 15 minutes is
     * formatted into the "%d_min_later" text. A missing next date yields the no_working_time text
     * instead of an empty string.
     */
    private String m_getNextTimeMessage() {
        Calendar nexWorkingTime = mExpertWorkingTimeController.getNextOnlineDateOfExpert(mExpert);
        String result;
        if (nexWorkingTime == null) {
            result = mLanguage.getText("no_working_time");
        } else {
            ExpertWorkingTimeModel workingExpertModel = mExpertWorkingTimeController.getNextOnlineWorkingExpertModel(mExpert);
            nexWorkingTime = mExpertWorkingTimeController.convertServerCalendarToLocalCalendar(nexWorkingTime);
            ExpertWorkingTimeController.MyDateDistance distance = mExpertWorkingTimeController.getDateDistanceOf(nexWorkingTime);

            String fromTime = String.format(" %02d:%02d", workingExpertModel.getFromHour(), workingExpertModel.getFromMin());

            String dayText = null;

            if (distance.isFuture()) {
                switch (distance.getUnit()) {
                    case ExpertWorkingTimeController.MyDateDistance.UNIT_MIN:
                        dayText = String.format(mLanguage.getText("%d_min_later"), distance.getValue());
                        break;
                    case ExpertWorkingTimeController.MyDateDistance.UNIT_HOUR:
                        dayText = String.format(mLanguage.getText("%d_hours_later"), distance.getValue());

                        break;
                    case ExpertWorkingTimeController.MyDateDistance.UNIT_DAY:
                        if (distance.getValue() == 1) {
                            dayText = mLanguage.getText("tomorrow");
                        } else if (distance.getValue() == 2) {
                            dayText = mLanguage.getText("the_day_after_tomorrow");
                        } else {
                            String[] weekdayNames = mActivity.getResources().getStringArray(R.array.weekdayNames);
                            dayText = mLanguage.getText(weekdayNames[workingExpertModel.getDayOfWeek()]);

                        }
                        break;
                    case ExpertWorkingTimeController.MyDateDistance.UNIT_YESTERDAY_OR_TOMORROW:
                        dayText = mLanguage.getText("tomorrow");
                        break;
                    case ExpertWorkingTimeController.MyDateDistance.UNIT_TODAY_AT:
                        dayText = mLanguage.getText("today");
                        break;
                }

            }

            // With no day word, the local date from Helper.getStringDate is joined directly to the
            // time part, giving a date string followed by, say, " 09:05".
            if (dayText == null) {
                result = Helper.getStringDate(nexWorkingTime.getTime()) + fromTime;
            } else {
                result = String.format(mLanguage.getText("%s"), dayText, fromTime);
            }
        }
        return result;
    }

    /**
     * Returns this so the call can be chained between the constructor and show().
     */
    public CallInOffTimeDialog setImmediatelyOffMode(boolean isImmediatelyOffMode) {
        mIsImmediatelyOffMode = isImmediatelyOffMode;
        return this;
    }
}
