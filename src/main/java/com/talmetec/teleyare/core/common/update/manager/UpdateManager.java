package com.talmetec.teleyare.core.common.update.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.talmetec.teleyare.BuildConfig;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.core.common.update.manager.classes.GetLatestVersion;
import com.talmetec.teleyare.core.common.update.manager.model.Model;
import com.talmetec.teleyare.core.common.update.manager.ui.UpToDateDialog;
import com.talmetec.teleyare.core.common.update.manager.ui.UpdateDialog;
import com.talmetec.teleyare.logic.Social;

import java.io.File;

/**
 * Reads the installed version, asks the server for the latest one and shows the matching update
 * dialog; also opens the store page and installs a downloaded APK.
 */
public class UpdateManager {

    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public int getCurrentVersionCode() {
        PackageInfo info = m_getPackageInfo();
        return info == null ? BuildConfig.VERSION_CODE : info.versionCode;
    }

    public String getCurrentVersionName() {
        PackageInfo info = m_getPackageInfo();
        return info == null || info.versionName == null ? BuildConfig.VERSION_NAME : info.versionName;
    }

    /**
     * Automatic check: an optional update is skipped once the user chose "don't show again", and
     * an up-to-date app shows nothing.
     */
    public void initiate() {
        initiate(true, false);
    }

    /**
     * Dialogs need a BaseActivity context; with another context the check only runs.
     *
     * @param respectDontShow skip an optional update when Social.isUpdateDontShow()
     * @param showUpToDate    tell the user when the app is already up to date
     */
    public void initiate(final boolean respectDontShow, final boolean showUpToDate) {
        GetLatestVersion getLatestVersion = new GetLatestVersion(mContext);
        getLatestVersion.setListener(new GetLatestVersion.Listener() {
            @Override
            public void onUpToDate(Model data) {
                if (showUpToDate && m_canShowDialog())
                    new UpToDateDialog(mContext).run();
            }

            @Override
            public void onUnnecessary(Model data) {
                if (respectDontShow && Social.getInstance(mContext).isUpdateDontShow())
                    return;
                if (m_canShowDialog())
                    new UpdateDialog((BaseActivity) mContext, data).show();
            }

            @Override
            public void onNecessary(Model data) {
                if (m_canShowDialog())
                    new UpdateDialog((BaseActivity) mContext, data).necessary().show();
            }

            @Override
            public void onFail(Throwable t) {
            }

            @Override
            public void onError(String error) {
            }
        });
        getLatestVersion.sendRequest();
    }

    /**
     * Opens this app's page in a store app, or in the browser when no store app is installed.
     */
    public void goUpdateOtherMarkets() {
        String packageName = BuildConfig.APPLICATION_ID;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            mContext.startActivity(intent);
        }
    }

    /**
     * Hands the downloaded APK to the package installer (through the FileProvider from API 24).
     */
    public void open_file(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, BuildConfig.APPLICATION_ID, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private boolean m_canShowDialog() {
        return mContext instanceof BaseActivity && !((BaseActivity) mContext).isFinishing();
    }

    private PackageInfo m_getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
