/*
 * Drives a RecyclerView that shows one question as a header row followed by its answers. Position
 * 0 is bound from questionsModel, and positions 1 to n read answerModel at index position - 1.
 * Binding fills text, relative dates, avatars, like icons and optional image and voice boxes.
 * Click handlers update the model's is_liked string where needed and pass the work to
 * AnswerListAdapterListener together with the views it should update. When an answer's user UUID
 * matches the current Social user and auto-login is on, tapping or long-pressing that answer opens
 * an edit/delete dialog.
 */
package com.talmetec.teleyare.question.and.answers.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.dialogs.expert.ConversationItemOnClickDialog;
import com.talmetec.teleyare.helper.CircularLoadingView;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.question.and.answers.classes.Player;
import com.talmetec.teleyare.question.and.answers.models.AnswersModel;
import com.talmetec.teleyare.question.and.answers.models.QuestionImageModel;
import com.talmetec.teleyare.question.and.answers.models.QuestionVoiceModel;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AnswerListAdapter extends RecyclerView.Adapter<AnswerListAdapter.MyViewHolder> {
    /**
     * Holds the list passed to the constructor or to refresh by reference, so clear() also empties
     * that caller's list. The initial empty list is always replaced by the constructor.
     */
    private List<AnswersModel> answerModel = new ArrayList<>();
    private AnswerListAdapterListener listener;
    private Activity context;
    private Language language;
    private QuestionsModel questionsModel;
    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder inflates the header layout
     * only for TYPE_HEADER and inflates the item layout for every other code.
     */
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Fetches the Language instance once here and reuses it for relative date text and for the
     * dialog's button and title strings.
     */
    public AnswerListAdapter(

            ArrayList<AnswersModel> answerModel, Activity context,
            QuestionsModel questionsModel, AnswerListAdapterListener listener) {
        this.answerModel = answerModel;
        this.listener = listener;
        this.context = context;
        this.language = Language.getInstance(context);
        this.questionsModel = questionsModel;
    }

    /**
     * After clearing, getItemCount returns 1, so the question header stays on screen with no
     * answers under it.
     */
    public void clear() {
        answerModel.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;
        else if (position == answerModel.size() + 1)
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    /**
     * Swaps in the caller's list by reference. The swap and the redraw are posted to G.HANDLER
     * together rather than run inline.
     */
    public void refresh(final ArrayList<AnswersModel> answerModels) {
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The list swap and notifyDataSetChanged run in the same posted runnable, so the
                // adapter reports its count from the same list it binds from.
                answerModel = answerModels;
                notifyDataSetChanged();
            }
        });

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder viewHolder = null;
        // Returns a null holder when the parent has no context.
        if (parent.getContext() == null) return viewHolder;
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_answer_list, parent, false);
            viewHolder = new HeaderViewHolder(itemView);
            return viewHolder;

        } else {
            // Every non-header view type, including TYPE_FOOTER, gets the answer item layout and
            // an ItemViewHolder.
            View item_view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.item_answers, parent, false);
            viewHolder = new ItemViewHolder(item_view);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // Holders are recycled, so both media boxes are hidden first. Otherwise an earlier
            // answer's image or voice box would stay visible. imageMode and voiceMode show them
            // again only when the model has that media.
            holder.lytImageBox.setVisibility(View.GONE);
            holder.lytVoiceBox.setVisibility(View.GONE);
            // Shifts by one for the header row. Position 1 reads index 0, and position 3 reads
            // index 2.
            final AnswersModel answer = this.answerModel.get(position - 1);
            holder.tvAnswer.setText(answer.getAnswer());
            // Formats the vote count with the default locale, so digits follow the device's
            // locale.
            holder.tvVote.setText(String.format(Locale.getDefault(), "%d", answer.getVoteCount()));
            holder.tvFullname.setText(answer.getUserName());
            m_fill_imgExpertPhoto(holder.imgAvatar, answer);
            // Turns the answer's epoch milliseconds into a Calendar so ViewManager can produce
            // relative date text in the current language.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(answer.getTimeMiliSecond());
            holder.tvDate.setText(ViewManager.getInstance().getDistanceDateOfTextFull(calendar, language));


            holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAvatarClick(answer, holder.imgAvatar);
                }
            });
            // In guest mode the like icon and vote count are hidden. Otherwise the is_liked string
            // picks the icon: "true" shows ic_like_new, "false" shows ic_dislike_new, and any
            // other string sets no icon.
            if (!Social.getInstance(context).isGuestMode()) {
                if (answer.getIs_liked().equals("true")) {
                    AlikeMode(holder);

                } else if (answer.getIs_liked().equals("false")) {
                    AdislikeMode(holder);
                }
            } else {
                holder.imgLike.setVisibility(View.GONE);
                holder.tvVote.setVisibility(View.GONE);

            }

            // Updates the model's is_liked string before calling the listener, so later reads of
            // the model see the new state. The adapter does not redraw the icon itself. It passes
            // loadingView, tvVote and imgLike so the listener can update them.
            holder.imgLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (answer.getIs_liked().equals("true")) {
                        answer.setIs_liked("false");
                        if (listener != null)
                            listener.onDisLikeButtonClick(answer, holder.loadingView, holder.tvVote, holder.imgLike);

                    } else {
                        answer.setIs_liked("true");
                        if (listener != null)
                            listener.onLikeButtonClick(answer, holder.loadingView, holder.tvVote, holder.imgLike);
                    }
                }
            });
            // Hides the loading indicator on every bind so a recycled holder never starts with a
            // spinner left over from an earlier like request.
            holder.loadingView.setVisibility(View.GONE);
            // Only answers whose user UUID equals the current user's UUID, with auto-login on, get
            // owner handlers. Both tap and long-press open the edit/delete dialog.
            if (answer.getUserUUID().equals(Social.getInstance(context).getUserUuid()) && Social.getInstance(context).getAutoLoginStatus()) {
                holder.cardAnswer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onAnswerClick(answer);
                        return false;
                    }
                });
                holder.cardAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAnswerClick(answer);
                    }
                });
            } else {
                // Clearing both listeners matters for recycled holders, which could otherwise keep
                // an owner's dialog handlers on someone else's answer.
                holder.cardAnswer.setOnLongClickListener(null);
                holder.cardAnswer.setOnClickListener(null);
            }


            // The casts hold because this branch only runs for ItemViewHolder.
            if (answer.getImageModel() != null) {
                imageMode(((ItemViewHolder) holder), answer.getImageModel(), answer);
            }

            if (answer.getVoiceModel() != null) {
                voiceMode(((ItemViewHolder) holder), answer.getVoiceModel());
            }


        } else if (holder instanceof HeaderViewHolder) {

            // With no questionsModel the header row keeps whatever its layout shows by default,
            // and no click handlers are set on it.
            if (questionsModel != null) {
                holder.tvQuestion.setText(this.questionsModel.getQuestion());
                holder.tvQuestionTitle.setText(this.questionsModel.getTitle());
                holder.tvQuestionVote.setText(String.format(Locale.getDefault(), "%d", questionsModel.getVoteCount()));
                holder.TvQuestionAnswerCount.setText(String.format(Locale.getDefault(), "%d", questionsModel.getAnswerCount()));
                // The cast to HeaderViewHolder holds because this branch only runs for
                // HeaderViewHolder instances.
                if (questionsModel.getImageModel() != null) {
                    imageMode(((HeaderViewHolder) holder), questionsModel.getImageModel());
                }
                if (questionsModel.getVoiceModel() != null) {
                    voiceMode(((HeaderViewHolder) holder), questionsModel.getVoiceModel());
                }

                Calendar calendar = Calendar.getInstance();
                // The question's time is stored as a string and parsed here. A non-numeric value
                // makes Long.parseLong throw NumberFormatException during binding.
                calendar.setTimeInMillis(Long.parseLong(questionsModel.getTimeMiliSecond()));
                holder.tvQuestionDate.setText(ViewManager.getInstance().getDistanceDateOfTextFull(calendar, language));
                // The view count is turned into a string and passed through
                // Helper.ConvertLatinNumberToPesian before display.
                holder.tvViewCount.setText(Helper.ConvertLatinNumberToPesian(String.valueOf(questionsModel.getViewCount())));
                // Follows the same guest-mode and is_liked rules as answers, but applies them to
                // the question's own like icon and vote text.
                if (!Social.getInstance(context).isGuestMode()) {
                    if (questionsModel.getIs_liked().equals("true")) {
                        likeMode((holder));
                    } else if (questionsModel.getIs_liked().equals("false")) {
                        dislikeMode(holder);
                    }
                } else {
                    holder.imgQuestionLike.setVisibility(View.GONE);
                    holder.tvQuestionVote.setVisibility(View.GONE);
                }
                // Reads the question's id, title and text from the field when the click happens,
                // not when the row was bound.
                holder.imgShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onClickShare(AnswerListAdapter.this.questionsModel.getQuestionID(),
                                    AnswerListAdapter.this.questionsModel.getTitle(),
                                    AnswerListAdapter.this.questionsModel.getQuestion());
                    }
                });
                // Mirrors the answer like toggle. The question model's is_liked string is updated
                // first, then the matching listener callback receives the header's loading, vote
                // and icon views.
                holder.imgQuestionLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (questionsModel.getIs_liked().equals("true")) {
                            questionsModel.setIs_liked("false");
                            if (listener != null)
                                listener.onQuestionDislikeClick(questionsModel, holder.likeLoadingView, holder.tvQuestionVote, holder.imgQuestionLike);
                        } else {
                            questionsModel.setIs_liked("true");
                            if (listener != null)
                                listener.onQuestionLikeClick(questionsModel, holder.likeLoadingView, holder.tvQuestionVote, holder.imgQuestionLike);
                        }

                    }
                });
            }
        }
    }

    /**
     * likeMode and dislikeMode set the question icon as a background resource and make the icon
     * visible. Making it visible reverses a hide left from a guest-mode bind.
     */
    private void likeMode(MyViewHolder holder) {
        holder.imgQuestionLike.setBackgroundResource(R.drawable.ic_like_new);
        holder.imgQuestionLike.setVisibility(View.VISIBLE);

    }

    private void dislikeMode(MyViewHolder holder) {
        holder.imgQuestionLike.setBackgroundResource(R.drawable.ic_dislike_new);
        holder.imgQuestionLike.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the full image if ImageDownloader already has it cached, and the thumbnail otherwise.
     * In both cases bg_banner is the placeholder and the error image.
     */
    private void imageMode(final HeaderViewHolder holder, final
    QuestionImageModel model) {
        holder.lytQImageBox.setVisibility(View.VISIBLE);
        if (ImageDownloader.existInCache(model.getOriginalUrl())) {
            ImageDownloader.with(context)
                    .url(model.getOriginalUrl())
                    .placeholder(R.drawable.bg_banner)
                    .error(R.drawable.bg_banner)
                    .into(holder.QimageView)
                    .start();
        } else {
            ImageDownloader.with(context)
                    .url(model.getThumbnailUrl())
                    .placeholder(R.drawable.bg_banner)
                    .error(R.drawable.bg_banner)
                    .into(holder.QimageView)
                    .start();
        }
        holder.lytQImageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the listener the bitmap currently drawn in the view, taken from its
                // drawing cache. When the original was not cached, that bitmap is the thumbnail,
                // not the full image.
                holder.QimageView.setDrawingCacheEnabled(true);
                holder.Qbitmap = holder.QimageView.getDrawingCache();
                if (listener != null)
                    listener.onQuestionImageDownloadClick(model, holder.Qbitmap);
            }
        });
    }

    /**
     * Each bind builds a new Player that is wired to the header's voice views and the original
     * URL, then calls download(). Play events go to onQuestionPlay, so the listener can tell
     * question audio apart from answer audio.
     */
    private void voiceMode(final HeaderViewHolder holder, QuestionVoiceModel voiceModel) {
        holder.lytQVoiceBox.setVisibility(View.VISIBLE);
        Player player = new Player(context)
                .setFileSize(voiceModel.getSize())
                .setListener(new Player.Listener() {
                    @Override
                    public void onPlay(Player p) {
                        if (listener != null)
                            listener.onQuestionPlay(p);
                    }
                })
                .setUrl(voiceModel.getOriginalUrl())
                .setActionView(holder.QvoiceActionView)
                .setTvFileName(holder.QvoiceFileName)
                .setTvFileSize(holder.QvoiceFileSize)
                .setProgressView(holder.QvoiceProgressView);
        player.download();
    }

    /**
     * Builds the owner dialog with two localized buttons, edit and delete. Each button forwards
     * the answer to the listener and then dismisses the dialog through the builder the button
     * captured.
     */
    private void onAnswerClick(final AnswersModel answer) {
        final ConversationItemOnClickDialog.Builder builder = new ConversationItemOnClickDialog.Builder(context);
        builder.setTitle(language.getText("message"));
        builder.setBtnResendListener(language.getText("edit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onEditAnswer(answer);
                builder.dismiss();
            }
        });
        builder.setBtnDeleteBackListener(language.getText("delete"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onDeleteAnswerClick(answer);
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Uses the same cached-original-or-thumbnail loading as the header version, but with the
     * answer's views. It also sets the owner long-press dialog on the image box itself, under the
     * same UUID and auto-login check as the card.
     */
    private void imageMode(final ItemViewHolder holder, final AnswersModel.ImageModel model,
                           final AnswersModel answersModel) {
        holder.lytImageBox.setVisibility(View.VISIBLE);
        if (ImageDownloader.existInCache(model.getOriginalUrl())) {
            ImageDownloader.with(context)
                    .url(model.getOriginalUrl())
                    .placeholder(R.drawable.bg_banner)
                    .error(R.drawable.bg_banner)
                    .into(holder.imageView)
                    .start();
        } else {
            ImageDownloader.with(context)
                    .url(model.getThumbnailUrl())
                    .placeholder(R.drawable.bg_banner)
                    .error(R.drawable.bg_banner)
                    .into(holder.imageView)
                    .start();
        }
        holder.lytImageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.imageView.setDrawingCacheEnabled(true);
                holder.bitmap = holder.imageView.getDrawingCache();
                if (listener != null)
                    listener.onImageDownloadClick(model, holder.bitmap);
            }
        });

        if (answersModel.getUserUUID().equals(Social.getInstance(context).getUserUuid()) && Social.getInstance(context).getAutoLoginStatus()) {
            holder.lytImageBox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onAnswerClick(answersModel);
                    return false;
                }
            });
        } else {
            // Clears the long-press handler for non-owners, so a recycled holder does not keep a
            // previous owner's dialog on the image.
            holder.lytImageBox.setOnLongClickListener(null);
        }
    }

    /**
     * Works like the header voiceMode, but uses the item's voice views and reports play events
     * through onPlay instead of onQuestionPlay.
     */
    private void voiceMode(final ItemViewHolder holder, AnswersModel.VoiceModel voiceModel) {
        holder.lytVoiceBox.setVisibility(View.VISIBLE);
        Player player = new Player(context)
                .setFileSize(voiceModel.getSize())
                .setListener(new Player.Listener() {
                    @Override
                    public void onPlay(Player p) {
                        if (listener != null)
                            listener.onPlay(p);
                    }
                })
                .setUrl(voiceModel.getOriginalUrl())
                .setActionView(holder.voiceActionView)
                .setTvFileName(holder.voiceFileName)
                .setTvFileSize(holder.voiceFileSize)
                .setProgressView(holder.voiceProgressView);
        player.download();
    }


    /**
     * AlikeMode and AdislikeMode set the answer's like icon as a background resource and make it
     * visible again after any earlier guest-mode hide.
     */
    private void AlikeMode(MyViewHolder holder) {
        holder.imgLike.setBackgroundResource(R.drawable.ic_like_new);
        holder.imgLike.setVisibility(View.VISIBLE);
    }

    private void AdislikeMode(MyViewHolder holder) {
        holder.imgLike.setBackgroundResource(R.drawable.ic_dislike_new);
        holder.imgLike.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row. An empty answer list still yields one row, and the footer
        // position size()+1 falls outside this count.
        return answerModel.size() + 1;
    }

    /*Loads the answer author's avatar as a circle*/
    protected void m_fill_imgExpertPhoto(ImageView holder, final AnswersModel item) {
        // Uses the default male avatar as both the placeholder and the error image, and crops the
        // loaded bitmap to a circle.
        ImageDownloader.with(context)
                .url(item.getAvatar())
                .placeholder(R.drawable.ic_def_avatar_male)
                .error(R.drawable.ic_def_avatar_male)
                .into(holder)
                .circleBitmap()
                .start();
    }

    /**
     * Holds the fields for both row kinds. Each subclass assigns only the views its layout has,
     * and every other field stays null. Binding code must therefore touch only the fields that the
     * holder's subclass fills.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvQuestion;
        protected TextView tvQuestionTitle;
        protected TextView tvQuestionDate;
        protected TextView tvQuestionVote;
        protected TextView TvQuestionAnswerCount;
        protected ImageView imgQuestionLike, imgQuestionDisLike;
        protected ViewGroup imgShare;
        protected ImageView imgAvatar;
        protected TextView tvViewCount;

        protected MediaPlayer mediaPlayer;
        protected View likeLoadingView;
        protected CircularLoadingView notifyLoading;
        protected TextView tvAnswer;
        protected TextView tvDate;
        protected TextView tvVote;
        protected TextView tvFullname;
        protected ImageView imgLike, imgDisLike;
        protected TextView tvRateIt;
        protected ImageView imgNotify;
        protected View loadingView;
        protected CardView cardAnswer;
        protected ImageView imageView;
        protected ImageView blurImageView;
        protected ImageView btnDownload;
        protected View lytImageBox;
        protected Bitmap bitmap;
        protected View lytVoiceBox;
        protected ImageView voiceActionView;
        protected TextView voiceFileName;
        protected TextView voiceFileSize;
        protected CircleProgressbar voiceProgressView;

        protected ImageView QimageView;
        protected ImageView QblurImageView;
        protected ImageView QbtnDownload;
        protected View lytQImageBox;
        protected Bitmap Qbitmap;

        protected View lytQVoiceBox;
        protected ImageView QvoiceActionView;
        protected TextView QvoiceFileName;
        protected TextView QvoiceFileSize;
        protected CircleProgressbar QvoiceProgressView;

        public MyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up every view the answer branch of onBindViewHolder and the item imageMode and
     * voiceMode use.
     */
    private class ItemViewHolder extends MyViewHolder {
        public ItemViewHolder(View view) {
            super(view);
            tvAnswer = (TextView) view.findViewById(R.id.tvAnswer);
            tvVote = (TextView) view.findViewById(R.id.tvVote);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvFullname = (TextView) view.findViewById(R.id.tvFullname);
            imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
            imgLike = (ImageView) view.findViewById(R.id.imgLike);
            loadingView = view.findViewById(R.id.loadingView);
            cardAnswer = (CardView) view.findViewById(R.id.cardAnswer);
            lytImageBox = view.findViewById(R.id.lytImageBox);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            blurImageView = (ImageView) view.findViewById(R.id.blurImageView);
            btnDownload = (ImageView) view.findViewById(R.id.btnDownload);
            lytVoiceBox = view.findViewById(R.id.lytVoiceBox);
            voiceActionView = (ImageView) view.findViewById(R.id.voiceActionView);
            voiceFileName = (TextView) view.findViewById(R.id.voiceFileName);
            voiceFileSize = (TextView) view.findViewById(R.id.voiceFileSize);
            voiceProgressView = (CircleProgressbar) view.findViewById(R.id.voiceProgressView);
        }
    }

    /**
     * The header layout's like view also has the id imgLike, but here it is stored in
     * imgQuestionLike. Answer binding uses imgLike and header binding uses imgQuestionLike.
     */
    private class HeaderViewHolder extends MyViewHolder {
        public HeaderViewHolder(View rootView) {
            super(rootView);
            tvQuestion = (TextView) rootView.findViewById(R.id.tvQuestion);
            tvQuestionTitle = (TextView) rootView.findViewById(R.id.tvQuestionTitle);
            tvQuestionDate = (TextView) rootView.findViewById(R.id.tvQuestionDate);
            tvQuestionVote = (TextView) rootView.findViewById(R.id.tvQuestionVote);
            TvQuestionAnswerCount = (TextView) rootView.findViewById(R.id.TvQuestionAnswerCount);
            imgQuestionLike = (ImageView) rootView.findViewById(R.id.imgLike);
            imgShare = (ViewGroup) rootView.findViewById(R.id.imgShare);
            tvViewCount = (TextView) rootView.findViewById(R.id.tvViewCount);

            notifyLoading = (CircularLoadingView) rootView.findViewById(R.id.notifyLoading);

            lytQImageBox = rootView.findViewById(R.id.lytQImageBox);
            QimageView = (ImageView) rootView.findViewById(R.id.QimageView);
            QblurImageView = (ImageView) rootView.findViewById(R.id.QblurImageView);
            btnDownload = (ImageView) rootView.findViewById(R.id.QbtnDownload);

            lytQVoiceBox = rootView.findViewById(R.id.lytQVoiceBox);
            QvoiceActionView = (ImageView) rootView.findViewById(R.id.QvoiceActionView);
            QvoiceFileName = (TextView) rootView.findViewById(R.id.QvoiceFileName);
            QvoiceFileSize = (TextView) rootView.findViewById(R.id.QvoiceFileSize);
            QvoiceProgressView = (CircleProgressbar) rootView.findViewById(R.id.QvoiceProgressView);
        }
    }

    /**
     * Callbacks the adapter uses to hand user actions to its owner. Like, dislike and avatar calls
     * also receive the row's views, so the implementer can show loading and update the vote count
     * and icon once its own work finishes.
     */
    public interface AnswerListAdapterListener {

        void onClickNotifyGuestMode();

        void onLikeButtonClick(AnswersModel answersModel, View loadingView, TextView tvVote, ImageView imageLike);

        void onDisLikeButtonClick(AnswersModel answersModel, View loadingView, TextView tvVote, ImageView imageLike);

        void onPlay(Player player);

        void onVoiceDownloadClick(AnswersModel.VoiceModel imgModel);

        void onAvatarClick(AnswersModel answersModel, ImageView imageView);


        void onQuestionDislikeClick
                (QuestionsModel questionsModel, View loadingView, TextView tvVote, ImageView imageLike);

        void onQuestionLikeClick
                (QuestionsModel questionsModel, View loadingView, TextView tvVote, ImageView imageLike);

        void onImageDownloadClick(AnswersModel.ImageModel model, Bitmap bitmap);

        void onQuestionPlay(Player p);

        void onQuestionImageDownloadClick(QuestionImageModel questionImageModel, Bitmap bitmap);

        void onEditAnswer(AnswersModel answer);

        void onDeleteAnswerClick(AnswersModel answer);

        void onClickShare(long questionID, String title, String question);
    }
}
