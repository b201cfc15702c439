/*
 * Shows a list of experts in a RecyclerView, with an optional header row and a "load more" footer
 * row around the expert rows. The constructor always builds the footer holder, while the header
 * appears only once mHeaderViewHolder is assigned from outside. Adapter positions map to mItems by
 * subtracting the header count, and the last position goes to the footer. Each expert row is
 * filled from a User: name, price, old price, reply rate, photo, offer badge and working-state
 * colours. Row clicks, the call button and the overflow menu report back through the single
 * ExpertListAdapterListener, and a long press opens a report dialog.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.dialogs.ReportExpertDialog;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

public class ExpertListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Callbacks the adapter uses to hand user actions to its host.
	 */
	public interface ExpertListAdapterListener {
		/**
		 * No-op default, so the adapter can call mListener before a real listener is set.
		 */
		public static ExpertListAdapterListener NONE = new ExpertListAdapterListener() {
			@Override
			public void onSelectUser(User user, ImageView userPhoto, TextView tvExpertFullName) {
			}

			@Override
			public void onSelectCall(User user) {
			}

			@Override
			public void onLoadMoreClick(View view) {
			}

			@Override
			public void onDeleteExpertClick(int position) {

			}

		};

		public void onSelectUser(User expert, ImageView userPhoto, TextView tvExpertFullName);

		public void onSelectCall(User adapterUser);

		public void onLoadMoreClick(View view);

		public void onDeleteExpertClick(final int expertNumber);


	}

	public static final int ITEM_TYPE_MAIN = 0;
	public static final int ITEM_TYPE_HEADER = 1;
	public static final int ITEM_TYPE_FOOTER = 2;

	/**
	 * Stays null unless assigned from outside; USING_HEADER() checks this null to decide whether
	 * position 0 is a header.
	 */
	public ViewHolderHeader mHeaderViewHolder;
	/**
	 * A single footer instance, handed back by onCreateViewHolder for every footer request rather
	 * than inflated each time.
	 */
	public ViewHolderFooter mFooterViewHolder;
	public ExpertListAdapterListener mListener = ExpertListAdapterListener.NONE;
	/**
	 * Backing list for expert rows only; header and footer are not stored here.
	 */
	public final ArrayList<User> mItems = new ArrayList<User>();
	public final Context mContext;
	public Language mLanguage;
    public CacheControllerCompat mCacheControllerCompat;

	public final ExpertWorkingTimeController mExpertWorkingTimeController;

	private String expertUuid;

	public void setExpertListAdapterListener(ExpertListAdapterListener listener) {
		mListener = listener;
	}

	/**
	 * The parent is used only to inflate the footer layout with correct layout params (not
	 * attached), and context must be a BaseActivity because the footer and row long-press cast it.
	 */
	public ExpertListAdapter(ViewGroup parent, Context context) {
		super();
		mContext = context;
		mLanguage = Language.getInstance(context);
		// Working states are judged against G.serverTimeInMilliSecond as read at construction.
		mExpertWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
		mCacheControllerCompat = CacheControllerCompat.getInstance(context);
		{
			final View itemView = LayoutInflater.from(context).inflate(R.layout.item_load_more, parent, false);
			mFooterViewHolder = new ViewHolderFooter(itemView);

		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		if (viewType == ITEM_TYPE_HEADER) {

			// Only reached when the header holder is non-null, because getItemViewType returns
			// HEADER only then.
			holder = mHeaderViewHolder;

		} else if (viewType == ITEM_TYPE_FOOTER) {
			holder = mFooterViewHolder;
		} else {
			// getItemView() is public, so a subclass can return a different row layout.
			final int itemView = getItemView();
			final View v = LayoutInflater.from(mContext).inflate(itemView, parent, false);

			holder = new ViewHolder(v);
		}

		return holder;

	}

	public int getItemView() {
		return R.layout.item_expert_list;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof ViewHolderHeader) {
			final ViewHolderHeader viewHolder = (ViewHolderHeader) holder;
			viewHolder.fill();
		} else if (holder instanceof ViewHolderFooter) {

			final ViewHolderFooter viewHolder = (ViewHolderFooter) holder;
			viewHolder.fill();

		} else {

			// Shifts past the header: with a header, position 1 reads mItems[0]; without one,
			// position 0 does.
			final User item = mItems.get(position - USING_HEADER());

			final ViewHolder viewHolder = (ViewHolder) holder;

			viewHolder.fill(item, position);
		}

	}

	@Override
	public int getItemViewType(int position) {

		// Header is checked first, so with an empty list and both rows present, position 0 is the
		// header and 1 is the footer.
		return isHeaderPosition(position) ? ITEM_TYPE_HEADER : isFooterPosition(position) ? ITEM_TYPE_FOOTER : ITEM_TYPE_MAIN;

	}

	@Override
	public int getItemCount() {
		// For example, 5 experts with a header and the footer give 7 positions.
		return mItems.size() + USING_HEADER() + USING_FOOTER();
	}

	@Override
	public void setHasStableIds(boolean hasStableIds) {
		super.setHasStableIds(hasStableIds);
	}

	public void setAdapterListener(ExpertListAdapterListener listener) {
		mListener = listener;
	}

	public ArrayList<User> getItems() {
		return mItems;
	}

	/**
	 * Appends and redraws every row, keeping existing items.
	 */
	public void addAll(ArrayList<User> list) {
		mItems.addAll(list);

		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();

		notifyDataSetChanged();
	}

	public ViewHolderFooter getFooterViewHolder() {
		return mFooterViewHolder;
	}

	public int getCount() {
		return mItems.size();
	}

	public View getFooterLoadingView() {
		return mFooterViewHolder.loadingView;
	}

	private boolean isHeaderPosition(int position) {
		return USING_HEADER() == 1 && position == 0;
	}

	private boolean isFooterPosition(int position) {
		// Footer is always the last position, so it follows the shifted expert rows.
		return USING_FOOTER() == 1 && position == getItemCount() - 1;
	}

	private int USING_HEADER() {
		return mHeaderViewHolder == null ? 0 : 1;
	}

	private int USING_FOOTER() {
		return mFooterViewHolder == null ? 0 : 1;
	}

	private void onFavoriteClick(View v, MenuItem menuItem) {
	}

	/**
	 * The call action reads the User from the anchor view's tag, which fill() sets on tvMore
	 * before this menu can open.
	 */
	private void m_showPopupMenu(final View view, final User item) {
		final PopupMenu popup = new PopupMenu(mContext, view);
		// Инициализация обработчика нажатия для меню
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_favorite:
						onFavoriteClick(view, item);
						break;
					case R.id.action_call:
						if (mListener != null) {
							mListener.onSelectCall((User) view.getTag());
						}
						break;
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
		// Отображение меню
		popup.inflate(R.menu.popup_menu_users);

		m_init_language(popup);
		popup.show();
	}

	/**
	 * Sets only the call item's title from the Language strings; other menu titles stay as
	 * inflated.
	 */
	private void m_init_language(PopupMenu popupMenu) {
		MenuItem menuItem = popupMenu.getMenu().findItem(R.id.action_call);

		menuItem.setTitle(mLanguage.getText("call"));
	}

    /**
     * Replaces the whole list; the given list's elements are copied into mItems, so later changes
     * to that list do not show here.
     */
    public void setItems(ArrayList<User> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces the footer created in the constructor; the adapter is not notified here.
     */
    public void addFooterView(View view) {
        mFooterViewHolder = new ViewHolderFooter(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

		public CircleButton btnExpertCall;
		public TextView tvExpertFullName, tvExpertShortBio, tvPrice, tvOldPrice, tvReplyRate;
		public RatingBar expertRatingBar;
		public TextView tvCommentCount, tvRateCount, tvCallCount;
		public View vExpertState;
		public ImageView imgExpertPhoto;
		public ViewGroup layoutRoot, layoutOldPrice;
		public View tvMore;

		public TextView tvOffer;
		public View cvOffer;

		public ViewHolder(View v) {
			super(v);
			tvPrice = (TextView) v.findViewById(R.id.tvPrice);
			tvExpertFullName = (TextView) v.findViewById(R.id.tvExpertFullName);
			tvExpertShortBio = (TextView) v.findViewById(R.id.tvExpertShortBio);
			imgExpertPhoto = (ImageView) v.findViewById(R.id.imgUserPhoto);
			vExpertState = v.findViewById(R.id.vExpertState);
            layoutRoot = (ViewGroup) v.findViewById(R.id.layoutRoot);
			tvMore = v.findViewById(R.id.tvMore);
			tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            tvReplyRate = (TextView) v.findViewById(R.id.tvReplyRate);

			tvOffer = (TextView) v.findViewById(R.id.tvOffer);
			cvOffer = v.findViewById(R.id.cvOffer);

            tvOldPrice = (TextView) v.findViewById(R.id.tvOldPrice);
            layoutOldPrice = (ViewGroup) v.findViewById(R.id.lyOldPrice);
			btnExpertCall = (CircleButton) v.findViewById(R.id.imgExpertCall);
			// Software layering on the photo view, which receives a circular bitmap from
			// ImageDownloader.
			imgExpertPhoto.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		/**
		 * Recycled rows keep their previous visibility and text, so each branch below sets both
		 * states explicitly, for example hiding layoutOldPrice when there is no old price.
		 */
		public void fill(final User item, int position) {
			tvExpertFullName.setText(item.getFullName());
            expertUuid = item.getUuid();
			tvPrice.setText(ViewManager.getInstance().getFormattedExpertPrice(mLanguage, item));
			tvExpertShortBio.setText(item.getShortBio());

            item.getReplyRate();
            setReplyRate(item,tvReplyRate);

            // An old price of 0 means none; otherwise it is shown struck through in red.
            if (item.getOldPrice() != 0) {
                tvOldPrice.setText(String.format(mLanguage.getText("format_oldprice"), item.getOldPrice()));
                tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                tvOldPrice.setTextColor(Color.RED);
                layoutOldPrice.setVisibility(View.VISIBLE);
                Log.i("POSITION:", "get position" + position + " and old price:" + tvOldPrice.getText());
            } else
                layoutOldPrice.setVisibility(View.GONE);
			m_init_imgExpertPhoto(item);
			// Listeners are set again on every bind so they capture this row's current item, not
			// the one the view held before.
			btnExpertCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onSelectCall(item);
					}
				}

			});
			layoutRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onSelectUser(item, imgExpertPhoto, tvExpertFullName);
					}

				}
			});
            // Returning true consumes the long press, so the normal click does not fire as well.
            layoutRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    (new ReportExpertDialog((BaseActivity)mContext,item)).show();
                    return true;
                }
            });

			// The tag lets the popup menu and its call action find this row's User.
			tvMore.setTag(item);
			tvMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					m_showPopupMenu(v, (User) v.getTag());
				}

			});
			setCallButtonByState(item, btnExpertCall);

			m_fill_expertState(item);



			mInitOffer(item);

		}

		/**
		 * The offer title is a key resolved through Language, not display text.
		 */
		private void mInitOffer(final User item) {
			if (item.isOffered()) {
				cvOffer.setVisibility(View.VISIBLE);
				if (item.getOffer().getBackColor().equalsIgnoreCase("#ffffff")) {
				}

				tvOffer.setText(mLanguage.getText(item.getOffer().getTitle()));
			} else {
				cvOffer.setVisibility(View.GONE);
			}
		}

        /**
         * Rounds the rate down to a multiple of ten for the formatted text: 47 shows 40, and 100
         * uses its own string. A rate below 10 hides the view.
         */
        private void setReplyRate(User item, TextView tvReplyRate) {
            int rate;
            rate = item.getReplyRate();
            // the row may be recycled from one whose reply rate was hidden
            tvReplyRate.setVisibility(View.VISIBLE);
            if (rate<10)
                tvReplyRate.setVisibility(View.GONE);
            else if (rate>=10 && rate<20)
                    tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"),
                            10));
            else if (rate>=20 && rate<30)
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"),
                        20));
            else if (rate>=30 && rate<40)
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"),
                        30));
            else if (rate>=40 && rate<50)
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"),
                        40));
            else if (rate>=50 && rate<60)
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"),
                        50));
            else if (rate>=60 && rate<70)
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"),
                        60));
            else if (rate>=70 && rate<80)
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"),
                        70));
            else if (rate>=80 && rate<90)
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"),
                        80));
            else if (rate>=90 && rate<100)
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"),
                        90));
            else if (rate==100) {
                tvReplyRate.setText(mLanguage.getText("format_reply_rate_new_100"));
            }
        }

		/**
		 * The male default avatar serves both while loading and when the download fails.
		 */
		private void m_init_imgExpertPhoto(final User item) {
			ImageDownloader.with(mContext)
					.url(item.getProfileImageIDLinks()).placeholder(R.drawable.ic_def_avatar_male)
					.error(R.drawable.ic_def_avatar_male).circleBitmap().into(imgExpertPhoto).start();
		}

		/**
		 * Any state other than 0, 1, 2 or 4 leaves the button's current colour unchanged.
		 */
		private void setCallButtonByState(final User expert, CircleButton btn) {
			int state = mExpertWorkingTimeController.getStateOfExpert(expert);

			// 0 online, 1 offline, 2 busy, 4 off day
			switch (state) {
				case 0:
					btn.setColor(mContext.getResources().getColor(R.color.button_call_new));
					break;
				case 1:
					btn.setColor(mContext.getResources().getColor(R.color.offlineState));
					break;
				case 2:
					btn.setColor(mContext.getResources().getColor(R.color.busyState));
					break;
				case 4:
					btn.setColor(mContext.getResources().getColor(R.color.offDayState));
					break;
			}

		}

		/**
		 * Uses the same state codes as setCallButtonByState; an unknown state falls back to the
		 * offline background.
		 */
		private void m_fill_expertState(final User expert) {
			final int state = mExpertWorkingTimeController.getStateOfExpert(expert);

			int resID;
			switch (state) {
				case 0:
					mContext.getResources().getColor(R.color.onlineState);
					resID = R.drawable.bg_expert_state_online;
					break;
				case 1:
					mContext.getResources().getColor(R.color.offlineState);
					resID = R.drawable.bg_expert_state_offline;
					break;
				case 2:
					mContext.getResources().getColor(R.color.busyState);
					resID = R.drawable.bg_expert_state_busy;
					break;
				case 4:
					mContext.getResources().getColor(R.color.offDayState);
					resID = R.drawable.bg_expert_state_off_day;
					break;

				default:
					resID = R.drawable.bg_expert_state_offline;
			}

			vExpertState.setBackgroundResource(resID);
		}
	}

	public class ViewHolderFooter extends RecyclerView.ViewHolder {

		public View rootView;
		public TextView tvExplainFooter;
		public View lyRootFooter, loadingView;

		/**
		 * The view's text is localised through the host BaseActivity before its children are
		 * looked up.
		 */
		public ViewHolderFooter(View view) {
			super(view);
			((BaseActivity) mContext).initLanguage(view);
			rootView = view;
			{
				// loadingView is exposed through getFooterLoadingView() so callers can show or
				// hide it.
				loadingView = rootView.findViewById(R.id.loadingView);
				tvExplainFooter = (TextView) rootView.findViewById(R.id.tvExplain);
				lyRootFooter = rootView.findViewById(R.id.lyRoot);
           	}
		}

		/**
		 * Nothing to bind; the footer's content is set up once in the constructor.
		 */
		public void fill() {
		}

	}

	public class ViewHolderHeader extends RecyclerView.ViewHolder {

		private View rootView;

		public ViewHolderHeader(View v) {
			super(v);
			((BaseActivity) mContext).initLanguage(v);
			rootView = v;
			m_init_btnCategories(v);
		}

		private void m_init_btnCategories(View v) {
			// Tapping the category button opens the main category screen through ViewManager.
			v.findViewById(R.id.btnCategory).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewManager.getInstance().startMainCategoryActivity(mContext);
				}
			});
		}


		public void fill() {

		}
	}
}
