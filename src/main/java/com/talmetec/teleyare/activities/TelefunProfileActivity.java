/*
 * Specialises the expert profile screen for a telefun expert. It reuses the parent's UI setup and
 * then removes the favorite action. It supplies telefun-specific text keys for the inherited
 * favorite, call-dialog, code and language labels, and shares through ViewManager's telefun path.
 * It also builds a four-step guided tour over the call button, favorite action, call count and
 * price.
 */
package com.talmetec.teleyare.activities;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.components.ShowCaseView.CaseModel;
import com.talmetec.teleyare.components.ShowCaseView.ShowCaseView;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

public class TelefunProfileActivity extends ExpertProfileActivity {
    @Override
    protected void m_onActionShareClick() {
        ViewManager.getInstance().shareTelefun(TelefunProfileActivity.this, mExpert);
    }

    /**
     * Like the other text hooks here, returns a key in the same form the tour code passes to
     * mLanguage.getText, not display text.
     */
    protected String m_getExpertCodeDescriptionText() {
        return "telefun_code_description";
    }

    protected String m_getExpertLanguageText() {
        return "telefun_language";
    }

    @Override
    protected void m_init_ui_forExpertOf(User expert) {
        // The parent builds the UI first so the favorite view exists and has its layout params
        // before it is hidden below.
        super.m_init_ui_forExpertOf(expert);
        m_initUIsForTeleFun(expert);
    }

    @Override
    protected String m_getAddToFavoriteExpertText() {
        return "add_telefun_to_favorite";
    }

    @Override
    protected String m_getRemoveFromFavoriteText() {
        return "remove_telefun_from_favorite";
    }

    @Override
    protected String m_getCallTitleDialog() {
        return "call_dialog_title_telefun";
    }

    @Override
    protected void m_init_showCaseView() {
        // Any exception while collecting views or texts is printed and swallowed, so a failed tour
        // does not end the activity.
        try {
            ArrayList<CaseModel> caseModels = new ArrayList<>();

            caseModels.add(new CaseModel(
                    mLanguage.getText("call"),
                    mLanguage.getText("call_button_help_telefun"),
                    "ExpertCase-0",
                    btnRequest));

            caseModels.add(new CaseModel(
                    mLanguage.getText("favorite"),
                    mLanguage.getText("favorite_button_help_telefun"),
                    "MainTab-2",
                    findViewById(R.id.action_favorite)));

            caseModels.add(new CaseModel(
                    mLanguage.getText("call_count"),
                    mLanguage.getText("call_count_content_help_telefun"),
                    "MainTab-2",
                    tvCall));

            caseModels.add(new CaseModel(
                    mLanguage.getText("expert_price"),
                    mLanguage.getText("price_content_help_telefun"),
                    "MainTab-2",
                    tvPrice));

            new ShowCaseView.Builder(TelefunProfileActivity.this)
                    .setRetryMode(true)
                    .show(caseModels);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void m_initUIsForTeleFun(User user) {
        // The cast requires the favorite view's parent to be a CoordinatorLayout. Its anchor is
        // cleared before hiding so the layout no longer positions it against another view.
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) findViewById(R.id.action_favorite).getLayoutParams();
        p.setAnchorId(View.NO_ID);
        findViewById(R.id.action_favorite).setLayoutParams(p);
        findViewById(R.id.action_favorite).setVisibility(View.GONE);
    }
}
