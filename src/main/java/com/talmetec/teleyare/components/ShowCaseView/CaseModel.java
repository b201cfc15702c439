package com.talmetec.teleyare.components.ShowCaseView;

import android.view.View;

/**
 * One step of a ShowCaseView tour: the spotlight's title and description, the view it points at
 * and the usage id under which the spotlight remembers it was shown.
 */
public class CaseModel {

    private String title;
    private String description;
    private String usageID;
    private View target;
    private boolean clicked;

    /**
     * Text only, for tutorial pages that supply the target later.
     */
    public CaseModel(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public CaseModel(String title, String description, String usageID, View target) {
        this(title, description);
        this.usageID = usageID;
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUsageID() {
        return usageID;
    }

    public View getTarget() {
        return target;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
