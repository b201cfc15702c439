/*
 * Builds an expert's information tab: a NavidNet line, the bio, rows of feature values and a
 * documents gallery. onCreateView finds the views, places a GalleryFragment, reads the expert from
 * the "EXPERT_EXTRA" argument and then fills every section from that expert. Feature rows are
 * inflated from one template with a FlowLayout of value chips, with the expert's languages always
 * first. Documents are fetched asynchronously, and the gallery is filled only when the
 * GalleryFragment reports through onInit. The static attach helpers reuse a fragment already
 * registered under the class's simple name.
 */
package com.talmetec.teleyare.fragments.expert.profile.tabs;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.expert.docoument.DocoumentModel;
import com.talmetec.teleyare.classes.expert.docoument.GetExpertAttachments;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.fragments.GalleryFragment;
import com.talmetec.teleyare.models.FeatureModel;
import com.talmetec.teleyare.models.user.User;

import java.util.ArrayList;
import java.util.IllegalFormatConversionException;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class ExpertProfileInfoFragment extends BaseFragment {

    public TextView tvDocuments;
    public TextView tvNavidNet;
    public TextView tvAboutMeContent;
    public LinearLayout mLyFeatures;
    public GalleryFragment mGalleryFragment;
    public View lyAboutMe;
    public View cardViewFeatures;
    public View rootView;
    private User expert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initTvNavidNet and m_init_documentGallery look up views through
        // it later.
        rootView = inflater.inflate(R.layout.fragment_expert_profile_info, container, false);
        initUI(rootView);
        initDocumentGalleryFragment(rootView);
        // Must run before the steps below, all of which read the expert it sets from the
        // arguments.
        initExtra(getArguments());
        initLanguage(rootView);
        initTvNavidNet();
        initLyFeatures(expert, rootView);
        makeRequestForDocumentGallery(expert.getUuid());
        tvAboutMeContent.setText(expert.getBio());
        return rootView;

    }

    private void initExtra(Bundle bundle) {
        if (bundle != null) {
            expert = (User) bundle.getSerializable("EXPERT_EXTRA");
        }
    }

    private void initUI(View view) {
        tvDocuments = (TextView) view.findViewById(R.id.tvDocuments);
        lyAboutMe = view.findViewById(R.id.lyAboutMe);
        cardViewFeatures = view.findViewById(R.id.cardViewFeatures);
        tvNavidNet = (TextView) view.findViewById(R.id.tvNavidNet);
        tvAboutMeContent = (TextView) view.findViewById(R.id.tvAboutMeContent);
    }

    private void initTvNavidNet() {
        String expertCodeNavidNetDescription = m_getExpertCodeNavidNetDescription();
        // An empty description hides the whole row. For example, a NavidNet number of 0 gives ""
        // and the row becomes GONE.
        rootView.findViewById(R.id.lyNavidNet).setVisibility(expertCodeNavidNetDescription.equals("") ? View.GONE : View.VISIBLE);
        tvNavidNet.setText(expertCodeNavidNetDescription);
    }

    private void initDocumentGalleryFragment(View rootView) {
        mGalleryFragment = (GalleryFragment) getFragmentManager().findFragmentByTag("gallery_document_tag");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mGalleryFragment = GalleryFragment.newInstance("title");
        // Places a fresh GalleryFragment in galleryFrameLayout under the same tag, through the
        // fragment manager that hosts this fragment.
        ft.replace(R.id.galleryFrameLayout, mGalleryFragment, "gallery_document_tag");
        try {
            // commit throws IllegalStateException once the host's state is saved. The exception is
            // caught and printed so view creation still finishes.
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initLyFeatures(User expertModel, View rootView) {
        mLyFeatures = (LinearLayout) rootView.findViewById(R.id.lyFeatures);

        // Without an expert no rows are added, and the features card keeps the visibility set in
        // the layout.
        if (expertModel != null) {
            m_generateFeaturesUIs(expertModel.getFeatures());
        }
    }

    protected java.lang.String m_getExpertCodeDescriptionText() {
        return "expert_code_description";
    }

    private void m_generateFeaturesUIs(ArrayList<FeatureModel> features) {
        // v ends up as the last row added, so the splitter below is hidden only on that final row.
        View v = null;
        View lyFeatures = cardViewFeatures;
        try {
            v = mm_buildView_forExpertLanguage();
            if (v != null)
                mLyFeatures.addView(v);

            for (FeatureModel featureItem : features) {
                // Only features flagged for the profile get a row. A value such as "a,b" is split
                // into two chips.
                if (featureItem.isShowInProfile()) {
                    java.lang.String[] valuesArray = featureItem.getValue().split(",");
                    v = mm_buildView(getActivity(), featureItem.getTitleKey(), valuesArray);
                    mLyFeatures.addView(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hide Splitter View
        if (v != null) {
            View splitterView;
            splitterView = v.findViewById(R.id.splitterView);
            if (splitterView != null)
                splitterView.setVisibility(View.GONE);
        }

        // The card is made visible only when at least one row, language or feature, was added.
        if (mLyFeatures.getChildCount() > 0) {
            lyFeatures.setVisibility(View.VISIBLE);
        }

    }

    private View mm_buildView_forExpertLanguage() {
        java.lang.String[] valuesArray = null;
        View v = null;
        // find expert languages
        valuesArray = expert.getLanguage();
        if (valuesArray == null || valuesArray.length == 0) {
            // expert has no language set

        } else
            v = mm_buildView(getActivity(), m_getExpertLanguageText(), valuesArray);
        return v;
    }

    protected java.lang.String m_getExpertCodeNavidNetDescription() {

        // A number of 0 counts as no NavidNet number, so the row is hidden.
        if (expert == null || expert.getNavidNetNumber() == 0)
            return "";
        java.lang.String format = "";
        try {
            // The pattern comes from the language texts. A conversion mismatch is caught and
            // leaves "" so the row is hidden.
            format = java.lang.String.format(mLanguage.getText("format_expert_code_navid_net_description")
                    , expert.getNavidNetNumber());
        } catch (IllegalFormatConversionException e) {
            e.printStackTrace();
        }
        return format;
    }

    private View mm_buildView(Context context, java.lang.String fearureKey, java.lang.String[] valuesArray) {
        // Inflate against the content view so the layout params of the root are resolved
        ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_fearture_runtime_inflating_flow_layout, contentView, false);

        TextView tvTitle = (TextView) v.findViewById(R.id.tvFeatureTitle);
        tvTitle.setText(mLanguage.getText(fearureKey));
        FlowLayout rtLayout = (FlowLayout) v.findViewById(R.id.flowLayout);
        // Layout direction can only be read and set from API 17 on. In a right-to-left
        // configuration the chips are placed from the right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            rtLayout.setGravity(Gravity.RIGHT);
            rtLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        for (java.lang.String str : valuesArray) {
            // Blank entries are skipped, so "a, ,b" yields two chips.
            if (str.trim().equals(""))
                continue;
            TextView tvValues = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_fearture_runtime_inflating, rtLayout, false);
            java.lang.String featureText;
            // A value made only of digits is reformatted as a number, so "007" shows as "7". A
            // value above Integer.MAX_VALUE throws NumberFormatException, which the caller's catch
            // turns into the end of row building.
            if (str.matches("^[0-9]*$")) {
                featureText = java.lang.String.format("%d", Integer.parseInt(str));
            } else
                featureText = mLanguage.getText(str);
            tvValues.setText(featureText);

            rtLayout.addView(tvValues);
        }
        return v;
    }

    public static ExpertProfileInfoFragment newInstance() {
        ExpertProfileInfoFragment fragment = new ExpertProfileInfoFragment();
        // An empty bundle is set so that attach can later put the expert into getArguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static ExpertProfileInfoFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        java.lang.String FRAGMENT_TAG = ExpertProfileInfoFragment.class.getSimpleName();
        // An already registered fragment is returned as is, with no transaction. Otherwise a new
        // one is added or replaced into the container.
        ExpertProfileInfoFragment fragment = (ExpertProfileInfoFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = newInstance();
            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            // commit only schedules the transaction, so the new fragment's view is created after
            // this method returns.
            ft.commit();
        }
        return fragment;
    }

    public static ExpertProfileInfoFragment attach(FragmentManager fm, int frameContentResId, User expert) {
        ExpertProfileInfoFragment fragment = attach(fm, frameContentResId, false);
        // For a new fragment the expert reaches the arguments before onCreateView reads them. A
        // fragment already attached keeps showing its earlier expert until its view is rebuilt.
        fragment.getArguments().putSerializable("EXPERT_EXTRA", expert);
        return fragment;
    }

    protected java.lang.String m_getExpertLanguageText() {
        return "expert_language";
    }

    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);
    }

    private void makeRequestForDocumentGallery(final java.lang.String expertUUID) {
        new GetExpertAttachments(getActivity()).sendRequest(expertUUID, true, new GetExpertAttachments.Listener() {
            @Override
            public void onSuccess(final ArrayList<DocoumentModel> docoumentModel) {
                // The documents are not shown here but when the gallery calls onInit. Failure and
                // error leave the documents section as the layout sets it.
                mGalleryFragment.setOnGalleryFragmentListener(new GalleryFragment.OnGalleryFragmentListener() {

                    @Override
                    public void onItemClick(int position) {
                    }

                    @Override
                    public void onInit() {
                        m_init_documentGallery(docoumentModel);
                    }
                });
            }

            @Override
            public void onFail(Throwable t) {

            }

            @Override
            public void onError(java.lang.String error) {

            }
        });
    }

    private void m_init_documentGallery(List<DocoumentModel> docoumentModels) {
        if (docoumentModels.size() > 0) {
            Log.i("GAL", "gallery size : " + (docoumentModels.size() / 2));
            rootView.findViewById(R.id.lyDocuments).setVisibility(View.VISIBLE);
            // For three documents the header reads the "documents" text followed by " (3)".
            tvDocuments.setText(java.lang.String.format(mLanguage.getText("documents") + " (%d)", docoumentModels.size()));
        } else {
            Log.w("GAL", "gallery size is empty");
            rootView.findViewById(R.id.lyDocuments).setVisibility(View.GONE);
        }
        // The list is handed to the gallery even when it is empty.
        mGalleryFragment.setDocumentsToGallery(docoumentModels);
    }

}
