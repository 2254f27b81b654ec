/*
 * Runs the end-of-day wizard for one branch, a stepper of fragments whose pump and tank steps are
 * moved through the UpdateFragment that the current fragment registers with updateApi, and which
 * answer back through onDataPass. onCreate picks one of two stepper layouts from the saved branch
 * settings. It then starts requests that fill static fields in Constants: RTTs, filled tanks, POS
 * terminals, manual pump readings, dippings and the expense total. The stepper is tied to its nav
 * controller only after the manual pump readings load. Entered data collects in
 * Constants.STEPPER_DATA, which onCompleted checks, confirms and hands to submitSummary, which
 * posts it and clears it.
 */
package ng.com.epump.station;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.aceinteract.android.stepper.StepperNavListener;
import com.aceinteract.android.stepper.StepperNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.BranchSettings;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Dipping;
import ng.com.epump.station.model.Expense;
import ng.com.epump.station.model.ManualPumpTrans;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.PumpRTT;
import ng.com.epump.station.model.TankFilled;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.steps.OnDataPass;
import ng.com.epump.station.steps.PumpReadingDTO;
import ng.com.epump.station.steps.UpdateFragment;

import org.json.JSONObject;

public class EndOfDayWizardActivity extends SideBarActivity implements StepperNavListener, OnDataPass {

    FloatingActionButton btnNext, btnPrev;
    LinearLayout layoutStepper;
    StepperNavigationView stepperWiz;

    /**
     * Count of stepper menu items; step index _steps - 1 is the final step.
     */
    int _steps;
    BranchPresenter presenter;

