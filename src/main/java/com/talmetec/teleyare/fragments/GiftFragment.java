/*
 * Lets the user redeem a gift code: the send button checks the field, hides the keyboard and any
 * old result, and passes the code to MarketingUseCode, whose listener reports the outcome. A plain
 * success, a failure or an error is shown in a snackbar. A success that needs payment instead
 * shows a price panel (with a seek bar when a price range is given), the discounted amount to pay,
 * and a pay button that opens a charge URL through an ACTION_VIEW intent. The payment callback
 * writes minPrice, finalAmount, discountPrice and couponId, and the seek bar and pay button
 * listeners read them later. View references come from m_init_view, so it must run before any
 * listener is set.
 */
package com.talmetec.teleyare.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.GiftCode.MarketingUseCode;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;

public class GiftFragment extends BaseSwipeRefreshFragment {

    protected EditText edtGiftCode;
    protected Button btnSend;
    protected View loadingView;
    private Snackbar snackbar;
    /**
     * Passed as the snackBar type to pick the colors; the empty-code branch passes the literal
     * "ERROR", which matches this value.
     */
    public static String STATUS_SUCCESS = "SUCCESS";
    public static String STATUS_ERROR = "ERROR";
    //PayViews View
    private View cdViewPrice, cvSeekBar, cvPayment;
    private TextView tvPrice, tvSkBarTitle, tvSkBarDescription, tvPayment;
    private TextView tvMinPrice, tvMaxPrice, tvAmountPayable;
    private SeekBar seekBar;
    private Button btnPayment;
    //price
    private int minPrice, discountPrice, finalAmount, couponId, mPrice;

