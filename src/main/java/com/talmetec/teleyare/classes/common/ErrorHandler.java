/*
 * Shows long toasts through a shared instance that is created lazily and holds only an application
 * context.
 */
package com.talmetec.teleyare.classes.common;

import android.content.Context;
import android.widget.Toast;

public class ErrorHandler {

    private Context context;
    public static ErrorHandler errorHandler;

    public ErrorHandler(Context context) {
        this.context = context;
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static ErrorHandler getInstance(Context context) {
        if (errorHandler == null) {
            errorHandler = new ErrorHandler(context.getApplicationContext());
        }
        return errorHandler;
    }
}
