/*
 * Spinner adapter that shows SubscriptionTypeModel entries with a localized title and a formatted
 * price. The closed spinner and its dropdown use the same custom row. Titles and the price format
 * string are looked up through a Language instance fetched once in the constructor.
 */
package com.talmetec.teleyare.classes.subscription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.language.Language;

import java.util.ArrayList;

public class SubscriptionAdapter extends ArrayAdapter<SubscriptionTypeModel> {

    private ArrayList<SubscriptionTypeModel> models;
    private Context mContext;
    private Language mLanguage;

    public SubscriptionAdapter(Context context, int txtViewResourceId, ArrayList<SubscriptionTypeModel> model) {
        super(context, txtViewResourceId, model);
        mContext = context;
        mLanguage = Language.getInstance(context);
        // The same list is handed to the ArrayAdapter base, so position indexes both the base
        // adapter's items and this field.
        models = model;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // The dropdown rows delegate to the same builder as the selected view, so both look
        // identical.
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    /**
     * Inflates a new row on every call and fills it from models. The text format_subscription_type
     * is used as a format string for the price, so a localized pattern with one placeholder and
     * price 5000 shows 5000 in that slot. At position 0 neither text view is set, so that row
     * shows only what the layout itself contains.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View mySpinner = inflater.inflate(R.layout.subscription_spinner_item, parent, false);
        SubscriptionTypeModel model = models.get(position);

        TextView tvTitle = (TextView) mySpinner.findViewById(R.id.tvTypeTitle);
        TextView tvPrice = (TextView) mySpinner.findViewById(R.id.tvTypePrice);

        // The first entry is left blank
        if (position > 0) {
            tvTitle.setText(mLanguage.getText(model.getTitle()));
            tvPrice.setText(String.format(mLanguage.getText("format_subscription_type"), model.getPrice()));
        }
        return mySpinner;
    }
}
