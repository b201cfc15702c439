/*
 * Shows an update dialog whose content is the dialog_base_update layout; BaseDialog's constructor
 * inflates and sets that layout first, so initUi can then look up the loading view and the button,
 * while show and dismiss pass straight to the wrapped Android dialog.
 */
package com.talmetec.teleyare.core.common.update.manager.ui;

import android.view.View;
import android.widget.Button;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.dialogs.BaseDialog;

public class Dialog extends BaseDialog {


    private View loadingView;
    private Button btn;

    public Dialog(BaseActivity activity) {
        super(activity);
        initUi(mDialog);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.dialog_base_update;
    }

    @Override
    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }


    private void initUi(android.app.Dialog dialog) {
        loadingView=dialog.findViewById(R.id.loadingView);
        btn=dialog.findViewById(R.id.btn);


    }
}