    private static final String STATE_ARRAY_PARCELABLE = "STATE_ARRAY_PARCELABLE";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gift, container, false);
        m_init_view(rootView);
        // The hint text is looked up by key through Language, not taken from the layout.
        edtGiftCode.setHint(Language.getInstance(getContext()).getText("account_gift"));
        // Must follow m_init_view, because it sets a listener on btnSend, which is null until
        // then.
        onSendClick();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home button is handled here; every item still reaches the superclass
        // afterwards.
        switch (id) {
            case android.R.id.home:
                // Hides the keyboard before finishing, so it does not stay open over the next
                // screen.
                hideKeyBoard();
                getActivity().finish();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);
    }

    private void m_init_view(View view) {
        edtGiftCode = (EditText) view.findViewById(R.id.edtGiftCode);
        btnSend = (Button) view.findViewById(R.id.btnSend);
        loadingView = view.findViewById(R.id.loadingView);

        //PayView
        cdViewPrice = view.findViewById(R.id.cdViewPrice);
        cvSeekBar = view.findViewById(R.id.cvSeekBar);
        cvPayment = view.findViewById(R.id.cvPayment);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tvSkBarDescription = (TextView) view.findViewById(R.id.tvSkBarDescription);
        tvSkBarTitle = (TextView) view.findViewById(R.id.tvSkBarTitle);
        tvMaxPrice = (TextView) view.findViewById(R.id.tvMaxPrice);
        tvMinPrice = (TextView) view.findViewById(R.id.tvMinPrice);
        tvPayment = (TextView) view.findViewById(R.id.tvPayment);
        tvAmountPayable = (TextView) view.findViewById(R.id.tvAmountPayable);
        seekBar = (SeekBar) view.findViewById(R.id.skBarPrice);
        btnPayment = (Button) view.findViewById(R.id.btnPayment);
    }

    private void hideKeyBoard() {
        // Sets the soft input mode first, so the keyboard stays hidden even when no view has focus
        // and the token call below is skipped.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void onSendClick() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Clear Focus
                edtGiftCode.clearFocus();
                //hideKeyboard
                hideKeyBoard();
                //hide pay view
                hideNeedPayment();
                //hide snack
                hideSnack();

                // Only an exactly empty field is rejected; a code made only of spaces is sent as
                // it is.
                if (edtGiftCode.getText().toString().equals("")) {
                    snackBar(Language.getInstance(getContext()).getText("gift_code_not_empty"), Language.getInstance(getContext()).getText("ok"), "ERROR", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    // Swaps the button for the loading view so the same code cannot be sent twice
                    // while waiting; each of the four callbacks below restores it.
                    showBtnSendLoading();
                    m_request_sendGiftCode(edtGiftCode.getText().toString());
                }
            }
        });
    }

    public static GiftFragment newInstance() {
        GiftFragment fragment = new GiftFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static GiftFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        String FRAGMENT_TAG = GiftFragment.class.getSimpleName();
        GiftFragment fragment = (GiftFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = newInstance();

            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);

            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }

        return fragment;
    }

    public static GiftFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

    private void m_request_sendGiftCode(String giftCode) {
        new MarketingUseCode(getActivity()).sendRequest(giftCode, new MarketingUseCode.Listener() {
            @Override
            public void onSuccessStatus(String earnedCredit) {
                hideBtnSendLoading();
                int credit = 0;
                // An empty credit string counts as 0; otherwise it is parsed, so "50" formats as
                // 50 in the success message.
                if (!earnedCredit.equals("")) {
                    credit = Integer.parseInt(earnedCredit);

                }
                snackBar(String.format(Language.getInstance(getContext()).getText("add_gift_success"), credit),
                        Language.getInstance(getContext()).getText("ok"), STATUS_SUCCESS, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The OK action on the success snackbar closes the whole activity.
                                getActivity().finish();
                            }
                        });
            }

            @Override
            public void onSuccessStatusWithNeedPayment(int earnedCredit, String[] price, final int discount, int couponID, int discountID) {
                hideBtnSendLoading();
                cdViewPrice.setVisibility(View.VISIBLE);
                //show payment view
                cvPayment.setVisibility(View.VISIBLE);
                tvPayment.setText(String.format(Language.getInstance(getContext()).getText("gift_payment"), discount));
                // Kept in a field because the pay button listener reads it only when clicked.
                couponId = couponID;
                //check min and max price
                minPrice = Integer.parseInt(price[0]);
                // Equal bounds mean a fixed price, so no seek bar is shown and the amount sent is
                // that price.
                if (price[0].equals(price[1])) {

                    // The float percentage is cut to int, so minPrice 1000 with discount 20 gives
                    // 1000 - 200 = 800, and minPrice 999 with discount 15 gives 999 - 149.85 =
                    // 849.15, shown as 849.
                    discountPrice = (int) (minPrice - (minPrice * ((float) discount / 100)));
                    tvAmountPayable.setText(String.format(Language.getInstance(getContext()).getText("amount_payable"), discountPrice));

                    finalAmount = Integer.parseInt(price[0]);
                    tvPrice.setText(String.format(Language.getInstance(getContext()).getText("gift_view_price"), Integer.parseInt(price[0])));
                } else {
                    discountPrice = (int) (minPrice - (minPrice * ((float) discount / 100)));
                    tvAmountPayable.setText(String.format(Language.getInstance(getContext()).getText("amount_payable"), discountPrice));

                    cvSeekBar.setVisibility(View.VISIBLE);
                    tvPrice.setText(String.format(Language.getInstance(getContext()).getText("gift_view_price_2"), Integer.parseInt(price[0]), Integer.parseInt(price[1])));
                    tvSkBarDescription.setText(String.format(Language.getInstance(getContext()).getText("format_toomans"), Integer.parseInt(price[0])));
                    tvMinPrice.setText(String.format("%d", minPrice));
                    tvMaxPrice.setText(String.format("%d", Integer.parseInt(price[1])));
                    // The seek bar counts from 0, so its maximum is the width of the range; prices
                    // "1000" and "5000" give a maximum of 4000, and progress p means a price of
                    // 1000 + p.
                    seekBar.setMax(Integer.parseInt(price[1]) - Integer.parseInt(price[0]));
                    seekBar.setProgress(0);
                    // Starts at the minimum to match progress 0, so paying without moving the bar
                    // sends minPrice.
                    finalAmount = minPrice;
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // While dragging, only the label changes; finalAmount and the payable
                            // amount wait until the touch ends.
                            tvSkBarDescription.setText(String.format(Language.getInstance(getContext()).getText("format_toomans"), (minPrice + progress)));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Progress 1500 on a 1000 minimum gives finalAmount 2500; with
                            // discount 20 the payable amount is 2500 - 500 = 2000.
                            finalAmount = seekBar.getProgress() + minPrice;
                            discountPrice = (int) (finalAmount - (finalAmount * ((float) discount / 100)));
                            tvAmountPayable.setText(String.format(Language.getInstance(getContext()).getText("amount_payable"), discountPrice));
                        }
                    });
                }
                // The pay listener reads finalAmount and couponId when clicked, not when set, so
                // it always uses the latest seek bar choice.
                onClickBtnPayment();
            }

            @Override
            public void onFail(Throwable t) {
                hideBtnSendLoading();
                snackBar(Language.getInstance(getContext()).getText("login_txt_try_later"), Language.getInstance(getContext()).getText("ok"), STATUS_ERROR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            @Override
            public void onError(String error) {
                hideBtnSendLoading();
                // The error string from the use case is used as a Language key, not shown
                // directly.
                snackBar(Language.getInstance(getContext()).getText(error), Language.getInstance(getContext()).getText("ok"), STATUS_ERROR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        });
    }

    private void showBtnSendLoading() {
        loadingView.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.GONE);
    }

    private void hideBtnSendLoading() {
        loadingView.setVisibility(View.GONE);
        btnSend.setVisibility(View.VISIBLE);

    }

    /**
     * Builds an indefinite snackbar anchored on the code field, kept in a field so hideSnack can
     * dismiss it on the next send.
     */
    private void snackBar(String message, String actionText, String type, final View.OnClickListener onClickListener) {
        try {
            snackbar = Snackbar
                    .make(edtGiftCode, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(actionText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null listener is allowed; the action then just dismisses the
                            // snackbar, and a given listener gets edtGiftCode rather than the
                            // action view.
                            if (onClickListener != null)
                                onClickListener.onClick(edtGiftCode);
                        }
                    });

            View sbView = snackbar.getView();
            // Any type other than "ERROR" or "SUCCESS" keeps the default snackbar colors.
            if (type.equals("ERROR")) {
                sbView.setBackgroundColor(Color.RED);
                snackbar.setActionTextColor(Color.GREEN);
            } else if (type.equals("SUCCESS")) {
                sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                snackbar.setActionTextColor(Color.GREEN);
            }
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideSnack() {
        if (snackbar != null)
            snackbar.dismiss();
    }

    private void hideNeedPayment() {
        cdViewPrice.setVisibility(View.GONE);
        cvSeekBar.setVisibility(View.GONE);
        cvPayment.setVisibility(View.GONE);
    }

    private void onInternetPayClick(int cost, int couponID) {
        // Sends finalAmount, the price before discount, together with the coupon id; cost 2500 and
        // couponID 7 end with "&amount=2500&coupon_id=7".
        String url = G.BASE_URL + "mobileBuyCharge?" + "cuuid=" + Social.getInstance(getContext()).getUserUuid() + "&amount=" + cost + "&coupon_id=" + couponID;
        // Hands the URL to whatever activity can view it, usually a browser, so the payment
        // happens outside this app.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        getActivity().startActivity(i);
    }

    private void onClickBtnPayment() {
        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInternetPayClick(finalAmount, couponId);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void refreshContent() {

    }


}
