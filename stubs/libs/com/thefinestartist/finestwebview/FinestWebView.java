// Stand-in for the unserved library FinestWebView: Builder collects the look of the page screen and
// show(url) opens FinestWebViewActivity on the url, sending the given headers with the request.
// Menu, divider and clipboard options are accepted and unused: this screen has no menu.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class FinestWebView {

    static final String EXTRA_URL = "finest.url";
    static final String EXTRA_TITLE = "finest.title";
    static final String EXTRA_HEADERS = "finest.headers";
    static final String EXTRA_THEME = "finest.theme";
    static final String EXTRA_SHOW_URL = "finest.showUrl";
    static final String EXTRA_STATUS_BAR_COLOR = "finest.statusBarColor";
    static final String EXTRA_TOOLBAR_COLOR = "finest.toolbarColor";
    static final String EXTRA_TITLE_COLOR = "finest.titleColor";
    static final String EXTRA_URL_COLOR = "finest.urlColor";
    static final String EXTRA_PROGRESS_COLOR = "finest.progressColor";
    static final String EXTRA_SUPPORT_ZOOM = "finest.supportZoom";
    static final String EXTRA_ZOOM_CONTROLS = "finest.zoomControls";
    static final String EXTRA_SWIPE_REFRESH = "finest.swipeRefresh";
    static final String EXTRA_SWIPE_REFRESH_COLOR = "finest.swipeRefreshColor";
    static final String EXTRA_CLOSE_ENTER = "finest.closeEnter";
    static final String EXTRA_CLOSE_EXIT = "finest.closeExit";

    public static class Builder {
        private final Context mContext;
        private final Intent mIntent;
        private int mOpenEnter;
        private int mOpenExit;

        public Builder(Context context) {
            mContext = context;
            mIntent = new Intent(context, FinestWebViewActivity.class);
        }

        private Builder put(String key, int value) {
            mIntent.putExtra(key, value);
            return this;
        }

        private Builder put(String key, boolean value) {
            mIntent.putExtra(key, value);
            return this;
        }

        public Builder theme(int theme) {
            return put(EXTRA_THEME, theme);
        }

        public Builder titleDefault(String title) {
            mIntent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public Builder token(Map<String, String> headers) {
            mIntent.putExtra(EXTRA_HEADERS, new HashMap<>(headers));
            return this;
        }

        public Builder showUrl(boolean showUrl) {
            return put(EXTRA_SHOW_URL, showUrl);
        }

        public Builder statusBarColorRes(int color) {
            return put(EXTRA_STATUS_BAR_COLOR, color);
        }

        public Builder toolbarColorRes(int color) {
            return put(EXTRA_TOOLBAR_COLOR, color);
        }

        public Builder titleColorRes(int color) {
            return put(EXTRA_TITLE_COLOR, color);
        }

        public Builder urlColorRes(int color) {
            return put(EXTRA_URL_COLOR, color);
        }

        /**
         * The colour is ignored because this page screen has no icons. The library uses it to tint
         * its toolbar icons.
         */
        public Builder iconDefaultColorRes(int color) {
            return this;
        }

        public Builder webViewSupportZoom(boolean supportZoom) {
            return put(EXTRA_SUPPORT_ZOOM, supportZoom);
        }

        public Builder webViewDisplayZoomControls(boolean displayZoomControls) {
            return put(EXTRA_ZOOM_CONTROLS, displayZoomControls);
        }

        public Builder progressBarColorRes(int color) {
            return put(EXTRA_PROGRESS_COLOR, color);
        }

        public Builder stringResCopiedToClipboard(int string) {
            return this;
        }

        public Builder showSwipeRefreshLayout(boolean show) {
            return put(EXTRA_SWIPE_REFRESH, show);
        }

        public Builder swipeRefreshColorRes(int color) {
            return put(EXTRA_SWIPE_REFRESH_COLOR, color);
        }

        public Builder menuSelector(int selector) {
            return this;
        }

        public Builder menuTextGravity(int gravity) {
            return this;
        }

        public Builder menuTextPaddingRightRes(int padding) {
            return this;
        }

        public Builder dividerHeight(int height) {
            return this;
        }

        public Builder gradientDivider(boolean gradient) {
            return this;
        }

        /** Animations for opening (enter, exit) and for closing (enter, exit) the screen. */
        public Builder setCustomAnimations(int openEnter, int openExit, int closeEnter, int closeExit) {
            mOpenEnter = openEnter;
            mOpenExit = openExit;
            mIntent.putExtra(EXTRA_CLOSE_ENTER, closeEnter);
            mIntent.putExtra(EXTRA_CLOSE_EXIT, closeExit);
            return this;
        }

        public void show(String url) {
            mIntent.putExtra(EXTRA_URL, url);
            if (mContext instanceof Activity) {
                mContext.startActivity(mIntent);
                ((Activity) mContext).overridePendingTransition(mOpenEnter, mOpenExit);
            } else {
                mContext.startActivity(mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
