package com.talmetec.teleyare.question.and.answers.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner of plain text choices (sort orders, notification periods); the row layout's root is the
 * TextView that shows each one.
 */
public class FilterSpinnerAdapter extends ArrayAdapter<String> {

    public FilterSpinnerAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        setDropDownViewResource(resource);
    }
}
