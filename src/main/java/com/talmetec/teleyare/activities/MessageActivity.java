/*
 * Shows a chat screen with one expert. The expert arrives as a serialized User extra and is
 * refreshed from the expert-profile web service; it fills the toolbar title, the photo and the
 * conversation fragment. The call button runs a chain of checks (network, recent request,
 * availability, guest mode, price) before sending a call request, in the paid case after a
 * confirmation dialog that shows how long the user's credit lasts. The options menu toggles
 * blocking of the expert, and the block request callbacks keep the first item's title in step with
 * mExpert's blocked state.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.core.alert.Alert;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.logic.webservice.CallRequestWebserviceOld;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.messaging.classes.user.UserBlock;
import com.talmetec.teleyare.messaging.vm.MessageConversationFragment;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

import java.util.Date;

public class MessageActivity extends BaseActivity implements ExpertWorkingTimeController.CalendarListener {


    /**
     * Window in milliseconds after a call request during which another tap only shows the
     * already-sent message.
     */
    protected final static long CALL_REQUEST_TIME = 15000;
    private final static String EXTRA_EXPERT = "EXTRA_EXPERT";
    private ImageView btnCallInChat;
    private ImageView imgLogo;
    /**
     * Set from the intent extra and later replaced by the profile from the web service; onCreate,
     * the menu and the block dialog read it directly.
     */
    private User mExpert = null;
    protected CacheControllerCompat mCacheControllerCompat;
    protected ExpertWorkingTimeController mExpertWorkingTimeController;
    /**
     * Time of the last call request in epoch milliseconds; 0 means none was sent, so the first tap
     * passes the recent-request check.
     */
    protected long mNow = 0;
    private String mCategoryId = null;
    /**
     * Kept from onCreateOptionsMenu so the block callbacks can retitle the first item.
     */
    private Menu currentMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Assigned here, before any text lookup in this activity.
        mLanguage = Language.getInstance(getApplicationContext());
        if (extras != null) {
            mExpert = (User) getIntent().getSerializableExtra(EXTRA_EXPERT);
        }
        mCacheControllerCompat = CacheControllerCompat.getInstance(getApplicationContext());
        setContentView(R.layout.activity_message_conversations);

        // Starts the profile refresh; until it answers, the rest of onCreate works with the User
        // from the intent.
        mInitExpertInfo();
        // Judges expert availability against G.serverTimeInMilliSecond. This activity is
        // registered as its calendar listener, and the listener callbacks here do nothing.
        mExpertWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
        mExpertWorkingTimeController.addOnCalendarListener(this);
        btnCallInChat = (ImageView) findViewById(R.id.btnCallInChat);
        btnCallInChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageActivity.this.mOnClickCall();
            }
        });
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvTitle.setText(mExpert.getFullName());
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClick();
            }
        });
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClick();
            }
        });
        // Loads the expert photo into the logo view as a circle.
        m_fill_imgExpertPhoto(imgLogo, mExpert.getProfileImageIDLinks());

        initActionBar();

        mToolbar.setNavigationIcon(R.drawable.ic_chevron_right_black_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon closes the chat and hides the soft keyboard.
                MessageActivity.this.finish();
                hideSoftKeyboard();
            }
        });
        m_init_fragment();
    }

    private void mOnClick() {
        // An expert number of 0 is treated as having no profile to open.
        if (mExpert != null && mExpert.getExpertNumber() != 0)
            ExpertProfileActivity.startActivity(this, imgLogo, "" + mExpert.getExpertNumber());
    }

    protected void mInitExpertInfo() {
        ExpertProfileWebService expertProfileWebService = new ExpertProfileWebService(this);
        ExpertProfileWebService.OnWebServiceExpertListener onWebServiceExpertListener = new ExpertProfileWebService.OnWebServiceExpertListener() {
            @Override
            public void onReceiveUserProfile(User expertProfile) {
                // Replaces the whole User, so later reads such as the blocked state and the prices
                // come from the server copy. Not-found and failure leave the intent's copy in
                // place.
                mExpert = expertProfile;
            }

            @Override
            public void onNotFoundExpert() {

            }

            @Override
            public void onFail(Exception e) {

            }
        };
        expertProfileWebService.makeRequestForExpertProfile("" + mExpert.getExpertNumber(), onWebServiceExpertListener);
    }

    private void mOnClickCall() {
        // Checks run in this order and the first match wins: no network, a request within the last
        // 15 s, expert switched off, outside working hours, guest (sent to login), free expert
        // (both prices 0, called at once). Otherwise a confirmation dialog sends the request when
        // the user answers yes.
        if (mExpert != null) {
            if (!isNetworkAvailable(this)) {
                ViewManager.getInstance().showMessage_notInternetAccessDialog(btnCallInChat, mLanguage.getText("call"));
            } else if (m_isCallRequestAlreadySent()) {
                ViewManager.getInstance().showMessage_callRequestAlreadySent(btnCallInChat);
            } else if (mExpertWorkingTimeController.isExpertImmediatelyOff(mExpert)) {
                ViewManager.getInstance().showMessage_expertIsImmediatelyOff(this, mExpert);
            } else if (!mExpertWorkingTimeController.isExpertInWorking(mExpert)) {
                ViewManager.getInstance().showMessage_expertIsNotWorking(this, mExpert);
            } else if (Social.getInstance(this).isGuestMode()) {
                LoginActivity.startActivity(this);
            } else if (mExpert.getPrice() == 0 && mExpert.getPricePerCall() == 0) {
                m_makeRequestForCallInChat();
            } else {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("" + mLanguage.getText(m_getCallTitleDialog()));
                // Estimates the longest possible call from the user's credit and the expert's
                // per-minute price.
                String maximumLengthToCallToExpert = m_getMaximumLengthToCallToExpert(
                        Social.getInstance(getBaseContext()).getCredit(),
                        mExpert.getPrice());

                alertDialog.setMessage(mLanguage.getText("user_dialog_message") + "\n\n" + maximumLengthToCallToExpert);

                alertDialog.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_makeRequestForCallInChat();
                        alertDialog.dismiss();
                    }
                });

                alertDialog.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            }
        }
    }

    /**
     * Divides credit by the per-minute cost, treating a cost of 0 as 1 and clamping negative
     * results to 0. Below 60 minutes the whole minutes fill the minutes format; for example,
     * credit 150 at cost 2 gives 75.0, which goes to the hours format as 1 hour and 15 minutes.
     */
    private String m_getMaximumLengthToCallToExpert(long credit, int costPerMin) {
        String rtValue;
        double maxLengthCallInMin = (double) credit / (costPerMin == 0 ? 1 : costPerMin);

        if (maxLengthCallInMin < 0)
            maxLengthCallInMin = 0;

        if (maxLengthCallInMin < 60) {
            String format = mLanguage.getText("format_max_call_length_in_min");
            rtValue = String.format(format, (int) maxLengthCallInMin);
        } else {
            String format = mLanguage.getText("format_max_call_length_in_hours");
            int hour = (int) (maxLengthCallInMin / 60);
            int min = (int) (maxLengthCallInMin % 60);
            rtValue = String.format(format, hour, min);

        }

        return rtValue;
    }

    /**
     * Returns the language key for the confirmation dialog title; being protected, it can be
     * overridden by a subclass.
     */
    protected String m_getCallTitleDialog() {
        return "user_dialog_title";
    }

    private boolean m_isCallRequestAlreadySent() {
        // True while fewer than CALL_REQUEST_TIME ms have passed since mNow; a request at time t
        // followed by a tap at t+10000 gives t+15000 > t+10000, so it counts as already sent.
        return mNow + CALL_REQUEST_TIME > (new Date()).getTime();
    }

    private void m_makeRequestForCallInChat() {
        // Stamped before the request is sent, so the 15-second block applies even if the request
        // later fails.
        mNow = (new Date()).getTime();
        CallRequestWebserviceOld webService = new CallRequestWebserviceOld(getBaseContext());
        CallRequestWebserviceOld.OnCallRequestListener listener = new CallRequestWebserviceOld.OnCallRequestListener() {
            @Override
            public void onWebServiceError(String expertUuid, String errorKey) {
                Alert.with(MessageActivity.this)
                        .enableSwipeToDismiss()
                        .enableVibration()
                        .setDuration(5000)
                        .enableProgress(true)
                        .error(mLanguage.getText(errorKey));
            }

            @Override
            public void onSuccess() {
                // With an expert, opens the call waiting screen with its photo, name and bio;
                // otherwise it shows the snackbar message.
                if (mExpert != null)
                    CallWaitingActivity.startCallWaitingActivity(MessageActivity.this,
                            mExpert.getProfileImageIDLinks(),
                            mExpert.getFullName(),
                            mExpert.getShortBio());
                else
                    ViewManager.getInstance().showMessage_callingToExpert(MessageActivity.this.findViewById(R.id.lyLoadingSnackBar), R.id.tvSnackBarMessage, "");
            }

            @Override
            public void onFailRequest(Exception e) {
                Alert.with(MessageActivity.this)
                        .enableSwipeToDismiss()
                        .enableVibration()
                        .setDuration(5000)
                        .enableProgress(true)
                        .error(mLanguage.getText("connection_error_in_receiving_data"));
            }

            // Insufficient credit gets its own dialog instead of the generic error alert.
            @Override
            public void onWebServiceErrorCreditIsNotEnough(String expertUUID, String errorKey) {
                ViewManager.getInstance().showCreditIsNotEnoughDialog(MessageActivity.this, expertUUID, errorKey);
            }
        };
        webService.makeRequest(mExpert.getUuid(), mCategoryId, listener);

        // Shown right after sending, before any response arrives; an error alert from the listener
        // can follow it.
        Alert.with(this)
                .enableSwipeToDismiss()
                .setBackgroundResource(R.drawable.ic_success)
                .enableVibration()
                .setDuration(9000)
                .enableProgress(true)
                .success(mLanguage.getText("call_request_sent"), mLanguage.getText("connecting_to_expert"));

    }

    @Override
    public void onOnlineExpert(User expert) {

    }

    @Override
    public void onOfflineExpert(User expert) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        currentMenu = menu;

        // The first menu item is the block toggle, and its title reflects the current blocked
        // state.
        if (!mExpert.isBlocked())
            menu.getItem(0).setTitle(mLanguage.getText("block_user"));
        else
            menu.getItem(0).setTitle(mLanguage.getText("unblock_user"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reports every selection as handled, whichever item it was.
        if (item.getItemId() == R.id.action_block_user)
            mInitUserBlock();

        return true;
    }

    private void m_init_fragment() {
        // Attaches the conversation fragment into frameContent with the User held at this point.
        MessageConversationFragment.attach(getSupportFragmentManager(), R.id.frameContent,
                mExpert);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideSoftKeyboard();

    }

    /**
     * When the expert is not blocked, the dialog also asks for a message. The positive listener
     * passes that text and the current blocked state to UserBlock, which answers through onBlocked
     * or onUnBlock. Each of these updates mExpert and the menu title and turns off the loading
     * indicator, which onFail also turns off.
     */
    protected void mInitUserBlock() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(mLanguage.getText("user_block"));
        if (!mExpert.isBlocked()) {
            alert.setMessage(mLanguage.getText("are_you_sure_block_user"));

            alert.setInputMessage(mLanguage.getText("user_block_input"), mLanguage.getText("user_block_hint"));
        } else {
            alert.setMessage(mLanguage.getText("are_you_sure_unblock_user"));
        }
        alert.setPositiveButton(mLanguage.getText("yes"), new AlertDialog.ClickListener() {
            public void onClick(String message) {
                alert.enableLoading(true);
                new UserBlock(getApplicationContext(), mExpert.getUuid(), message, mExpert.isBlocked(), new UserBlock.UserBlockListener() {
                    @Override
                    public void onBlocked() {
                        mExpert.setBlocked(true);
                        alert.enableLoading(false);
                        Toast.makeText(getApplicationContext(), mLanguage.getText("user_blocked"), Toast.LENGTH_SHORT).show();
                        currentMenu.getItem(0).setTitle(mLanguage.getText("unblock_user"));
                    }

                    @Override
                    public void onUnBlock() {
                        mExpert.setBlocked(false);
                        alert.enableLoading(false);
                        currentMenu.getItem(0).setTitle(mLanguage.getText("block_user"));
                        Toast.makeText(getApplicationContext(), mLanguage.getText("user_unblocked"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(Exception e) {
                        e.printStackTrace();
                        alert.enableLoading(false);

                    }
                });
            }
        });

        alert.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    /**
     * Puts the User in as a Serializable extra; FLAG_ACTIVITY_NEW_TASK lets a context that is not
     * an activity start this screen.
     */
    public static void startActivity(Context context, User expert) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_EXPERT, expert);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected void m_fill_imgExpertPhoto(ImageView imageView, String logoUrl) {
        // Uses the default male avatar both while the image loads and when the URL fails.
        ImageDownloader.with(getApplicationContext())
                .url(logoUrl)
                .placeholder(R.drawable.ic_def_avatar_male)
                .error(R.drawable.ic_def_avatar_male)
                .circleBitmap()
                .into(imageView)
                .start();
    }

}
