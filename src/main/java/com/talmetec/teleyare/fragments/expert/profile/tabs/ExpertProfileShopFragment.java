/*
 * Shows an expert's products as a list and lets the user buy one through a chain of dialogs.
 * Loading starts in onCreateView and runs again on each swipe refresh, and every successful load
 * installs a new ProductListAdapter. A tap on a product opens a confirm dialog. A "yes" starts a
 * PurchaseExpertProduct request, and each of its four outcomes opens its own follow-up dialog.
 * Both the list request and the purchase request use the expert read from the fragment arguments.
 */
package com.talmetec.teleyare.fragments.expert.profile.tabs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.ProductListAdapter;
import com.talmetec.teleyare.classes.expert.shop.ExpertProductList;
import com.talmetec.teleyare.classes.expert.shop.PurchaseExpertProduct;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.dialogs.ChargeCreditDialog;
import com.talmetec.teleyare.fragments.BaseSwipeRefreshFragment;
import com.talmetec.teleyare.models.shop.ProductModel;
import com.talmetec.teleyare.models.user.User;

import java.util.ArrayList;

public class ExpertProfileShopFragment extends BaseSwipeRefreshFragment implements ProductListAdapter.ProductListAdapterListener {

    private View rootView;

    //UI
    protected TextView tvEmpty;
    protected RecyclerView listView;
    protected View loadingView;

    //data
    protected ProductListAdapter adapter;
    /**
     * Set only from the "EXPERT_EXTRA" argument. Its expert number keys both the product list
     * request and the purchase request.
     */
    private User expert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_expert_profile_shop, container, false);

        // The order of these calls matters. initUI must run first because initExpertProductList
        // calls showLoading, which needs loadingView. initExtras must come before the load because
        // the load reads expert. Without the "EXPERT_EXTRA" argument, expert stays null and the
        // load throws a NullPointerException.
        initUI(rootView);
        initExtras(getArguments());
        initExpertProductList();
        initLanguage(rootView);
        initSwipeRefreshLayout(rootView);
        return rootView;
    }

    private void initExtras(Bundle extras) {
        if(extras != null) {
            expert = (User) extras.getSerializable("EXPERT_EXTRA");
        }
    }

    private void initExpertProductList() {
        showLoading();
        new ExpertProductList(getContext(), expert.getExpertNumber(),
                new ExpertProductList.ExpertProductListListener() {
                    @Override
                    public void onSuccess(ArrayList<ProductModel> productModels) {
                        // An empty list shows tvEmpty, but the new (empty) adapter is still
                        // installed so that older rows disappear.
                        initEmptyResult(productModels.size());
                        adapter = new ProductListAdapter(productModels, getContext(), ExpertProfileShopFragment.this);
                        listView.setAdapter(adapter);
                        hideLoading();
                    }

                    @Override
                    public void onError(String error) {
                        // On error or failure the previous adapter and empty-state view are left
                        // as they were; only the loading indicators are cleared.
                        hideLoading();
                    }

                    @Override
                    public void onFail(Exception e) {
                        hideLoading();
                    }
                });

    }

    private void initUI(View rootView) {
        tvEmpty = rootView.findViewById(R.id.tvEmpty);
        listView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);
        loadingView = rootView.findViewById(R.id.loadingView);
    }

    private void initEmptyResult(int size) {
        if(size == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Clears both the swipe-refresh spinner and the full loading view, so it ends either kind
        // of load.
        hideRefresh();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void refreshContent() {
        // Runs the same request as the first load, so a refresh replaces the adapter rather than
        // updating it.
        initExpertProductList();
    }

    @Override
    public void onItemClick(ProductModel productModel) {
        showDialog(productModel);
    }

    private void showDialog(final ProductModel productModel) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(mLanguage.getText("buy_product"));
        alert.setMessage(mLanguage.getText("buy_product_message"));

        alert.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Puts the confirm dialog into its loading state until one of the four purchase
                // callbacks answers. Each callback turns loading off before it opens its own
                // result dialog.
                alert.enableLoading(true);
                // The product is identified to the purchase request by its name, together with the
                // expert number.
                new PurchaseExpertProduct(getContext(), expert.getExpertNumber(), productModel.getProductName(),
                        new PurchaseExpertProduct.PurchaseExpertProductListener() {
                    @Override
                    public void onSuccess() {
                        //show success dialog
                        alert.enableLoading(false);
                        initSuccessDialog();
                    }

                    @Override
                    public void onError(String error) {
                        alert.enableLoading(false);
                        initErrorDialog(error);
                    }

                    @Override
                    public void onNotEnoughCredit(String error, int neededCredit) {
                        alert.enableLoading(false);
                        initNotEnoughCreditDialog(error, neededCredit);
                    }

                    @Override
                    public void onFail(Exception e) {
                        alert.enableLoading(false);
                        initFailDialog();
                        e.printStackTrace();
                    }
                });
            }
        });

        alert.show();
    }

    private void initSuccessDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(mLanguage.getText("buy_product"));
        alert.setMessage(mLanguage.getText("buy_successful"));
        alert.setPositiveButton(mLanguage.getText("ok"), null, true);
        alert.show();
    }

    private void initErrorDialog(String error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(mLanguage.getText("buy_product"));
        // The error string from the server is used as a language key, not shown directly.
        alert.setMessage(mLanguage.getText(error));
        alert.setPositiveButton(mLanguage.getText("ok"), null, true);
        alert.show();
    }

    private void initFailDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(mLanguage.getText("buy_product"));
        alert.setMessage(mLanguage.getText("login_txt_try_later"));
        alert.setPositiveButton(mLanguage.getText("ok"), null, true);
        alert.show();
    }

    private void initNotEnoughCreditDialog(String error, final int needed_credit) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(mLanguage.getText("buy_product"));
        // The language text for the error key is a format string that receives the needed credit.
        // For example, with needed_credit 50 the amount 50 is filled into the message.
        alert.setMessage(String.format(mLanguage.getText(error), needed_credit));
        alert.setNegativeButton(mLanguage.getText("cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.setPositiveButton(mLanguage.getText("Increase_credit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the credit charge dialog already set to the missing amount, so the user
                // tops up exactly what this purchase lacks.
                new ChargeCreditDialog(getBaseActivity()).show(needed_credit);
            }
        }, true);
        alert.show();
    }
}
