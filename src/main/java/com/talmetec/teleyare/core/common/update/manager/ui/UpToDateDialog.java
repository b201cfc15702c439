/*
 * Tells the user the app is already current, using the shared AlertDialog builder with a localized
 * title, message and OK button; run fills these in and shows the dialog.
 */
package com.talmetec.teleyare.core.common.update.manager.ui;

import android.content.Context;

import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.language.Language;

public class UpToDateDialog extends AlertDialog.Builder {
    public UpToDateDialog(Context context) {
        super(context);
    }

    public void run() {
        setTitle(Language.getInstance(mContext).getText("update"));
        setMessage(Language.getInstance(mContext).getText("teleyare_is_up_to_date"));
        setPositiveButton(Language.getInstance(mContext).getText("ok"), null, true);
        show();
    }
}
