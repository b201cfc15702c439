// Stand-in for the unserved library marshmallowpermissionhelper: an AppCompatActivity that asks the
// platform for one permission and reports the answer through a PermissionResult.
package permission.auron.com.marshmallowpermissionhelper;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

/**
 * Only one permission can be asked for at a time in this stub, while the library also offers
 * askCompactPermissions for an array of permissions.
 */
public class ActivityManagePermission extends AppCompatActivity {

    private static final int FIRST_REQUEST_CODE = 0x4d00;
    private final SparseArray<PermissionResult> mPending = new SparseArray<>();
    private int mNextRequestCode = FIRST_REQUEST_CODE;

    /** Answers at once when the permission is already held, otherwise after the platform dialog. */
    public void askCompactPermission(String permission, PermissionResult result) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            result.permissionGranted();
            return;
        }
        int requestCode = mNextRequestCode++;
        if (mNextRequestCode > FIRST_REQUEST_CODE + 0xff) {
            mNextRequestCode = FIRST_REQUEST_CODE;
        }
        mPending.put(requestCode, result);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResult result = mPending.get(requestCode);
        if (result == null) {
            return;
        }
        mPending.remove(requestCode);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            result.permissionGranted();
        } else if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            result.permissionForeverDenied();
        } else {
            result.permissionDenied();
        }
    }
}
