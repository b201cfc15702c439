/*
 * Lets the user answer a question with a selected photo, text and an optional voice recording, all
 * sent in one upload. The start helpers pass the image Uri, the question id and optional prefilled
 * text. onCreate reads them, shows the file name and a Glide preview, and wires the hold-to-record
 * button and the send button. Send needs non-empty text plus a photo or a recording.
 * sendAnswerImage then runs the photo checks (network, guest mode, existence, 4 MB), wraps image
 * and voice in progress-reporting multipart parts and posts them through PostAnswer. voicePath and
 * currentPlayer are shared by the VoiceMessage callbacks, the hold listener and the send path.
 */
package com.talmetec.teleyare.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talvonex.holdinglibrary.HoldingButtonLayout;
import com.talvonex.holdinglibrary.HoldingButtonTouchListener;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.question.and.answers.classes.PostAnswer;
import com.talmetec.teleyare.question.and.answers.models.ProgressRequestBody;
import com.talmetec.teleyare.views.ViewManager;
import com.talmetec.teleyare.voiceRecorder.SamoPlayer;
import com.talmetec.teleyare.voiceRecorder.VoiceMessage;

import java.io.File;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

import rm.com.audiowave.AudioWaveView;

public class ChoosePhotoActivity extends BaseActivity implements ProgressRequestBody.UploadCallbacks, VoiceMessage.Listener {

    //REQUESTS
    private static String SELECT_PHOTO_URI = "SELECT_PHOTO_URI";
    /**
     * Extra keys written by the two start helpers and read back in initExtra.
     */
    private static String QUESTION_ID = "QUESTION_ID";
    private static String ANSWER_TEXT = "ANSWER_TEXT";
    private static int CHOOSE_PHOTO_REQUEST_CODE = 21574;
    private TextView tvTitle;
    private ImageView imgSelectImage;
    private Uri photoUri;
    /**
     * Stays 0 when the activity is started without extras, because initExtra then reads nothing.
     */
    private long questionId;
    private String answerText;
    private EditText edtAnswer;
    private File imgFile;
    private Context mContext;
    private ProgressBar prgUpload;
    private ImageView imgSendAnswer;
    private MultipartBody.Part multipartBodyImage;
    protected View answerBoxLoadingView;
    /**
     * Rebuilt on every send from voicePath, and set to null when there is no recording.
     */
    private MultipartBody.Part multipartBodyVoice;

