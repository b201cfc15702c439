/*
 * Turns a menu resource into tappable item views inside a LinearLayout, one per visible menu item,
 * each view tagged with its MenuItem. Styling comes from XML attributes read at construction,
 * before the items are built. Building the items selects the first one, which notifies the current
 * listener and plays select and deselect animations; a tap always notifies the listener but
 * animates only when the selection changes. mCurrentSelectedItem decides which views animate, and
 * badge text changes are posted to the main thread.
 */
package com.x.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

@SuppressWarnings("ALL")
public class BottomNavigationLayout extends LinearLayout {

    /**
     * Starts as the no-op NONE so selection callbacks can fire before any listener is set, without
     * a null check.
     */
    private BottomNavigationListener mListener = BottomNavigationListener.NONE;
    private static final String EXTRA_BADGE = "EXTRA_BADGE";
    /**
     * Last selected item; null after a menu reload, which makes the next selection animate every
     * item.
     */
    private MenuItem mCurrentSelectedItem;

    private Drawable mBadgeBackground;
    private int mBadgeTextColor;
    private int mTextColor;
    /**
     * 0 means no menu; getResourceId returns it when the attribute is absent.
     */
    private int mMenuResId;

    /**
     * Skips m_init, so the colors stay 0 and no items exist until setMenuItems is called.
     */
    public BottomNavigationLayout(Context context) {
        super(context);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_init(context, attrs, 0);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_init(context, attrs, defStyleAttr);
    }

    private void m_init(Context context, AttributeSet attrs, int defStyleAttr){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationLayout, defStyleAttr, 0);
        mMenuResId = typedArray.getResourceId(R.styleable.BottomNavigationLayout_bn_menu, 0);
        mBadgeBackground = typedArray.getDrawable(R.styleable.BottomNavigationLayout_bn_badgeBackground);
        // Defaults are white badge text and black titles; a missing badge background stays null.
        mBadgeTextColor = typedArray.getColor(R.styleable.BottomNavigationLayout_bn_badgeTextColor, Color.WHITE);
        mTextColor = typedArray.getColor(R.styleable.BottomNavigationLayout_bn_textColor, Color.BLACK);
        // recycle comes after all reads, since the TypedArray must not be used afterwards.
        typedArray.recycle();

