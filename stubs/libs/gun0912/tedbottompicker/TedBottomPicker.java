// Stand-in for the unserved library TedBottomPicker 1.x: a bottom sheet with a camera tile and a
// gallery tile; the photo taken or the image picked goes back to the listener as a Uri.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TedBottomPicker extends BottomSheetDialogFragment {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private Builder mBuilder;
    private Uri mCameraUri;

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "TedBottomPicker");
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        if (mBuilder == null) {
            // recreated without its builder: nothing to hand the image to
            dismissAllowingStateLoss();
            return;
        }
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getContext());
        title.setText(mBuilder.mTitle);
        title.setTextColor(Color.BLACK);
        title.setPadding(0, 0, 0, pad);
        root.addView(title);
        // Only a camera tile and a gallery tile are laid out in this stub, whereas the library's
        // sheet also shows the device's recent images in a grid, where tapping one picks it
        // directly.
        LinearLayout tiles = new LinearLayout(getContext());
        tiles.addView(tile(mBuilder.mCameraTile, pad, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        }));
        tiles.addView(tile(android.R.drawable.ic_menu_gallery, pad, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        }));
        root.addView(tiles);
        dialog.setContentView(root);
        BottomSheetBehavior.from((View) root.getParent()).setPeekHeight(mBuilder.mPeekHeight);
    }

    private ImageView tile(int drawable, int pad, View.OnClickListener listener) {
        ImageView tile = new ImageView(getContext());
        tile.setImageResource(drawable);
        tile.setBackgroundColor(Color.LTGRAY);
        tile.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pad * 6, pad * 6);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMarginEnd(pad);
        tile.setLayoutParams(params);
        tile.setOnClickListener(listener);
        return tile;
    }

    private void openCamera() {
        try {
            mCameraUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            // no camera app, or no storage to write the photo to
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK) {
            uri = requestCode == REQUEST_CAMERA ? mCameraUri : data != null ? data.getData() : null;
        }
        if (uri != null && mBuilder != null) {
            mBuilder.mListener.onImageSelected(uri);
        }
        dismissAllowingStateLoss();
    }

    public static class Builder {
        private OnImageSelectedListener mListener;
        private int mPeekHeight;
        private int mCameraTile = android.R.drawable.ic_menu_camera;
        private String mTitle = "";

        public Builder(FragmentActivity activity) {
            mPeekHeight = activity.getResources().getDisplayMetrics().heightPixels / 2;
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setPeekHeight(int peekHeight) {
            mPeekHeight = peekHeight;
            return this;
        }

        public Builder setCameraTile(int drawable) {
            mCameraTile = drawable;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public TedBottomPicker create() {
            TedBottomPicker picker = new TedBottomPicker();
            picker.mBuilder = this;
            return picker;
        }
    }
}
