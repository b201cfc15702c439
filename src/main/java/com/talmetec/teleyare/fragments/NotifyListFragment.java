/*
 * Shows the user's notifications as a paged list with pull-to-refresh. refreshContent resets to
 * page 0, clears the adapter and requests that page; reaching the end of the list advances
 * mPageIndex and requests the next page. Tapping an unread item marks it read locally, saves its
 * pivot id through Social.addUnreadNotification and sends an UpdateNotification. Each loaded page
 * is checked against those saved ids, which sets mUnreadCount. attach reuses the fragment found
 * under its class-name tag.
 */
package com.talmetec.teleyare.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.NotifyListAdapter;
import com.talmetec.teleyare.classes.notifyList.GetUserNotificationList;
import com.talmetec.teleyare.classes.notifyList.UpdateNotification;
import com.talmetec.teleyare.classes.notifyList.model.Model;
import com.talmetec.teleyare.classes.notifyList.model.NotificationModel;
import com.talmetec.teleyare.classes.notifyList.model.PivotModel;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.views.HidingViewEndlessScrollListener;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

public class NotifyListFragment extends BaseSwipeRefreshFragment {
    private NotifyListAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Zero-based page number sent with each request. It is reset by refreshContent and advanced
     * only by onEndOfList.
     */
    private int mPageIndex = 0;
    private static final int PAGE_SIZE = 30;
    /**
     * Recomputed after every successful page. Once true, scrolling to the end no longer requests
     * more pages until a refresh.
     */
    private boolean mIsEndOfExpertList;
    /**
     * Stays at -1 until the first page arrives. It is then the server's unread count minus the
     * reconciled ids, and each tap on an unread item lowers it by one.
     */
    private int mUnreadCount = -1;
    private Toolbar mToolbar;
    private View tvEmpty;

    /**
     * sectionNumber is not used, and the arguments bundle stays empty.
     */
    public static NotifyListFragment newInstance(int sectionNumber) {
        NotifyListFragment fragment = new NotifyListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notify_list, container, false);
        initSwipeRefreshLayout(rootView);
        m_init_recyclerView(rootView, container);
        m_init_toolbar(rootView);
        tvEmpty = rootView.findViewById(R.id.tvEmpty);

