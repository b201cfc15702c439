/*
 * Shows a two-wheel picker for an hour from 00 to 24 and a minute of 00 or 30, built on
 * BaseDialog's mDialog. The constructor sets up the hour picker, the minute picker, OK and Cancel.
 * OK reads both wheels, turns the minute wheel's index into 0 or 30, passes both values to
 * onConfirmTime and closes the dialog. onConfirmTime is empty here, so a subclass overrides it to
 * receive the choice.
 */
package com.talmetec.teleyare.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;

public class MyTimePickerDialog extends BaseDialog {
    private NumberPicker hourTimePicker;
    private NumberPicker minTimePicker;

    public MyTimePickerDialog(BaseActivity activity, int defHour, int defMin) {
        super(activity);
        m_init_hourTimePicker(mDialog, defHour);
        m_init_minTimePicker(mDialog, defMin);
        m_init_btnOK(mDialog);
        m_init_btnCancel(mDialog);
    }

    private void m_init_btnCancel(Dialog rootView) {
        rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    private void m_init_btnOK(Dialog rootView) {
        rootView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minute wheel holds an index rather than minutes: index 0 gives 0 and index 1
                // gives 30.
                onConfirmTime(hourTimePicker.getValue(), minTimePicker.getValue() == 0 ? 0 : 30);
                mDialog.dismiss();
            }
        });
    }

    /**
     * Empty hook, called before the dismiss on OK.
     */
    public void onConfirmTime(int hour, int min) {}

    private void m_init_minTimePicker(Dialog rootView, int defMin) {
        minTimePicker = (NumberPicker) rootView.findViewById(R.id.minTimeNumberPicker);
        // Any default other than 0 or 30 falls back to 0, for example 45 becomes 0.
        defMin = (defMin == 0 || defMin == 30) ? defMin : 0;
        // Turns minutes into a wheel index: 30 becomes 1 and 0 stays 0.
        defMin = defMin == 30 ? 1 : defMin;
        minTimePicker.setMinValue(0);
        minTimePicker.setMaxValue(1);
        minTimePicker.setDisplayedValues(m_getMinutes());
        minTimePicker.setValue(defMin);
    }

    private String[] m_getMinutes() {
        String[] rt = new String[]{ String.format("%02d", 0), String.format("%02d", 30) };
        return rt;
    }

    private void m_init_hourTimePicker(Dialog rootView, int defHour) {
        hourTimePicker = (NumberPicker) rootView.findViewById(R.id.hourTimeNumberPicker);
        // Labels run from "00" to "24", so each wheel value equals its hour.
        hourTimePicker.setDisplayedValues(m_getHours());
        hourTimePicker.setMinValue(0);
        hourTimePicker.setMaxValue(24);
        hourTimePicker.setValue(defHour);
    }

    private String[] m_getHours() {
        // Holds 25 entries to match the 0 to 24 range set below.
        String[] rt = new String[25];
        for (int i = 0; i < rt.length; i++)
            rt[i] = String.format("%02d", i);
        return rt;
    }

    @Override
    public int getContentLayoutResId() { return R.layout.fragment_time_picker; }

    @Override
    public void show() {
        mDialog.show();
    }
}
