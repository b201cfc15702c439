/*
 * Shows document thumbnails in a RecyclerView, sizing each cell by whether the document is an
 * image, video or PDF and showing its view count. Thumbnails come through a CacheControllerCompat
 * built in onCreateViewHolder, because the constructor receives no Context. Each holder's fill
 * requests its thumbnail and swaps it in, with an animation when isDownloaded is true. Item clicks
 * go to the OnAdapterListener with the model read from the clicked view's tag. onStop cancels
 * pending downloads and clears the cache, while setGalleryModels and add change the list and
 * refresh every row.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.expert.docoument.DocoumentModel;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.views.animations.OnSwitchAnimationListener;
import com.talmetec.teleyare.views.animations.SwitchZoomFadeAnimation;
import com.x.caching.UltraBitmapDiskCacheDownloaderController;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter._ViewHolder> {

    // ------------------------------------------------------------------------------------------- Variables
    private java.util.ArrayList<DocoumentModel> mGalleryModelList;
    private Context mContext;
    private CacheControllerCompat mCacheControllerCompat;
    private OnAdapterListener mListener;
    private List<_ViewHolder> mViewHolderList;
    private boolean mStop;

    // ------------------------------------------------------------------------------------------- Constructor
    public GalleryAdapter(ArrayList<DocoumentModel> galleryModelList) {
        // A null list is replaced by an empty one, so getItemCount and add never work on null.
        mGalleryModelList = galleryModelList == null ? new ArrayList<DocoumentModel>() : galleryModelList;
        mViewHolderList = new ArrayList<>();
    }

    // ------------------------------------------------------------------------------------------- _ViewHolder
    @Override
    public _ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery, viewGroup, false);
        // The context and cache controller come from the inflated view because the constructor has
        // none. Each call builds a new controller, so every holder uses the most recent one.
        // RecyclerView creates a holder before binding it, so both are set before fill runs.
        mContext = view.getContext();
        mCacheControllerCompat = new CacheControllerCompat(Social.getInstance(mContext).getCacheDir().getPath());
        mCacheControllerCompat.setMaxWidthHeightSize(400);

        _ViewHolder dataObjectHolder = new _ViewHolder(view);
        // Each created holder is kept in mViewHolderList; the shown code only ever adds to it.
        mViewHolderList.add(dataObjectHolder);

        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(_ViewHolder viewHolder, int i) {
        DocoumentModel galleryModel = mGalleryModelList.get(i);
        // Storing the model as a tag lets the click handler read it back from the clicked view
        // instead of tracking a position.
        viewHolder.imgDocument.getRootView().setTag(galleryModel);

        viewHolder.fill(galleryModel);
    }

    @Override
    public int getItemCount() {
        return mGalleryModelList.size();
    }

    // ------------------------------------------------------------------------------------------- Methods
    public void add(DocoumentModel galleryModel) {
        mGalleryModelList.add(galleryModel);
        // Appends at the end and rebinds every row rather than notifying a single insertion.
        notifyDataSetChanged();
    }

    public void setOnAdapterListener(OnAdapterListener listener) {
        mListener = listener;
    }


    // ------------------------------------------------------------------------------------------- Interface Adapter Listener
    public interface OnAdapterListener {
        public void onClickGallery(View v, DocoumentModel galleryModel);
    }

    /**
     * Sets mStop, then cancels downloads and clears the cache. If no holder was ever created the
     * controller is still null, and only the flag changes.
     */
    public void onStop() {
        mStop = true;

        if (mCacheControllerCompat != null) {
            mCacheControllerCompat.cancelAllDownload();
            mCacheControllerCompat.clearCache();
        }
    }

    // ------------------------------------------------------------------------------------------- Start Class _ViewHolder
    public class _ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // ---------------------------------------------------------------------------------------- Variables
        public ImageView imgDocument;
        public ImageView imgPlay;
        public TextView tvViewCount;
        public View loadingView;
        public View lyRoot;

        // ---------------------------------------------------------------------------------------- Constructor
        public _ViewHolder(View itemRootView) {
            super(itemRootView);

            // View
            imgDocument = (ImageView) itemRootView.findViewById(R.id.imgDocument);
            imgPlay = (ImageView) itemRootView.findViewById(R.id.imgPlay);
            tvViewCount = (TextView) itemRootView.findViewById(R.id.tvViewCount);
            loadingView = itemRootView.findViewById(R.id.loadingView);
            lyRoot = itemRootView.findViewById(R.id.lyRoot);

            // Event
            itemRootView.setOnClickListener(this);
        }

        // ---------------------------------------------------------------------------------------- Event
        @Override
        public void onClick(View v) {
            v.getTag();
            // The listener is checked on each click, so clicks made before setOnAdapterListener is
            // called are ignored.
            if (mListener != null)
                mListener.onClickGallery(v, (DocoumentModel) v.getTag());
        }

        public void fill(DocoumentModel galleryModel) {
            // Images and PDFs get the normal width with no play icon, and videos get the video
            // width with the play icon. A document of none of these types keeps whatever width and
            // icon the recycled holder last had.
            if (galleryModel.isImage()) {

                lyRoot.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.gallery_width_normal);
                imgPlay.setVisibility(View.GONE);
            } else if (galleryModel.isVideo()) {
                lyRoot.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.gallery_width_video);
                imgPlay.setVisibility(View.VISIBLE);
            } else if (galleryModel.isPdf()) {
                lyRoot.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.gallery_width_normal);
                imgPlay.setVisibility(View.GONE);
            }

            // The view count is cast to int, which drops any fraction (12.9 becomes 12), then
            // turned into a string and passed through Helper.ConvertLatinNumberToPesian.
            tvViewCount.setText(Helper.ConvertLatinNumberToPesian("" + (int) galleryModel.getViewCount()));

            m_download_pictures_from_url_and_show_it(galleryModel);
        }

        // -------------------------------------------------------------------------------------------------- Downloader
        private void m_download_pictures_from_url_and_show_it(final DocoumentModel galleryModel) {
            // Stops any zoom-fade still running from this holder's previous bind before a new
            // request starts.
            imgDocument.clearAnimation();
            // Download Picture
            mCacheControllerCompat.get(imgDocument, galleryModel.getThumbnail(),
                    new UltraBitmapDiskCacheDownloaderController.UltraBitmapDiskCacheURLControllerListener() {
                        @Override
                        public void onStartingDownload(String url) {
                            // Clearing the bitmap at start keeps a recycled holder from showing
                            // the previous document's thumbnail while the new one loads.
                            imgDocument.setImageBitmap(null);
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onDownloading(float percent) {
                        }

                        @Override
                        public void onFinish(String url, final Bitmap cachedBitmap, boolean isDownloaded) {
                            loadingView.setVisibility(View.GONE);
                            // When isDownloaded is true, the bitmap is swapped in through
                            // SwitchZoomFadeAnimation, with 200 as its duration argument, and is
                            // set inside onSwitch. Otherwise it is set at once without animation.
                            if (isDownloaded) {
                                new SwitchZoomFadeAnimation(imgDocument, 200, new OnSwitchAnimationListener() {
                                    @Override
                                    public void onSwitch(View view) {
                                        imgDocument.setImageBitmap(cachedBitmap);
                                    }
                                })
                                        .start();

                            } else {
                                imgDocument.setImageBitmap(cachedBitmap);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // On failure the image shows the platform warning drawable in place of
                            // a thumbnail.
                            imgDocument.setImageBitmap(null);
                            imgDocument.setImageResource(android.R.drawable.stat_sys_warning);
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }// ------------------------------------------------------------------------------------------- End Class _ViewHolder

    /**
     * The list must not be null: copying it throws on null. The adapter's own list is
     * cleared and refilled in place.
     */
    public void setGalleryModels(List<DocoumentModel> docoumentModel) {
        // Copying before clearing keeps the data when the caller passes the adapter's own list.
        // Otherwise clear would empty that list before addAll read it.
        final ArrayList<DocoumentModel> newItems = new ArrayList<DocoumentModel>(docoumentModel);
        mGalleryModelList.clear();
        mGalleryModelList.addAll(newItems);
        notifyDataSetChanged();
    }
}
