/*
 * Builds and shows an Alerter banner over an activity. Callers chain setters on an instance from
 * with() or the constructor, then call success, warning, error or info. That call sets the title,
 * text and a status background colour, then calls handle(). handle() copies the stored options to
 * a new Alerter, passes title and text through the activity's Language instance, and forwards
 * banner clicks to the optional AlertListener. The status methods overwrite title, text and
 * colour, so a reused instance keeps those from the first alert unless they are set again.
 */
package com.talmetec.teleyare.core.alert;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import com.tapadoo.alerter.Alerter;
import com.talmetec.teleyare.language.Language;

public class Alert {

    private Activity activity;
    private static Alert alert;

    private String text;
    private String title;
    /**
     * Display time in milliseconds passed to Alerter; 5000 unless setDuration is called.
     */
    private long duration = 5000;
    private boolean enableProgress;
    private Drawable backgroundDrawable;
    /**
     * Zero means unset; handle() passes it only when non-zero, as with backgroundResource and
     * icon.
     */
    private int backgroundColorRes;
    /**
     * Default colour, replaced by each of the four status methods before handle() runs.
     */
    private int backgroundColorInt = Color.MAGENTA;
    private int backgroundResource;
    private boolean showIcon = true;
    private int icon;
    private Bitmap iconBitmap;
    private Drawable iconDrawable;
    private boolean enableVibration;
    private int contentGravity = Gravity.START;
    private boolean enableSwipeToDismiss;

    private String COLOR_SUCCESS = "#5cb85c";
    private String COLOR_WRANING = "#f0ad4e";
    private String COLOR_INFO = "#5bc0de";
    private String COLOR_ERROR = "#d9534f";

    private AlertListener listener;

    private Language language;


    public Alert(Activity activity) {
        this.activity = activity;
        this.language = Language.getInstance(activity);
    }

    public static Alert with(Activity activity) {
        return new Alert(activity);
    }

    public Alert setText(String text) {
        this.text = text;
        return this;
    }

    public Alert setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Alert setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alert setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    public Alert enableProgress(boolean enableProgress) {
        this.enableProgress = enableProgress;
        return this;
    }

    public Alert setBackgroundColorInt(int backgroundColorInt) {
        this.backgroundColorInt = backgroundColorInt;
        return this;
    }

    public Alert setBackgroundColorRes(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
        return this;
    }

    public Alert setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
        return this;
    }

    public Alert setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
        return this;
    }

    public Alert setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public Alert setListener(AlertListener mListener) {
        this.listener = mListener;
        return this;
    }

    public Alert setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
        return this;
    }

    public Alert setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    public Alert setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
        return this;
    }

    public Alert enableVibration() {
        this.enableVibration = true;
        return this;
    }

    public Alert enableSwipeToDismiss() {
        this.enableSwipeToDismiss = true;
        return this;
    }

    public void success(String title, String message) {
        setTitle(title);
        setText(message);
        setBackgroundColorInt(Color.parseColor(COLOR_SUCCESS));
        handle();
    }

    /**
     * Uses the word "success" as the title, which handle() still passes through language.getText.
     */
    public void success(String message) {
        success("success", message);
    }

    /**
     * Reuses the title and text already stored by setTitle and setText or by an earlier call.
     */
    public void success() {
        success(title, text);
    }

    public void warning(String title, String message) {
        setTitle(title);
        setText(message);
        setBackgroundColorInt(Color.parseColor(COLOR_WRANING));
        handle();
    }

    public void warning(String message) {
        warning("warning", message);
    }

    public void warning() {
        warning(title, text);
    }

    public void error(String title, String message) {
        setTitle(title);
        setText(message);
        setBackgroundColorInt(Color.parseColor(COLOR_ERROR));
        handle();
    }

    public void error(String message) {
        error("error", message);
    }

    public void error() {
        error(title, text);
    }

    public void info() {
        info(title, text);
    }

    public void info(String message) {
        info("info", message);
    }

    public void info(String title, String message) {
        setTitle(title);
        setText(message);
        setBackgroundColorInt(Color.parseColor(COLOR_INFO));
        handle();
    }

    private void handle() {

        // A new Alerter is made on every call, built from the field values current at that moment.
        Alerter alerter = Alerter.create(this.activity);
        alerter.setText(this.language.getText(this.text));
        alerter.setDuration(this.duration);
        alerter.setTitle(this.language.getText(this.title));
        // The colour int is always set; the colour resource, drawable and background resource come
        // after it and are passed only when set.
        alerter.setBackgroundColorInt(this.backgroundColorInt);
        if (this.backgroundColorRes != 0) {
            alerter.setBackgroundColorRes(this.backgroundColorRes);
        }
        if (this.backgroundDrawable != null) {
            alerter.setBackgroundDrawable(this.backgroundDrawable);
        }
        if (this.backgroundResource != 0) {
            alerter.setBackgroundResource(this.backgroundResource);
        }
        // Each icon form that is set is passed in turn: resource id, then bitmap, then drawable.
        if (this.icon != 0) {
            alerter.setIcon(this.icon);
        }
        if (this.iconBitmap != null) {
            alerter.setIcon(this.iconBitmap);
        }
        if (this.iconDrawable != null) {
            alerter.setIcon(this.iconDrawable);
        }
        alerter.showIcon(this.showIcon);
        alerter.enableProgress(this.enableProgress);
        alerter.setContentGravity(this.contentGravity);
        // The field listener is read at click time, so calling setListener after handle() still
        // affects that banner.
        alerter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickAlert();
                }
            }
        });


        alerter.show();

        // Vibration and swipe-to-dismiss are passed after show(), unlike the other options.
        alerter.enableVibration(this.enableVibration);

        if (this.enableSwipeToDismiss) {
            alerter.enableSwipeToDismiss();
        }

    }


    /**
     * Implemented by callers to react to a tap on the banner; called only when one is registered.
     */
    public interface AlertListener {
        public void onClickAlert();
    }
}
