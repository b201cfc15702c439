/*
 * Lists the user's current notification subscriptions in a pull-to-refresh RecyclerView.
 * refreshContent loads them with GetNotifyOptionList. On success it builds a new
 * NotifyOptionListAdapter whose cancel callback calls refreshContent again, so a cancelled
 * subscription disappears once the server list is reloaded. Errors show in the empty label.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.NotifyOptionListAdapter;
import com.talmetec.teleyare.classes.GetNotifyOptionList;
import com.talmetec.teleyare.models.NotifyOptionModel;

import java.util.ArrayList;

/**
 * The user's current notification subscriptions (getCurrentSubscriptions); each row can be
 * cancelled, after which the list reloads.
 */
public class NotifyOptionListActivity extends BaseSwipeRefreshActivity {

    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initActionBar();
        setTitle(mLanguage.getText("notifications_option"));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        initSwipeRefreshLayout();
        // The first load runs on open; a swipe repeats it through the same method.
        refreshContent();
    }

    @Override
    protected void refreshContent() {
        new GetNotifyOptionList(this).sendRequest(new GetNotifyOptionList.Listener() {
            @Override
            public void onSuccess(ArrayList<NotifyOptionModel> notifyOptions) {
                hideRefresh();
                // A null reply counts as no subscriptions: the empty adapter is still set and the
                // label appears.
                if (notifyOptions == null)
                    notifyOptions = new ArrayList<>();
                NotifyOptionListAdapter adapter = new NotifyOptionListAdapter(notifyOptions, NotifyOptionListActivity.this);
                adapter.setListener(new NotifyOptionListAdapter.Listener() {
                    @Override
                    public void onSuccessCancel() {
                        // The list is fetched again instead of removing the row locally, so the
                        // view matches what the server now holds.
                        refreshContent();
                    }
                });
                recyclerView.setAdapter(adapter);
                // The label text is set on each success, since an earlier onError may have put an
                // error message there.
                tvEmpty.setText(mLanguage.getText("not_found"));
                tvEmpty.setVisibility(notifyOptions.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String message) {
                hideRefresh();
                // The server message is a language key.
                tvEmpty.setText(mLanguage.getText(message));
                tvEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(Throwable t) {
                // On a failed request the current list and label stay as they were; hideRefresh
                // gets true here only.
                hideRefresh(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached only from NotifyOptionActivity.
     */
    public static void startActivity(NotifyOptionActivity activity) {
        activity.startActivity(new Intent(activity, NotifyOptionListActivity.class));
    }
}
