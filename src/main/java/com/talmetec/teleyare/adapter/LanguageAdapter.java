package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.models.LanguageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing a list of LanguageModel items
 */
public class LanguageAdapter extends android.widget.BaseAdapter {
    private List<LanguageModel> mItems;
    private final Context mContext;
    private AdapterLanguageModelListener mListener;
    private Language mLanguage;
    private CacheControllerCompat mCacheControllerCompat;

    /**
     * Constructor of LanguageAdapter
     *
     * @param context you know
     * @param models  an List of LanguageModel to be set as data-set of this
     *                adapter
     */
    public LanguageAdapter(Context context, ArrayList<LanguageModel> models) {
        // A null list becomes an empty one. Otherwise the caller's list is used as is, so set,
        // add, clear and addAll change it.
        mItems = models == null ? new ArrayList<LanguageModel>() : models;
        mContext = context;
        mLanguage = Language.getInstance(context);
        mCacheControllerCompat = CacheControllerCompat.getInstance(context);
    }

    /**
     * Get item-count of this adapter
     *
     * @return item-count of this adapter
     */
    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Get LanguageModel of specified position in this adapter
     *
     * @param position position of needed LanguageModel in this adapter
     * @return the LanguageModel in this adapter according to specified position
     */
    @Override
    public LanguageModel getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Gets id of specified item:item's id is equal to it's position in this
     * adapter
     *
     * @param position position of the item needed
     * @return Returns position as id of specified item
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get app-view of the specified item-position as a View
     *
     * @param position    item's position in the adapter
     * @param convertView view which its data be replaced
     * @param parent      view's parent
     * @return app-view of the item as a View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LanguageModel model = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_language, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(model, position);
        return convertView;
    }

    /**
     * Sets the listener notified when an item is clicked
     *
     * @param listener the listener
     */
    public void setAdapterLanguageListener(AdapterLanguageModelListener listener) {
        mListener = listener;
    }


    /**
     * Returns the index of the first item whose name equals the model's name, or -1 if there is
     * none. Every item must have a non-null name, because equals is called on it.
     */
    public int findByName(LanguageModel model) {
        int pos = -1;
        for (int i = 0; i < getCount(); i++) {
            LanguageModel filmRollModel = getItem(i);
            if (filmRollModel.getName().equals(model.getName())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Replaces the item with the same name. If no item has that name, nothing changes and no
     * notify is sent.
     */
    public void set(LanguageModel model) {
        int pos = findByName(model);
        if (pos != -1) {
            mItems.set(pos, model);
            notifyDataSetChanged();
        }
    }

    public void add(LanguageModel model) {
        mItems.add(model);
        notifyDataSetChanged();

    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The list must not be null: addAll throws on null.
     */
    public void addAll(List<LanguageModel> models) {
        mItems.addAll(models);
        notifyDataSetChanged();
    }

    // ---------------------------------------------------------------- Listener
    public interface AdapterLanguageModelListener {
        public void onItemClick(LanguageModel model);
    }

    // ------------------------------------------------------
    // ViewHolder class
    // ------------------------------------------------------
    private class ViewHolder {
        public TextView txtName;
        public ImageView imgLogo;
        public ViewGroup layoutRoot;

        /**
         * Constructor
         *
         * @param view view of the item
         */
        public ViewHolder(View view) {
            txtName = (TextView) view.findViewById(R.id.txtName);
            imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
            layoutRoot = (ViewGroup) view.findViewById(R.id.layoutRoot);

        }

        /**
         * Fill view with data
         */
        public void fill(final LanguageModel model, final int position) {
            txtName.setText(mLanguage.getText(model.getName()));

            // The same icon is used while the flag loads and when it fails, and the result is cut
            // to a circle.
            ImageDownloader.with(mContext)
                    .url(model.getFlagIconUrl())
                    .placeholder(R.drawable.ic_language)
                    .error(R.drawable.ic_language)
                    .circleBitmap()
                    .into(imgLogo)
                    .start();


            // Attached again on every fill, so a recycled row reports the model it now shows.
            // Clicks are ignored while no listener is set.
            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onItemClick(model);
                }
            });
        }
    }

}