    private ImageView btnRemoveAudio;
    private HoldingButtonLayout voiceButton;
    private VoiceMessage voiceMessage;
    private View lyRecord;
    /**
     * Path of the last finished recording. onFinishRecord sets it, and a new hold or the remove
     * button clears it; while it is set, Send attaches a voice part.
     */
    private String voicePath;
    /**
     * The player that last reported playback. It is stopped in onPause, on a new hold, and when a
     * different player starts.
     */
    private SamoPlayer currentPlayer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);
        initActionBar();
        mContext = getApplicationContext();
        findViews();
        initExtra();
        // The Uri's path is used directly as a file path. imgFile stays null without a photo, and
        // the title and preview steps below check photoUri before touching it.
        imgFile = photoUri != null ? new File(photoUri.getPath()) : null;
        if (answerText != null && !answerText.equals("")) {
            edtAnswer.setText(answerText);
        }

        if (photoUri != null) {
            tvTitle.setText(imgFile.getName());
            // A missing file skips only the preview; the title still shows the file name.
            if (imgFile.exists()) {
                Glide.with(this)
                        .load(imgFile)
                        .asBitmap()
                        .into(imgSelectImage);
            }
        }
        initBtnVoiceRecorder();
        initAnswerBoxLoadingView();
        // Only installs the click listener; nothing is sent here.
        onSendClick();


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentPlayer != null) {
            currentPlayer.stop();
        }

    }

    private void onSendClick() {
        imgSendAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so whitespace alone counts as an answer. When text is
                // present but there is neither a photo nor a recording, the click does nothing.
                if (edtAnswer.getText().toString().equals("")) {
                    if (mContext != null)
                        Toast.makeText(mContext, mLanguage.getText("answer_can_not_empty"), Toast.LENGTH_SHORT).show();

                } else {
                    if (photoUri != null || voicePath!=null)
                        sendAnswerImage(photoUri, voicePath);

                }
            }
        });
    }

    private void sendAnswerImage(Uri uri, String voiceAdress) {
        //sending image
        if (uri != null) {
            File file = new File(uri.getPath());
            //check is online
            if (!isNetworkAvailable(mContext)) {
                ViewManager.getInstance().showMessage_notInternetAccessDialog(edtAnswer, mLanguage.getText("message"));
                return;
            }
            // A guest is sent to login, and nothing is uploaded.
            if (Social.getInstance(mContext).isGuestMode()) {
                LoginActivity.startActivity(this);
                return;
            }
            //check file is exist
            if (!file.exists()) {
                ViewManager.getInstance().showMessage_Dialog(edtAnswer, mLanguage.getText("upload_message"), mLanguage.getText("فایل نا معتبر است"));
                return;
            }

            //check file size (4 MB)
            if (file.length() > 4194304L) {
                ViewManager.getInstance().showMessage_Dialog(edtAnswer, mLanguage.getText("upload_message"), mLanguage.getText("حداکثر حجم فایل برای آپلود 4 مگابایت است"));
                return;
            }
            if (uri.getPath() != null) {
                // ProgressRequestBody reports upload progress to this activity through
                // UploadCallbacks, which moves prgUpload in onProgressUpdate.
                ProgressRequestBody fileBody = new ProgressRequestBody(file, this);
                // The image travels under the form field name answerImage, and the voice under
                // answerVoice below.
                multipartBodyImage = MultipartBody.Part.createFormData("answerImage", file.getName(), fileBody);
            } else {
                multipartBodyImage = null;

            }
        }

        String message = edtAnswer.getText().toString();
        //sending Audio
        if (voiceAdress != null) {
            File voiceFile = new File(voiceAdress);
            ProgressRequestBody voiceBody = new ProgressRequestBody(voiceFile, this);
            multipartBodyVoice = MultipartBody.Part.createFormData("answerVoice", voiceFile.getName(), voiceBody);
        } else
            multipartBodyVoice = null;


        // Locks the UI for the upload: the send icon is swapped for the loading view, progress is
        // reset to 0, and the remove and record controls are hidden. onFail and onError restore
        // these, while onSuccess finishes instead.
        sendAnswerLoading(true);
        prgUpload.setVisibility(View.VISIBLE);
        prgUpload.setProgress(0);

        btnRemoveAudio.setVisibility(View.GONE);
        voiceButton.setVisibility(View.GONE);
        PostAnswer postAnswer = new PostAnswer(mContext);

        postAnswer.sendRequest(questionId, message, multipartBodyImage, multipartBodyVoice, true, new PostAnswer.Listener() {
            @Override
            public void onSuccess() {
                sendAnswerLoading(false);
                hideSoftKeyboard();
                edtAnswer.setText("");
                answerText = "";

                if (mContext != null && mLanguage != null)
                    Toast.makeText(mContext, mLanguage.getText("success_message"), Toast.LENGTH_LONG).show();
                // finish() runs before the post. Subscribers to ChoosePhotoActivity.Model receive
                // the single model instance held by this activity.
                finish();
                EventBus.getDefault().post(model);

            }

            @Override
            public void onFail(Throwable t) {
                sendAnswerLoading(false);
                // Restores the controls hidden before the upload so the user can retry. The
                // progress bar is hidden rather than reset; the next send resets it to 0.
                onFailHandler();
                btnRemoveAudio.setVisibility(View.VISIBLE);
                prgUpload.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);


            }

            @Override
            public void onError(String error) {
                sendAnswerLoading(false);
                onErrorHandler(error);
                btnRemoveAudio.setVisibility(View.VISIBLE);
                prgUpload.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);

            }
        });
    }

    private void initAnswerBoxLoadingView() {
        answerBoxLoadingView = findViewById(R.id.answerBoxLoadingView);
    }

    /**
     * The error string is looked up as a key in mLanguage, not shown as is.
     */
    public void onErrorHandler(String error) {
        if (mContext != null) {
            Toast.makeText(mContext, mLanguage.getText(error), Toast.LENGTH_LONG).show();
        }
    }

    private void onFailHandler() {
        if (mContext != null) {
            Toast.makeText(mContext, mLanguage.getText("login_txt_try_later"), Toast.LENGTH_LONG).show();

        }
    }

    private void findViews() {
        imgSelectImage = (ImageView) findViewById(R.id.imgSelectImage);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imgSendAnswer = (ImageView) findViewById(R.id.imgSendAnswer);
        prgUpload = (ProgressBar) findViewById(R.id.prgUpload);
        edtAnswer = (EditText) findViewById(R.id.edtAnswer);
        btnRemoveAudio = (ImageView) findViewById(R.id.btnRemoveAudio);
        lyRecord = (ViewGroup) findViewById(R.id.lyRecord);
        voiceButton = (HoldingButtonLayout) findViewById(R.id.input_holder);
    }

    /**
     * Depends on answerBoxLoadingView, which onCreate finds before the send listener is installed,
     * so a click always sees it set.
     */
    private void sendAnswerLoading(boolean loading) {
        if (loading) {
            imgSendAnswer.setVisibility(View.GONE);
            answerBoxLoadingView.setVisibility(View.VISIBLE);
        } else {
            answerBoxLoadingView.setVisibility(View.GONE);
            imgSendAnswer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holding the button stops any playback, hides the previous recording layout and drops the
     * previous take, whose file the new recording replaces. The recorder
     * is set up only when all three permissions are already granted. Otherwise permission is
     * requested, and the touch is consumed either way.
     */
    private void initBtnVoiceRecorder() {
        voiceButton.setTouchListener(new HoldingButtonTouchListener() {
            @Override
            public boolean onHoldingViewTouched() {
                if (currentPlayer != null) {
                    currentPlayer.stop();
                }
                if (lyRecord != null) {
                    lyRecord.setVisibility(View.GONE);
                }
                voicePath = null;

                //Checking dynamic permission
                if (checkPermission(Manifest.permission.RECORD_AUDIO) &&
                        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    initiateVoiceMessage();
                } else {
                    requestPermission();
                }
                return true;
            }
        });
    }

    private void initiateVoiceMessage() {
        // Built once and then reused on later holds. The play, stop, wave, duration, remove and
        // holding views are handed to VoiceMessage, and its events come back through onPlay,
        // onFinishRecord and onUploadCancle, because setListener(this) is called.
        if (voiceMessage == null) {
            voiceMessage = new VoiceMessage(mContext);
            voiceMessage.setListener(this);
            voiceMessage
                    .setPlay((Button) findViewById(R.id.play))
                    .setStop((Button) findViewById(R.id.stop))
                    .setWave((AudioWaveView) findViewById(R.id.wave))
                    .setDurationView((TextView) findViewById(R.id.durationView))
                    .setRecordLayout(findViewById(R.id.lyRecord))
                    .setProgressLayout(prgUpload)
                    .setRemoveButton(btnRemoveAudio)
                    .setHoldingButtonLayout(voiceButton)
                    .setSlideToCancel(findViewById(R.id.slide_to_cancel))
                    .setAnimationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    // asks for record audio, then read storage, then write storage permission in turn
    private void requestPermission() {

        // Each denial toast uses this prefix followed by a fixed suffix that names the refused
        // permission.
        final String message = mLanguage.getText("invalid_permission");

        if (mContext != null) {
            askCompactPermission(Manifest.permission.RECORD_AUDIO, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    askCompactPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionResult() {
                        @Override
                        public void permissionGranted() {
                            askCompactPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResult() {
                                @Override
                                public void permissionGranted() {
                                    // Reached only when all three grants succeed in turn; any
                                    // denial ends the chain at that step with a toast.
                                    initiateVoiceMessage();
                                }

                                @Override
                                public void permissionDenied() {
                                    if (mContext != null) {
                                        Toast.makeText(mContext, message + "Manifest_WRITE_EXTERNAL_STORAGE", Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void permissionForeverDenied() {
                                    if (mContext != null) {
                                        Toast.makeText(mContext, message + "Manifest_WRITE_EXTERNAL_STORAGE", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void permissionDenied() {
                            if (mContext != null) {
                                Toast.makeText(mContext, message + "Manifest_READ_EXTERNAL_STORAGE", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void permissionForeverDenied() {
                            if (mContext != null) {
                                Toast.makeText(mContext, message + "Manifest_READ_EXTERNAL_STORAGE", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

                @Override
                public void permissionDenied() {
                    if (mContext != null) {
                        Toast.makeText(mContext, message + "Manifest_RECORD_AUDIO", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void permissionForeverDenied() {
                    if (mContext != null) {
                        Toast.makeText(mContext, message + "Manifest_RECORD_AUDIO", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }


    }

    /**
     * Asks mContext whether this process or its caller holds the permission, and returns true only
     * for PERMISSION_GRANTED. It therefore needs onCreate to have set mContext first.
     */
    public boolean checkPermission(String PERMISSION) {
        int res = mContext.checkCallingOrSelfPermission(PERMISSION);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Without a bundle, photoUri and answerText stay null and questionId stays 0. getLong also
     * returns 0 when only the key is absent.
     */
    private void initExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            photoUri = bundle.getParcelable(SELECT_PHOTO_URI);
            questionId = bundle.getLong(QUESTION_ID);
            answerText = bundle.getString(ANSWER_TEXT);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass runs first, so the keyboard is hidden after back handling has started
        // finishing the activity.
        super.onBackPressed();
        hideSoftKeyboard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling the superclass or inflating anything, so this activity adds
        // no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home case has no return or break, so after finish() it still falls through to the
        // superclass handler.
        switch (id) {
            case android.R.id.home:
                hideSoftKeyboard();
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static void startActivity(Context mContext, Uri uri, long questionId) {
        Intent intent = new Intent(mContext, ChoosePhotoActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows a launch from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SELECT_PHOTO_URI, uri);
        intent.putExtra(QUESTION_ID, questionId);
        mContext.startActivity(intent);
    }

    public static void startActivityViaMessage(Context mContext, Uri uri, long questionId, String answerText) {
        Intent intent = new Intent(mContext, ChoosePhotoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SELECT_PHOTO_URI, uri);
        intent.putExtra(QUESTION_ID, questionId);
        // The only difference from startActivity: this text prefills edtAnswer, and null or empty
        // text leaves the field blank.
        intent.putExtra(ANSWER_TEXT, answerText);
        mContext.startActivity(intent);
    }

    private Model model = new Model();

    public class Model {
        private String mamad;
    }


    //from progress request body interface
    @Override
    public void onProgressUpdate(int percentage) {
        // Both the image body and the voice body report here, so when both parts are sent they
        // drive the same single bar.
        prgUpload.setProgress(percentage);
    }

    /**
     * Upload failure and completion are handled by the PostAnswer listener in sendAnswerImage, not
     * by these callbacks.
     */
    @Override
    public void onError() {

    }

    @Override
    public void onFinish() {

    }

    //from voice recorder callback listener
    @Override
    public void onPlay(SamoPlayer samoPlayer) {
        // Keeps one player active at a time. A different player that starts stops the previous
        // one, and a repeat report from the same player changes nothing.
        if (currentPlayer != null && !samoPlayer.equals(currentPlayer)) {

            currentPlayer.stop();
        }
        currentPlayer = samoPlayer;
    }

    @Override
    public void onFinishRecord(String filePath) {
        // Once a recording is finished, Send can go through with text and this voice part even
        // when no photo was chosen.
        voicePath = filePath;

    }

    @Override
    public void onUploadCancle() {
        // The remove button dropped the recording, so Send goes without it.
        voicePath = null;
    }
}
