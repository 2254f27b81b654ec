/*
 * Collects an attendant's details for the branch in the "BRANCH_ID" extra, requires first name,
 * last name and phone, and submits them through BranchPresenter. onCreate wires the form, then
 * requestState() fills the state spinner. The spinner listener records the chosen name in the
 * state field, which the submit click copies into the payload. request() sends the payload and
 * reports the outcome in Util.alert dialogs, and success moves on to StaffActivity. The alert
 * field is shared by the loader and every message dialog, so each dismiss closes whichever dialog
 * was assigned last.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.State;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class CreateStaffActivity extends AppCompatActivity {
    BranchPresenter presenter;
    UUID branchId;
    Button btnSubmit;
    EditText txtFirstName, txtLastName, txtCardName, txtPhoneNumber, txtEmail, txtStreet;
    Spinner spinState;
    RadioGroup radioGender;
    Dialog alert;
    Activity activity;
    Context context;
    /**
     * These hold the values read on the latest submit click. state is the exception: the spinner
     * listener sets it, and it stays null until an item is selected.
     */
    String firstName, lastName, cardName, phone, email, street, gender, state;
    /**
     * Holds the State objects from the last successful load; the spinner itself only receives
     * their names.
     */
    List<State> states;

   Payload payload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_staff);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Add Attendant");

        Bundle extras = getIntent().getExtras();


        activity = this;
        context = this;

        // Without extras, branchId stays null and is passed to the builder unchanged.
        if(extras != null)
           branchId = UUID.fromString(extras.getString("BRANCH_ID"));
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtCardName = findViewById(R.id.txtCardName);
        txtPhoneNumber = findViewById(R.id.txtPhoneNumber);
        txtEmail = findViewById(R.id.txtEmail);
        txtStreet = findViewById(R.id.txtStreet);
        radioGender = findViewById(R.id.radioGender);

        btnSubmit = findViewById(R.id.btnSubmit);
        spinState = findViewById(R.id.spinState);
        spinState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is built from a List<String> of state names, so this cast matches
                // the item type.
                state = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender is the label text of the checked radio button, looked up by its id.
                int radioId = radioGender.getCheckedRadioButtonId();

                RadioButton radioButton = findViewById(radioId);

                gender = radioButton.getText().toString();
                firstName = txtFirstName.getText().toString();
                lastName = txtLastName.getText().toString();
                cardName = txtCardName.getText().toString();
                phone = txtPhoneNumber.getText().toString();
                email = txtEmail.getText().toString();
                street = txtStreet.getText().toString();

                // Only these three fields are checked, so card name, email and street may be
                // empty. For example, first "Ada", last "" and phone "123" fails and shows the
                // error dialog.
                if (firstName.length() > 0 && lastName.length() > 0 && phone.length() > 0) {

                    PayloadBuilder pb = new PayloadBuilder();
                    pb.setBranchId(branchId);
                    pb.setFirstName(firstName);
                    pb.setLastName(lastName);
                    pb.setCardName(cardName);
                    pb.setPhone(phone);
                    pb.setEmail(email);
                    pb.setGender(gender);
                    pb.setStreet(street);
                    pb.setState(state);

                    payload = pb.createStaffPayload();


                    // The loader is assigned just before request(), which shows it and then sends
                    // the payload.
                    alert = Util.loader("Creating attendant...", activity);
                    request();
                } else {
                    alert = Util.alert("Error", "All fields are required", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    }, false);
                }


            }
        });

        alert = Util.loader("Creating attendant...", activity);

        // Assigned before requestState(), which uses the presenter at once; later submit clicks
        // rely on it too.
        presenter = BranchPresenter.getInstance();


        requestState();

    }

    public void request() {
        alert.show();
        presenter.createStaff(payload, new Callbacks.OnCreateStaffComplete() {
            @Override
            public void onSuccess(String e, String response) {

                alert.dismiss();
                // A null result means the server rejected the request; the response carries the message
                if (e == null) {

                    try {
                        JSONObject o = new JSONObject(response);

                        // This reads the lowercase "message" key. A non-JSON response or a missing
                        // key throws, and the catch shows the exception text in the same kind of
                        // dialog.
                        alert = Util.alert("Error", o.getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);

                    } catch (Exception ex) {

                        alert = Util.alert("Error", ex.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);

                    }

                } else {
                    // The success dialog replaces the alert field. Its button dismisses it, opens
                    // StaffActivity and finishes this screen, so going back does not reach the
                    // filled form.
                    alert = Util.alert("Successful", "Attendant successfully created", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();

                            Intent i = new Intent(context, StaffActivity.class);
                            startActivity(i);
                            finish();

                        }
                    }, true);

                }

            }

            @Override
            public void onError(String e, String response) {
                alert.dismiss();
                // The loader is dismissed first, then alert is reassigned so the dialog's own
                // button can close it.
                alert = Util.alert("Error", e, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);

            }
        });
    }

    public void requestState() {
        // A local dialog keeps the state load apart from the alert field, which the submit path
        // reuses. The callbacks capture it, so each one dismisses this loader.
        Dialog stateAlert = Util.loader("Loading States...", activity);
        stateAlert.show();

        presenter.states(new Callbacks.OnStatesLoadComplete() {
            @Override
            public void onSuccess(List<State> _states, String response) {

                stateAlert.dismiss();
                // A null list is handled like a rejected request: the response is parsed for a
                // "message" to show.
                if (_states == null) {
                    try {
                        JSONObject o = new JSONObject(response);

                        alert = Util.alert("Error", o.getString("message"), activity, new View.OnClickListener() {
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
                    states = _states;

                    // Names are copied in list order, so spinner position n matches states.get(n).
                    List<String> _items = new ArrayList<>();

                    for (State s : _states) {
                        _items.add(s.getName());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                            android.R.layout.simple_spinner_item, _items);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


                    // Setting the adapter gives the spinner its items; selections then reach the
                    // state field through the listener set in onCreate.
                    spinState.setAdapter(adapter);


                }
            }

            @Override
            public void onError(String e, String message) {
                // The state loader is closed before the error dialog replaces the alert field.
                stateAlert.dismiss();
                alert = Util.alert("Error", e, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }
}
