/*
 * Shows the expert from a finished call (name, bio, photo) and lets the customer rate the call and
 * comment on it, or view an earlier comment. onCreate first reads the CallLogModel and the
 * new-rate flag from the intent extras, then binds views. m_initDurationOfCall then picks one of
 * three screen states from the call's length in seconds: a short-call message, a form filled from
 * the server's stored comment, or an empty form in new-rate mode. Submitting posts the comment,
 * the rating and the anonymous flag together through PostCallComment. Moving the rating bar posts
 * the rating alone, with the previously loaded comment. Both posts read the shared anonymous
 * field, which the check box sets.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.expert.call.comment.CallCommentModel;
import com.talmetec.teleyare.classes.expert.call.comment.GetExpertCallComment;
import com.talmetec.teleyare.classes.expert.comment.PostCallComment;
import com.talmetec.teleyare.classes.expert.comment.RemoveCustomerCallComment;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.views.ViewManager;
import com.uniquestudio.library.CircleCheckBox;

import java.util.ArrayList;

public class CommentActivity extends BaseActivity
{

  private TextView tvExpertFullName;
  private TextView tvBio;
  private TextView tvMessages;
  private TextView tvWaitingForConfirm;
  private Button btnSend;
  private Button btnRemove;
  private Button btnOK;
  private EditText etComment;
  private ViewGroup lyRateAndComment;
  private RatingBar ratingBar;
  private CallLogModel mCallLogModel;
  /**
   * Holds the trimmed comment returned by the server and stays empty until a load succeeds. A
   * rating-only post sends this value instead of whatever unsent text is in the edit box.
   */
  private String mOldComment = "";


  /**
   * Set true only when PostCallComment succeeds from the submit path; checkPreviousCommentSent
   * reads it.
   */
  private boolean firstCommentSend;
  private View loadingView;
  private View ratingLoadingView;
  /**
   * Taken from EXTRA_NEW_RATE_MODE and false when the extra is absent; when true, the stored
   * comment is not fetched.
   */
  private boolean mIsNewRateMode;
  private static final String EXTRA_NEW_RATE_MODE = "EXTRA_NEW_RATE_MODE";
  private static final String EXTRA_CALL_LOG = "EXTRA_CALL_LOG";
  private TextView tvCallLength;
  private TextView tvCallPrice;
  /**
   * Kept as the string "true" or "false" because it is passed as-is to
   * PostCallComment.sendRequest; only the check box listener changes it.
   */
  private String anonymous = "false";
  private CircleCheckBox switchCompat;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comment);

    // Must run before the init calls below, because m_init_expertPhoto, m_initDurationOfCall and
    // onResume all read mCallLogModel.
    m_init_extras();

    tvExpertFullName = (TextView) findViewById(R.id.tvExpertFullName);
    tvBio = (TextView) findViewById(R.id.tvExpertShortBio);
    tvMessages = (TextView) findViewById(R.id.tvMessages);
    tvWaitingForConfirm = (TextView) findViewById(R.id.tvWaitingForConfirm);
    btnSend = (Button) findViewById(R.id.btnLogin);
    btnRemove = (Button) findViewById(R.id.btnRemove);
    btnOK = (Button) findViewById(R.id.btnOK);
    etComment = (EditText) findViewById(R.id.etComment);
    lyRateAndComment = (ViewGroup) findViewById(R.id.lyRateAndComment);
    loadingView = findViewById(R.id.loadingView);
    ratingLoadingView = findViewById(R.id.ratingLoadingView);
    switchCompat = (CircleCheckBox)findViewById(R.id.switchCompat);
    switchCompat.setListener(new CircleCheckBox.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(boolean isChecked) {
        if(isChecked)
          anonymous = "true";
        else
          anonymous = "false";

      }
    });

    btnOK.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });

    etComment.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // Returning false after submitting lets the editor action's default handling still run.
        if (actionId == EditorInfo.IME_ACTION_GO)
        {
          onSubmitClick();
        }
        return false;
      }
    });

    initActionBar();

    // Must come before m_initDurationOfCall, which calls ratingBar.setEnabled; ratingBar is only
    // assigned inside this method.
    m_init_ratingBar();
    m_init_btnCancel();
    m_init_expertPhoto();

    btnSend.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onSubmitClick();
      }
    });

    btnRemove.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onRemoveClick();
      }
    });

    // Runs last because it sets the visibility and enabled state of views bound above and may
    // start the comment load.
    m_initDurationOfCall();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    //Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_done, menu);
    // Runs after onCreate, so it sees the visibility chosen there; the done item is hidden when
    // the form is gone or the remove button is showing.
    if (m_isCallDurationLessThanOf_60_second())
    {
      menu.findItem(R.id.action_done).setVisible(false);
    }
    return true;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    m_init_language();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    switch (id)
    {
      case android.R.id.home:
        this.finish();
        break;
      case R.id.action_done:
        onSubmitClick();
        break;
      default:

        break;
    }
    // Home and done are also passed on to the base class after being handled here.
    return super.onOptionsItemSelected(item);
  }

  private void m_init_extras()
  {
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      // The call log comes back by the same key getIntent stores it under; the cast needs
      // CallLogModel to be Serializable.
      mCallLogModel = (CallLogModel) getIntent().getSerializableExtra(EXTRA_CALL_LOG);
      mIsNewRateMode = getIntent().getBooleanExtra(EXTRA_NEW_RATE_MODE, false);
    }
  }

  private void m_init_language()
  {
    tvExpertFullName.setText(mCallLogModel.getFullName());
    tvBio.setText(mCallLogModel.getShortBio());
    Helper.getStringDate(mCallLogModel.getDate());
  }

  private void m_init_expertPhoto()
  {
    ImageView imgExpertPhoto = (ImageView) findViewById(R.id.imgExpertPhoto);
    ImageDownloader.with(getApplicationContext())
            .url(mCallLogModel.getProfileImageIDLinks())
            .placeholder(R.drawable.ic_def_avatar_male)
            .error(R.drawable.ic_def_avatar_male)
            .circleBitmap()
            .into(imgExpertPhoto)
            .start();
  }

  private void m_initDurationOfCall()
  {
    int durationSecond = 0;
    // An empty duration string counts as 0 seconds and falls into the short-call branch; any other
    // text must parse as an integer or parseInt throws.
    if (!mCallLogModel.getDuration().equals(""))
    {
      durationSecond = Integer.parseInt(mCallLogModel.getDuration());
    }

    // The threshold is 180 seconds: duration "90" shows the message and hides the form; "240"
    // shows the form and, outside new-rate mode, loads the stored comment.
    if (durationSecond < 180)
    {
      lyRateAndComment.setVisibility(View.GONE);
      loadingView.setVisibility(View.GONE);
      findViewById(R.id.lyMessages).setVisibility(View.VISIBLE);
      tvMessages.setText(mLanguage.getText("less_than_60_second_message"));
    }
    else if (!mIsNewRateMode)
    {
      lyRateAndComment.setVisibility(View.VISIBLE);
      // The controls stay disabled until the get-comment response arrives; onSuccess re-enables
      // them, onFail does not.
      ratingBar.setEnabled(false);
      etComment.setEnabled(false);
      btnSend.setEnabled(false);
      m_makeRequestForGetComment(Social.getInstance(getBaseContext()).getUserUuid(), mCallLogModel.getCallLogID());
    }
    else
    {
      lyRateAndComment.setVisibility(View.VISIBLE);
      loadingView.setVisibility(View.GONE);
    }

    int duration_m = durationSecond / 60;
    int duration_s = durationSecond % 60;

  }

  private void checkPreviousCommentSent()
  {
    // Replaces the form with a message once a comment has been posted successfully.
    if (firstCommentSend)
    {
      lyRateAndComment.setVisibility(View.GONE);
      loadingView.setVisibility(View.GONE);
      findViewById(R.id.lyMessages).setVisibility(View.VISIBLE);
      tvMessages.setText(mLanguage.getText("you_have_just_commented"));
    }
  }

  private void m_init_ratingBar()
  {
    ratingBar = (RatingBar) findViewById(R.id.ratingBar);
    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
    {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
      {
        // setRating in the get-comment response fires this listener with fromUser false, so
        // loading an old rating never posts it back; only a touch by the user sends it.
        if (fromUser)
        {
          ratingLoadingView.setVisibility(View.VISIBLE);
          m_makeRequestForPutRating();
        }
      }
    });
  }

  private void m_init_btnCancel()
  {
    findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });
  }

  private void onRemoveClick()
  {
    loadingView.setVisibility(View.VISIBLE);
    btnRemove.setEnabled(false);
    m_makeRequestForRemoveComment();
  }

  private void onSubmitClick()
  {
    // Loading is shown and send is disabled to stop repeat submits. Only onError and onFail
    // re-enable send.
    hideSoftKeyboard();

    loadingView.setVisibility(View.VISIBLE);
    btnSend.setEnabled(false);

    // An empty or whitespace-only comment closes the screen without posting anything, including
    // the rating; the loading view and the disabled button are left as they are.
    if (!etComment.getText().toString().trim().equals(""))
    {
      m_makeRequestForPutComment();
    }
    else
    {
      finish();
    }
  }

  private boolean m_isCallDurationLessThanOf_60_second()
  {
    // True when the rate-and-comment layout is gone or the remove button is visible; used only to
    // hide the done menu item.
    return (lyRateAndComment.getVisibility() == View.GONE || btnRemove.getVisibility() == View.VISIBLE);
  }

  private void m_makeRequestForGetComment(String customerUserUuid, String callLogId)
  {
    loadingView.setVisibility(View.VISIBLE);
    GetExpertCallComment getExpertCallComment = new GetExpertCallComment(this);
    getExpertCallComment.sendRequest(customerUserUuid, callLogId, new GetExpertCallComment.Listener()
    {
      @Override
      public void onSuccess(ArrayList<CallCommentModel> mComments)
      {
        ratingBar.setEnabled(true);
        etComment.setEnabled(true);
        btnSend.setEnabled(true);

        // Only the first returned comment is used. An empty list leaves the form blank and
        // editable.
        if (mComments.size() > 0)
        {
          CallCommentModel commentModel = mComments.get(0);
          if (!commentModel.isConfirmedComment())
          {
            tvWaitingForConfirm.setVisibility(View.VISIBLE);
            tvWaitingForConfirm.setText(mLanguage.getText("waiting_to_confirm"));
          }
          else
          {
            tvWaitingForConfirm.setVisibility(View.VISIBLE);
            tvWaitingForConfirm.setText(mLanguage.getText("confirmed"));
          }
          int oldRate = commentModel.getRate();
          mOldComment = commentModel.getComment().trim();
          etComment.setText(mOldComment);
          ratingBar.setRating(oldRate);
          Log.i("LOG", "comment : " + mOldComment);
          Log.i("LOG", "rate : " + oldRate);
          // Editing is allowed only when the stored comment is empty. For example, "good" hides
          // send and disables rating and text, while "  " trims to "" and keeps the form editable.
          boolean enableEdit = mOldComment.trim().length() == 0 ? true : false;
          if (!enableEdit)
          {
            btnSend.setVisibility(View.GONE);
            ratingBar.setEnabled(false);
            etComment.setEnabled(false);
          }
          // With no stored text there is nothing awaiting confirmation, so the status label set
          // just above is hidden again.
          if (mOldComment.length() == 0)
          {
            tvWaitingForConfirm.setVisibility(View.GONE);
          }
        }
        // Whatever the comment's content, a successful load reveals the root view and the form.
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.rootView).setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        lyRateAndComment.setVisibility(View.VISIBLE);
      }

      @Override
      public void onFail(Throwable t)
      {
        findViewById(R.id.rootView).setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
      }

    });
  }

  /**
   * Sends the text as typed, without trimming, and truncates the rating to an int, so 3.5 stars
   * posts as 3.
   */
  private void m_makeRequestForPutComment()
  {
    String customerUserUuid = Social.getInstance(getBaseContext()).getUserUuid();
    String expertUserUuid = mCallLogModel.getUuid();
    String comment = etComment.getText().toString();
    int rate = (int) ratingBar.getRating();
    String callLogId = mCallLogModel.getCallLogID();

    PostCallComment mPostCallComment = new PostCallComment(this);

    mPostCallComment.sendRequest(customerUserUuid, expertUserUuid, comment, callLogId, rate,anonymous, new PostCallComment.Listener()
    {
      @Override
      public void onSuccess()
      {
        firstCommentSend = true;
        Log.i("LOG", "insert a comment");
        // The activity finishes before the success view is shown, and that view is given this
        // activity.
        finish();
        ViewManager.getInstance().showSuccessSubmit(CommentActivity.this);
      }

      @Override
      public void onError(String errorMessage)
      {
        btnSend.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        ratingLoadingView.setVisibility(View.GONE);
        ViewManager.getInstance().showSnack(btnOK, errorMessage);
      }

      @Override
      public void onFail(Throwable t)
      {
        btnSend.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        ratingLoadingView.setVisibility(View.GONE);
        ViewManager.getInstance().showMessageErrorForTimeout(btnOK);
      }
    });
  }

  /**
   * Posts a rating change on its own, pairing the new rating with mOldComment so the stored
   * comment goes out with it.
   */
  private void m_makeRequestForPutRating()
  {
    String customerUserUuid = Social.getInstance(getBaseContext()).getUserUuid();
    String expertUserUuid = mCallLogModel.getUuid();
    String comment = mOldComment.trim();
    int rate = (int) ratingBar.getRating();
    String callLogId = mCallLogModel.getCallLogID();

    PostCallComment mPostCallComment = new PostCallComment(this);

    mPostCallComment.sendRequest(customerUserUuid, expertUserUuid, comment, callLogId, rate,anonymous, new PostCallComment.Listener()
    {
      @Override
      public void onSuccess()
      {
        ratingLoadingView.setVisibility(View.GONE);
        ViewManager.getInstance().showSnack(btnOK, "rating_success");
      }

      // Shows the same timeout message as onFail, not errorMessage.
      @Override
      public void onError(String errorMessage)
      {
        ratingLoadingView.setVisibility(View.GONE);
        ViewManager.getInstance().showMessageErrorForTimeout(btnOK);
      }

      @Override
      public void onFail(Throwable t)
      {
        ratingLoadingView.setVisibility(View.GONE);
        ViewManager.getInstance().showMessageErrorForTimeout(btnOK);
      }
    });
  }

  private void m_makeRequestForRemoveComment()
  {
    RemoveCustomerCallComment removeCustomerCallComment = new RemoveCustomerCallComment(this);
    // btnRemove stays disabled from onRemoveClick; only onFail hides the loading view, and it
    // keeps the screen open.
    removeCustomerCallComment.sendRequest(Social.getInstance(getBaseContext()).getUserUuid(), mCallLogModel.getCallLogID(), new RemoveCustomerCallComment.Listener()
    {
      @Override
      public void onSuccess()
      {
        finish();
        Toast.makeText(getBaseContext(), mLanguage.getText("comment_deleted"), Toast.LENGTH_LONG).show();
      }

      @Override
      public void onError(String errorMessage)
      {
        // The server's errorMessage is used as a key for mLanguage lookup before it is shown.
        finish();
        Toast.makeText(getBaseContext(), mLanguage.getText(errorMessage), Toast.LENGTH_LONG).show();
      }

      @Override
      public void onFail(Throwable t)
      {
        loadingView.setVisibility(View.GONE);
        ViewManager.getInstance().showMessageErrorForTimeout(btnRemove);
      }
    });
  }

  //call this method to show comment activity on expert call log
  public static void startActivity(Context context, CallLogModel callLog)
  {
    // Opens the screen with new-rate mode off, so an existing comment is fetched for long calls.
    startActivity(context, callLog, false);
  }

  //call this method to show comment activity on expert call log
  public static void startActivity(Context context, CallLogModel callLog, boolean isNewRateEnable)
  {
    Intent intent = getIntent(context, callLog, isNewRateEnable);
    context.startActivity(intent);
  }

  /**
   * Builds the intent with both extras under the keys m_init_extras reads, so callers can start it
   * themselves or for a result.
   */
  public static Intent getIntent(Context context, CallLogModel callLog, boolean isNewRateEnable)
  {
    Intent intent = new Intent(context, CommentActivity.class);
    intent.putExtra(EXTRA_CALL_LOG, callLog);
    intent.putExtra(EXTRA_NEW_RATE_MODE, isNewRateEnable);
    return intent;
  }

}
