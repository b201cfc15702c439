// Stand-in for the unserved library TedPermission 1.x: checks the permissions and asks for the
// missing ones, one after another, through the activity's ActivityManagePermission.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class TedPermission {

    private final FragmentActivity mActivity;
    private PermissionListener mListener;
    private String mDeniedMessage;
    private String[] mPermissions = new String[0];
    private final ArrayList<String> mDenied = new ArrayList<>();

    public TedPermission(FragmentActivity activity) {
        mActivity = activity;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        mDeniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void check() {
        mDenied.clear();
        ask(0);
    }

    /**
     * Permissions are asked for one at a time here, each after the answer to the one before.
     * TedPermission instead asks for all the missing ones together from an activity of its own, so
     * it needs no host activity.
     */
    private void ask(final int index) {
        if (index == mPermissions.length) {
            finish();
            return;
        }
        final String permission = mPermissions[index];
        if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            ask(index + 1);
        } else if (mActivity instanceof ActivityManagePermission) {
            ((ActivityManagePermission) mActivity).askCompactPermission(permission, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    ask(index + 1);
                }

                @Override
                public void permissionDenied() {
                    mDenied.add(permission);
                    ask(index + 1);
                }

                @Override
                public void permissionForeverDenied() {
                    permissionDenied();
                }
            });
        } else {
            // no host to deliver the platform's answer: a permission not held counts as denied
            mDenied.add(permission);
            ask(index + 1);
        }
    }

    private void finish() {
        if (mDenied.isEmpty()) {
            mListener.onPermissionGranted();
            return;
        }
        if (mDeniedMessage != null && !mActivity.isFinishing()) {
            new AlertDialog.Builder(mActivity).setMessage(mDeniedMessage).setPositiveButton(android.R.string.ok, null).show();
        }
        mListener.onPermissionDenied(new ArrayList<>(mDenied));
    }
}
