/*
 * Binds a list of SmartExpertsModel to a RecyclerView and shows each expert's profile image as a
 * circular avatar, with the default male avatar used while loading and on error. The adapter keeps
 * the list passed to its constructor and indexes it directly for binding, counting and getItem. It
 * also keeps the RecyclerView so setCurrentItem can scroll to a given model.
 */
package com.talmetec.teleyare.smart.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.smart.search.model.SmartExpertsModel;

import java.util.ArrayList;

public class WaitingSearchAdapter extends RecyclerView.Adapter<WaitingSearchAdapter.Holder> {

    private Context context;
    private ArrayList<SmartExpertsModel> mSearch;
    private Listener listener;
    /**
     * Held only so setCurrentItem can scroll the list.
     */
    private RecyclerView recyclerView;

    public WaitingSearchAdapter(Context context, ArrayList<SmartExpertsModel> smartExpertsModels,RecyclerView recyclerView) {
        this.context = context;
        this.mSearch = smartExpertsModels;
        this.recyclerView = recyclerView;
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_expert_image_item, parent, false);
        return new Holder(view);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // position is used directly as an index into mSearch.
        SmartExpertsModel model = mSearch.get(position);

        // The same drawable serves as placeholder and error image, so a failed load looks the same
        // as one still in progress.
        ImageDownloader.with(context).url(model.getProfileImage()).placeholder(R.drawable.ic_def_avatar_male).error(R.drawable.ic_def_avatar_male).into(holder.imgExpert)
                .circleBitmap().start();


    }

    /**
     * indexOf finds the first element equal to model and returns -1 when there is none, and that
     * value is passed on unchanged.
     */
    public void setCurrentItem(SmartExpertsModel model){
        int position = mSearch.indexOf(model);
        recyclerView.smoothScrollToPosition(position);
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, because its size is read here with
        // no check.
        return mSearch.size();
    }


    public SmartExpertsModel getItem(int position) {
        return mSearch.get(position);
    }

    /**
     * Only the photo view is looked up from the inflated item.
     */
    class Holder extends RecyclerView.ViewHolder {
        ImageView imgExpert;
        TextView tvName;

        public Holder(View itemView) {
            super(itemView);
            imgExpert = (ImageView) itemView.findViewById(R.id.expert_photo);

        }
    }

    /**
     * Reports a list position together with the expert model at that position.
     */
    interface Listener {
        void onExpertListPosition(int position,SmartExpertsModel model);
    }
}
