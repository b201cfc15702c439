/*
 * Wraps an android.app.Dialog for a BaseActivity. The constructor builds the dialog without a
 * title, inflates the subclass's layout as its content, hides the soft keyboard on every dismiss
 * and passes the content to the activity's initLanguage. Subclasses then look up views on mDialog
 * and implement show.
 */
package com.talmetec.teleyare.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.language.Language;

public abstract class BaseDialog {
    protected BaseActivity mActivity;
    protected Dialog mDialog;
    protected Language mLanguage;

    public abstract int getContentLayoutResId();


    /**
     * getContentLayoutResId is called from here, before any subclass field is assigned, so
     * implementations must return the layout id without using their own fields.
     */
    public BaseDialog(BaseActivity activity) {
        mActivity = activity;
        mLanguage = Language.getInstance(activity);

        mDialog = new Dialog(mActivity);

        // Remove the title bar
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Keep the soft keyboard hidden and resize the layout when it appears
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // Inflating against the activity's content view with attachToRoot false resolves layout
        // parameters without adding the view there.
        View contentView = LayoutInflater.from(mActivity).inflate(getContentLayoutResId(), activity.findViewById(android.R.id.content), false);

        mDialog.setContentView(contentView);


        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mActivity.hideSoftKeyboard();
            }
        });

        activity.initLanguage(contentView);

    }

    public abstract void show();

}
