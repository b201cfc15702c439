/*
 * One banner slide page. instance() stores a BannerModel in the fragment arguments. onCreateView
 * reads it back, inflates the page layout and loads the image with a placeholder and a loading
 * indicator. A tap on the image posts the same BannerModel object on the default EventBus, so
 * subscribers for BannerModel receive it.
 */
package com.talmetec.teleyare.banner.slider.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.banner.slider.model.BannerModel;
import com.talmetec.teleyare.components.loading.TeleyareLoading;
import com.talmetec.teleyare.helper.ImageDownloader;

import org.greenrobot.eventbus.EventBus;

public class BannerFragment extends Fragment {

    private BannerModel bannerModel;
    private Context context;
    private BannerListener listener;
    private TeleyareLoading prgLoading;
    private ImageView imgBanner;

    public static String KEY_BANNER_MODEL = "KEY_BANNER_MODEL";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so this context is set by the time onCreateView
        // inflates the layout with it.
        this.context = getActivity();
    }

    /**
     * If the arguments have no model, bannerModel stays null and the getImage_url call in
     * onCreateView throws.
     */
    protected void initExtra() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.bannerModel = bundle.getParcelable(KEY_BANNER_MODEL);
        }
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated with the context stored in onCreate rather than with the supplied
        // inflater.
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_page, container, false);

        // The arguments are read again each time the view is created, so a recreated view gets the
        // same model.
        initExtra();

        prgLoading = v.findViewById(R.id.banner_loading);
        imgBanner = v.findViewById(R.id.imgBanner);

        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(bannerModel);
            }
        });

        // bg_banner is shown while loading and also if the download fails. prgLoading is handed to
        // the loader as its loading indicator.
        ImageDownloader.with(getContext())
                .url(this.bannerModel.getImage_url())
                .placeholder(R.drawable.bg_banner)
                .error(R.drawable.bg_banner)
                .into(imgBanner)
                .enableLoading(prgLoading)
                .start();


        return v;
    }


    /**
     * The model travels in the arguments Bundle, which Android keeps when it recreates the
     * fragment, unlike constructor parameters.
     */
    public static BannerFragment instance(BannerModel bannerModel) {

        BannerFragment bannerFragment = new BannerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BANNER_MODEL, bannerModel);
        bannerFragment.setArguments(bundle);

        return bannerFragment;
    }


    public interface BannerListener {
        void onClick(BannerModel bannerModel);
    }
}
