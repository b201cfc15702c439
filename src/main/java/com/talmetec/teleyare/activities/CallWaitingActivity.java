/*
 * Shows a timed waiting screen for a call to an expert: the name, short bio and photo from the
 * launch extras, plus a looping ringing animation. Two status layouts appear after one and three
 * seconds, and the screen finishes itself after ten seconds. All three timings are delayed posts
 * on G.HANDLER made from onCreate.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.helper.ImageDownloader;

public class CallWaitingActivity extends BaseActivity {

    private ImageView imgExpertPhoto;
    private TextView tvShortBio;
    private TextView tvExpertName;
    private String imageUrl, expertName, expertBio, categoryId, expertUuid;
    /**
     * Milliseconds until the screen closes; 10_000 is ten seconds, after the 1 s and 3 s reveals.
     */
    private long DURATION_LENGTH_FOR_SHOW_ACTIVITY = 10_000;
    private View lyConnectingToExpert, lyConnectingToCustomer;
    private Context mContext;
    private Handler mHandler;

    private static String EXPERT_IMAGE_URL = "EXPERT_IMAGE_URL";
    private static String EXPERT_NAME = "EXPERT_NAME";
    private static String EXPERT_SHORT_BIO = "EXPERT_SHORT_BIO";
    private static String EXPERT_CATEGORY_ID = "EXPERT_CATEGORY_ID";
    private static String EXPERT_UUID = "EXPERT_UUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_waiting);
        initActionBar();
        // initExtra and findViews must run before initateExpertInfo, which reads both the
        // extracted strings and the found views.
        initExtra();
        findViews();
        mContext = getApplicationContext();
        initateExpertInfo();
        showConnectingToExpert();
        showConnectingToCustomer();

        // Whatever else happens on screen, finish runs once DURATION_LENGTH_FOR_SHOW_ACTIVITY has
        // passed.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DURATION_LENGTH_FOR_SHOW_ACTIVITY);

        mContext = getApplicationContext();
        // mContext is set just above, so the null check in initGifLoading passes here.
        initGifLoading(R.drawable.ringing_phone);
    }

    /**
     * Reveals the first status layout one second after onCreate; showConnectingToCustomer follows
     * at three seconds, so they appear in that order.
     */
    private void showConnectingToExpert() {
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                lyConnectingToExpert.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    private void showConnectingToCustomer() {
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                lyConnectingToCustomer.setVisibility(View.VISIBLE);
            }
        }, 3000);
    }

    private void initateExpertInfo() {
        // All three values must be present; if any is missing, the views keep what the layout
        // defines and no image load starts.
        if (expertName != null && expertBio != null && imageUrl != null) {
            tvExpertName.setText(expertName);
            tvShortBio.setText(expertBio);
            // The same default avatar is used while loading and on failure.
            ImageDownloader.with(mContext).url(imageUrl).placeholder(R.drawable.ic_def_avatar_male)
                           .error(R.drawable.ic_def_avatar_male).into(imgExpertPhoto).circleBitmap().start();
        }
    }

    private void initExtra() {
        // getString returns null for an absent key; startCallWaitingActivity sends only image,
        // name and bio, so categoryId and expertUuid stay null on that path.
        Bundle bundle = getIntent().getExtras();
        imageUrl = bundle.getString(EXPERT_IMAGE_URL);
        expertName = bundle.getString(EXPERT_NAME);
        expertBio = bundle.getString(EXPERT_SHORT_BIO);
        categoryId = bundle.getString(EXPERT_CATEGORY_ID);
        expertUuid = bundle.getString(EXPERT_UUID);
    }

    private void findViews() {
        imgExpertPhoto = (ImageView) findViewById(R.id.imgExpertPhoto);
        tvExpertName = (TextView) findViewById(R.id.tvExpertName);
        tvShortBio = (TextView) findViewById(R.id.tvShortBio);
        lyConnectingToExpert = findViewById(R.id.lyConnectingToExpert);
        lyConnectingToCustomer = findViewById(R.id.lyConnectingToCustomer);
    }

    private void initGifLoading(int gifincId) {
        if (mContext != null) {
            ImageView imgLoader = (ImageView) findViewById(R.id.imgLoad);
            // Loads the drawable as an animated GIF; DiskCacheStrategy.SOURCE keeps the source
            // data in Glide's disk cache rather than transformed output.
            Glide.with(mContext).load(gifincId).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgLoader);
        }
    }

    public static void startCallWaitingActivity(BaseActivity mContext, String imageUrl, String expertName,
        String expertShortBio) {
        Intent intent = new Intent(mContext, CallWaitingActivity.class);
        intent.putExtra(EXPERT_IMAGE_URL, imageUrl);
        intent.putExtra(EXPERT_NAME, expertName);
        intent.putExtra(EXPERT_SHORT_BIO, expertShortBio);
        mContext.startActivity(intent);
    }
}
