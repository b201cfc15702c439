/*
 * Shows the coupons and gift charges the user used lately in a pull-to-refresh list.
 * refreshContent asks GetUserLastCoupons for the list and handles each outcome. Success puts a new
 * adapter on the RecyclerView and shows the "not_found" label only when the list is empty. A
 * server error shows its message in that label.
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
import com.talmetec.teleyare.classes.user.info.CouponModel;
import com.talmetec.teleyare.classes.user.info.GetUserLastCoupons;
import com.talmetec.teleyare.classes.user.info.LastCouponsAdapter;

import java.util.ArrayList;

/**
 * The coupons and gift charges the user used lately, from getCustomerLastCouponCharges.
 */
public class LastCouponsActivity extends BaseSwipeRefreshActivity {

    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initActionBar();
        setTitle(mLanguage.getText("last_coupons"));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        initSwipeRefreshLayout();
        // The first load runs at once; later loads come from the swipe gesture through the same
        // method.
        refreshContent();
    }

    @Override
    protected void refreshContent() {
        new GetUserLastCoupons(this).sendRequest(new GetUserLastCoupons.Listener() {
            @Override
            public void onSuccess(ArrayList<CouponModel> coupons) {
                hideRefresh();
                // A null list is treated as empty, so the adapter is still set and the "not found"
                // label appears.
                if (coupons == null)
                    coupons = new ArrayList<>();
                recyclerView.setAdapter(new LastCouponsAdapter(coupons, LastCouponsActivity.this));
                tvEmpty.setText(mLanguage.getText("not_found"));
                // The label text is set on each success, because onError may have left an error
                // message in it.
                tvEmpty.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String message) {
                hideRefresh();
                // The server message is used as a language key.
                tvEmpty.setText(mLanguage.getText(message));
                tvEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(Throwable t) {
                // A failed request leaves the list and the label unchanged and passes true to
                // hideRefresh, unlike the other two outcomes.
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
     * Opened from GiftActivity.
     */
    public static void startActivity(GiftActivity activity) {
        activity.startActivity(new Intent(activity, LastCouponsActivity.class));
    }
}
