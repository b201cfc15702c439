/*
 * Binds a customer's questions to RecyclerView rows, each showing title, author name, vote and
 * answer counts, a published or unpublished badge, and a circular avatar loaded through
 * ImageDownloader. The list can be emptied or extended in place with clear and addAll, which
 * notify at once, or swapped for another list with refresh, which does so later on G.HANDLER. Taps
 * and long taps on a row's root are passed to the listener with the bound question.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;

import java.util.ArrayList;

public class CustomerQuestionsAdapter extends RecyclerView.Adapter<CustomerQuestionsAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor's list and by refresh, so it is the list given last, not a copy;
     * getItemCount calls size() on it, so it must not be null.
     */
    private ArrayList<QuestionsModel> questionModels = new ArrayList<>();
    private CustomerQuestionsAdapterListener listener;
    private Context context;
    private Language language;
    protected CacheControllerCompat mCacheControllerCompat;



    /**
     * Notifies at once, not through G.HANDLER as refresh does.
     */
    public void clear() {
        this.questionModels.clear();
        notifyDataSetChanged();
    }

    /**
     * Items are appended and the view is notified at once.
     */
    public void addAll(ArrayList<QuestionsModel> questionModels) {
        // Grows the list last passed to the constructor or refresh, so the caller's list grows
        // too.
        this.questionModels.addAll(questionModels);
        notifyDataSetChanged();

    }

    /**
     * The swap and notify happen on G.HANDLER after this returns; a clear or addAll called right
     * after refresh works on the old list, which the swap then discards.
     */
    public void refresh(final ArrayList<QuestionsModel> questionModels) {
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Kept by reference, so later changes by the caller appear on the next notify.
                CustomerQuestionsAdapter.this.questionModels = questionModels;

                notifyDataSetChanged();
            }
        });
    }

    public interface CustomerQuestionsAdapterListener {
        void onItemClick(QuestionsModel question);
        void onItemLongClick(QuestionsModel question, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvTitle, tvConfirm, tvVote, tvAnswerCount, tvFullname;
        protected ViewGroup lytRoot;
        protected ImageView imgAvatar, imgConfirm;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
            tvVote = (TextView) view.findViewById(R.id.tvVote);
            tvAnswerCount = (TextView) view.findViewById(R.id.tvAnswerCount);
            tvFullname = (TextView) view.findViewById(R.id.tvFullname);
            lytRoot = (ViewGroup) view.findViewById(R.id.lytRoot);
            imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
            imgConfirm = (ImageView) view.findViewById(R.id.imgConfirm);
        }
    }

    /**
     * The listener may be null, since both click handlers check it before calling.
     */
    public CustomerQuestionsAdapter(ArrayList<QuestionsModel> questionModels, Context context, CustomerQuestionsAdapterListener listener) {
        this.questionModels = questionModels;
        this.listener = listener;
        this.context = context;
        language = Language.getInstance(context);
        this.mCacheControllerCompat = CacheControllerCompat.getInstance(context);


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_customer_questions, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The position indexes the list directly, as there are no header or footer rows.
        final QuestionsModel question = questionModels.get(position);
        holder.tvTitle.setText(question.getTitle());
        holder.tvFullname.setText(question.getUserName());
        // String.format uses the default locale, so the digits follow the device's number format.
        holder.tvVote.setText(String.format("%d",question.getVoteCount()));
        holder.tvAnswerCount.setText(String.format("%d", question.getAnswerCount()));

        // Values 1 and 2 share the published look and 0 gets the unpublished look; any other value
        // sets nothing, so a reused holder keeps the text, color, size and icon of the question it
        // showed before.
        if (question.getPublished() == 1 || question.getPublished() == 2) {
            holder.tvConfirm.setText(language.getText("question_published"));
            holder.tvConfirm.setTextColor(Color.parseColor("#018b7c"));
            holder.tvConfirm.setTextSize(10);
            holder.imgConfirm.setBackgroundResource(R.drawable.ic_question_published);
        } else {
            if (question.getPublished() == 0) {
                holder.tvConfirm.setText(language.getText("question_unpublished"));
                holder.tvConfirm.setTextColor(Color.parseColor("#ff0000"));
                holder.tvConfirm.setTextSize(9);
                holder.imgConfirm.setBackgroundResource(R.drawable.ic_question_unpublished);
            }

        }

        m_fill_imgExpertPhoto(holder.imgAvatar, question);

        // A new listener is set on every bind so each handler captures this row's question.
        holder.lytRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(question);
            }
        });


        // Passes the position captured at bind time; returning true consumes the long press so
        // onClick does not also fire.
        holder.lytRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener!=null){
                    listener.onItemLongClick(question, position);
                }
                return true;
            }
        });




    }

    @Override
    public int getItemCount() {
        return questionModels.size();
    }

    /**
     * Loads the avatar URL into the view as a circle, showing the default male avatar while
     * loading and on error; start runs the load once the chain is set up.
     */
    protected void m_fill_imgExpertPhoto(ImageView imgExpertPhoto, final QuestionsModel item) {

        ImageDownloader.with(context)
                .url(item.getAvatar())
                .placeholder(R.drawable.ic_def_avatar_male)
                .error(R.drawable.ic_def_avatar_male)
                .circleBitmap()
                .into(imgExpertPhoto)
                .start();

    }

}