        // Items are built after the colors are stored, because m_getChildView applies them to each
        // new view.
        if(mMenuResId != 0){
            setMenuItems(mMenuResId);
        }
    }

    public void setMenuItems(int menuResId){
        // Cleared first so m_invalidate treats the first item as a new selection and animates it.
        mCurrentSelectedItem = null;
        mMenuResId = menuResId;

        this.removeAllViews();
        this.removeAllViewsInLayout();

        m_makeChildViews(menuResId);
        // Selects the first item and notifies the current listener, which may still be the no-op
        // NONE.
        m_invalidate();
    }

    public void setOnNavigationListener(BottomNavigationListener listener){
        BottomNavigationListener oldListener = mListener;
        mListener = listener;
        // Only replacing NONE re-selects the first item, so the first real listener learns the
        // initial selection; later replacements hear nothing until the next tap.
        if(oldListener.equals(BottomNavigationListener.NONE)){
            m_invalidate();
        }
    }

    /**
     * Updates the first child whose tagged item has the given id; an unknown id changes nothing.
     * The text and visibility change runs on the main looper through a posted Runnable, and a null
     * badge hides the badge view while any other text shows it.
     */
    public void setBadge(final int menuItemId, final String badge){
        for(int i = 0; i < this.getChildCount(); i++) {
            final View view = this.getChildAt(i);
            MenuItem menuItem = (MenuItem) view.getTag();
            if (menuItem.getItemId() == menuItemId){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TextView tvBadge = (TextView) view.findViewById(R.id.tvBadge);
                        if(badge == null){
                            tvBadge.setVisibility(GONE);
                        } else {
                            tvBadge.setText(badge);
                            tvBadge.setVisibility(VISIBLE);
                        }
                    }
                });
                break;
            }
        }
    }

    public void removeBadge(int menuItemId){
        setBadge(menuItemId, null);
    }

    private void m_makeChildViews(int menuResId) {
        // The PopupMenu only supplies an empty Menu to inflate into; it is never shown.
        PopupMenu popupMenu = new PopupMenu(getContext(), null);
        Menu menu = popupMenu.getMenu();
        MenuInflater menuInflater = new MenuInflater(getContext());
        menuInflater.inflate(menuResId, menu);
        MenuItem menuItem;
        for(int i = 0; i < menu.size(); i++){
            menuItem = menu.getItem(i);
            // Hidden items get no view, so child indexes can differ from menu indexes.
            if(menuItem.isVisible()){
                addView(m_getChildView(menuItem));
            }
        }
    }

    private View m_getChildView(MenuItem menuItem){
        // Inflated with this as parent for its layout params but not attached; m_makeChildViews
        // adds it.
        View viewBN = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_navigation, this, false);
        ImageView imageView = (ImageView) viewBN.findViewById(R.id.imgIconBN);
        imageView.setImageDrawable(menuItem.getIcon());

        m_init_tvTitle(viewBN, menuItem);
        m_init_badge(viewBN, menuItem);

        // The tag is how clicks, badges and animations find the item behind a view.
        viewBN.setTag(menuItem);
        viewBN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuItem menuItem = (MenuItem) v.getTag();
                // Every tap notifies, even on the item already selected; the animation call then
                // does nothing.
                mListener.onSelectBottomNavigationItem(v, menuItem);
                m_animateUiOnSelectItem(menuItem);
            }
        });

        return viewBN;
    }

    private void m_init_badge(View viewBN, MenuItem menuItem) {
        TextView tvBadge = (TextView) viewBN.findViewById(R.id.tvBadge);
        tvBadge.setTextColor(mBadgeTextColor);
        // Without the attribute, the badge keeps whatever background the item layout gives it.
        if(mBadgeBackground != null){
            tvBadge.setBackgroundDrawable(mBadgeBackground);
        }
    }

    private void m_init_tvTitle(View viewBN, MenuItem menuItem){
        TextView tvTitle = (TextView) viewBN.findViewById(R.id.tvTitleBN);
        tvTitle.setText(menuItem.getTitle());
        tvTitle.setTextColor(mTextColor);
    }

    private void m_invalidate(){
        // An empty menu leaves nothing selected and fires no callback.
        if(this.getChildCount() > 0){
            MenuItem menuItem = (MenuItem) this.getChildAt(0).getTag();
            mListener.onSelectBottomNavigationItem(this.getChildAt(0), menuItem);
            m_animateUiOnSelectItem(menuItem);
        }
    }

    private void m_animateUiOnSelectItem(MenuItem selectedItem) {
        // Runs only when the selected id changes. The chosen view plays select; if nothing was
        // selected, every other view plays deselect, otherwise only the previous one does.
        // Example: first selecting B among A, B, C animates B in and A and C out; then choosing C
        // animates C in and only B out.
        if (mCurrentSelectedItem == null || (selectedItem.getItemId() != mCurrentSelectedItem.getItemId())){
            Animation selectAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.select);
            Animation deselectAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.deselect);
            View view;
            MenuItem menuItem;
            for(int i=0; i<this.getChildCount(); i++) {
                view = this.getChildAt(i);
                menuItem = (MenuItem) view.getTag();
                if(menuItem.getItemId() == selectedItem.getItemId()){
                    view.startAnimation(selectAnimation);
                } else if(mCurrentSelectedItem == null || (menuItem.getItemId() == mCurrentSelectedItem.getItemId())){
                    view.startAnimation(deselectAnimation);
                }
            }
            mCurrentSelectedItem = selectedItem;
        }
    }

    /**
     * Id-based variant that does not notify the listener; the recorded selection changes only when
     * a child with that id exists.
     */
    public void m_animateUiOnSelectItem(int selectedItemID) {
        if (mCurrentSelectedItem == null || (selectedItemID != mCurrentSelectedItem.getItemId())){
            Animation selectAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.select);
            Animation deselectAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.deselect);
            View view;
            MenuItem menuItem;
            MenuItem newSelectedItem = null;
            for(int i=0; i<this.getChildCount(); i++) {
                view = this.getChildAt(i);
                menuItem = (MenuItem) view.getTag();
                if(menuItem.getItemId() == selectedItemID){
                    newSelectedItem = menuItem;
                    view.startAnimation(selectAnimation);
                } else if(mCurrentSelectedItem == null || (menuItem.getItemId() == mCurrentSelectedItem.getItemId())){
                    view.startAnimation(deselectAnimation);
                }
            }
            if(newSelectedItem != null){
                mCurrentSelectedItem = newSelectedItem;
            }

        }
    }

    public interface BottomNavigationListener {
        /**
         * No-op listener used as the default and as the value setOnNavigationListener tests with
         * equals.
         */
        BottomNavigationListener NONE = new BottomNavigationListener() {
            @Override
            public void onSelectBottomNavigationItem(View viewOfSelectedItem, MenuItem menuItem) {}
        };

        void onSelectBottomNavigationItem(View viewOfSelectedItem, MenuItem menuItem);
    }

}
