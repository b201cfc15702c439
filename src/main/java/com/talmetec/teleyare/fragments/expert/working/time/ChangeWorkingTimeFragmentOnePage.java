/*
 * Adds or edits one weekly working-time slot of an expert on a single screen. onCreate reads the
 * arguments: with no existing slot it enters add mode with a default 08:00–24:00 slot on the given
 * day, otherwise it edits a clone of the existing slot. The from and to buttons open time pickers
 * that write into that working copy and call fillUI, which redraws the labels and re-runs
 * validation to set whether OK is enabled. OK validates again, then sends the old and new slots to
 * the web service; on success the expert's working times are replaced with the server's reply and
 * the listener is notified.
 */
package com.talmetec.teleyare.fragments.expert.working.time;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.dialogs.MyTimePickerDialog;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

public class ChangeWorkingTimeFragmentOnePage extends BaseFragment  {
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * keys.
     */
    private static final String ARG_EXPERT_WORKING_MODEL = "ARG_EXPERT_WORKING_MODEL";
    private static final String ARG_EXPERT = "ARG_EXPERT";
    private static final String ARG_DAY_OF_WEEK = "ARG_DAY_OF_WEEK";
    private User mExpert;
    private TextView tvError;
    private View loadingView;

    /**
     * NONE is a no-op default, so mListener can be called without a null check until a real
     * listener is set.
     */
    public interface ChangeWorkingTimeFragmentListener {
        void onSuccessChangingWorkingTime(User expertThatChangedWorkingTimes);

        ChangeWorkingTimeFragmentListener NONE = new ChangeWorkingTimeFragmentListener() {
            @Override
            public void onSuccessChangingWorkingTime(User expertThatChangedWorkingTimes) {
            }
        };
    }
    private ChangeWorkingTimeFragmentListener mListener = ChangeWorkingTimeFragmentListener.NONE;

    private Button btnFromTime;
    private Button btnToTime;
    private TextView tvWeekdayName;
    private Button btnOK;


    /**
     * The working copy changed by the pickers and sent as the new slot. mOld is the slot being
     * replaced: null in add mode, and in edit mode used to skip the slot's own entry during
     * conflict checks.
     */
    private ExpertWorkingTimeModel mNewExpertWorkingTimeModel;
    private ExpertWorkingTimeModel mOldExpertWorkingTimeModel;

    private boolean mIsAddMode;
    private int mDayOfWeek;

    public ChangeWorkingTimeFragmentOnePage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when newInstance received a null model, which is what switches the screen into add
        // mode below.
        this.mOldExpertWorkingTimeModel = (ExpertWorkingTimeModel) getArguments().get(ARG_EXPERT_WORKING_MODEL);
        this.mExpert = (User) getArguments().getSerializable(ARG_EXPERT);
        this.mDayOfWeek = getArguments().getInt(ARG_DAY_OF_WEEK);

        // Default slot is 08:00 to 24:00; hour 24 gives 1440 minutes, so the end compares greater
        // than any start time of the day.
        if (mOldExpertWorkingTimeModel == null){
            this.mIsAddMode = true;
            this.mNewExpertWorkingTimeModel = new ExpertWorkingTimeModel();
            this.mNewExpertWorkingTimeModel.setFromHour(8);
            this.mNewExpertWorkingTimeModel.setFromMin(0);
            this.mNewExpertWorkingTimeModel.setToHour(24);
            this.mNewExpertWorkingTimeModel.setToMin(0);
            this.mNewExpertWorkingTimeModel.setDayOfWeek(mDayOfWeek);
        }else {
            // Edits go to a clone so the old slot keeps its original times, which the request and
            // the self-conflict check rely on.
            this.mNewExpertWorkingTimeModel = this.mOldExpertWorkingTimeModel.clone();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_working_time_one_page, container, false);

        loadingView = view.findViewById(R.id.loadingView);
        // Hidden until a save request is in progress.
        loadingView.setVisibility(View.GONE);


