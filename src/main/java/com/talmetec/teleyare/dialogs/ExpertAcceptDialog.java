/*
 * Shows a prompt about an expert, with avatar, name and short bio, on a BaseDialog using the
 * expert accept-call layout. Callers fill the expert fields through the setters and then call
 * show(), which binds the views and copies those fields into them. Setters called after show()
 * therefore do not change what is displayed. Both buttons close the dialog and finish the hosting
 * activity, and the profile button also opens ExpertProfileActivity for the stored expert number.
 */
package com.talmetec.teleyare.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.helper.ImageDownloader;

public class ExpertAcceptDialog extends BaseDialog {

    public ExpertAcceptDialog(BaseActivity activity) {
        super(activity);
        // Kept as a Context for ImageDownloader when loading the avatar.
        this.mContext = activity;
    }

    public Button btnShowProfile, btnCancel;
    public ImageView imgExpert;
    public TextView tvExpertName;
    public TextView tvShortBio;
    public String expertNumber;
    public String avatar;
    public String shortBio;
    public String expertName;
    public Context mContext;


    @Override
    public void show() {
        imgExpert = (ImageView) mDialog.findViewById(R.id.imgExpert);
        tvExpertName = (TextView) mDialog.findViewById(R.id.tvExpertName);
        tvShortBio = (TextView) mDialog.findViewById(R.id.tvShortBio);
        tvShortBio = (TextView) mDialog.findViewById(R.id.tvShortBio);
        btnShowProfile = (Button) mDialog.findViewById(R.id.btnShowProfile);
        btnCancel = (Button) mDialog.findViewById(R.id.btnCancel);

        // Without an avatar URL the image view keeps whatever the layout gives it.
        if (avatar != null){
            initExpertImage(avatar);
        }
        // The bio is applied only when both bio and name are present, while the name is always
        // set. A null name leaves the name view empty, because TextView.setText treats null as
        // empty text.
        if (shortBio != null && expertName != null) {
            tvShortBio.setText(shortBio);
        }
        tvExpertName.setText(expertName);
        btnShowProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                startProfileActivity(expertNumber);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mActivity.finish();
            }
        });
        mDialog.show();
    }

    /**
     * The activity is finished first and the profile is started right after. finish only schedules
     * the end of the activity, so starting the next one from it still works.
     */
    private void startProfileActivity(String expertNumber) {
        mActivity.finish();
        ExpertProfileActivity.startActivity(mActivity, null, expertNumber);
    }

    public ExpertAcceptDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Loads the avatar cropped to a circle. The default male avatar shows while loading and also
     * if the download fails.
     */
    private void initExpertImage(String avatar) {
        ImageDownloader.with(mContext)
                .url(avatar)
                .placeholder(R.drawable.ic_def_avatar_male)
                .error(R.drawable.ic_def_avatar_male)
                .circleBitmap()
                .into(imgExpert)
                .start();
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.dialog_expert_accept_call;
    }

    public void setExpertNumber(String expertNumber) {
        this.expertNumber = expertNumber;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setShortBio(String shortBio) {
        this.shortBio = shortBio;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }
}
