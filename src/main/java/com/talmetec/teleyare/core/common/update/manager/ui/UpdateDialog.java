/*
 * Offers an app update described by a Model and lets the user download the APK inside the dialog.
 * The constructor looks up every view, then wires the message, the what's-new text, the optional
 * market button, the checkbox and the Ok, Cancel and Update buttons. Chaining necessary afterwards
 * turns the same dialog into a required update that cannot be dismissed and whose Ok and Cancel
 * exit the app. Clicking Update hands the APK link to Downloader with this dialog as listener, and
 * its callbacks drive the progress label and the opening of the downloaded file.
 */
package com.talmetec.teleyare.core.common.update.manager.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.common.update.manager.UpdateManager;
import com.talmetec.teleyare.core.common.update.manager.classes.Downloader;
import com.talmetec.teleyare.core.common.update.manager.model.Model;
import com.talmetec.teleyare.dialogs.BaseDialog;
import com.talmetec.teleyare.logic.Social;

import java.io.File;

public class UpdateDialog extends BaseDialog implements Downloader.Listener {
    private TextView tvMessage;
    private TextView tvWhatIsNew;
    private Button btnUpdateFromGooglePlay;
    private Button btnUpdate;
    private ProgressBar progressBar;
    private View lyWhatIsNew;
    private TextView tvProgress;
    private View progressLayout;
    private View lyUpdateButtons;
    private Button btnCancel;
    private Button btnOk;
    private View lyCheckbox;
    /**
     * Read by the Cancel handler at click time, so setting it through necessary also changes what
     * the already-wired Cancel does.
     */
    private boolean necessary = false;
    private CheckBox updateCheckbox;
    private UpdateManager updateManager;
    private Model model;

    public UpdateDialog(final BaseActivity activity, final Model model) {
        super(activity);
        this.model = model;
        updateManager = new UpdateManager(activity);
        // initUi must run first, because every wiring helper below dereferences the view fields it
        // assigns.
        initUi(mDialog);


        tvMessage(model);
        tvWhatIsNew(model);
        btnUpdateFromGooglePlay(model);
        updateCheckbox();
        btnCancel();
        btnOk();
        btnUpdate(model, progressBar, lyWhatIsNew);
    }

    /**
     * Hides the don't-show-again checkbox and re-runs tvMessage with necessary set, which recolors
     * the text, locks the dialog and replaces the Ok handler; call it after construction.
     */
    public UpdateDialog necessary() {
        lyCheckbox.setVisibility(View.GONE);
        necessary = true;
        tvMessage(model);
        return UpdateDialog.this;
    }

    private void btnUpdate(final Model model, final ProgressBar progressBar, final View lyWhatIsNew) {
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloader gets the application context and this dialog as the listener for
                // progress, completion and failure.
                Downloader.download(mActivity.getApplicationContext(), model.getApkLink(), progressBar, UpdateDialog.this);
                // The dialog switches from choosing to downloading: only the progress area and
                // Cancel stay visible.
                lyCheckbox.setVisibility(View.GONE);
                btnOk.setVisibility(View.GONE);
                lyUpdateButtons.setVisibility(View.GONE);
                lyWhatIsNew.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
            }
        });
    }

    private void btnUpdateFromGooglePlay(final Model model) {
        if (model.getShowUpdateFromGooglePlay()) {
            btnUpdateFromGooglePlay.setVisibility(View.VISIBLE);
            btnUpdateFromGooglePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateManager.goUpdateOtherMarkets();
                }
            });
        }
    }

    private void btnCancel() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any running download is cancelled first, then the app exits for a required
                // update, or otherwise the dialog just closes.
                Downloader.cancelAll(mActivity);
                if (necessary) {
                    Social.getInstance(mActivity).exitApplication(mActivity);
                } else {
                    mDialog.dismiss();
                }
            }
        });
    }

    private void btnOk() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The don't-show flag is saved through Social only when the checkbox is ticked;
                // otherwise Ok just closes the dialog.
                mDialog.dismiss();
                if (updateCheckbox.isChecked()) {
                    Social.getInstance(mActivity).setUpdateDontShow(true);
                }
            }
        });
    }

    private void tvMessage(Model model) {
        String currentVersionName = updateManager.getCurrentVersionName();
        String availableUpdateMessage;
        // Only the required branch changes dialog state; the regular branch only picks its text
        // and leaves listeners and cancel flags as they were.
        if (!necessary) {
            availableUpdateMessage = mLanguage.getText("this_update_is_regular");
        } else {
            tvMessage.setTextColor(Color.RED);
            availableUpdateMessage = mLanguage.getText("this_update_is_require");
            mDialog.setCancelable(false);
            // Replaces the handler set by btnOk, so for a required update Ok exits the app and
            // never saves the checkbox flag.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Social.getInstance(mActivity).exitApplication(mActivity);
                }
            });
            mDialog.setCanceledOnTouchOutside(false);
        }
        // With the regular notice and versions 2.1 and 2.3, the label reads the notice, then the
        // current_version label with ' : 2.1', then the new_version label with ' : 2.3'.
        availableUpdateMessage += "\n" + mLanguage.getText("current_version") + " : " + currentVersionName;
        availableUpdateMessage += "\n" + mLanguage.getText("new_version") + " : " + model.getLastVersionName();
        tvMessage.setText(availableUpdateMessage);
    }

    private void tvWhatIsNew(Model model) {
        tvWhatIsNew.setText(mLanguage.getText("what_is_new"));
        tvWhatIsNew.append(":\r\n\r\n");
        tvWhatIsNew.append(model.getWhatIsNew());
    }

    private void updateCheckbox() {
        // Any click on the checkbox reveals Ok, and unticking it does not hide Ok again.
        updateCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOk.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initUi(android.app.Dialog dialog) {
        tvMessage = dialog.findViewById(R.id.tvMessages);
        tvWhatIsNew = dialog.findViewById(R.id.tvWhatIsNew);
        btnUpdateFromGooglePlay = dialog.findViewById(R.id.btnUpdateFromGooglePlay);
        btnUpdate = dialog.findViewById(R.id.btnUpdate);
        progressBar = dialog.findViewById(R.id.progressBar);
        lyWhatIsNew = dialog.findViewById(R.id.lyWhatIsNew);
        tvProgress = dialog.findViewById(R.id.tvProgress);
        progressLayout = dialog.findViewById(R.id.progressLayout);
        lyUpdateButtons = dialog.findViewById(R.id.lyUpdateButtons);
        lyCheckbox = dialog.findViewById(R.id.lyCheckbox);
        btnCancel = dialog.findViewById(R.id.btnCancel);
        btnOk = dialog.findViewById(R.id.btnOk);
        updateCheckbox = dialog.findViewById(R.id.show_checkbox);
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.dialog_update;
    }


    @Override
    public void onProgress(final long downloaded, final long total, final float percent) {
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // percent is truncated, so 57.9 shows as 57%; the change is posted through
                // G.HANDLER instead of being applied directly in the callback.
                tvProgress.setText((int) percent + "%");
            }
        });
    }

    @Override
    public void onCompleted(File file, String Url) {
    }

    @Override
    public void onCompleted(File file) {
        // Passes the downloaded file to UpdateManager.open_file and leaves the dialog as it is.
        updateManager.open_file(file);
    }

    @Override
    public void onFail(final Exception e) {
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Shows the exception's localized message, or an empty label when e is null, and
                // brings back the update buttons so Update can be tried again.
                tvProgress.setText(String.valueOf(e != null ? e.getLocalizedMessage() : ""));
                lyUpdateButtons.setVisibility(View.VISIBLE);
            }
        });
    }
}
