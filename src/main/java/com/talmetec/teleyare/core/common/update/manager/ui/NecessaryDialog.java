/*
 * Builds a required-update dialog from a Model. The constructor locks the dialog against closing,
 * looks up its views and fills in a red message that compares the installed version with the
 * model's latest version. It also adds the what's-new text and, only when the model asks for it, a
 * button that hands off to UpdateManager.goUpdateOtherMarkets. Showing it is a separate call to
 * show.
 */
package com.talmetec.teleyare.core.common.update.manager.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.core.common.update.manager.UpdateManager;
import com.talmetec.teleyare.core.common.update.manager.model.Model;
import com.talmetec.teleyare.dialogs.BaseDialog;

public class NecessaryDialog extends BaseDialog {
    private TextView tvMessage;
    private TextView tvWhatIsNew;
    private Button btnUpdateFromGooglePlay;
    private UpdateManager updateManager;

    public NecessaryDialog(BaseActivity activity, Model model) {
        super(activity);
        // Both flags are cleared, so neither the back key nor a tap outside closes the dialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // Views must be looked up before the text setters below run, or those setters would hit
        // null fields.
        initUi(mDialog);
        updateManager=new UpdateManager(activity);
        String currentVersionName=updateManager.getCurrentVersionName();
        String availableUpdateMessage;
        // Lines are joined with newlines, e.g. the required notice, then the current_version label
        // with ' : 2.1', then the new_version label with ' : 2.3'.
        availableUpdateMessage=mLanguage.getText("this_update_is_require");
        availableUpdateMessage+="\n"+mLanguage.getText("current_version")+" : "+currentVersionName;
        availableUpdateMessage+="\n"+mLanguage.getText("new_version")+" : "+model.getLastVersionName();
        tvMessage.setText(availableUpdateMessage);
        tvMessage.setTextColor(Color.RED);

        tvWhatIsNew.setText(mLanguage.getText("what_is_new"));
        tvWhatIsNew.append(":\r\n\r\n");
        tvWhatIsNew.append(model.getWhatIsNew());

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

    private void initUi(android.app.Dialog dialog) {
        tvMessage=dialog.findViewById(R.id.tvMessages);
        tvWhatIsNew=dialog.findViewById(R.id.tvWhatIsNew);
        btnUpdateFromGooglePlay=dialog.findViewById(R.id.btnUpdateFromGooglePlay);
    }

    @Override
    public void show() {
        mDialog.show();
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.dialog_update;
    }

}
