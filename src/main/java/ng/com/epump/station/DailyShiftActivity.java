/*
 * Lists a branch's shifts and lets the user start, close, assign or record deposits for one of
 * them. onCreate builds a product-report payload and calls request, whose callback fills the
 * RecyclerView through ShiftAdapter or shows the empty-state layout. Tapping a shift reaches
 * onEvent, which opens a bottom sheet of actions. Close runs close, then tankRequest, then
 * displayTanks and closeShift, and restarts the activity on success. The single alert field is
 * shared by every loader and error dialog, and builder and reqPayload carry the current payload
 * from one step to the next.
 */
package ng.com.epump.station;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.ShiftAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Shift;
import ng.com.epump.station.model.Tank;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class DailyShiftActivity extends SideBarActivity implements ShiftAdapter.EventListener{
    RecyclerView lvShift;
    LinearLayout layClose;
    LinearLayout layView;
    LinearLayout layDeposit;
    ShiftAdapter shiftAdapter;
    BottomSheetDialog bottomSheetDialog;
    FloatingActionButton shiftFab;
    CoordinatorLayout.LayoutParams layoutParams;
    int count;
    int position;
    ImageButton btnDeposit, btnClose, btnView;
    BranchPresenter presenter;
    /**
     * Set only when a load returns a non-empty list; deposit(int) reads it by index, so it is null
     * until the first such load.
     */
    List<Shift> shifts;
    List<Tank> tanks;
    /**
     * The shift being closed, stored by close and read when the dippings dialog is submitted.
     */
    Shift shift;
    /**
     * builder and reqPayload are replaced at each step: the product-report payload for listing,
     * then a fresh builder in close whose closeShiftPayload is built on submit.
     */
    PayloadBuilder builder;
    Payload reqPayload;
    /**
     * One slot shared by every loader and error dialog; each dismiss acts on whichever dialog it
     * holds at that moment.
     */
    Dialog alert;
    LinearLayout layNoShift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_shift);
        super.onCreateDrawer(savedInstanceState);

        activity = this;
        context = this;

        // Credentials come from the "credentialFile" preferences, and missing keys yield empty
        // strings.
        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        accessToken = settings.getString("ACCESS_TOKEN", "");
        username = settings.getString("USERNAME", "");

        lvShift = findViewById(R.id.lvShift);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(context);
        layNoShift = findViewById(R.id.layNoShift);
        lvShift.setLayoutManager(layoutManager);

        shiftFab = findViewById(R.id.shiftFab);

        presenter = BranchPresenter.getInstance();

        builder = new PayloadBuilder();
        builder.setBranchId(branchId);
        // request() sends whatever reqPayload holds when it is called, which after onCreate is
        // this product-report payload.
        reqPayload = builder.productReportPayload();

        // The loader is only created here; request shows it.
        alert = Util.loader("Fetching shifts...", activity);

        request();

        shiftFab.setOnClickListener(view -> {
            Intent intent = new Intent(context, CreateShiftActivity.class);
            intent.putExtra("BRANCH_ID", String.valueOf(branchId));
            startActivity(intent);
        });
    }

    /**
     * Shows the current alert, then asks the presenter for shifts with reqPayload. A null list
     * counts as failure: the text comes from the "message" key of rawString, and if that JSON
     * parse fails the exception's message is shown instead. An empty list and onError both swap in
     * the no-shift layout. Only a non-empty list builds a new ShiftAdapter, with this activity as
     * its listener.
     */
    public void request() {

        // Callers must have assigned alert to a loader first, because this only shows it.
        alert.show();

        presenter.shift(reqPayload, new Callbacks.OnShiftsLoadComplete() {
            @Override
            public void onSuccess(List<Shift> shiftList, String rawString) {

                alert.dismiss();

                if (shiftList == null) {
                    lvShift.setVisibility(View.GONE);
                    layNoShift.setVisibility(View.VISIBLE);
                    try {
                        alert = Util.alert("Error", new JSONObject(rawString).getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception e) {
                        alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }

                } else {
                    if (shiftList.size() > 0) {

                        shifts = shiftList;

                        shiftAdapter = new ShiftAdapter(context, shifts, DailyShiftActivity.this);
                        setUpRecyclerView();
                    } else {
                        lvShift.setVisibility(View.GONE);
                        layNoShift.setVisibility(View.VISIBLE);
                    }
                }


            }

            @Override
            public void onError(String error, String code) {
                lvShift.setVisibility(View.GONE);
                layNoShift.setVisibility(View.VISIBLE);
                alert.dismiss();
                alert = Util.alert("Error", error, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Loads the branch's tanks by branchId. A non-null list is stored in tanks and opens the
     * dippings dialog; failures are reported the way request reports them, but the shift list
     * stays visible.
     */
    public void tankRequest() {

        alert.show();

        presenter.tanks(branchId, new Callbacks.OnTanksComplete() {
            @Override
            public void onSuccess(List<Tank> tankList, String rawString) {

                alert.dismiss();

                if (tankList == null) {

                    try {
                        alert = Util.alert("Error", new JSONObject(rawString).getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception e) {
                        alert = Util.alert("Error",e.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }

                } else {

                    tanks = tankList;
                    displayTanks();

                }


            }

            @Override
            public void onError(String error, String code) {
                alert.dismiss();
                alert = Util.alert("Error", error, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Opens the assignment screen. CLOSED mirrors shift.isClosed(), and ids travel as strings
     * through String.valueOf.
     */
    void assign(Shift shift) {
        Intent intent = new Intent(context, ShiftAssignmentActivity.class);
        if (shift.isClosed()) {
            intent.putExtra("CLOSED", true);
        } else {
            intent.putExtra("CLOSED", false);
        }
        intent.putExtra("SHIFT_ID", String.valueOf(shift.getId()));
        intent.putExtra("SHIFT_NAME", shift.getName());
        intent.putExtra("BRANCH_ID", String.valueOf(shift.getBranchId()));
        startActivity(intent);
    }

    /**
     * Looks the shift up by its index in shifts and stores it in the shift field. It sends the
     * activity's branchId, whereas deposit(Shift) sends the shift's own branch id.
     */
    void deposit(int i) {
        shift = shifts.get(i);
        Intent intent = new Intent(context, ShiftDepositActivity.class);
        intent.putExtra("SHIFT_ID", String.valueOf(shift.getId()));
        intent.putExtra("BRANCH_ID", String.valueOf(branchId));
        startActivity(intent);
    }

    /**
     * Starts the close flow: it remembers the shift for the dippings dialog, replaces builder with
     * one holding only branchId, and assigns the loader that tankRequest shows. The tanksPayload
     * put in reqPayload is overwritten by closeShiftPayload when the dippings are submitted.
     */
    void close(Shift shift) {
        this.shift = shift;

        builder = new PayloadBuilder();
        builder.setBranchId(branchId);
        reqPayload = builder.tanksPayload();

        alert = Util.loader("Fetching tanks...", activity);

        tankRequest();
    }

    /**
     * Builds one numeric field per tank inside a vertical layout and shows them in a dialog with a
     * submit button and a cancel button. Submit packs the entries into the builder's description
     * and calls closeShift.
     */
    void displayTanks() {

        final List<EditText> txtDips = new ArrayList<>();
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        for (Tank tank : tanks) {
            EditText editText = new EditText(context);
            // TYPE_CLASS_NUMBER without decimal or sign flags accepts digits only, so dippings are
            // entered as whole numbers.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setHint(tank.getName() + " Dipping");
            // The tank id rides in the tag so the submit handler can pair each entry with its tank
            // without a separate index.
            editText.setTag(tank.getId());
            TextViewCompat.setTextAppearance(editText, R.style.EditTextStyle);

            ll.addView(editText);
            txtDips.add(editText);
        }

        alert = Util.alert("Input Tanks Dipping", "", activity, ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds "tankId:dip|" entries for every tank with a dipping entered
                        StringBuilder stringBuilder = new StringBuilder();
                        for (EditText editText: txtDips) {
                            String id = String.valueOf(editText.getTag());
                            String dip = editText.getText().toString();

                            // Blank fields are skipped. With tanks 5 and 7 and only 7 filled in as
                            // 120, the description is "7:120|". If every field is blank, the
                            // description is an empty string and the close request is still sent.
                            if (!dip.isEmpty()) {
                                stringBuilder.append(id);
                                stringBuilder.append(":");
                                stringBuilder.append(dip);
                                stringBuilder.append("|");
                            }
                        }

                        builder.setDescription(stringBuilder.toString());
                        // shift is the field set by close before the tanks were fetched.
                        builder.setShiftId(shift.getId());
                        reqPayload = builder.closeShiftPayload();

                        // The dippings dialog is dismissed before the loader is assigned.
                        alert.dismiss();
                        alert = Util.loader("Closing shift...", activity);
                        // closeShift shows the loader assigned on the line above.
                        closeShift();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
    }

    /**
     * Sends reqPayload to close the shift. In this callback a null errorMessage is treated as
     * failure, and its text is taken from rawString's "message" key. A non-null value counts as
     * success: a snackbar is shown, and the activity restarts with its own intent so onCreate
     * reloads the list.
     */
    public void closeShift() {

        alert.show();

        presenter.closeShift(reqPayload, new Callbacks.OnCloseShiftComplete() {
            @Override
            public void onSuccess(String errorMessage, String rawString) {

                alert.dismiss();

                if (errorMessage == null) {
                    try {
                        alert = Util.alert("Error", new JSONObject(rawString).getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception e) {
                        alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }

                } else {

                    Snackbar.make(lvShift, "Shift successfully closed" , Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // finish followed by startActivity(getIntent()) recreates the screen with the
                    // same extras.
                    finish();
                    startActivity(getIntent());
                }

            }

            @Override
            public void onError(String error, String code) {
                alert.dismiss();
                alert = Util.alert("Error", error, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    private void setUpRecyclerView() {
        lvShift.setAdapter(shiftAdapter);
    }

    /**
     * ShiftAdapter calls this for a tapped shift. It inflates the action sheet and wires each row
     * to its flow. A shift with no start time hides Close and Deposit and shows Start; otherwise
     * the rows keep the visibility set in the layout.
     */
    @Override
    public void onEvent(Shift shift) {
        View view = getLayoutInflater().inflate(R.layout.shift_action_bottom_sheet, null);
        final RelativeLayout rlAssignment = view.findViewById(R.id.rlAssignment);
        final RelativeLayout rlClose = view.findViewById(R.id.rlClose);
        final RelativeLayout rlStart = view.findViewById(R.id.rlStart);
        final RelativeLayout rlDeposit = view.findViewById(R.id.rlDeposit);


        final TextView txtClose = view.findViewById(R.id.txtClose);

        if (shift.getStartTime() == null) {
            rlClose.setVisibility(View.GONE);
            rlDeposit.setVisibility(View.GONE);
            rlStart.setVisibility(View.VISIBLE);
        }

        rlAssignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is assigned at the end of this method, after the listeners are set, so
                // each listener checks it for null before cancelling.
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
                assign(shift);
            }
        });

        rlStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a loader while the start request runs.
                alert = Util.loader("Starting shift...", activity);
                alert.show();

                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }

                // Start uses the OnCloseShiftComplete callback with the same rule that a null
                // errorMessage means failure. Success reloads the list through request using a
                // fresh loader, while onError shows a toast instead of a dialog.
                presenter.startShift(shift.getId().toString(), new Callbacks.OnCloseShiftComplete() {
                    @Override
                    public void onSuccess(String errorMessage, String rawString) {

                        alert.dismiss();

                        if (errorMessage == null) {
                            try {
                                alert = Util.alert("Error", new JSONObject(rawString).getString("message"), activity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dismiss();
                                    }
                                }, false);
                            } catch (Exception e) {
                                alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dismiss();
                                    }
                                }, false);
                            }

                        } else {

                            Snackbar.make(lvShift, "Shift successfully started" , Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            // request() shows this new loader and dismisses it when the reload
                            // finishes.
                            alert = Util.loader("Fetching shifts...", activity);
                            request();
                        }

                    }

                    @Override
                    public void onError(String error, String code) {
                        alert.dismiss();
                        Toast toast = Toast.makeText(activity, error, Toast.LENGTH_LONG);
                        toast.show();

                    }
                });
            }
        });

        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }

                close(shift);
            }
        });

        rlDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }

                // Calls the deposit(Shift) overload, which takes the branch id from the shift
                // itself.
                deposit(shift);
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
            }
        });

        // A new sheet is built on every tap and replaces the field, so the cancel calls above
        // always reach the sheet currently shown.
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    void deposit(Shift shift) {
        Intent intent = new Intent(context, ShiftDepositActivity.class);
        intent.putExtra("SHIFT_ID", String.valueOf(shift.getId()));
        intent.putExtra("BRANCH_ID", String.valueOf(shift.getBranchId()));
        startActivity(intent);
    }
}
