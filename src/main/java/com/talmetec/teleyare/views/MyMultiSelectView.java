/*
 * Shows one checkbox per MultiSelectItem and keeps each item's checked flag in step with its box.
 * Each box's tag is its index in mMultiSelectItems, which the change handler uses to update the
 * item and then report the box, new state, whole list and index to the optional listener.
 * setMultiSelectItem replaces every box and the list; addMultiSelectItem appends one.
 */
package com.talmetec.teleyare.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talmetec.teleyare.R;

import java.io.Serializable;
import java.util.ArrayList;

public class MyMultiSelectView extends LinearLayout {

    private ArrayList<MultiSelectItem> mMultiSelectItems;
    private onMultiSelectChangeListener mOnMultiSelectChangeListener;
    public MyMultiSelectView(Context context) {
        super(context);
        m_init();
    }

    public MyMultiSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_init();
    }

    public MyMultiSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_init();
    }
    public void addMultiSelectItem(MultiSelectItem item) {
        addMultiSelectItem(item, true);
    }

    /**
     * Passing false for isNeedRefresh skips requestLayout, leaving the caller to request layout
     * after a batch of additions.
     */
    public void addMultiSelectItem(MultiSelectItem item, boolean isNeedRefresh) {
        mMultiSelectItems.add(item);
        // tag holds the index of the item in the list
        addView(m_makeCheckBox(item, mMultiSelectItems.size() - 1));
        if(isNeedRefresh) {
            requestLayout();
        }
    }

    /**
     * A null list clears the view. The given list itself is kept, so later toggles and additions
     * change the caller's items.
     */
    public void setMultiSelectItem(ArrayList<MultiSelectItem> multiSelectItems) {

        if(multiSelectItems == null) {
            multiSelectItems = new ArrayList<MultiSelectItem>();
        }
        removeAllViews();
        int index = 0;
        for(MultiSelectItem item : multiSelectItems) {
            addView(m_makeCheckBox(item, index));
            index++;
        }
        mMultiSelectItems = multiSelectItems;
        requestLayout();
    }

    public void setonMultiSelectChangeListener(onMultiSelectChangeListener onMultiSelectChangeListener) {
        this.mOnMultiSelectChangeListener = onMultiSelectChangeListener;
    }

    private View m_makeCheckBox(MultiSelectItem item, Object tag) {
        // Inflated without a parent, so layout attributes on the XML root are not applied before
        // addView.
        CheckBox checkBox = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.item_checkbox_runtime_inflating, null, false);
        checkBox.setText(item.title);
        checkBox.setChecked(item.checked);
        checkBox.setTag(tag);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The tag set in m_makeCheckBox is the item's index, unboxed here to find the item
                // to update.
                int position = (int) compoundButton.getTag();
                mMultiSelectItems.get(position).checked = compoundButton.isChecked();
                if(mOnMultiSelectChangeListener != null) {
                    mOnMultiSelectChangeListener.onCheckedChanged(compoundButton, b, mMultiSelectItems, position);
                }
            }
        });
        return checkBox;
    }
    private void m_init() {

        mMultiSelectItems = new ArrayList<MultiSelectItem>();
    }

    /**
     * Serializable, so items can be stored with Java serialization, for example in a Bundle.
     */
    public static class MultiSelectItem implements Serializable {
        public String title;
        public boolean checked;
        public String key;
        @Override
        public boolean equals(Object o) {

            // Matches when checked flags agree and title and key are each both null or equal: two
            // items with title "a", key null and checked true compare equal, while a null title
            // against "a" does not.
            boolean b = false;
            if(o != null && o instanceof MultiSelectItem) {
                MultiSelectItem item = (MultiSelectItem) o;
                b = checked == item.checked;
                b &= (title != null || item.title == null);
                b &= (title == null || title.equals(item.title));
                b &= (key != null || item.key == null);
                b &= (key == null || key.equals(item.key));
            }
            return b;
        }
    }


    public interface onMultiSelectChangeListener {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked, ArrayList<MultiSelectItem> items, int position);
    }
}
