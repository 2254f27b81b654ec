/*
 * Screen that records one expense for a branch: amount, description, date, payment mode, account,
 * category and an optional receipt image, sent through the shared BranchPresenter. onCreate reads
 * the branch ID from the BRANCH_ID extra, wires the widgets and fills the payment-mode spinner
 * with three fixed options. It also starts two server loads that fill the account and category
 * spinners. Spinner listeners copy each selection into fields (payMode, account, categoryId) that
 * the submit handler later reads to build the payload. A gallery pick becomes a multipart part in
 * requestFile, which is sent along with the expense.
 */
package ng.com.epump.station;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.BankAccount;
import ng.com.epump.station.model.ExpenseCategory;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RecordExpenseActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult
     * and onActivityResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are asked for in one prompt, though the upload click checks only
     * the write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Parsed from the BRANCH_ID extra; used both for the bank-account payload and as the string
     * key for the category lookup.
     */
    UUID branchId;
    Activity activity;
    Context context;
    BranchPresenter presenter;
    /**
     * Holds whichever alert or loader dialog is current; click listeners read this field at click
     * time, so each new dialog must be assigned here for its own button to dismiss it.
     */
    Dialog alert;

    EditText txtAmount, txtDescription, txtDate;

    /**
     * date is the formatted string set by the date picker; the others mirror the labels currently
     * selected in their spinners.
     */
    String date, category, payMode, account;

    Spinner spinPayMode, spinAcct, spinCategory;

    /**
     * Holds the bank-account query built in onCreate until submit replaces it with the expense
     * payload.
     */
    Payload reqPayload;
    UUID categoryId;

    TextView lblAcct;

    Button btnSubmit;

    LinearLayout btnUpload, layoutImages;
    ImageView uploadedImage;
    /**
     * Stays null until an image is picked in onActivityResult; request passes it to the presenter
     * as it stands.
     */
    MultipartBody.Part requestFile;

    List<BankAccount> banks;
    /**
     * Filled in the same order as the category spinner adapter, so a spinner position indexes
     * straight into this list.
     */
    List<ExpenseCategory> categpries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_expense);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Record Expense");

        Bundle extras = getIntent().getExtras();
        activity = this;
        context = this;
        if (extras != null) {
            branchId = UUID.fromString(extras.getString("BRANCH_ID"));
        }

        txtAmount = findViewById(R.id.txtAmount);
        txtDescription = findViewById(R.id.txtDescription);
        txtDate = findViewById(R.id.txtDate);
        btnSubmit = findViewById(R.id.btnCreateShift);
        lblAcct = findViewById(R.id.lblAcct);

        spinPayMode = findViewById(R.id.spinPayMode);
        spinAcct = findViewById(R.id.spinAcct);
        spinCategory = findViewById(R.id.spinCategory);

        btnUpload = findViewById(R.id.btnUpload);
        layoutImages = findViewById(R.id.layoutImages);
        uploadedImage = findViewById(R.id.uploadedImage);

        // HH gives a 24-hour hour next to the AM/PM marker from a; the time part comes from the
        // moment newDate was created, since the picker sets only year, month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm a", Locale.US);

        // Shared by the dialog's starting values and its listener, so reopening the picker keeps
        // the last chosen day.
        Calendar newDate = Calendar.getInstance();
        DatePickerDialog dateDialog = new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                newDate.set(year, monthOfYear, dayOfMonth);

                date = sdf.format(newDate.getTime());
                // Storing the formatted string in date is what lets the submit check pass; the
                // text box only shows it.
                txtDate.setText(date);
            }
        },newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH));

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog.show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amount = txtAmount.getText().toString();
                // Requires a payment mode, a non-empty amount, a selected category and a picked
                // date; description and account are not checked.
                if (payMode.length() <= 0 || amount.length() <= 0 || categoryId == null || date == null || date.isEmpty()) {
                    alert = Util.alert("Invalid", "All fields are required", activity , new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    }, false);

                } else {
                    double parsedAmount;
                    try {
                        // Leading and trailing spaces are accepted, so " 1500.50 " gives 1500.5,
                        // while "1,500" throws and shows the alert below.
                        parsedAmount = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        alert = Util.alert("Invalid", "Enter a valid amount", activity , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                        // Leaves the click handler without building a payload or calling the
                        // server.
                        return;
                    }

                    // Fetched again here so request always has a presenter, whatever happened
                    // since onCreate.
                    presenter = BranchPresenter.getInstance();

                    PayloadBuilder builder = new PayloadBuilder();
                    builder.setBranchId(branchId);
                    builder.setCategoryId(categoryId);
                    builder.setAmount(parsedAmount);
                    builder.setDescription(txtDescription.getText().toString());
                    builder.setPaymentMode(payMode);
                    builder.setDate(date);

                    // For cash the account spinner is hidden, so the last bank label picked
                    // earlier is blanked rather than sent.
                    if (payMode.equalsIgnoreCase("cash")) {
                        account = "";
                    }
                    // account holds the display text "Name (AccountNumber)" built in requestBanks,
                    // not an identifier.
                    builder.setAccount(account);

                    // Replaces the bank-account payload from onCreate; request reads reqPayload,
                    // so this assignment must come before it.
                    reqPayload = builder.recordExpensePayload();
                    // The loader goes into alert because request shows it and its callbacks
                    // dismiss it through that field.
                    alert = Util.loader("Recording Expense...", activity);
                    request();
                }
            }
        });

        spinCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                category = (String) parent.getItemAtPosition(position);
                // Position maps directly to categpries because the adapter was built from that
                // list in the same order; only the ID is sent, category is the label alone.
                ExpenseCategory cat = categpries.get(position);
                categoryId = cat.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Keeps account equal to the label of the selected bank entry.
        spinAcct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                account = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinAcct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                account = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinPayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android reports the first selection once the adapter is set, so payMode starts
                // as "Cash" and the account row is hidden until another mode is chosen.
                payMode = (String) parent.getItemAtPosition(position);
                if (payMode.equalsIgnoreCase("cash")) {
                    spinAcct.setVisibility(View.GONE);
                    lblAcct.setVisibility(View.GONE);
                } else {
                    spinAcct.setVisibility(View.VISIBLE);
                    lblAcct.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The presenter must be set before requestBanks and requestCategories, which call it right
        // away.
        presenter = BranchPresenter.getInstance();

        PayloadBuilder builder = new PayloadBuilder();
        builder.setBranchId(branchId);

        // requestBanks sends whatever is in reqPayload, so the bank payload must be built first.
        reqPayload = builder.bankAccountPayload();
        // Both loads run at once, each with its own loader dialog.
        requestBanks();
        requestCategories();

        // The comparisons against "cash" elsewhere ignore case, so the "Cash" entry here matches
        // them.
        List<String> list = new ArrayList<>();
        list.add("Cash");
        list.add("Cheque");
        list.add("Transfer");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinPayMode.setAdapter(dataAdapter);

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If permission is missing, the picker opens only after onRequestPermissionsResult
                // reports the grant.
                int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            activity,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 100 identifies the gallery result in onActivityResult.
                    startActivityForResult (intent, 100);
                }
            }
        });
    }

    /**
     * Sends reqPayload and requestFile; expects alert to already hold the loader built on submit.
     * A success callback with null data is treated as a server rejection whose message is JSON
     * with a "message" key.
     */
    public void request() {
        alert.show();

        presenter.recordExpense(reqPayload, requestFile, new Callbacks.OnRecordExpenseComplete() {
            @Override
            public void onSuccess(String _data, String _message) {
                alert.dismiss();

                if (_data == null) {
                    try {
                        // For example, a _message of {"message":"Invalid category"} shows "Invalid
                        // category"; text that is not JSON, or lacks the key, falls to the catch
                        // and shows the parse error instead.
                        alert = Util.alert("Error", (new JSONObject(_message)).getString("message"), activity , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception ex) {
                        alert = Util.alert("Error", ex.getMessage(), activity , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }
                } else {
                    // Confirming opens ExpenseActivity and finishes this screen, so pressing back
                    // does not return to the filled form.
                    alert = Util.alert("Successful", "Expense successfully recorded", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            Intent intent = new Intent(context, ExpenseActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, true);
                }
            }

            @Override
            public void onError(String _error, String _message) {
                // Only the _error text is shown; _message is ignored on this path.
                alert.dismiss();
                alert = Util.alert("Error", _error, activity , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Uses a local loader, not alert, so the bank and category loads that run together each
     * dismiss their own dialog. The error handling mirrors request: null data means _message is
     * parsed as JSON for its "message" text.
     */
    public void requestBanks() {
        final Dialog loader = Util.loader("Loading Bank Accounts...", activity);
        loader.show();

        presenter.bankAccounts(reqPayload, new Callbacks.OnBanksLoadComplete() {
            @Override
            public void onSuccess(List<BankAccount> _data, String _message) {
                loader.dismiss();

                if (_data == null) {
                    try {
                        alert = Util.alert("Error", (new JSONObject(_message)).getString("message"), activity , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception ex) {
                        alert = Util.alert("Error", ex.getMessage(), activity , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }
                } else {
                    // Kept for later use; each spinner label joins name and number, so a bank
                    // "Main" with number "0123" shows as "Main (0123)".
                    banks = _data;
                    List<String> list = new ArrayList<>();

                    for (BankAccount bank : banks) {
                        list.add(bank.getName() + " (" + bank.getAccountNumber() + ")");
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting the adapter makes the account spinner report its first entry, which
                    // fills account.
                    spinAcct.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onError(String _error, String _message) {
                loader.dismiss();
                alert = Util.alert("Error", _error, activity , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Keyed by the branch ID string rather than by reqPayload, so it does not depend on which
     * payload is current.
     */
    public void requestCategories() {
        final Dialog loader = Util.loader("Loading Expense Categories...", activity);
        loader.show();

        presenter.expenseCategories(branchId.toString(), new Callbacks.OnExpenseCategoriesLoadComplete() {
            @Override
            public void onSuccess(List<ExpenseCategory> _data, String _message) {
                loader.dismiss();

                if (_data == null) {
                    try {
                        alert = Util.alert("Error", (new JSONObject(_message)).getString("message"), activity , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception ex) {
                        alert = Util.alert("Error", ex.getMessage(), activity , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }
                } else {
                    // Must be stored before the adapter is set, since the category listener
                    // indexes into it as soon as a selection is reported.
                    categpries = _data;
                    List<String> list = new ArrayList<>();

                    for (ExpenseCategory ex : categpries) {
                        list.add(ex.getName());
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCategory.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onError(String _error, String _message) {
                loader.dismiss();
                alert = Util.alert("Error", _error, activity , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the gallery result from the upload button; a cancelled pick or null data leaves
        // requestFile as it was.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            uploadedImage.setVisibility(View.VISIBLE);
            Uri selectedImage = data.getData();

            // The preview is loaded from the content URI, while the upload below reads the file
            // from its filesystem path.
            uploadedImage.setImageURI(selectedImage);

            // Util.getRealPathFromURI turns the gallery content URI into a path that File can
            // read.
            File file = new File(Util.getRealPathFromURI(selectedImage, context));

            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Sent under the form field "file" with the picked file's own name; a later pick
            // replaces the earlier part.
            requestFile = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        } else if (requestCode == REQUEST_EXTERNAL_STORAGE && resultCode == RESULT_OK) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult (intent, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which matches READ_EXTERNAL_STORAGE, the first entry
        // in PERMISSIONS_STORAGE; on a grant the gallery picker opens at once.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult (intent, 100);
        }
    }
}
