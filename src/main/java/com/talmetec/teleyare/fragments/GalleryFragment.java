/*
 * Shows a horizontal strip of documents and opens the tapped one by type after first reporting the
 * view to the server. A PDF opens through a view intent, an image in the photo viewer and a video
 * in the player. The document list travels as a fragment argument built by one of the newInstance
 * overloads, which turn plain URL lists or URL maps into DocoumentModel items. The adapter exists
 * only once onCreateView has run. The listener's onInit fires once both the adapter and the
 * listener are in place, whichever is set first.
 */
package com.talmetec.teleyare.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.PhotoViewActivity;
import com.talmetec.teleyare.activities.VideoPlayerActivity;
import com.talmetec.teleyare.adapter.GalleryAdapter;
import com.talmetec.teleyare.classes.PlusExpertAttachmentView;
import com.talmetec.teleyare.classes.expert.docoument.DocoumentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GalleryFragment extends BaseFragment {

    /**
     * Defaults to a no-op listener so onCreateView can call onInit without a null check.
     */
    private OnGalleryFragmentListener mListener = OnGalleryFragmentListener.NONE;
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_GALLERY_MODEL_ARRAY_LIST = "ARG_GALLERY_MODEL_ARRAY_LIST";
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    /**
     * Suffix that marks a map key as the small version of another key's picture.
     */
    private static final String SMALL_KEY_EXTENSION = "_small";

    public GalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        m_init_mRecyclerView(rootView);
        mListener.onInit();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forwards the stop event to the adapter, which is created in onCreateView.
        mAdapter.onStop();
    }

    /**
     * Replaces the adapter's documents; must be called after onCreateView, since mAdapter is
     * created there.
     */
    public void setDocumentsToGallery(List<DocoumentModel> docoumentModel) {
        mAdapter.setGalleryModels(docoumentModel);
    }

    /**
     * If the view already exists, the new listener's onInit runs at once, so a listener set late
     * still hears that the gallery is ready.
     */
    public void setOnGalleryFragmentListener(OnGalleryFragmentListener onGalleryFragmentListener) {
        this.mListener = onGalleryFragmentListener;
        if (mAdapter != null) {
            mListener.onInit();
        }
    }

    private void m_init_mRecyclerView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(m_getRecyclerAdapter());
    }

    private RecyclerView.Adapter m_getRecyclerAdapter() {
        // Reads the list stored under ARG_GALLERY_MODEL_ARRAY_LIST by the last newInstance
        // overload.
        mAdapter = new GalleryAdapter(getArguments().<DocoumentModel>getParcelableArrayList(ARG_GALLERY_MODEL_ARRAY_LIST));
        mAdapter.setOnAdapterListener(new GalleryAdapter.OnAdapterListener() {
            @Override
            public void onClickGallery(View view, DocoumentModel galleryModel) {
                // The view is reported before the type check, so a document of no known type is
                // still reported, but nothing opens.
                sendRequestForViewDoc(galleryModel.getFileID(), galleryModel.getExternalDocID());
                if (galleryModel.isPdf()) {
                    // PDFs open through a generic view intent, so any installed app that handles
                    // the URL takes it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(galleryModel.getFileAddress()));
                    startActivity(browserIntent);
                } else if (galleryModel.isImage()) {
                    // Images pass both the thumbnail and the full file address to the photo
                    // viewer.
                    PhotoViewActivity.startActivity(getBaseActivity(), Uri.parse(galleryModel.getThumbnail()), Uri.parse(galleryModel.getFileAddress()));
                } else if (galleryModel.isVideo()) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    // The player reads the video address from the "EXTRA_LINK_OF_VIDEO" extra.
                    intent.putExtra("EXTRA_LINK_OF_VIDEO", galleryModel.getFileAddress());
                    startActivity(intent);
                }
            }
        });
        return mAdapter;
    }

    /**
     * Reports a document view and waits for nothing; all three outcomes are ignored, so the report
     * never affects opening the file.
     */
    private void sendRequestForViewDoc(long fileID, long externalDocID) {
        PlusExpertAttachmentView plusExpertAttachmentView = new PlusExpertAttachmentView(getActivity());
        plusExpertAttachmentView.sendRequest(fileID, externalDocID, new PlusExpertAttachmentView.Listener() {
            @Override
            public void onFail(Throwable t) {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /*
     * ------------------------------------------------------------
     * --------------------   public statics   --------------------
     * ------------------------------------------------------------
     */
    private static ArrayList<DocoumentModel> m_getGalleyModelsFromMap(Map<String, String> pictureURLsMap) {
        // Pairs each full-size URL with its small version: for a map {"a": full, "a_small":
        // thumb}, the key "a_small" is skipped and one model is built with file address full and
        // thumbnail thumb. Order follows the map's key set, and a null map yields an empty list.
        ArrayList<DocoumentModel> galleryModels = new ArrayList<>();
        if (pictureURLsMap != null) {
            Set<String> keys = pictureURLsMap.keySet();
            for (String k : keys) {
                // Any key containing "_small" anywhere, not only at its end, is skipped.
                if (k.contains(SMALL_KEY_EXTENSION)) {
                    continue;
                }
                DocoumentModel galleryModel = new DocoumentModel();
                galleryModel.setFileAddress(pictureURLsMap.get(k));
                // A key with no "_small" partner gets the value of a missing key as its thumbnail,
                // which is null for standard maps.
                galleryModel.setThumbnail(pictureURLsMap.get(k + SMALL_KEY_EXTENSION));
                galleryModels.add(galleryModel);
            }
        }
        return galleryModels;
    }

    public static GalleryFragment newInstance(String title) {
        // With no URLs, the gallery starts empty.
        return newInstance(title, null, false);
    }

    /**
     * Each URL becomes a model with only a thumbnail set and no file address; a null list gives an
     * empty gallery.
     */
    public static GalleryFragment newInstance(String title, ArrayList<String> pictureURLsList, boolean isArrayOfSmallPictures) {
        ArrayList<DocoumentModel> galleryModels = new ArrayList<>();
        if (pictureURLsList != null) {
            for (String s : pictureURLsList) {
                DocoumentModel galleryModel = new DocoumentModel();
                galleryModel.setThumbnail(s);
                galleryModels.add(galleryModel);
            }
        }
        return GalleryFragment.newInstance(title, galleryModels);
    }

    public static GalleryFragment newInstance(String title, Map<String, String> pictureURLsMap) {
        // Builds models from full-size and small-size URL pairs before packing them as arguments.
        ArrayList<DocoumentModel> galleryModels = GalleryFragment.m_getGalleyModelsFromMap(pictureURLsMap);
        return GalleryFragment.newInstance(title, galleryModels);
    }

    public static GalleryFragment newInstance(String title, ArrayList<DocoumentModel> galleryModels) {
        // A null list becomes an empty one, so a list is always stored under the argument key.
        galleryModels = (galleryModels == null) ? new ArrayList<DocoumentModel>() : galleryModels;
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_GALLERY_MODEL_ARRAY_LIST, galleryModels);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnGalleryFragmentListener {
        void onInit();

        void onItemClick(int position);

        /**
         * Null-object listener that ignores every call; mListener starts as this.
         */
        OnGalleryFragmentListener NONE = new OnGalleryFragmentListener() {
            @Override
            public void onInit() {
            }

            @Override
            public void onItemClick(int position) {
            }
        };
    }
}
