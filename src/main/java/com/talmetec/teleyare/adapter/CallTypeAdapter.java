/*
 * Shows call types in a RecyclerView, using item_type_call rows that each take a subject,
 * description and icon from a TypeCallModel. Tapping a row or its continue button reports the same
 * model through Listener.onTypeClick. The adapter keeps a reference to the list it was given, so
 * later changes to that list appear once the RecyclerView is notified.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.models.TypeCallModel;

import java.util.ArrayList;

public class CallTypeAdapter extends RecyclerView.Adapter<CallTypeAdapter.CallTypeHolder> {

    private Context mContext;
    private Language mLanguage;
    private ArrayList<TypeCallModel> mCallTypes;
    /**
     * Null until setListener is called. Each tap checks it at that moment, so taps made while it
     * is null are ignored.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public CallTypeAdapter(ArrayList<TypeCallModel> callTypes, Context context) {
        mContext = context;
        // Keeps the caller's list by reference, without copying it.
        mCallTypes = callTypes;
        mLanguage = Language.getInstance(context);
    }

    @Override
    public CallTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_type_call, parent, false);
        return new CallTypeHolder(v);
    }

    @Override
    public void onBindViewHolder(CallTypeHolder holder, int position) {
        // Final so that both click handlers capture this position's model. A rebound holder gets
        // fresh handlers for its new position.
        final TypeCallModel typeModel = mCallTypes.get(position);
        holder.tvTypeSubject.setText(typeModel.getTypeCallSubject());
        holder.tvTypeDesc.setText(typeModel.getTypeCallDesc());
        // The icon resource is set as the view's background, not as its image source.
        holder.iconType.setBackgroundResource(typeModel.getTypeCallResId());

        holder.lyRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTypeClick(typeModel);
            }
        });
        // Calls the same callback as the row tap, so both lead to identical handling.
        holder.btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTypeClick(typeModel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCallTypes.size();
    }

    public interface Listener {
        void onTypeClick(TypeCallModel typeModel);

    }

    /**
     * Looks up the row's views once, when the holder is created.
     */
    class CallTypeHolder extends RecyclerView.ViewHolder {

        public TextView tvTypeSubject;
        public TextView tvTypeDesc;
        public ImageView iconType;
        public CircleButton btnContinue;
        public View lyRoot;

        public CallTypeHolder(View itemView) {
            super(itemView);

            tvTypeSubject = (TextView) itemView.findViewById(R.id.tvTypeSubject);
            tvTypeDesc = (TextView) itemView.findViewById(R.id.tvTypeDesc);
            iconType = (ImageView) itemView.findViewById(R.id.iconType);
            btnContinue = (CircleButton) itemView.findViewById(R.id.btnContinue);
            lyRoot = itemView.findViewById(R.id.lyRoot);
        }
    }

}