        btnFromTime = (Button) view.findViewById(R.id.btnFromTime);
        btnFromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current start time; confirming writes it back and calls
                // fillUI, which also re-evaluates whether OK is enabled.
                new MyTimePickerDialog(getBaseActivity(), mNewExpertWorkingTimeModel.getFromHour(), mNewExpertWorkingTimeModel.getFromMin()) {
                    @Override
                    public void onConfirmTime(int hour, int min) {
                        mNewExpertWorkingTimeModel.setFromHour(hour);
                        mNewExpertWorkingTimeModel.setFromMin(min);
                        fillUI(mNewExpertWorkingTimeModel);
                    }
                }.show();
            }
        });

        btnToTime = (Button) view.findViewById(R.id.btnToTime);
        btnToTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the start picker, but for the end time.
                new MyTimePickerDialog(getBaseActivity(), mNewExpertWorkingTimeModel.getToHour(), mNewExpertWorkingTimeModel.getToMin()) {
                    @Override
                    public void onConfirmTime(int hour, int min) {
                        mNewExpertWorkingTimeModel.setToHour(hour);
                        mNewExpertWorkingTimeModel.setToMin(min);
                        fillUI(mNewExpertWorkingTimeModel);
                    }
                }.show();
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only navigates back; nothing is sent and the working copy is dropped with
                // the fragment.
                getBaseActivity().onBackPressed();
            }
        });

        tvWeekdayName = (TextView) view.findViewById(R.id.tvWeekdayName);

        btnOK = (Button) view.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two checks: the local range and overlap check, which reports through tvError,
                // then the model's own isValid, which reports with a toast.
                if (isValidWorkingTime(mNewExpertWorkingTimeModel)) {
                    if (mNewExpertWorkingTimeModel.isValid()) {
                        // Disabling OK and showing the loading view blocks repeated submits while
                        // the request runs; both are restored in onSuccess and onFail.
                        btnOK.setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                        ExpertProfileWebService expertProfileWebService = new ExpertProfileWebService(getBaseActivity());

                        expertProfileWebService.makeRequestForChangeWorkingTimeOfExpert(mExpert, mOldExpertWorkingTimeModel, mNewExpertWorkingTimeModel, new ExpertProfileWebService.OnChangeWorkingTimeListener() {
                            @Override
                            public void onSuccess(String allWorkingTimesOfExpert) {
                                btnOK.setEnabled(true);
                                loadingView.setVisibility(View.GONE);
                                ViewManager.getInstance().showSuccessSubmit(getBaseActivity());
                                // The server returns all of the expert's working times as one
                                // string; storing it keeps later overlap checks and the listener
                                // in step with the server.
                                mExpert.setWorkingTimes(allWorkingTimesOfExpert);
                                if (!mIsAddMode) {
                                    // In edit mode the saved slot becomes the new baseline, so a
                                    // further save replaces it and it is still excluded from its
                                    // own overlap check. In add mode mOld stays null, so pressing
                                    // OK again sends another add.
                                    mOldExpertWorkingTimeModel = mNewExpertWorkingTimeModel.clone();
                                }
                                mListener.onSuccessChangingWorkingTime(mExpert);
                            }

                            @Override
                            public void onFail(Exception e) {
                                btnOK.setEnabled(true);
                                loadingView.setVisibility(View.GONE);
                                // The working copy is kept, so the user can retry after the error.
                                ViewManager.getInstance().showMessageErrorForTimeout(btnOK);
                            }
                        });

                    }else{
                        Toast.makeText(getContext(), mLanguage.getText("invalid_working_time"),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Must be assigned before fillUI below, because fillUI validates and validation writes
        // into tvError.
        tvError = (TextView) view.findViewById(R.id.tvError);
        tvError.setVisibility(View.GONE);


        // The initial fill also sets the starting enabled state of OK.
        fillUI(mNewExpertWorkingTimeModel);

        return view;
    }

    public void setOnChangeWorkingTimeFragmentListener(ChangeWorkingTimeFragmentListener listener) {
        this.mListener = listener;
    }

  /**
   * True only when the start is before the end and no other slot on the same day overlaps; as a
   * side effect it shows the matching message in tvError or hides it.
   */
  private boolean isValidWorkingTime(ExpertWorkingTimeModel expertWorkingTimeModel){

      boolean isValid = false;
      if (!isValidFromToTime(expertWorkingTimeModel)){
          tvError.setText(mLanguage.getText("invalid_working_time_from_to"));
          tvError.setVisibility(View.VISIBLE);
      }else{
          ExpertWorkingTimeModel conflictTime = this.m_isValidCompatibleWithOtherWorkingTimes(mExpert.getWorkingTimesAsList(), expertWorkingTimeModel);
          if (conflictTime != null){
              // The message format gets the conflicting slot's start hour and minute, then its end
              // hour and minute.
              tvError.setText(String.format(mLanguage.getText("invalid_working_conflict"), conflictTime.getFromHour(), conflictTime.getFromMin(),
                      conflictTime.getToHour(), conflictTime.getToMin()));
              tvError.setVisibility(View.VISIBLE);
          }else {
              tvError.setVisibility(View.GONE);
              isValid = true;
          }
      }
        return isValid;
    }

    /**
     * Compares minutes since midnight; equal times are rejected, e.g. 08:00–08:00 gives 480 < 480,
     * which is false.
     */
    private boolean isValidFromToTime(ExpertWorkingTimeModel workingTimeModel){
        long fromTime = workingTimeModel.getFromHour() *60 + workingTimeModel.getFromMin();
        long toTime = workingTimeModel.getToHour() *60 + workingTimeModel.getToMin();
        return fromTime < toTime;
    }

      /**
       * Returns the first slot on the same day that overlaps the new one, or null if none does.
       * Ranges that only touch are allowed: with an existing 09:00–12:00 (540–720), a new
       * 12:00–14:00 (720–840) is out to the right, while 11:00–13:00 (660–780) is neither left nor
       * right and is returned as the conflict.
       */
      private ExpertWorkingTimeModel m_isValidCompatibleWithOtherWorkingTimes(ArrayList<ExpertWorkingTimeModel> workingTimeModels,
                                                                        ExpertWorkingTimeModel newWorkingTimeModel){

          if (mIsAddMode) {
              // A null list is treated as no conflict.
              if (workingTimeModels == null) return null;
              long newStartMin = newWorkingTimeModel.getFromHour()*60 + newWorkingTimeModel.getFromMin();
              long newEndMin = newWorkingTimeModel.getToHour()*60 + newWorkingTimeModel.getToMin();
              for (ExpertWorkingTimeModel expertWorkingTimeModel: workingTimeModels){
                  // Slots on other days can never overlap, so only an exact day match is compared.
                  int dayOfWeekDelta = expertWorkingTimeModel.getDayOfWeek() - newWorkingTimeModel.getDayOfWeek();
                  if (dayOfWeekDelta != 0)continue; // not same day, so it is valid
                  long oldStartMin = expertWorkingTimeModel.getFromHour()*60 + expertWorkingTimeModel.getFromMin();
                  long oldEndMin = expertWorkingTimeModel.getToHour()*60 + expertWorkingTimeModel.getToMin();

                  boolean isOutLeft = newStartMin <= oldStartMin && newEndMin <= oldStartMin;
                  boolean isOutRight = newStartMin >= oldEndMin && newEndMin >= oldEndMin;

                  boolean isInside = !isOutLeft && !isOutRight;
                  if (isInside)
                      return expertWorkingTimeModel;
              }
          }else{ // not add mode (edit mode)
              if (workingTimeModels == null)
                  return null;
              // Edit mode reads the minutes through the model's minutes-of-day getters instead of
              // computing hour*60+min.
              long newFromMin = newWorkingTimeModel.getFromMinutesOfDay();
              long newToMin = newWorkingTimeModel.getToMinutesOfDay();
              for (ExpertWorkingTimeModel otherWorkingTimeModels: workingTimeModels){
                  if (otherWorkingTimeModels.getDayOfWeek() - newWorkingTimeModel.getDayOfWeek() != 0)continue; // not same day, so it is valid

                  long oldFromMin = otherWorkingTimeModels.getFromMinutesOfDay();
                  long oldToMin = otherWorkingTimeModels.getToMinutesOfDay();
                  boolean isOutLeft = newFromMin <= oldFromMin && newToMin <= oldFromMin;
                  boolean isOutRight = newFromMin >= oldToMin && newToMin >= oldToMin;
                  // the time being edited must not count as a conflict with itself
                  boolean isSame = mOldExpertWorkingTimeModel.getFromMinutesOfDay() == oldFromMin && mOldExpertWorkingTimeModel.getToMinutesOfDay() == oldToMin;
                  boolean isInside = !isOutLeft && !isOutRight && !isSame;
                  if (isInside)
                      return otherWorkingTimeModels;
              }
          }
          return null;
    }



    /**
     * Ignores a null model. Times are shown zero-padded in 24-hour form, e.g. hour 8 and minute 5
     * become "08:05"; the day name is taken from the weekday array by dayOfWeek, so that value
     * must be a valid index, and is then translated.
     */
    private void fillUI(ExpertWorkingTimeModel expertWorkingTimeModel){
        if (expertWorkingTimeModel != null) {
            this.btnFromTime.setText(String.format("%02d:%02d", expertWorkingTimeModel.getFromHour(), expertWorkingTimeModel.getFromMin()));
            this.btnToTime.setText(String.format("%02d:%02d", expertWorkingTimeModel.getToHour(), expertWorkingTimeModel.getToMin()));
            String dayOfWeekName = getBaseActivity().getResources().getStringArray(R.array.weekdayNames)[expertWorkingTimeModel.getDayOfWeek()];
            this.tvWeekdayName.setText(mLanguage.getText(dayOfWeekName));
            // Always validates the working copy, whatever model was passed in.
            this.btnOK.setEnabled(isValidWorkingTime(mNewExpertWorkingTimeModel));
        }
    }

    /**
     * Pass a null model to add a new slot on dayOfWeek, or an existing slot to edit it.
     */
    public static ChangeWorkingTimeFragmentOnePage newInstance(User expert, ExpertWorkingTimeModel expertWorkingTimeModel, int dayOfWeek) {
        ChangeWorkingTimeFragmentOnePage fragment = new ChangeWorkingTimeFragmentOnePage();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EXPERT_WORKING_MODEL, expertWorkingTimeModel);
        args.putSerializable(ARG_EXPERT, expert);
        args.putInt(ARG_DAY_OF_WEEK , dayOfWeek);
        fragment.setArguments(args);

        return fragment;
    }


}
