/*
 * Binds CatModel departments to a Spinner: both the selected view and the drop-down rows come from
 * the superclass, are cast to TextView and then given the category title through m_bind.
 */
package com.talmetec.teleyare.smart.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talmetec.teleyare.classes.categories.models.CatModel;

import java.util.ArrayList;

/**
 * Spinner of departments showing each category's title; the row layout's root is a TextView.
 */
public class SpinnerAdapter extends ArrayAdapter<CatModel> {

    public SpinnerAdapter(Context context, int resource, ArrayList<CatModel> categories) {
        super(context, resource, categories);
        setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without this override ArrayAdapter would show each CatModel's toString().
        return m_bind((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return m_bind((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    private View m_bind(TextView view, int position) {
        // Overwrites the text the superclass set, so a recycled row shows its new title each time.
        view.setText(getItem(position).getTitle());
        return view;
    }
}