    UpdateFragment updateFragment;
    StepperNavListener listener;
    Dialog loader;
    /**
     * Index of the current step, kept by onStepChanged and read by both arrow buttons.
     */
    int mStep;
    /**
     * Set by onDataPass; while true, the arrows move the stepper directly instead of asking the
     * fragment. Reset to false on every step change.
     */
    boolean mDone;
    /**
     * True when readings or dippings for the wizard date already exist; it hides the next button
     * on the final step.
     */
    boolean recorded = false;
    BranchSettings branchSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_of_day_wizard);
        //Set up Side bar
        super.onCreateDrawer(savedInstanceState);
        Constants.STEPPER_DATA.setBranchId(branchId);
        // Set up Stepper Listener
        listener = this;

        //Load Settings
        String str = settings.getString("BRANCH_SETTINGS", "{}");
        // A missing entry parses from "{}" into a settings object with default field values, not
        // null.
        branchSettings = new Gson().fromJson(str, BranchSettings.class);

        presenter = BranchPresenter.getInstance();

        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);

        // Each layout has its own stepper and nav host, so loadStepper must test the same
        // condition to find the matching frame.
        if(branchSettings != null && branchSettings.isShowMobileMoney()){
            stepperWiz = findViewById(R.id.stepperWiz_with_mobile_money);
            layoutStepper = findViewById(R.id.layoutStepperWithMobileMoney);
        }else {
            stepperWiz = findViewById(R.id.stepperWiz);
            layoutStepper = findViewById(R.id.layoutStepper);
        }

        stepperWiz.setVisibility(View.VISIBLE);
        layoutStepper.setVisibility(View.VISIBLE);


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On steps 0 and 1 the fragment decides. It is asked to update forward (true), and
                // it calls onDataPass to say whether to move. The fragment on those steps must
                // have called updateApi first.
                if(!mDone){
                    if (mStep == 0){
                        updateFragment.updatePumpFrag(true);
                    }else if (mStep == 1){
                        updateFragment.updateTankFrag(true);
                    } else {
                        // Steps after the tank step, or a step already marked done, advance with
                        // no fragment check.
                        stepperWiz.goToNextStep();
                    }
                } else {
                    stepperWiz.goToNextStep();
                }
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the next button; false asks the pump or tank fragment to handle a
                // backward move.
                if(!mDone){
                    if(mStep == 0){
                        updateFragment.updatePumpFrag(false);
                    }else if(mStep == 1){
                        updateFragment.updateTankFrag(false);
                    } else {
                        stepperWiz.goToPreviousStep();
                    }
                } else {
                    stepperWiz.goToPreviousStep();
                }
            }
        });


        // Read after the stepper view is chosen, because the two layouts may have different menus.
        _steps = stepperWiz.getMenu().size();
        btnPrev.setVisibility(View.GONE);
        // Built here but shown only when loadPumps starts.
        loader = Util.loader("Loading Pumps", activity);

        // request loads lookup data; loadPumps loads the readings that gate the stepper setup.
        request();
        loadPumps();

    }


    public void updateApi(UpdateFragment updateFragment) {
        this.updateFragment = updateFragment;
    }

    @Override
    public void onCompleted() {
        // Replaces the loader so that submitSummary shows the recording message.
        loader = Util.loader("Recording Summary...", activity);
        boolean incompletePump = false;
        // Flags a pump when its RTT exceeds the metered volume (opening 1000, closing 1200, RTT
        // 250 > 200), or when a positive closing read is below the opening (900 after 1000). A
        // zero RTT or a zero closing read skips that check.
        for (PumpReadingDTO dto : Constants.STEPPER_DATA.getPumpReading()) {
            if (dto.getRtt() > 0) {
                double var = dto.getClosingRead() - dto.getOpeningRead();
                if (dto.getRtt() > var) incompletePump = true;
            }
            if (dto.getClosingRead() > 0) {
                if ((dto.getClosingRead() - dto.getOpeningRead()) < 0) incompletePump = true;
            }
        }

        // Only data that passes the check gets the confirmation dialog. Any flagged pump shows an
        // error, and nothing is sent.
        if (!incompletePump) {
            alert = Util.alert("Confirmation", "Are you sure you want to submit the data?", activity, null, "Yes", "No, Cancel",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            submitSummary();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
        } else {
            alert = Util.alert("Invalid Submission!", "Kindly correct items marked in red", activity,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }, false);
        }
    }

    @Override
    public void onStepChanged(int stepPosition) {

        mStep = stepPosition;
        // Cleared so that the next arrow press on a pump or tank step goes through the fragment
        // again.
        mDone = false;

        if (stepPosition > 0){
            btnPrev.setVisibility(View.VISIBLE);
            // The final step shows a check icon. The button is hidden when the date is already
            // recorded, so no new submission is offered from it.
            if (stepPosition == _steps - 1) {
                if (recorded) {
                    btnNext.setVisibility(View.GONE);
                } else {
                    btnNext.setVisibility(View.VISIBLE);
                }
                // Both branches set the same icon; setImageResource is used from API 21 up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    btnNext.setImageResource(R.drawable.ic_check);
                else
                    btnNext.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    btnNext.setImageResource(R.drawable.ic_keyboard_arrow_right);
                else
                    btnNext.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right));
                btnNext.setVisibility(View.VISIBLE);
            }

        } else {
            // Step 0 has no previous step.
            btnPrev.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Three separate calls, each storing its list in a static Constants field for the steps to
     * read. A null list means the server sent JSON whose "Message" is shown as a toast. Terminal
     * failures are silent.
     */
    void request() {
        presenter.getRTT(branchId.toString(), Constants.STEPPER_DATA.getDate(), new Callbacks.OnRTTComplete() {
            @Override
            public void onSuccess(List<PumpRTT> ts, String resp) {
                if(ts == null) {
                    try{
                        JSONObject jsonObject = new JSONObject(resp);
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Kept for the step fragments; a failed load leaves any earlier value in
                    // place.
                    Constants.RTTs = ts;
                }
            }

            @Override
            public void onError(String msg, String resp) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });


        presenter.getFilledTanks(branchId.toString(), Constants.STEPPER_DATA.getDate(), new Callbacks.OnTanksFilledComplete() {
            @Override
            public void onSuccess(List<TankFilled> filledTanks, String resp) {
                if(filledTanks == null) {
                    try{
                        JSONObject jsonObject = new JSONObject(resp);
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else {
                    Constants.TanksFilled = filledTanks;
                }
            }

            @Override
            public void onError(String msg, String resp) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });


        presenter.getTerminals(branchId.toString(), new Callbacks.OnListStringComplete() {
            @Override
            public void onSuccess(List<String> stringList, String resp) {
                if(stringList == null) {
                    try{
                        JSONObject jsonObject = new JSONObject(resp);
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else {
                    Constants.POSTerminals = stringList;
                }
            }

            @Override
            public void onError(String msg, String resp) {
            }
        });

    }

    /**
     * Shows the loader, then starts three requests whose callbacks may arrive in any order.
     */
    void loadPumps(){
        loader.show();
        presenter.pumpsManualTrans(branchId.toString(), Constants.STEPPER_DATA.getDate(), new Callbacks.OnPumpManualTransComplete() {
            @Override
            public void onSuccess(List<ManualPumpTrans> ts, String resp) {
                // The cast needs the presenter to return an ArrayList or null.
                Constants.MANUAL_PUMP_TRANS = (ArrayList<ManualPumpTrans>) ts;
                // The stepper is set up on every success, even with a null list, and never on
                // error.
                loadStepper();
                loader.dismiss();
                // Marks the date recorded when any transaction for it has both opening and closing
                // reads above zero.
                if (ts != null) {
                    if(ts.size() > 0) {
                        for (ManualPumpTrans t: ts) {
                            if(t.getDate().equalsIgnoreCase(Constants.STEPPER_DATA.getDate())) {
                                if (t.getClosingRead() > 0 && t.getOpeningRead() > 0)
                                    recorded = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String msg, String resp) {
                loader.dismiss();
            }
        });

        // The dipping query starts at the wizard date with an empty end.
        PayloadBuilder builder = new PayloadBuilder();
        builder.setBranchId(branchId);
        builder.setStart(Constants.STEPPER_DATA.getDate());
        builder.setEnd("");
        Payload payload = builder.dipingPayload();
        presenter.dippings(payload, new Callbacks.OnDipLoadComplete() {
            @Override
            public void onSuccess(List<Dipping> dipLoadList, String resp) {
                Constants.MANUAL_TANK_DIPPING = (ArrayList<Dipping>) dipLoadList;
                if (dipLoadList != null) {
                    if(dipLoadList.size() > 0) {
                        for (Dipping t: dipLoadList) {
                            // A dipping for the same date with a positive actual volume and
                            // opening dip also marks it recorded.
                            if(t.getParsedDate().equalsIgnoreCase(Constants.STEPPER_DATA.getDate())) {
                                if (t.getActualVolume() > 0 && t.getOpeningDip() > 0)
                                    recorded = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String msg, String resp) {
            }
        });

        presenter.expenses(branchId.toString(), Constants.STEPPER_DATA.getDate(),
                "", new Callbacks.OnExpensesLoadComplete() {
            @Override
            public void onSuccess(List<Expense> data, String resp) {
                double sum = 0;
                // A null list sums to 0, so Constants.EXPENSE always gets a number; for example,
                // amounts of 500 and 250 store 750.
                if (data != null) for (Expense expense: data) sum += expense.getAmount();
                Constants.EXPENSE = sum;
            }

            @Override
            public void onError(String msg, String resp) {

            }
        });
    }

    void loadStepper(){

        // Must match the layout chosen in onCreate, or findNavController looks up the wrong host.
        Integer vId = R.id.frame_stepper;
        if (branchSettings != null && branchSettings.isShowMobileMoney()) {
            vId = R.id.frame_stepper_with_mobile_money;
        }

        stepperWiz.setupWithNavController(Navigation.findNavController(EndOfDayWizardActivity.this, vId));
        NavigationUI.setupActionBarWithNavController(
                EndOfDayWizardActivity.this,
                Navigation.findNavController(EndOfDayWizardActivity.this, vId));
        // The listener is attached here, so step callbacks begin only after the stepper is wired.
        stepperWiz.setStepperNavListener(listener);
        stepperWiz.goToPreviousStep();

    }

    /**
     * Posts the wizard data. On success it clears the shared data and leaves the wizard; on error
     * it keeps the data so the user can retry.
     */
    void submitSummary() {
        loader.show();
        presenter.branchEODSummary(Constants.STEPPER_DATA, new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String s) {
                loader.dismiss();
                // Later screens must not reuse this submitted data.
                Constants.STEPPER_DATA = null;
                alert = Util.alert("Success", "End of Day summary submitted", activity,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                Intent intent;
                                // Roles containing "branch" go to reports and all others to the
                                // dashboard. finish removes the wizard from the back stack.
                                if (!role.toLowerCase().contains("branch") && !role.toLowerCase().contains("sub branch manager") ) {
                                    intent = new Intent(context, DashboardActivity.class);
                                } else {
                                    intent = new Intent(context, ReportActivity.class);
                                }
                                startActivity(intent);
                                finish();
                            }
                        }, true);
            }

            @Override
            public void onError(String msg, String resp) {
                loader.dismiss();
                alert = Util.alert("Error", msg, activity,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        }, false);
            }
        });
    }

    @Override
    public void onDataPass(boolean isDone, boolean up) {
        //Pass data here between fragments
        mDone = isDone;
        if(mDone) {
            if (up) {
                stepperWiz.goToNextStep();
            } else {
                stepperWiz.goToPreviousStep();
            }
        } else {
            // When the fragment keeps the user on the step, the back arrow is made visible even on
            // step 0.
            if(btnPrev.getVisibility() == View.GONE) {
                btnPrev.setVisibility(View.VISIBLE);
            }
        }
    }
}
