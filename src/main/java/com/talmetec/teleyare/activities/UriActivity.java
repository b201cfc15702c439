/*
 * Receives VIEW intents for the app's deep links and acts on the link's authority, matched
 * case-insensitively. A payment callback shows the payment result, an expert number opens that
 * expert's profile, and a category id opens that category list. onCreate binds the title, message
 * and buttons before dispatching, since each handler writes into those views. The OK button simply
 * closes the screen.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.logic.Social;

public class UriActivity extends BaseActivity {
    private static final String AUTHORITY_ONLINE_PAYMENT = "payment_callback";
    private static final String AUTHORITY_ONLINE_PAYMENT_SHOP = "payment_callback_shop";
    private static final String AUTHORITY_CATEGORY_ID = "category_id";

    private static final String AUTHORITY_EXPERT_NUMBER = "expert_number";

    private TextView tvTitle;
    private TextView tvMessage;
    private View btnCancel;
    private View btnOK;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uri);
        m_init_tvTitle();
        m_init_tvMessage();
        m_init_btnCancel();
        m_init_btnOK();
        m_init_uriRequest();
    }

    private void m_init_tvMessage() {
        tvMessage = (TextView) findViewById(R.id.tvMessage);
    }

    private void m_init_btnOK() {
        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void m_init_btnCancel() {
        btnCancel = findViewById(R.id.btnOK);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void m_init_tvTitle() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    private void m_init_uriRequest() {
        Intent intent = getIntent();
        // Intents with any other action leave the screen with its layout's default texts.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // The authority is lower-cased, so PAYMENT_CALLBACK and payment_callback are handled
            // alike.
            String authority = uri.getAuthority().toLowerCase();
            String result = uri.toString();
            if (authority.equals(AUTHORITY_ONLINE_PAYMENT)) {
                m_authority_onlinePayment(result);
            } else if (authority.equals(AUTHORITY_EXPERT_NUMBER)) {
                m_authority_expertNumber(uri);
            } else if (authority.equals(AUTHORITY_CATEGORY_ID)) {
                m_authority_categoryId(uri);
            } else if (authority.equals(AUTHORITY_ONLINE_PAYMENT_SHOP)) {
            }
        }
    }

    /**
     * The first path segment is the category id; for example, authority category_id with path /12
     * gives 12. With no segment, the not found message is shown and the screen stays open.
     */
    private void m_authority_categoryId(Uri uri) {
        String categoryId = "";
        if (uri.getPathSegments() != null && uri.getPathSegments().size() >
                0) {
            categoryId = uri.getPathSegments().get(0);
        }

        if (!categoryId.equals("")) {
            tvMessage.setText(mLanguage.getText("ok"));
            CategoryListActivity.startActivity(this, categoryId);
            finish();
        } else {
            tvMessage.setText(mLanguage.getText("not_found"));
        }
    }

    /**
     * Parses the path the same way as the category handler. The profile is opened with a callback
     * that closes this screen when ExpertProfileActivity runs it.
     */
    private void m_authority_expertNumber(Uri uri) {
        String expertNumber = "";
        if (uri.getPathSegments() != null && uri.getPathSegments().size() >
                0) {
            expertNumber = uri.getPathSegments().get(0);
        }

        if (!expertNumber.equals("")) {
            tvMessage.setText(mLanguage.getText("ok"));
            ExpertProfileActivity.startActivity(this, null, expertNumber, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            tvMessage.setText(mLanguage.getText("not_any_experts"));
        }
    }

    /**
     * A case-insensitive success anywhere in the URI counts as success. The amount is the last
     * slash-separated piece: .../success/5000 gives 5000, and because split drops trailing empty
     * strings, .../success/5000/ gives 5000 too. With a current credit of 20000, the message shows
     * 5000 and 25000; the sum lives only in the local variable. A non-numeric last piece throws
     * NumberFormatException.
     */
    private void m_authority_onlinePayment(String result) {
        tvTitle.setText(mLanguage.getText("online_payment") + " (" + mLanguage.getText("teleyare") + ")");
        if (result.toLowerCase().contains("success")) {
            String[] strings = result.split("/");
            int amount = Integer.parseInt(strings[strings.length - 1]);
            int credit = (int) Social.getInstance(getApplicationContext()).getCredit();
            credit += amount;
            tvMessage.setText(String.format(mLanguage.getText("message_success_online_payment_format"), amount, credit));
        } else {
            tvMessage.setText(mLanguage.getText("message_error_online_payment"));
        }
    }

    /**
     * Shop variant: same success test, but it shows a fixed success message with no amount.
     */
    private void m_authority_onlinePaymentShop(String result) {
        tvTitle.setText(mLanguage.getText("online_payment") + " (" + mLanguage.getText("teleyare") + ")");
        if (result.toLowerCase().contains("success")) {
            tvMessage.setText(mLanguage.getText("message_success_online_payment"));
        } else {
            tvMessage.setText(mLanguage.getText("message_error_online_payment"));
        }
    }

    /**
     * Parses the first path segment as an expert number and opens that profile, exactly as
     * m_authority_expertNumber does.
     */
    private void m_authority_showGift(Uri uri) {
        String expertNumber = "";
        if (uri.getPathSegments() != null && uri.getPathSegments().size() >
                0) {
            expertNumber = uri.getPathSegments().get(0);
        }

        if (!expertNumber.equals("")) {
            tvMessage.setText(mLanguage.getText("ok"));
            ExpertProfileActivity.startActivity(this, null, expertNumber, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            tvMessage.setText(mLanguage.getText("not_any_experts"));
        }
    }


    public interface UriHandler {
        public void onSuccess();
    }
}