        // The first page is requested as soon as the views exist, with the refresh spinner already
        // showing.
        showRefresh();
        refreshContent();
        return rootView;
    }

    @Override
    protected void refreshContent() {
        mPageIndex = 0;
        // The adapter is cleared first, so the reloaded page 0 replaces the old rows instead of
        // being appended after them.
        mAdapter.clear();
        m_makeRequestFor_notificationList();
    }

    public static NotifyListFragment newInstance() {
        NotifyListFragment fragment = new NotifyListFragment();
        return fragment;
    }

    public static NotifyListFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

    /**
     * With isLightMode set, the fragment is added on top of whatever the container holds instead
     * of replacing it.
     */
    public static NotifyListFragment attach(FragmentManager fm, int frameContentResId, boolean isLightMode) {
        String FRAGMENT_TAG = NotifyListFragment.class.getSimpleName();
        NotifyListFragment fragment = (NotifyListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = NotifyListFragment.newInstance();
            if (isLightMode) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }

        return fragment;
    }

    private void m_init_toolbar(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // A toolbar in the layout becomes the support action bar, showing home but no up arrow,
        // title or logo. Otherwise the activity's own toolbar is used.
        if (mToolbar != null) {
            getBaseActivity().setSupportActionBar(mToolbar);
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getBaseActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
            getBaseActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
            getBaseActivity().getSupportActionBar().setDisplayUseLogoEnabled(false);
        } else {
            mToolbar = getBaseActivity().getToolbar();
        }
    }

    private void m_init_recyclerView(View rootView, ViewGroup container) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(m_getAdapter(recyclerView));

        recyclerView.setOnScrollListener(new HidingViewEndlessScrollListener(false, true, layoutManager, new HidingViewEndlessScrollListener.OnHidingScrollListener() {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onEndOfList() {
                Log.e("LOAD_MORE", "LOAD_MORE");
                // Skips the request once the last page has been seen, so repeated end-of-list
                // callbacks don't push mPageIndex past the data.
                if (!mIsEndOfExpertList) {
                    mPageIndex++;
                    m_makeRequestFor_notificationList();
                }
            }
        }));
    }


    private void m_makeRequestFor_notificationList() {
        showRefresh();
        // The footer spinner appears at the start of every request and is hidden only when the end
        // of the list is reached.
        mAdapter.getFooterLoadingView().setVisibility(View.VISIBLE);
        GetUserNotificationList request = new GetUserNotificationList(getActivity());
        request.setPageIndex(mPageIndex);
        request.sendRequest(Social.getInstance(getActivity()).getUserUuid(), new GetUserNotificationList.Listener() {
            @Override
            public void onSuccess(Model notifyListModel, final ArrayList<NotificationModel> notifyModels) {
                hideRefresh();

                // The size is measured on notifyListModel's list, while the rows appended below
                // come from notifyModels.
                boolean isUsersCountMoreThanRequestedPageSize = notifyListModel.getNotifications().size() > PAGE_SIZE;

                // The end is reached when a page is shorter or longer than 30 items. Only exactly
                // 30 keeps paging: 12 ends it, 30 continues, and 31 ends it.
                mIsEndOfExpertList = notifyListModel.getNotifications().size() < PAGE_SIZE || isUsersCountMoreThanRequestedPageSize;
                if (mIsEndOfExpertList) {
                    //remove footer view progressBar
                    mAdapter.getFooterLoadingView().setVisibility(View.GONE);
                }

                mAdapter.addAll(notifyModels);

                // Recomputed from this page's models alone, starting from the server's unread
                // count.
                mUnreadCount = m_getSafeUnreadNotification(notifyModels,notifyListModel.getUnreadCountNotifications());
                // The empty view is based on the adapter's total after appending, not on this page
                // alone.
                tvEmpty.setVisibility(mAdapter.getItems().size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(Throwable t) {
                hideRefresh();
                ViewManager.getInstance().showMessageErrorForTimeout(getView());
            }

            @Override
            public void onError(String error) {
                hideRefresh();
                if (getActivity() != null) {
                    // The error string is used as a language key, and the toast is skipped when
                    // the fragment is detached.
                    Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * For each model whose pivot id matches a saved id: if the server still reports it unread, it
     * is counted as read, its status is set to read and UpdateNotification is re-sent. If it is
     * already read, the id is removed from storage and from the local list, and i-- keeps the loop
     * on the shifted element. For example, saved ["7","9"] with pivot 7 unread, pivot 9 read and a
     * count of 5 returns 4 and drops "9".
     */
    private int m_getSafeUnreadNotification(ArrayList<NotificationModel> notifyModels, int unreadCount) {
        if (notifyModels == null) {
            return unreadCount;
        }
        ArrayList<String> verifyStorageUnreadNotification = Social.getInstance(getBaseActivity()).getUnreadNotifications();
        if (verifyStorageUnreadNotification.size() == 0) {
            return unreadCount;
        }
        for (NotificationModel notifyModel : notifyModels) {
            if (notifyModel == null) {
                continue;
            }
            for (int i = 0; i < verifyStorageUnreadNotification.size(); i++) {
                String id = verifyStorageUnreadNotification.get(i);
                if (id != null && id.equals("" + notifyModel.getPivot().getPivotId())) {
                    if (notifyModel.getPivot().unRead()) {
                        unreadCount--;

                        notifyModel.getPivot().setStatus(PivotModel.STATUS_READ);

                        new UpdateNotification(getActivity()).sendRequest(id, new UpdateNotification.Listener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFail(Throwable t) {
                            }

                            @Override
                            public void onError(String error) {
                            }
                        });
                    } else {
                        Social.getInstance(getBaseActivity()).removeUnreadNotification(id);
                        verifyStorageUnreadNotification.remove(i);
                        i--;
                    }
                }
            }
        }
        return unreadCount;
    }

    private void m_init_badge() {
    }

    private NotifyListAdapter m_getAdapter(RecyclerView recyclerView) {
        mAdapter = new NotifyListAdapter(recyclerView, getActivity());
        mAdapter.setAdapterListener(new NotifyListAdapter.AdapterNotifyModelListener() {
            @Override
            public void onItemClick(NotificationModel notifyModel) {

                // Only unread items change state. The id is saved before the request, so later
                // page loads can reapply the read status if the server still reports it unread.
                if (notifyModel.getPivot().unRead()) {
                    Social.getInstance(getBaseActivity()).addUnreadNotification("" + notifyModel.getPivot().getPivotId());
                    mUnreadCount--;

                    m_init_badge();

                    notifyModel.getPivot().setStatus(PivotModel.STATUS_READ);
                    // Redraws the rows so the tapped item shows its read status.
                    mAdapter.notifyDataSetChanged();

                    new UpdateNotification(getActivity()).sendRequest("" + notifyModel.getPivot().getPivotId(), new UpdateNotification.Listener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail(Throwable t) {
                            // Of the three callbacks, only a failure is reported to the user.
                            ViewManager.getInstance().showMessageErrorForTimeout(getView());
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                }

                String title = mLanguage.getText(notifyModel. getPivot().getMessageTitle());
                // The title key is translated first; an empty result or the literal "notification"
                // falls back to the "teleyare" text.
                if (title.equals("") || title.equals("notification")) {
                    title = mLanguage.getText("teleyare");
                }
                String message = notifyModel.getPivot().getMessageBody(mLanguage, notifyModel.getMetaData());
                // The dialog opens on every tap, read or unread, and its OK listener does nothing.
                ViewManager.getInstance().showOKDialog(getBaseActivity(), title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }

            @Override
            public void onLoadMoreClick(View view) {
                // Requests using the current mPageIndex unchanged, unlike onEndOfList, which
                // advances it first.
                m_makeRequestFor_notificationList();
            }
        });

        return mAdapter;
    }
}
