/*
 * Shows a list of question summaries in a RecyclerView, one item_question_list row per
 * QuestionsModel, and reports row taps and long presses to a QuestionListAdapterListener. The
 * adapter keeps the caller's list by reference. clear and addAll change that list in place, while
 * refresh swaps in another list from a posted Runnable; each of the three then calls
 * notifyDataSetChanged, so every visible row is rebound. Binding fills the text views from the
 * model, turns its millisecond time into a relative date text and starts loading the avatar image.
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
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Calendar;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied: the constructor replaces this empty list with the caller's
     * list, so the caller and the adapter work on the same items.
     */
    private ArrayList<QuestionsModel> questionsModel = new ArrayList<>();
    /**
     * May be null; every callback checks it before calling it.
     */
    private QuestionListAdapterListener listener;
    private Language language;
    private Context context;

    protected CacheControllerCompat mCacheControllerCompat;


    /**
     * Language and the cache controller are fetched once here from the context; language is then
     * used by every bind to build the date text.
     */
    public QuestionListAdapter(ArrayList<QuestionsModel> questionsModel, Context context, QuestionListAdapterListener listener) {
        this.questionsModel = questionsModel;
        this.listener = listener;
        this.context = context;
        language = Language.getInstance(context);
        mCacheControllerCompat = CacheControllerCompat.getInstance(context);

    }

    /**
     * Empties the shared list itself, so the list the caller passed in is emptied too.
     */
    public void clear() {
        questionsModel.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends in place and then redraws every row; the parameter shadows the field, which is why
     * the field is reached through this.
     */
    public void addAll(ArrayList<QuestionsModel> questionsModel) {

        this.questionsModel.addAll((questionsModel));
        notifyDataSetChanged();
    }

    /**
     * The replacement and the redraw run later inside the posted Runnable, not during this call,
     * so until it runs the adapter still shows the old list. The new list is kept by reference, as
     * in the constructor.
     */
    public void refresh(final ArrayList<QuestionsModel> questionsModel) {
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                QuestionListAdapter.this.questionsModel = questionsModel;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final QuestionsModel question = questionsModel.get(position);
        holder.tvTitle.setText(question.getTitle());
        holder.tvFullname.setText(question.getUserName());
        holder.tvDescription.setText(question.getQuestion());
        // Vote and answer counts are formatted with %d, while the view count below goes through
        // Helper.ConvertLatinNumberToPesian instead.
        holder.tvVote.setText(String.format("%d", question.getVoteCount()));
        holder.tvAnswerCount.setText(String.format("%d", question.getAnswerCount()));

        Calendar calendar = Calendar.getInstance();
        // getTimeMiliSecond must hold a decimal millisecond value; a null or non-numeric string
        // makes Long.parseLong throw NumberFormatException and the bind fails.
        calendar.setTimeInMillis(Long.parseLong(question.getTimeMiliSecond()));


        // ViewManager builds the relative date text from this Calendar and the language read in
        // the constructor.
        holder.tvDate.setText(ViewManager.getInstance().getDistanceDateOfTextFull(calendar, language));
        holder.tvViewCount.setText(Helper.ConvertLatinNumberToPesian(String.valueOf(question.getViewCount())));
        m_fill_imgExpertPhoto(holder.imgAvatar, question);


        // Listeners are set again on each bind, which replaces the ones left from the row's
        // previous item when a holder is recycled.
        holder.lytRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(question);
                }
            }
        });
        // position is the value captured at this bind; every change in this adapter goes through
        // notifyDataSetChanged, so rows are rebound and the captured value is renewed.
        holder.lytRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(question, position);
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return questionsModel.size();
    }

    /**
     * Protected, so a subclass can change how the avatar is loaded. The default male avatar
     * drawable is shown while loading and when loading fails, and the image is cropped to a circle
     * before it is set on the view.
     */
    protected void m_fill_imgExpertPhoto(ImageView imageView, QuestionsModel item) {

        ImageDownloader.with(context)
                .url(item.getAvatar())
                .placeholder(R.drawable.ic_def_avatar_male)
                .error(R.drawable.ic_def_avatar_male)
                .circleBitmap()
                .into(imageView)
                .start();
    }

    /**
     * Looks up the row's views once per inflated row so that binds reuse them; each id must exist
     * in item_question_list, otherwise findViewById returns null and binding that field throws
     * NullPointerException.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvTitle;
        protected ImageView imgAvatar;
        protected TextView tvVote;
        protected TextView tvAnswerCount;
        protected TextView tvFullname;
        protected TextView tvDescription;
        protected TextView tvDate;
        protected TextView tvViewCount;
        protected ViewGroup lytRoot;


        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvVote = view.findViewById(R.id.tvVote);
            tvAnswerCount = view.findViewById(R.id.tvAnswerCount);
            tvFullname = view.findViewById(R.id.tvFullname);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvDate = view.findViewById(R.id.tvDate);
            tvViewCount = view.findViewById(R.id.tvViewCount);
            lytRoot = view.findViewById(R.id.lytRoot);
            imgAvatar = view.findViewById(R.id.imgAvatar);

        }
    }

    /**
     * Row callbacks; onItemLongClick also receives the adapter position, so the caller can act on
     * that row.
     */
    public interface QuestionListAdapterListener {
        void onItemClick(QuestionsModel questionsModel);

        void onItemLongClick(QuestionsModel questionsModel, int position);

    }
}
