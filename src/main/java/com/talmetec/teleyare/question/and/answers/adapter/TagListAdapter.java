/*
 * Shows a list of tags in a RecyclerView whose look and tap behaviour depend on the action string
 * given at construction. With ACTION_ADD the whole row toggles the tag's checked flag, and checked
 * rows show a clear icon on a light background. With ACTION_REMOVE only the icon can be tapped,
 * and it always shows the clear icon. Each tap flips the model's checked state, reports onAddTag
 * or onDeleteTag and then onItemClick to the listener, and redraws every row. The list is kept by
 * reference, so clear and refresh affect the caller's list.
 */
package com.talmetec.teleyare.question.and.answers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.question.and.answers.models.TagModel;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.MyViewHolder> {

    /**
     * Shared with the caller, not copied; refresh swaps it for another list.
     */
    private List<TagModel> tagModels = new ArrayList<>();
    private TagListAdapterListener listener;
    private Context context;
    /**
     * Compared with equals, so any string with the same text selects the mode, not only these
     * instances.
     */
    public static String ACTION_REMOVE = "ACTION_REMOVE";
    public static String ACTION_ADD = "ACTION_ADD";
    /**
     * Fixed for the adapter's life; it must not be null, because onBindViewHolder calls equals on
     * it.
     */
    private String action;
    protected CacheControllerCompat mCacheControllerCompat;


    public TagListAdapter(List<TagModel> tagModels, Context context, String action, TagListAdapterListener listener) {
        this.tagModels = tagModels;
        this.listener = listener;
        this.context = context;
        this.action = action;

        mCacheControllerCompat = CacheControllerCompat.getInstance(context);

    }

    /**
     * Empties the caller's list in place, then redraws.
     */
    public void clear() {
        tagModels.clear();
        notifyDataSetChanged();
    }

    /**
     * The swap and the redraw happen when the posted Runnable runs, not during this call.
     */
    public void refresh(final ArrayList<TagModel> tagModels) {
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                TagListAdapter.this.tagModels = tagModels;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tag, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final TagModel tag = tagModels.get(position);
        holder.tvTitle.setText(tag.getTitle());
        // Icon and background are both set on every bind, so a recycled row never keeps the
        // previous tag's look; the icon is first set to add and then chosen again from the checked
        // state.
        if (action.equals(ACTION_ADD)) {
            holder.imgAdd.setImageResource(R.drawable.ic_add);
            if (tag.isChecked()) {
                holder.imgAdd.setImageResource(R.drawable.ic_clear);
                holder.lytRoot.setBackgroundColor(context.getResources().getColor(R.color.backgroundLightPrimary));

            } else {
                holder.imgAdd.setImageResource(R.drawable.ic_add);
                holder.lytRoot.setBackgroundColor(context.getResources().getColor(R.color.white));

            }

        } else if (action.equals(ACTION_REMOVE)) {
            // Remove mode never sets a background, so every row keeps the one from the layout.
            holder.imgAdd.setImageResource(R.drawable.ic_clear);
        }
        // In add mode the whole row takes the tap; in any other mode only the icon does, and
        // tapping the rest of the row does nothing.
        if (action.equals(ACTION_ADD)) {
            holder.lytRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: tapping an unchecked tag makes it checked, calls onAddTag and then
                    // onItemClick with its bound position, and the redraw shows ic_clear on
                    // backgroundLightPrimary; a second tap reverses this through onDeleteTag. The
                    // flag is changed before the callbacks run, so they already see the new state.
                    if (tag.isChecked()) {
                        tag.setChecked(false);
                        if (listener != null) {
                            listener.onDeleteTag(tag, position);
                        }

                    } else {
                        tag.setChecked(true);
                        if (listener != null) {
                            listener.onAddTag(tag, position);
                        }


                    }
                    if (listener != null) {
                        listener.onItemClick(tag, position);
                    }
                    // Redraws every row rather than just this one, which also rebinds the
                    // listeners with fresh positions.
                    notifyDataSetChanged();

                }
            });

        } else {
            // Same toggle as the add branch, attached to the icon only; the icon stays ic_clear
            // because this mode never changes it on bind.
            holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tag.isChecked()) {
                        tag.setChecked(false);
                        if (listener != null) {
                            listener.onDeleteTag(tag, position);
                        }

                    } else {
                        tag.setChecked(true);
                        if (listener != null) {
                            listener.onAddTag(tag, position);
                        }

                    }
                    if (listener != null) {
                        listener.onItemClick(tag, position);
                    }
                    notifyDataSetChanged();

                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return tagModels.size();
    }

    /**
     * Views are found once per inflated row; each id must exist in item_tag.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvTitle;
        protected ImageView imgAdd;
        protected ViewGroup lytRoot;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            lytRoot = view.findViewById(R.id.lytRoot);
            imgAdd = view.findViewById(R.id.imgAdd);

        }
    }

    /**
     * For one tap the order is always onAddTag or onDeleteTag first, then onItemClick.
     */
    public interface TagListAdapterListener {
        void onItemClick(TagModel tagModel, int position);

        void onAddTag(TagModel tagModel, int position);

        void onDeleteTag(TagModel tagModel, int position);

    }

}
