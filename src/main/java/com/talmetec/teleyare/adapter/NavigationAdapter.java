/*
 * Builds the navigation drawer's list, with a user header at position 0 and filtered menu items
 * after it. The header shows the signed-in user's name, phone number, credit and circular avatar.
 * The constructor inflates and filters the menu, then creates one header holder that is reused for
 * every header request. That holder asks the server for customer info, and a successful reply is
 * written into Social before the header is refilled. The header TextViews are also kept in adapter
 * fields so onSliding can fade, rotate and slide them as the drawer moves. Item rows share
 * mPreviousGroupId to place group dividers, and clicks go to the listener set through
 * setNavigationItemSelectedListener.
 */
package com.talmetec.teleyare.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.classes.user.info.CustomerModel;
import com.talmetec.teleyare.classes.user.info.GetCustomer;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.views.ViewManager;
import com.talmetec.teleyare.views.animations.OnSwitchAnimationListener;
import com.talmetec.teleyare.views.animations.SwitchZoomFadeAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 is the only header position, and every other position is a menu item row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private BaseActivity mContext;
    private Menu mMenu;
    /**
     * Holds a null placeholder at index 0 for the header, followed by the visible menu items, so
     * adapter positions index this list directly and getItemCount includes the header.
     */
    private List<MenuItem> mMenuItemList = new ArrayList<>();
    /**
     * Created once in the constructor and handed out by onCreateViewHolder for every header
     * request, so the header's views and animation mode survive rebinding.
     */
    private _ViewHolderHeader mHeaderViewHolder;
    private LayoutInflater mInflater;
    private NavigationView.OnNavigationItemSelectedListener mListener;
    /**
     * Group id of the row bound just before the current one, where -1 means there is no previous
     * group; onBindViewHolder sets it from the preceding list entry and _ViewHolder.fill advances
     * it.
     */
    private int mPreviousGroupId = -1;
    private CacheControllerCompat mCacheControllerCompat;
    /**
     * These three point at the header holder's own TextViews and are assigned in its constructor,
     * so they stay null until that holder exists.
     */
    private TextView mtvPhoneNumber;
    private TextView mtvUserName;
    private TextView mtvCredit;
    private Social mSocial;
    private Language mLanguage;
    private ImageView imgCreditReload;
    private Boolean mRefresh;

    /**
     * mContext, mRefresh, mSocial and mLanguage must be assigned before m_init_menu and the header
     * holder's constructor run, because both read them. The header is inflated with attachToRoot
     * false so the RecyclerView attaches it itself.
     */
    public NavigationAdapter(BaseActivity activity, RecyclerView rv, boolean refresh) {
        mCacheControllerCompat = new CacheControllerCompat(Social.getInstance(activity.getApplicationContext()).getCacheDir().getPath());
        mCacheControllerCompat.setMaxWidthHeightSize(400);
        mContext = activity;
        mRefresh = refresh;

        mSocial = Social.getInstance(mContext);
        mLanguage = Language.getInstance(mContext);
        mInflater = LayoutInflater.from(mContext);

        m_init_menu();

        mHeaderViewHolder = new _ViewHolderHeader(mInflater.inflate(R.layout.nav_header_main, rv, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Header requests get the shared instance rather than a fresh inflation.
        if (viewType == TYPE_HEADER) {
            holder = mHeaderViewHolder;
        } else {
            View view = mInflater.inflate(R.layout.item_icon_title, parent, false);
            holder = new _ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof _ViewHolderHeader) {
            // Refills the header without animation on every bind, so a rebound header snaps
            // straight to the current values.
            mHeaderViewHolder.fill(false, false);
        } else {
            MenuItem current = mMenuItemList.get(position);
            // Item positions start at 1 because position 0 is the header, so position - 1 is at
            // least 0. For the first item that entry is the null placeholder, which yields -1 and
            // no divider.
            MenuItem previous = mMenuItemList.get(position - 1);
            mPreviousGroupId = previous == null ? -1 : previous.getGroupId();
            _ViewHolder holderItem = (_ViewHolder) holder;
            holderItem.fill(current);
        }
    }

    @Override
    public int getItemCount() {
        return mMenuItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private void clearAnimation() {
    }

    /**
     * Every header element's alpha equals slideOffset. Name, phone and credit start offset by 300,
     * 200 and 100 and are mapped through ViewManager.getRatio toward 0, so they arrive staggered.
     * The starting offset is negative for left-to-right layouts and positive for right-to-left
     * ones.
     */
    public void onSliding(float slideOffset) {
        // force animation for elements in header of drawer
        float direction = -1;
        if (mContext.isDirectionRightToLeft()) {
            direction = 1;
        }
        getUserPhotoImageView().setRotation(ViewManager.getRatio(slideOffset, 0, 360));
        getUserPhotoImageView().setAlpha(slideOffset);
        mtvUserName.setAlpha(slideOffset);
        mtvUserName.setTranslationX(ViewManager.getRatio(slideOffset, 300 * direction, 0));
        mtvPhoneNumber.setAlpha(slideOffset);
        mtvPhoneNumber.setTranslationX(ViewManager.getRatio(slideOffset, 200 * direction, 0));
        mtvCredit.setAlpha(slideOffset);
        mtvCredit.setTranslationX(ViewManager.getRatio(slideOffset, 100 * direction, 0));

        // Set Guest image animation
        if (mSocial.isGuestMode()) {
            mHeaderViewHolder.imgGuest.setRotation(ViewManager.getRatio(slideOffset, 0, 360));
            mHeaderViewHolder.imgGuest.setAlpha(slideOffset);
        }
    }

    /**
     * Refills with animation on, so changed name or credit text switches through
     * SwitchZoomFadeAnimation while unchanged text is set directly.
     */
    public void requestInitHeader() {
        mHeaderViewHolder.fill(false, true);
    }

    public class _ViewHolderHeader extends RecyclerView.ViewHolder {
        private TextView tvUserName;
        private TextView tvPhoneNumber;
        private TextView tvCredit;
        private ImageView imgUserPhoto;
        private ImageView imgGuest;
        private View lyUsername;
        private View guestLayout;
        private boolean mUseAnimation = true;

        /**
         * Guest mode decides which of the two layouts is visible, and only non-guests request
         * customer info. That request's result reaches these views later through fill.
         */
        public _ViewHolderHeader(final View rootView) {
            super(rootView);
            mContext.initLanguage(rootView);
            tvPhoneNumber = (TextView) rootView.findViewById(R.id.tvPhoneNumber);
            tvUserName = (TextView) rootView.findViewById(R.id.tvUsername);
            imgUserPhoto = (ImageView) rootView.findViewById(R.id.imgAvatar);
            imgGuest = (ImageView) rootView.findViewById(R.id.imgGuest);
            tvCredit = (TextView) rootView.findViewById(R.id.tvCredit);
            lyUsername = rootView.findViewById(R.id.lyUsername);
            guestLayout = rootView.findViewById(R.id.guestLayout);

            // Copied out so onSliding can animate the texts without going through the holder.
            mtvPhoneNumber = tvPhoneNumber;
            mtvUserName = tvUserName;
            mtvCredit = tvCredit;

            imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewManager.getInstance().startActivityForShowingBitmapOf(mContext, m_getLocalUserPhoto(), imgUserPhoto);
                }
            });

            // initialize Credit Reload ImageView with listeners
            m_init_imgCreditReload(rootView);

            if (mSocial.isGuestMode()) { // Guest Mode
                guestLayout.setVisibility(View.VISIBLE);
                lyUsername.setVisibility(View.GONE);
            } else {
                guestLayout.setVisibility(View.GONE);
                lyUsername.setVisibility(View.VISIBLE);
                m_makeRequestForUserInfo();
                if (mRefresh) {
                    m_makeRequestForUserInfo();
                }
            }
        }

        private void m_init_imgCreditReload(View rootView) {
            imgCreditReload = (ImageView) rootView.findViewById(R.id.imgCreditReload);
            imgCreditReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reload icon keeps spinning until the request callback calls
                    // clearAnimation on it, which each of success, error and failure does.
                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.rotate_progress_bar);
                    imgCreditReload.startAnimation(anim);
                    m_makeRequestForUserInfo(imgCreditReload);
                }
            });

        }

        /**
         * mUseAnimation is set first because the credit and name fillers read it. Credit, name,
         * phone number and photo are then refreshed in that order.
         */
        public void fill(boolean isChangedUserPhoto, boolean useAnimation) {
            mUseAnimation = useAnimation;

            m_fill_tvCredit();
            m_fill_tvUserName();
            m_fill_tvPhoneNumber();
            m_fill_imgUserPhoto(isChangedUserPhoto);
        }

        private void m_fill_tvPhoneNumber() {
            tvPhoneNumber.setText(mSocial.getPhoneNumber());
        }

        private void m_fill_tvUserName() {
            // Animates only when animation is on and the trimmed text shown differs from Social's
            // trimmed full name. Otherwise the text is set at once, so refilling with an unchanged
            // name causes no flicker.
            if (!mUseAnimation || tvUserName.getText().toString().trim().equals(mSocial.getFullName().trim())) {
                tvUserName.setText(mSocial.getFullName());
            } else {
                new SwitchZoomFadeAnimation(tvUserName, 300, new OnSwitchAnimationListener() {
                    @Override
                    public void onSwitch(View view) {
                        tvUserName.setText(mSocial.getFullName());
                    }
                }).start();
            }
        }

        private void m_fill_imgUserPhoto(boolean isChangedUserPhoto) {
            // Loads from Social's stored photo URL on every fill, cropped to a circle. The default
            // male avatar is shown while loading and on error.
            ImageDownloader.with(mContext)
                    .url(mSocial.getUserPhotoUrl())
                    .placeholder(R.drawable.ic_def_avatar_male)
                    .error(R.drawable.ic_def_avatar_male)
                    .circleBitmap()
                    .into(imgUserPhoto)
                    .start();
        }

        private void m_fill_tvCredit() {
            // The language entry is a format string that receives Social's credit. It follows the
            // same compare-then-animate rule as the name.
            final String creditText = String.format(mLanguage.getText("format_your_credit"), mSocial.getCredit());
            if (!mUseAnimation || tvCredit.getText().toString().trim().equals(creditText.trim())) {
                tvCredit.setText(creditText);
            } else {
                new SwitchZoomFadeAnimation(tvCredit, 300, new OnSwitchAnimationListener() {
                    @Override
                    public void onSwitch(View view) {
                        tvCredit.setText(creditText);
                    }
                }).start();
            }
        }
    }

    public class _ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle;
        public ImageView imgIcon;
        public View dividerView;
        public View rootView;

        public _ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            dividerView = itemView.findViewById(R.id.dividerView);
            rootView = itemView.findViewById(R.id.rootView);
            // The listener sits on the inner rootView, whose tag fill sets to the bound MenuItem.
            // A recycled row therefore always reports the item it was bound to last.
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, the click is ignored.
            MenuItem mt = (MenuItem) v.getTag();
            if (mListener != null) {
                mListener.onNavigationItemSelected(mt);
            }
        }

        public void fill(MenuItem current) {
            rootView.setTag(current);
            tvTitle.setText(current.getTitle());
            imgIcon.setImageDrawable(current.getIcon());

            // A divider shows when this item's group differs from the item above it.
            // It never shows for the first item, whose previous group is -1.
            if (current.getGroupId() != mPreviousGroupId && mPreviousGroupId != -1) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            // Stores this row's group so the next row bound compares against it.
            mPreviousGroupId = current.getGroupId();
        }
    }

    public void setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener listener) {
        mListener = listener;
    }

    public ImageView getUserPhotoImageView() {
        return mHeaderViewHolder.imgUserPhoto;
    }

    /**
     * Used for the header's own load, with no spinner to stop and no "refreshed" toast.
     */
    private void m_makeRequestForUserInfo() {
        m_makeRequestForUserInfo(null);
    }

    private void m_makeRequestForUserInfo(final View refreshView) {
        // On failure or server error, any spinner is stopped and a toast is shown, but only when
        // the activity reference is non-null. For a server error, the toast text is the language
        // entry keyed by the returned error code.
        new GetCustomer(getActivity()).sendRequest(mSocial.getUserUuid(), new GetCustomer.Listener() {
            @Override
            public void onFail(Throwable error) {
                error.printStackTrace();
                if (refreshView != null) {
                    refreshView.clearAnimation();
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errCode) {
                mSocial.getCredit();
                if (refreshView != null) {
                    refreshView.clearAnimation();
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), mLanguage.getText(errCode), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(CustomerModel customerInfo) {
                String name = customerInfo.getName();
                String family = customerInfo.getFamily();
                int genderType = customerInfo.getGender();
                boolean isUserPhotoChanged;

                // Name and family are compared against the trimmed server values but stored as
                // received. Gender and photo URL are likewise written only when they differ.
                if (!mSocial.getName().equals(name.trim())) {
                    mSocial.setName(name);
                }

                if (!mSocial.getFamily().equals(family.trim())) {
                    mSocial.setFamily(family);
                }

                if (mSocial.getGender() != genderType) {
                    mSocial.setGender(genderType);
                }

                String userPhotoUrl = customerInfo.getProfileImage();
                // A changed photo URL is written to Social and the flag is passed on to the header
                // fill.
                isUserPhotoChanged = !mSocial.getUserPhotoUrl().equals(userPhotoUrl);
                if (isUserPhotoChanged) {
                    mSocial.setUserPhotoUrl(userPhotoUrl);
                }

                // Credit is written on every success, with no comparison.
                mSocial.setCredit(customerInfo.getCredit());

                // The "credit refreshed" toast appears only for a manual refresh, which is when a
                // spinner view was passed in.
                if (refreshView != null) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), mLanguage.getText("your_credit_is_refreshed"), Toast.LENGTH_SHORT).show();
                    }
                    refreshView.clearAnimation();
                }

                // Refills with animation, so a changed name or credit switches visibly.
                mHeaderViewHolder.fill(isUserPhotoChanged, true);
            }
        });
    }

    /**
     * Returns the cached bitmap of the local photo file when that file exists. If the file is
     * missing, or any step throws, it falls back to decoding ViewManager's default user photo
     * resource.
     */
    private Bitmap m_getLocalUserPhoto() {
        Bitmap bmp;
        try {
            File userPhotoFile = new File(mSocial.getLocalUserPhotoUrl());
            if (userPhotoFile.exists()) {
                bmp = mCacheControllerCompat.get(userPhotoFile);
            } else {
                bmp = BitmapFactory.decodeResource(mContext.getResources(), ViewManager.getInstance().getDefaultUserPhotoResId(mContext));
            }
        } catch (Exception e) {
            e.printStackTrace();
            bmp = BitmapFactory.decodeResource(mContext.getResources(), ViewManager.getInstance().getDefaultUserPhotoResId(mContext));
        }
        return bmp;
    }

    private BaseActivity getActivity() {
        return mContext;
    }

    private void m_init_menu() {
        // The PopupMenu only supplies a Menu instance for MenuInflater to fill and is never shown.
        PopupMenu popupMenu = new PopupMenu(mContext, null);
        mMenu = popupMenu.getMenu();

        int menuResId = R.menu.menu_main_drawer;
        if (mSocial.isGuestMode()) {
            menuResId = R.menu.menu_main_drawer_guest;
        }

        MenuInflater menuInflater = new MenuInflater(mContext);
        menuInflater.inflate(menuResId, mMenu);

        // Add a menu item to the beginning for header view
        mMenuItemList.add(null);

        boolean isExpert = mSocial.isExpert();
        // Remove the menus from the item list that should not be visible in the app
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem menuItem = mMenu.getItem(i);
            if (!menuItem.isVisible()) {
                continue;
            }
            if (!isExpert && menuItem.getGroupId() == R.id.nav_group_expert) {
                continue;
            }
            if (isExpert && menuItem.getItemId() == R.id.notifications) { // if is expert
                continue;
            }
            // Titles in the menu resource are language keys, replaced here with their text from
            // Language. The cast requires each title to be a String.
            String language_key = (String) menuItem.getTitle();
            menuItem.setTitle(mLanguage.getText(language_key));
            mMenuItemList.add(menuItem);
        }
    }
}
