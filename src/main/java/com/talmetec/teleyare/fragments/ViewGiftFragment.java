/*
 * Displays the current user's gift code with a description and four share buttons. onCreateView
 * binds the views, fills the texts and takes the code stored in Social; only when that stored code
 * is empty does it ask GetUserReferCoupon for one, saving the answer back in Social and rebuilding
 * the share text. Every share button reads the shareMessage field at click time, and each share
 * method does nothing while that message is empty, so the buttons stay inert until a code is
 * known. The fragment is hosted through GiftActivity or the attach methods.
 */
package com.talmetec.teleyare.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.GiftActivity;
import com.talmetec.teleyare.classes.user.info.GetUserReferCoupon;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;

/**
 * Shows the user's gift code and lets it be shared.
 */

public class ViewGiftFragment extends BaseSwipeRefreshFragment {


    /**
     * Share targets; each gets its listener from one of the onShare methods after m_init_view has
     * bound it.
     */
    private CircleButton imgMail, imgShare, imgSMS, imgTelegram;
    private TextView tvContentGift, tvGiftCode, tvGiftCodeText;
    /**
     * Text sent by every share button; an empty string means no code is available yet.
     */
    private String shareMessage;
    private View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_view_gift, container, false);

        // Views must be bound before the texts and listeners below are set, or those calls would
        // hit null fields.
        m_init_view(rootView);

        tvContentGift.setText(Language.getInstance(getContext()).getText("description_gift"));
        tvGiftCodeText.setText(Language.getInstance(getContext()).getText("your_gift_code"));

        setGiftCode();

        // getGiftCode must not return null here, since equals is called on it; empty means no code
        // has been stored yet.
        if (Social.getInstance(getContext()).getGiftCode().equals("")) {
            requestGetGiftCode();
        }

        // Listeners are set once and read shareMessage when clicked, so a code that arrives later
        // from the request is picked up without registering them again.
        onShareClick();
        onShareTelegramClick();
        onShareSMSClick();
        onShareEmailClick();

        return rootView;
    }

    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);
    }

    private void onShareEmailClick() {
        imgMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipient passed is empty, so the mail app opens without an address.
                shareWithEmail(shareMessage, Language.getInstance(getContext()).getText("teleyare"), "");

            }
        });
    }

    private void onShareSMSClick() {
        imgSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithSMS(shareMessage);
            }
        });
    }

    private void onShareClick() {
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithAll(shareMessage, Language.getInstance(getContext()).getText("teleyare"));
            }
        });
    }

    private void onShareTelegramClick() {
        imgTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentMessageTelegram(shareMessage);
            }
        });
    }


    /**
     * Opens GiftActivity with the TYPE extra set to VIEW_GIFT for the activity to read.
     */
    public static void startActivity(BaseActivity activity) {
        Intent intent = new Intent(activity, GiftActivity.class);
        intent.putExtra("TYPE", "VIEW_GIFT");
        activity.startActivity(intent);
    }

    public void m_init_view(View rootView) {
        tvContentGift = (TextView) rootView.findViewById(R.id.tvContentGift);
        tvGiftCode = (TextView) rootView.findViewById(R.id.tvGiftCode);
        imgMail = (CircleButton) rootView.findViewById(R.id.imgEmail);
        imgShare = (CircleButton) rootView.findViewById(R.id.imgShare);
        imgSMS = (CircleButton) rootView.findViewById(R.id.imgSms);
        imgTelegram = (CircleButton) rootView.findViewById(R.id.imgTelegram);
        tvGiftCodeText = (TextView) rootView.findViewById(R.id.tvGiftCodeText);
        loadingView = rootView.findViewById(R.id.loadingView);
    }


    private void setGiftCode() {

        // The stored code must be numeric, since parseInt throws NumberFormatException otherwise;
        // reformatting with %d drops leading zeros, so a stored "00123" shows as "123" and goes
        // into the gift_share_message template as 123.
        String text = Social.getInstance(getContext()).getGiftCode();
        if (!text.equals("")) {
            tvGiftCode.setText(String.format("%d", Integer.parseInt(text)));
            shareMessage = String.format(Language.getInstance(getContext()).getText("gift_share_message"), Integer.parseInt(Social.getInstance(getContext()).getGiftCode()));
        } else {
            // An empty message keeps every share method from acting.
            shareMessage = "";
        }
    }

    private void requestGetGiftCode() {
        new GetUserReferCoupon(getActivity())
                .sendRequest(loadingView, new GetUserReferCoupon.Listener() {
                    @Override
                    public void onFail(Throwable t) {
                        // Skips the toast when the fragment is no longer attached, as there is no
                        // activity to show it in.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), mLanguage.getText("ERROR_IN_PROCCESS"), Toast.LENGTH_LONG).show();
                        }
                    }


                    @Override
                    public void onError(String error) {
                        if (getActivity() != null) {
                            // The server's error string is looked up as a language key.
                            Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(String coupon) {
                        // Saving the coupon means the next onCreateView finds a code and skips
                        // this request.
                        Social.getInstance(getContext()).setGiftCode(coupon);
                        tvGiftCode.setText(String.format("%d", Integer.parseInt(coupon)));

                        shareMessage = String.format(Language.getInstance(getContext()).getText("gift_share_message"), Integer.parseInt(coupon));

                    }
                });
    }


    /*share gift message */

    private void shareWithSMS(String shareMessage) {
        if (!shareMessage.equals("")) {
            // ACTION_VIEW on a bare sms: URI opens a messaging app with no recipient; the body
            // travels in the sms_body extra.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", shareMessage);
            startActivity(sendIntent);
        }
    }

    private void shareWithAll(String shareBody, String subject) {
        // The test is on the shareMessage field while shareBody is what gets sent; the click
        // handler passes that same field as shareBody, so both agree.
        if (!shareMessage.equals("")) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // A chooser makes the user pick the target app each time, titled with the teleyare
            // text.
            startActivity(Intent.createChooser(sharingIntent, Language.getInstance(getContext()).getText("teleyare")));
        }

    }

    void intentMessageTelegram(String msg) {
        if (!shareMessage.equals("")) {
            // setPackage below limits the intent to this one package, so it is sent only when that
            // app is installed; otherwise a short toast reports it missing.
            boolean appInstalled = isAppInstalled(getContext(), "org.telegram.messenger");
            if (appInstalled) {
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.setPackage("org.telegram.messenger");
                myIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(myIntent, "Share Builder"));
            } else {
                Toast.makeText(getContext(), "Telegram not Installed", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package; flag 0 asks
            // for no extra data, since only whether the lookup succeeds matters.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    private void shareWithEmail(String message, String subject, String to) {
        if (!message.equals("")) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, to);
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, message);
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, "Send Email"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        switch (i) {
            case android.R.id.home:
                // The up arrow closes the hosting activity.
                getActivity().finish();
                break;
            default:
                break;
        }


        // Returns true for every item, so each selection counts as handled even when only the home
        // case acts.
        return true;
    }

    /**
     * Pull-to-refresh has nothing to reload here; the code is fetched only from onCreateView.
     */
    @Override
    protected void refreshContent() {

    }


    /**
     * create new Instance of fragment
     *
     * @return fragment
     */
    public static ViewGiftFragment newInstance() {
        ViewGiftFragment fragment = new ViewGiftFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * attach fragment to activity by frame Id
     *
     * @param fm
     * @param frameContentResId
     * @param isAdd             check for if true add to container otherwise replace
     * @return gift fragment
     */
    public static ViewGiftFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        String FRAGMENT_TAG = ViewGiftFragment.class.getSimpleName();
        // An instance already registered under the class's simple name is returned without a new
        // transaction.
        ViewGiftFragment fragment = (ViewGiftFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = ViewGiftFragment.newInstance();
            if (isAdd)
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            else
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            // commit() only schedules the add or replace; the fragment is attached later, not when
            // attach returns.
            ft.commit();
        }
        return fragment;
    }

    public static ViewGiftFragment attach(FragmentManager fm, int frameContentResId) {
        // Defaults to replacing whatever fragment the container holds.
        return attach(fm, frameContentResId, false);
    }


}
