/*
 * Lets the user buy credit. The amount field can be preset from EXTRA_AMOUNT. Both buttons read it
 * through m_getAmount, which returns 0 after showing a snackbar for bad input. A positive amount
 * is handed to m_open, either as the server's mobileBuyCharge page in a browser or as a USSD code
 * in the phone dialer.
 */
package com.talmetec.teleyare.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.views.ViewManager;

/**
 * Buying credit: the user enters an amount (preset when a caller knows what is missing) and pays
 * it on the server's payment page in the browser, or by the operator's USSD code in the dialer.
 * The credit itself is added by the server once the payment is done.
 */
public class OnlineAndUssdPayActivity extends BaseActivity {

    private static final String EXTRA_AMOUNT = "EXTRA_AMOUNT";
    private EditText etAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_and_ussd_pay);
        initActionBar();
        setTitle(mLanguage.getText("account_charge"));
        etAmount = (EditText) findViewById(R.id.etAmount);
        etAmount.setHint(mLanguage.getText("amount"));
        // A missing extra or 0 leaves the field empty so that the hint shows.
        int amount = getIntent().getIntExtra(EXTRA_AMOUNT, 0);
        if (amount > 0)
            etAmount.setText(String.valueOf(amount));

        Button btnOnlinePay = (Button) findViewById(R.id.btnOnlinePay);
        btnOnlinePay.setText(mLanguage.getText("online_payment"));
        btnOnlinePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int amount = m_getAmount();
                // The browser page gets the user's uuid, the amount and coupon_id=0. A zero result
                // means m_getAmount has already shown its message.
                if (amount > 0)
                    m_open(new Intent(Intent.ACTION_VIEW, Uri.parse(G.BASE_URL + "mobileBuyCharge?cuuid="
                            + Social.getInstance(OnlineAndUssdPayActivity.this).getUserUuid() + "&amount=" + amount + "&coupon_id=0")));
            }
        });
        Button btnUssdPay = (Button) findViewById(R.id.btnUssdPay);
        btnUssdPay.setText(mLanguage.getText("ussd_payment"));
        btnUssdPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int amount = m_getAmount();
                // The code is G.USSD_CODE, then the amount, then "#". For 50000 it ends in
                // "50000#". Uri.encode turns "#" into "%23", so it is not read as a URI fragment.
                // ACTION_DIAL only fills in the dialer; the user starts the call.
                if (amount > 0)
                    m_open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(G.USSD_CODE + amount + "#"))));
            }
        });
    }

    /**
     * The entered amount, or 0 (with a message) when it is not a positive number.
     */
    private int m_getAmount() {
        try {
            // Persian digits are converted first. Text that is not an integer, or too large for an
            // int (e.g. "99999999999"), throws and falls through to the message below.
            int amount = Integer.parseInt(Helper.ConvertPesianNumberToLatin(etAmount.getText().toString().trim()));
            if (amount > 0)
                return amount;
        } catch (NumberFormatException ignored) {
        }
        // Reached for 0, negative values and text that fails to parse alike.
        ViewManager.getInstance().showSnack(etAmount, "invalid_amount");
        return 0;
    }

    private void m_open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ViewManager.getInstance().showSnack(etAmount, "connection_error_in_receiving_data");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void startActivity(BaseActivity activity) {
        // Opens with an empty amount field.
        startActivity(activity, 0);
    }

    public static void startActivity(BaseActivity activity, int amount) {
        Intent intent = new Intent(activity, OnlineAndUssdPayActivity.class);
        intent.putExtra(EXTRA_AMOUNT, amount);
        activity.startActivity(intent);
    }
}
