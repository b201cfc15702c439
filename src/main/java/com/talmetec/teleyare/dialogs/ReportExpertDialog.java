/*
 * Shows a form for reporting an expert and sends it. The constructor only stores the expert and
 * the Social instance, and show() fills the form each time it runs. show() puts in the expert's
 * name and today's date, wires the two checkboxes and the report button, then shows the dialog.
 * The checkboxes act as an either-or pair that sets violationType. Its code() is sent through
 * SendViolationReport with the reporter's uuid, the expert's uuid and the typed message, while a
 * please-wait dialog is shown.
 */
package com.talmetec.teleyare.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.classes.expert.SendViolationReport;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;
import com.uniquestudio.library.CircleCheckBox;

import java.util.Date;

public class ReportExpertDialog extends BaseDialog {
    private final User mExpert;
    private CircleCheckBox checkbox1;
    private CircleCheckBox checkbox2;
    private EditText etMessage;
    /**
     * Starts as empty, so a report sent with no box ticked carries code 0.
     */
    private ViolationType violationType = ViolationType.empty;
    private Social mSocial;

    public ReportExpertDialog(BaseActivity activity, User expert) {
        super(activity);
        mSocial = Social.getInstance(activity);
        mExpert = expert;
    }

    @Override public void show() {

        TextView tvConsulate = (TextView) mDialog.findViewById(R.id.tvConsulate) ;
        tvConsulate.setText(mExpert.getFullName());

        TextView tvDate = (TextView) mDialog.findViewById(R.id.tvDate) ;
        String date = Helper.getStringDate(new Date(), "%02d/%02d/%02d");
        tvDate.setText( date);

        m_init_ViolationType();

        m_init_btnReport();

        // Assigned after the button is wired; this is safe because the message is read only inside
        // the click handler.
        etMessage = (EditText) mDialog.findViewById(R.id.etMessage);

        mDialog.show();
    }

    private void m_init_ViolationType() {
        checkbox1 = (CircleCheckBox) mDialog.findViewById(R.id.checkbox1);
        checkbox2 = (CircleCheckBox) mDialog.findViewById(R.id.checkbox2);
        checkbox1.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Ticking this box unticks the other one. The assignment comes after, so this
                // box's type is the final value even if unticking the other box runs its own
                // listener.
                if (isChecked && checkbox2.isChecked())
                    checkbox2.setChecked(false);
                // Unticking this box leaves no type selected (code 0).
                violationType = isChecked ? ViolationType.expertQualifications : ViolationType.empty;

            }
        });
        checkbox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked && checkbox1.isChecked())
                    checkbox1.setChecked(false);
                violationType = isChecked ? ViolationType.consultingViolation : ViolationType.empty;

            }
        });
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.dialog_report;
    }

    private void m_init_btnReport() {
        Button btnReport = (Button) mDialog.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_makeRequestForReport(mSocial.getUserUuid(), mExpert.getUuid()
                        , violationType.code()
                        , etMessage.getText().toString());
            }
        });
    }

    /**
     * The please-wait dialog is shown first, and each callback hides it. Only onSuccess closes the
     * form, so after a failure or an error the user can send again.
     */
    private void m_makeRequestForReport(String reporterUuid, String violatorUserUuid , int violationType , String reporterMessage) {
        ViewManager.getInstance().showPleaseWaitDialog(mActivity);
        new SendViolationReport(mActivity)
                .sendRequest(reporterUuid, violatorUserUuid , violationType , reporterMessage, new SendViolationReport.Listener() {
                    @Override
                    public void onSuccess() {
                        ViewManager.getInstance().showSuccessSubmit(mActivity);
                        ViewManager.getInstance().hidePleaseWaitDialog();
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        ViewManager.getInstance().hidePleaseWaitDialog();
                    }

                    @Override
                    public void onError(String errorIndex) {
                        // checkbox1 serves only as the view the timeout message is shown against.
                        ViewManager.getInstance().showMessageErrorForTimeout(checkbox1);
                        ViewManager.getInstance().hidePleaseWaitDialog();
                    }
                });
    }

    /**
     * Each type carries the numeric code that is sent in the report; empty is 0.
     */
    public enum ViolationType {
        expertQualifications("expertQualifications", 1),

        consultingViolation("consultingViolation", 2),

        empty("", 0);

        private String stringValue;
        private int intValue;
        ViolationType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        public int code() { return intValue; }
    }
}
