/*
 * Shows the user's profile screen with name, phone number and avatar, plus buttons for credit
 * charging, turnover, notification options and name editing. The name comes from Social and is
 * replaced by the my_account row when that table holds exactly one row. A new avatar goes through
 * pick, square crop, resize, local save, memory cache and a background upload, and the
 * UploadManager callbacks restore the views through G.HANDLER. The caller learns of changes
 * through the result codes RESULT_FULL_NAME and RESULT_USER_PHOTO_BITMAP, and the header block
 * scales as the app bar collapses.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.dialogs.ChargeCreditDialog;
import com.talmetec.teleyare.helper.DBHelper;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.module.UploadManager;
import com.talmetec.teleyare.views.ViewManager;
import com.x.caching.BaseCacheController;

import java.io.File;

public class AccountActivity extends BaseActivity implements UploadManager.Listener {

    /**
     * Extra key read from the name editor's result data and written into this screen's own result.
     */
    public static final String EXTRA_FULL_NAME = "EXTRA_FULL_NAME";
    /**
     * Shared-element transition name used by startActivity_forResult.
     */
    public static final String EXTRA_IMAGE = "AccountActivity:image";
    /**
     * These two values are result codes, not request codes. setResult uses them so the caller can
     * tell a name change from a new photo.
     */
    public static final int RESULT_FULL_NAME = 68479;
    public static final int RESULT_USER_PHOTO_BITMAP = 68478;

    /**
     * Width and height in pixels that a cropped photo is resized to before it is saved and
     * uploaded.
     */
    private static final int CROP_SIZE = 500;

    private TextView tvTitle, tvUserName;
    private LinearLayout lyUserProfile;
    private Social mSocial;
    private View loadingView;
    private ImageView imgProfilePicture;
    private String mUserFullName;
    private float mX;

    private CacheControllerCompat mCacheControllerCompat;

    /**
     * Order matters here. mSocial is set before anything reads it, and mUserFullName is settled
     * (Social first, then the database) before m_init_btnUsername shows it. lyUserProfile is bound
     * before the app bar listener that scales it is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mCacheControllerCompat = CacheControllerCompat.getInstance(getApplicationContext());

        mSocial = Social.getInstance(this);

        setContentView(R.layout.activity_account);

        mLanguage = Language.getInstance(this);

        mUserFullName = mSocial.getFullName();

        m_init_userData();

        lyUserProfile = (LinearLayout) findViewById(R.id.lyUserProfile);

        loadingView = findViewById(R.id.loadingView);

        initActionBar();

        m_init_btnAccountCharge();
        m_init_btnAccountTurnover();
        initiateNotifyOption();

        m_init_tvTitle();
        m_init_fabChangeUserPicture();
        m_init_btnUsername();
        m_init_imgProfilePicture() ;
        m_init_tvPhoneNumber() ;
        m_init_appBarLayout() ;
    }

    /**
     * Every result goes through both handlers. Each one acts only on its own codes and ignores the
     * rest, and the superclass then sees the result too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        m_activityResult_forFullName(requestCode, resultCode, data);
        m_activityResult_forUserPhoto(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * The up arrow behaves like back. Every item is reported as handled, so nothing reaches the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    /**
     * Acts only when its second argument, which onActivityResult fills with the result code, is 0
     * and data exists. It then shows the name in both labels and puts it in a RESULT_FULL_NAME
     * result for the caller.
     */
    private void m_activityResult_forFullName(int code, int requestCode, Intent data) {

        if (requestCode == 0 && data != null) {
            String fullName = data.getStringExtra(EXTRA_FULL_NAME);

            mUserFullName = fullName;

            tvUserName.setText(fullName);
            tvTitle.setText(fullName);

            //return full name user selected
            Intent intent = new Intent();
            intent.putExtra(EXTRA_FULL_NAME, fullName);

            setResult(RESULT_FULL_NAME, intent);

        }
    }

    /**
     * This runs in two passes. First, an image picked with Crop.REQUEST_PICK and RESULT_OK is sent
     * to the square crop screen, which writes to the file "cropped" in the cache directory.
     * Second, that crop's result arrives with Crop.REQUEST_CROP and goes to m_handleCrop whatever
     * its result code.
     */
    private void m_activityResult_forUserPhoto(int requestCode, int resultCode, Intent data) {

        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));

            Crop.of(data.getData(), destination).asSquare().start(this);
        } else if (requestCode == Crop.REQUEST_CROP) {
            m_handleCrop(resultCode, data);
        }
    }

    private void m_init_btnAccountCharge() {

        findViewById(R.id.btnAccountCharge).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ChargeCreditDialog chargeCreditDialog = new ChargeCreditDialog(AccountActivity.this);
                chargeCreditDialog.show();

            }
        });

    }

    private void initiateNotifyOption() {

        findViewById(R.id.btnNotifyOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyOptionActivity.startNotifyOptionActivity(getApplicationContext());
            }
        });
    }

    private void m_init_btnAccountTurnover() {

        findViewById(R.id.btnAccountTurnover).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TurnoverActivity.startActivity(AccountActivity.this);
            }
        });

    }

    private void m_init_fabChangeUserPicture() {

        findViewById(R.id.fabChangeUserPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crop.pickImage(AccountActivity.this);
            }


        });


    }

    /**
     * Falls back to "-----" when neither Social nor the database supplied a name. The edit row is
     * optional in the layout, and tapping it opens FullNameActivity with request code 0.
     */
    private void m_init_btnUsername() {

        tvUserName = (TextView) findViewById(R.id.tvUserName);

        View btnUserName = findViewById(R.id.btnUserName);
        if (mUserFullName == null)
            mUserFullName = "-----";

        tvUserName.setText(mUserFullName);

        if (btnUserName != null)
            btnUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullNameActivity.startActivity_forResult(0, AccountActivity.this);
                }
            });

    }

    private void m_init_imgProfilePicture() {

        imgProfilePicture = (ImageView) findViewById(R.id.imgProfilePicture);
        imgProfilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looks up the bitmap at the local photo path, which m_handleCrop fills. When
                // nothing is found, the default photo resource is shown instead.
                Bitmap mUserPhoto = mCacheControllerCompat.
                        get(new File(mSocial.getLocalUserPhotoUrl()));

                if (mUserPhoto != null)
                    PhotoViewActivity.startActivity(AccountActivity.this, mUserPhoto);
                else
                    PhotoViewActivity.startActivity(AccountActivity.this,
                            ViewManager.getInstance().getDefaultUserPhotoResId(AccountActivity.this));

            }
        });

        m_loadUserPhotoFromLocal(imgProfilePicture);

    }

    private void m_init_tvPhoneNumber() {

        TextView tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);

        if (tvPhoneNumber != null)
            tvPhoneNumber.setText(mSocial.getPhoneNumber());
    }

    private void m_init_appBarLayout() {

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (appBarLayout != null) {

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                    // Records the block's x once. A reading of 0 is taken again on the next offset
                    // change.
                    if (mX == 0) {
                        mX = lyUserProfile.getX();
                    }

                    // verticalOffset runs from 0 (expanded) to minus the total scroll range
                    // (collapsed), so ratioScroll goes from 0 to 1. For example, a range of 300
                    // and an offset of -150 give 0.5. Both axes get the same value, which keeps
                    // the block's proportions.
                    float ratioScroll = (float) -verticalOffset / (float) appBarLayout.getTotalScrollRange();

                    lyUserProfile.setScaleY(ViewManager.getRatio(ratioScroll, 1, 3));
                    lyUserProfile.setScaleX(ViewManager.getRatio(ratioScroll, 1, 3));

                }
            });

        }


    }

    /**
     * The title shows Social's name, not the database name chosen in onCreate.
     */
    private void m_init_tvTitle() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        if (tvTitle != null)
            tvTitle.setText(mSocial.getFullName());
    }

    private void m_activityResult_userPhoto_androidMode(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            Uri selectedImage = data.getData();
            final String filePath = UploadManager.getPath(this, selectedImage);
            imgProfilePicture.setImageBitmap(mCacheControllerCompat.get(new File(filePath)));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    UploadManager.uploadProfileAvatar(new File(filePath),
                            G.BASE_URL_MOBILE_API_v0 + "uploadCustomerProfileImage/"
                                    + mSocial.getUserUuid(), mSocial.getToken());
                }
            }).start();
        }

    }

    private void m_pick_and_crop_photo_androidMode() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra("crop", "true");

        photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        photoPickerIntent.putExtra("scale", true);
        photoPickerIntent.putExtra("outputX", 200);
        photoPickerIntent.putExtra("outputY", 200);
        photoPickerIntent.putExtra("aspectX", 1);
        photoPickerIntent.putExtra("aspectY", 1);


        startActivityForResult(photoPickerIntent, 1);

    }

    /**
     * Loads the image at mSocial.getUserPhotoUrl() into the view as a circle, with the default
     * male avatar shown while loading and on error.
     */
    private void m_loadUserPhotoFromLocal(ImageView imageView) {

        ImageDownloader.with(getApplicationContext())
                .url(mSocial.getUserPhotoUrl())
                .placeholder(R.drawable.ic_def_avatar_male)
                .error(R.drawable.ic_def_avatar_male)
                .circleBitmap()
                .into(imageView)
                .start();
    }

    private Bitmap m_getStandardReSizedBitmap(Bitmap bitmap) {

        return Bitmap.createScaledBitmap(bitmap, 200, 200, false);

    }

    /**
     * On success, resizes the crop output to CROP_SIZE square and saves it at the local photo
     * path. It also caches the photo in memory so the avatar tap handler finds it, starts the
     * upload and sets RESULT_USER_PHOTO_BITMAP. On Crop.RESULT_ERROR it shows the error message,
     * and a cancelled crop does nothing.
     */
    private void m_handleCrop(int resultCode, Intent result) {

        if (resultCode == RESULT_OK) {

            Bitmap mUserPhoto = BaseCacheController.getResizedBitmap(Crop.getOutput(result),
                    CROP_SIZE, CROP_SIZE);
            String filePath = mSocial.getLocalUserPhotoUrl();

            mSocial.saveUserPhotoToLocal(filePath, mUserPhoto);

            //put user photo image in memory cache
            mCacheControllerCompat.putInMemoryOnly(filePath, mUserPhoto);

            m_upload_userPhoto_onServer(filePath);

            setResult(RESULT_USER_PHOTO_BITMAP);

        } else if (resultCode == Crop.RESULT_ERROR) {

            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void m_upload_userPhoto_onServer(final String filePath) {

        // The avatar stays hidden behind the loading view until onUploadFinished or onFail
        // restores both views.
        loadingView.setVisibility(View.VISIBLE);
        imgProfilePicture.setVisibility(View.GONE);

        // The extension is the text after the last dot, so "photo.jpg" gives "jpg". With no dot,
        // lastIndexOf returns -1 and the whole path is compared. Only the five listed extensions
        // start an upload; for any other, the views stay as set above.
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        if (extension.equals("img") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("gif") || extension.equals("png")) {

            // The upload runs on a new thread so the network call stays off the calling thread. It
            // reports back through this activity's Listener methods.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String serverUrl = G.BASE_URL_MOBILE_API_v1 +
                            "uploadCustomerProfileImage/" + mSocial.getUserUuid();

                    UploadManager.uploadProfileAvatar(new File(filePath),
                            serverUrl, mSocial.getToken(), AccountActivity.this);
                }

            }).start();
        }


    }

    /**
     * Overrides mUserFullName only when my_account has exactly one row; with zero rows or several,
     * the Social name stays. Only a NullPointerException is caught.
     */
    private void m_init_userData() {

        try {

            SQLiteDatabase sqLiteDatabase = DBHelper.getInstance(this).getWritableDatabase();

            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM my_account ", null);

            if (cursor.getCount() == 1) {

                while (cursor.moveToNext()) {
                    mUserFullName = cursor.getString(cursor.getColumnIndex("fullname"));
                }
                cursor.close();
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }

    /**
     * Starts this screen for a result with the given request code and animates view into it under
     * the transition name EXTRA_IMAGE.
     */
    public static void startActivity_forResult(int code, BaseActivity baseActivity, View view) {
        final Intent intent = new Intent(baseActivity, AccountActivity.class);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(baseActivity, view,
                EXTRA_IMAGE);
        ActivityCompat.startActivityForResult(baseActivity, intent, code, options.toBundle());
    }

    /**
     * May be called from the upload thread, so all view changes are posted to G.HANDLER. The
     * avatar is then reloaded from the URL the upload returned.
     */
    @Override
    public void onUploadFinished(final String url) {

        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                imgProfilePicture.setVisibility(View.VISIBLE);

                ImageDownloader.with(getApplicationContext())
                        .url(url)
                        .placeholder(0)
                        .error(R.drawable.ic_def_avatar_male)
                        .circleBitmap()
                        .into(imgProfilePicture)
                        .start();
            }
        });
    }

    /**
     * Restores both views without changing the image, so the previous avatar stays shown.
     */
    @Override
    public void onFail(Exception e) {
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                imgProfilePicture.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        });
    }
}
