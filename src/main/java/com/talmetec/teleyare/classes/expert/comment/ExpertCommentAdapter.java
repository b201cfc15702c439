/*
 * Shows a list of comments in a RecyclerView, one row per CommentModel, reusing the answer row
 * layout with its rating area hidden. The adapter keeps the list it is given, not a copy, so
 * changes the caller makes appear after the usual notify calls. Each bind fills the name, a
 * relative date text and the message, loads the avatar as a circle, and wires a photo click that
 * goes to an optional listener.
 */
package com.talmetec.teleyare.classes.expert.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Calendar;

public class ExpertCommentAdapter extends RecyclerView.Adapter<ExpertCommentAdapter.CommentHolder> {

    private Context mContext;
    private ArrayList<CommentModel> mComments;
    private Language mLanguage;
    /**
     * Optional, and may be set at any time, because the click handler reads it when the click
     * happens, not when the row is bound.
     */
    private ExpertCommentAdapterListener mListener;

    public void setmListener(ExpertCommentAdapterListener mListener) {
        this.mListener = mListener;
    }

    public ExpertCommentAdapter(ArrayList<CommentModel> comments, Context context) {
        this.mContext = context;
        this.mComments = comments;
        this.mLanguage = Language.getInstance(context);
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_answers, parent, false);
        return new CommentHolder(v);
    }

    @Override
    public void onBindViewHolder(final CommentHolder holder, int position) {
        final CommentModel commentModel = mComments.get(position);
        holder.tvName.setText(commentModel.getSender_name());
        Calendar calendar = Calendar.getInstance();
        // The model's date is read as epoch milliseconds; it goes through a Calendar because the
        // date formatter takes a Calendar together with the language for its wording.
        calendar.setTimeInMillis(commentModel.getDate());
        holder.tvDate.setText(ViewManager.getInstance().getDistanceDateOfTextFull(calendar, mLanguage));
        holder.tvComment.setText(commentModel.getMessage());

        // The default avatar shows while loading and also when the download fails, so a row with a
        // missing avatar url still gets a picture.
        ImageDownloader.with(mContext)
                .url(commentModel.getAvatar())
                .placeholder(R.drawable.ic_def_avatar_male)
                .error(R.drawable.ic_def_avatar_male)
                .into(holder.imgUserPhoto)
                .circleBitmap()
                .start();

        // Holders are recycled, so each bind replaces the earlier click handler, and the captured
        // model is always the one last bound to this holder.
        holder.imgUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onUserPhotoClick(commentModel, holder.imgUserPhoto);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    class CommentHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvDate;
        public TextView tvComment;
        public ViewGroup layoutRoot;
        public ImageView imgUserPhoto;

        public CommentHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvFullname);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvComment = (TextView) itemView.findViewById(R.id.tvAnswer);
            imgUserPhoto = (ImageView) itemView.findViewById(R.id.imgAvatar);
            // The shared row layout has a rating block that comment rows don't use.
            itemView.findViewById(R.id.lytRateIt).setVisibility(View.GONE);
        }
    }

    public interface ExpertCommentAdapterListener {
        void onUserPhotoClick(CommentModel comment, ImageView imageView);
    }
}
