/*
 * Lists the logged notes for one call and lets the user add a new note to it. onCreate reads the
 * call id and customer name from the intent extras, binds views, sets up swipe-to-refresh, then
 * loads startPageIndex through GetCustomerCallLogs. Posting a note through PostCallNote reloads
 * the list on success. Swipe refresh and the adapter's onFinishPostNote callback reload the same
 * page. Every successful non-empty load installs a new CustomerCallLogsAdapter that reports back
 * to this activity.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.expert.customerCallLogs.CustomerCallLogsAdapter;
import com.talmetec.teleyare.classes.expert.customerCallLogs.CustomerCallLogsModel;
import com.talmetec.teleyare.classes.expert.customerCallLogs.GetCustomerCallLogs;
import com.talmetec.teleyare.classes.expert.customerCallLogs.PostCallNote;
import com.talmetec.teleyare.helper.CircularLoadingView;

import java.util.ArrayList;

public class CustomerLogsActivity extends BaseSwipeRefreshActivity implements CustomerCallLogsAdapter.Listener{
    private Button btnSubmit;
    private CircularLoadingView loading;
    private CircularLoadingView postLoading;
    private ProgressBar progressbar;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView listView;
    private TextView tvEmpty;
    /**
     * Never changed in this class, so every load requests page 0.
     */
    private int startPageIndex = 0;
    /**
     * Application context, assigned in onCreate, used for toasts and for the adapter.
     */
    private Context mContext;
    /**
     * Intent keys shared by startCustomerLogsActivity and onCreate, so both must keep the same
     * names.
     */
    private static String CALL_ID = "CALL_ID";
    private static String CUSTOMER_NAME = "CUSTOMER_NAME";
    private String callId;
    private String customerName;
    private EditText edtNote;
    private TextView tvCustomerName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_log);
        initActionBar();
        // Views must be bound before tvCustomerName.setText below and before any load or post
        // touches them.
        findViews();
        mContext = getApplicationContext();
        setTitle(mLanguage.getText("more_detail_call"));
        callId = getIntent().getStringExtra(CALL_ID);
        customerName = getIntent().getStringExtra(CUSTOMER_NAME);
        listView = (RecyclerView) findViewById(R.id.recyclerView);

        mLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(mLayoutManager);

        tvCustomerName.setText(customerName);

        // Set up before the first load, because every load callback calls hideRefresh.
        initSwipeRefreshLayout();
        getCustomerCallLogs(startPageIndex);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postNote();
            }
        });
    }

    /**
     * Hides submit and shows the post spinner until one of the three callbacks restores them,
     * which blocks repeat posts while a request is pending. The note text is sent as typed, even
     * if empty.
     */
    private void postNote() {
        btnSubmit.setVisibility(View.GONE);
        postLoading.setVisibility(View.VISIBLE);
        PostCallNote mPostCallNote = new PostCallNote(mContext);
        mPostCallNote.sendRequest(callId, edtNote.getText().toString(), new PostCallNote.Listener() {
            @Override
            public void onSuccess(ArrayList<CustomerCallLogsModel> notes) {
                btnSubmit.setVisibility(View.VISIBLE);
                postLoading.setVisibility(View.GONE);
                if(mContext != null)
                    Toast.makeText(mContext, mLanguage.getText("post_note_success"),Toast.LENGTH_SHORT).show();
                getCustomerCallLogs(startPageIndex);
                edtNote.setText("");
            }

            @Override
            public void onFail(Throwable t) {
                btnSubmit.setVisibility(View.VISIBLE);
                postLoading.setVisibility(View.GONE);
                if(mContext != null)
                    Toast.makeText(mContext, mLanguage.getText("connection_error_in_receiving_data"),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMessage) {
                btnSubmit.setVisibility(View.VISIBLE);
                postLoading.setVisibility(View.GONE);
                if(mContext != null)
                    Toast.makeText(mContext, mLanguage.getText(errorMessage),Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Each call shows the list spinner and hides the empty label before the request; each callback
     * hides the spinner and ends the refresh gesture.
     */
    private void getCustomerCallLogs(int page) {
        loading.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);

        GetCustomerCallLogs mGetCustomerCallLogs = new GetCustomerCallLogs(this);
        mGetCustomerCallLogs.sendRequest(callId, page, new GetCustomerCallLogs.Listener() {
            @Override
            public void onSuccess(ArrayList<CustomerCallLogsModel> notes) {
                // An empty result shows the empty label but leaves any earlier adapter in place,
                // so rows from a previous load can remain visible.
                if (notes.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    hideRefresh();
                }
                else{
                    loading.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    hideRefresh();
                    // A new adapter replaces the previous one on each load, and this activity is
                    // registered as its listener for onFinishPostNote.
                    CustomerCallLogsAdapter adapter = new CustomerCallLogsAdapter(notes, mContext);
                    adapter.setmListener(CustomerLogsActivity.this);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFail(Throwable t) {
                loading.setVisibility(View.GONE);
                hideRefresh();
                if(mContext != null)
                    Toast.makeText(mContext,mLanguage.getText("connection_error_in_receiving_data"),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMessage) {
                // errorMessage is used as a key for mLanguage lookup before it is toasted.
                loading.setVisibility(View.GONE);
                hideRefresh();
                if(mContext != null)
                    Toast.makeText(mContext,mLanguage.getText(errorMessage),Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void findViews() {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        loading = (CircularLoadingView) findViewById(R.id.listLoading);
        postLoading = (CircularLoadingView) findViewById(R.id.postLoading);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        edtNote = (EditText) findViewById(R.id.edtNote);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar has no extra items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                hideSoftKeyboard();
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the screen with the two extras onCreate reads back.
     */
    public static void startCustomerLogsActivity(Context context, String callId, String customerName) {
        Intent i = new Intent(context, CustomerLogsActivity.class);
        i.putExtra(CALL_ID, callId);
        i.putExtra(CUSTOMER_NAME,customerName);
        context.startActivity(i);
    }

    @Override
    protected void refreshContent() {
        getCustomerCallLogs(startPageIndex);
    }

    @Override
    public void onFinishPostNote() {
        // Reloads the first page after the adapter reports a note posted, then forces the keyboard
        // closed.
        getCustomerCallLogs(startPageIndex);
        hideSoftKeyboard(true);
    }
}
