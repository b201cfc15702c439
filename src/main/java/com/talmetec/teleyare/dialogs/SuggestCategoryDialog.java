/*
 * Shows a dialog where the signed-in user proposes a new category name, optionally under a parent
 * category, and posts it to the mobile API. show() wires the send and cancel buttons, fills in the
 * user's full name, the parent category title and today's date, then displays mDialog. A send
 * click packs the typed name and parent id into a SuggestCategoryModel.
 * m_makeRequestForSuggestCategory turns that model into a JSON map sent as one form parameter. A
 * please-wait overlay is shown before the request and hidden in both the success and the failure
 * callback, and the dialog closes only when the server answers "SUCCESS".
 */
package com.talmetec.teleyare.dialogs;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.module.ModuleWebservice;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestCategoryDialog extends BaseDialog {
    private EditText etCategoryName;
    private String chargeCode;

    private ProgressDialog progressDialog;
    private ArrayList<String> mPriceList;
    private ArrayAdapter<String> adapter;
    private Spinner spinnerPrice;
    /**
     * Parent category for the suggestion; null means top level, which hides the root label and
     * sends id 0.
     */
    private CatModel mCategory;
    private Button btnSend, btnCancel;
    private TextView tvRootCategory;


    /**
     * category may be null; it is only read later, in show() and on send.
     */
    public SuggestCategoryDialog(BaseActivity activity, CatModel category) {
        super(activity);
        mCategory = category;
    }

    @Override
    public void show() {

        // Listeners are attached before the dialog is shown, so the buttons work from the first
        // frame.
        m_init_btnSend();
        m_init_btnCancel();
        TextView tvUsername = (TextView) mDialog.findViewById(R.id.tvUsername);
        tvUsername.setText(Social.getInstance(mActivity).getFullName());

        tvRootCategory = (TextView) mDialog.findViewById(R.id.tvRootCategory);

        if (mCategory == null) {
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // when there is no parent.
            tvRootCategory.setVisibility(View.INVISIBLE);
        } else {
            tvRootCategory.setText(mLanguage.getText(mCategory.getTitleKey()));
        }

        TextView tvDate = (TextView) mDialog.findViewById(R.id.tvDate);
        // Today's date is rendered through Helper with a pattern of three zero-padded two-digit
        // fields separated by slashes.
        tvDate.setText(Helper.getStringDate(new Date(), "%02d/%02d/%02d"));

        etCategoryName = (EditText) mDialog.findViewById(R.id.etCategoryName);

        mDialog.show();
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.dialog_suggest_category;
    }


    private void m_init_btnSend() {
        // In this layout the send action is the view with id btnLogin.
        Button btnSend = (Button) mDialog.findViewById(R.id.btnLogin);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; text made only of spaces passes and is
                // sent as typed.
                if (!etCategoryName.getText().toString().equals("")) {
                    SuggestCategoryModel model = new SuggestCategoryModel();
                    model.userUuid = Social.getInstance(mActivity).getUserUuid();
                    // Defaults to 0 so the request always carries a root id, even with no parent
                    // category.
                    model.categoryId = 0L;
                    if (mCategory != null)
                        model.categoryId = mCategory.getId();
                    model.suggestedCategory = etCategoryName.getText().toString();
                    m_makeRequestForSuggestCategory(model);
                } else
                    Toast.makeText(mActivity,
                            mLanguage.getText("please_enter_category"), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void m_init_btnCancel() {
        Button btnCancel = (Button) mDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    private void m_makeRequestForSuggestCategory(SuggestCategoryModel suggestCategoryModel) {
        // The wait overlay goes up first; both onDataReceive paths and onFail take it down again.
        ViewManager.getInstance().showPleaseWaitDialog(mActivity);
        ModuleWebservice module = new ModuleWebservice(mActivity);
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String response, boolean fromCache) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // getString throws JSONException when "result" is missing, which also ends in
                    // onFail.
                    String res = obj.getString("result") ;
                    if (res.equals("SUCCESS")) {
                         Toast.makeText(mActivity,
                                mLanguage.getText("propose_category_sent_successfully"), Toast.LENGTH_SHORT).show();
                        ViewManager.getInstance().hidePleaseWaitDialog();
                        // Dismissal happens only on success, so after any failure the user can
                        // edit and resend.
                        mDialog.dismiss();
                    } else {
                        // Any result other than "SUCCESS" is treated like a network failure and
                        // gets the same message.
                        onFail(new Exception());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception exception) {
                ViewManager.getInstance().hidePleaseWaitDialog();
                // The error message is anchored on the category field, which is still on screen
                // because the dialog stays open.
                ViewManager.getInstance().showMessageErrorForTimeout(etCategoryName);
            }
        };
        ArrayList<NameValuePair> params = new ArrayList<>();
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("suggesterUserUuid", suggestCategoryModel.userUuid);
        dataMap.put("suggestionBox", "ANDROID_APP_SUGGEST_NEW_CATEGORY");
        // The type sent for a category suggestion is fixed at 2.
        int type = 2;
        dataMap.put("type",""+type);

        // Example: a parent with id 15 gives "ROOT_CATEGORY=15"; no parent gives
        // "ROOT_CATEGORY=0".
        String metaData = "ROOT_CATEGORY="+suggestCategoryModel.categoryId;
        dataMap.put("metaData",metaData);
        dataMap.put("message", suggestCategoryModel.suggestedCategory);


        Gson g = new Gson();
        // Gson writes the map as one flat JSON object of string values; HashMap gives no key
        // order.
        String finalData =  g.toJson(dataMap).toString();
        Log.i("LOG",finalData);
        // The whole JSON object travels as a single form field named "data".
        params.add(new BasicNameValuePair("data", finalData));




        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "sendSuggestion");
        module.setParameters(params);
        module.setOnModuleWebserviceListener(listener);
        module.setEnableCache(false);
        module.setCacheExpireTimeInMinutes(30);
        module.connectionTimeout(G.TIME_OUT);
        module.socketTimeout(G.SOCKET_TIME_OUT);
        module.request();
    }


    /**
     * Carries the user's input from the click handler to the request builder.
     */
    private static class SuggestCategoryModel {
        public String userUuid;
        public long categoryId;
        public String explain;
        public String suggestedCategory;
    }


}
