/*
 * Binds a list of feature models to a RecyclerView, one button per model, labelled with its
 * translated title. A click passes the model's URL and its untranslated title to the listener
 * registered through setmListener. The listener is read at click time, so it may be set after
 * binding, and clicks made while it is null are ignored.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.models.FeaturesModel;

import java.util.ArrayList;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.FeaturesHolder> {
    private Context mContext;
    private ArrayList<FeaturesModel> mFeatures;
    private Language mLanguage;


    private Listener mListener;

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public interface Listener {
        void onClickFeature(String url, String title);
    }


    public FeaturesAdapter(ArrayList<FeaturesModel> featuresModels, Context context)
    {
        mContext = context;
        // The list is kept as passed rather than copied, so later changes to it show after a
        // notify call; it must not be null, since getItemCount calls size() on it.
        mFeatures = featuresModels;
        mLanguage = Language.getInstance(context);
    }


    @Override
    public FeaturesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_features, parent, false);
        FeaturesHolder vh = new FeaturesHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(FeaturesHolder holder2, int position) {
        final FeaturesModel model = mFeatures.get(position);
        holder2.btnFeature.setText(mLanguage.getText(model.getTitle()));
        // A new listener is attached on every bind, so a recycled holder reports the model at its
        // current position rather than the one it was created for.
        holder2.btnFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClickFeature(model.getUrl(), model.getTitle());
            }
        });
    }


    @Override
    public int getItemCount() {
        return mFeatures.size();
    }


    class FeaturesHolder extends RecyclerView.ViewHolder {
        public Button btnFeature;

        public FeaturesHolder(View itemView) {
            super(itemView);
            btnFeature = (Button) itemView.findViewById(R.id.btnFeature);
        }
    }
}
