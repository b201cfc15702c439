/*
 * Uses the Spotlight library to highlight views over an activity, one at a time or as a guided
 * tour. The nested Builder holds shared styling defaults. show() displays one highlight from the
 * values given to the setters, while show(list) walks a list of CaseModel entries. In tour mode
 * build() shows the entry at counter, and its click listener advances counter and calls build()
 * again until the list is used up and resetVars() clears the tour state. Both paths take their
 * usage id from generateUsageID().
 */
package com.talmetec.teleyare.components.ShowCaseView;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import java.util.ArrayList;

public class ShowCaseView {

    public static class Builder {

        protected Activity activity;
        /**
         * Tour entries; replaced by the caller's list in show(list) and by a fresh empty list on
         * reset.
         */
        protected ArrayList<CaseModel> caseModels = new ArrayList<>();
        /**
         * Entry now on screen; the click listener reads this field to mark it clicked.
         */
        protected CaseModel caseModel;
        /**
         * counter is the index of the entry being shown; count holds the list size set by
         * show(list).
         */
        protected int counter = 0, count;

        /**
         * When true, generateUsageID() appends a random number, so the usage id usually differs
         * between shows.
         */
        protected boolean retryMode;
        protected String title;
        protected String description;
        protected View target;
        /**
         * Base usage id; build() overwrites it with the current entry's id, so afterwards it holds
         * the last tour entry's id.
         */
        protected String usageID;
        protected SpotlightListener listener;

        //Custom styles
        protected int fadeinTextDuration = 400;
        protected int introAnimationDuration = 400;

        protected int headingTvColor = Color.parseColor("#eb273f");
        protected int headingTvSize = 18;
        protected int subHeadingTvColor = Color.parseColor("#ffffff");
        protected int subHeadingTvSize = 12;
        protected int maskColor = Color.parseColor("#CC000000");
        protected int lineAnimDuration = 400;
        protected int lineAndArcColor = Color.parseColor("#eb273f");
        protected boolean performClick = false;
        protected boolean enableRevalAnimation = true;
        protected boolean dismissOnTouch = true;
        protected boolean dismissOnBackPress = true;
        protected boolean enableDismissAfterShown = false;

        /**
         * Constructor
         *
         * @param activity
         */
        public Builder(Activity activity) {
            this.activity = activity;
            // Starts with counter at 0 and an empty list.
            resetVars();
        }

        /**
         * Setters
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setUsageID(String usageID) {
            this.usageID = usageID;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setRetryMode(boolean retryMode) {
            this.retryMode = retryMode;
            return this;
        }

        /**
         * Shows one highlight from the title, description, target and listener as set now, and
         * leaves the tour state alone.
         */
        public Builder show() {
            new SpotlightView.Builder(activity)
                    .introAnimationDuration(introAnimationDuration)
                    .enableRevalAnimation(enableRevalAnimation)
                    .performClick(performClick)
                    .fadeinTextDuration(fadeinTextDuration)
                    .headingTvColor(headingTvColor)
                    .headingTvSize(headingTvSize)
                    .headingTvText(title)
                    .subHeadingTvColor(subHeadingTvColor)
                    .subHeadingTvSize(subHeadingTvSize)
                    .subHeadingTvText(description)
                    .maskColor(maskColor)
                    .target(target)
                    .lineAnimDuration(lineAnimDuration)
                    .lineAndArcColor(lineAndArcColor)
                    .dismissOnTouch(dismissOnTouch)
                    .dismissOnBackPress(dismissOnBackPress)
                    .enableDismissAfterShown(enableDismissAfterShown)
                    .usageId(generateUsageID())
                    .setListener(listener)
                    .show();
            return this;
        }


        /**
         * Build a showcase
         */
        protected void build() {
            // Throws IndexOutOfBoundsException when counter is past the list, for example when
            // show(list) is given an empty list.
            caseModel = caseModels.get(counter);
            usageID = caseModel.getUsageID();
            new SpotlightView.Builder(activity)
                    .introAnimationDuration(introAnimationDuration)
                    .enableRevalAnimation(enableRevalAnimation)
                    .performClick(performClick)
                    .fadeinTextDuration(fadeinTextDuration)
                    .headingTvColor(headingTvColor)
                    .headingTvSize(headingTvSize)
                    .headingTvText(caseModel.getTitle())
                    .subHeadingTvColor(subHeadingTvColor)
                    .subHeadingTvSize(subHeadingTvSize)
                    .subHeadingTvText(caseModel.getDescription())
                    .maskColor(maskColor)
                    .target(caseModel.getTarget())
                    .lineAnimDuration(lineAnimDuration)
                    .lineAndArcColor(lineAndArcColor)
                    .dismissOnTouch(dismissOnTouch)
                    .dismissOnBackPress(dismissOnBackPress)
                    .enableDismissAfterShown(enableDismissAfterShown)
                    .usageId(generateUsageID())
                    .setListener(new SpotlightListener() {
                        @Override
                        public void onUserClicked(String s) {
                            // The isClicked guard keeps a repeated click on the same highlight
                            // from advancing the tour twice.
                            if (!caseModel.isClicked()) {
                                caseModel.setClicked(true);
                                counter++;
                                // With three entries, clicks move counter to 1, 2, then 3; at 3 it
                                // equals the size and the tour ends.
                                if (caseModels.size() == counter) {
                                    /*
                                    End of user tour
                                     */
                                    // Reset Variables
                                    resetVars();
                                } else {
                                    // A failure while building the next entry is only printed;
                                    // counter has already advanced, so the tour stops there.
                                    try {
                                        build();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).show();
        }

        /**
         * Create showcase
         *
         * @param list
         * @return
         */
        public Builder show(ArrayList<CaseModel> list) {
            // Keeps the caller's list itself, not a copy, and starts at the current counter, which
            // is 0 after construction or a finished tour.
            this.caseModels = list;
            this.count = list.size();
            build();
            return this;
        }


        /**
         * Protected methods
         */

        /**
         * Appends a random number in retry mode
         *
         * @return
         */
        protected String generateUsageID() {
            String ret = usageID;
            if (retryMode) {
                // Math.random() is in [0, 1), so the int cast gives 1 to 99999; for example 0.5
                // gives 49999.5 + 1, cast to 50000, appended as text.
                ret += (int) ((Math.random() * ((99999 - 1) + 1)) + 1);
            }
            return ret;
        }

        /**
         * Reset private variables
         */
        protected void resetVars() {
            // Leaves caseModel, usageID and the styling fields as they are.
            counter = 0;
            count = 0;
            caseModels = new ArrayList<>();
        }
    }

}
