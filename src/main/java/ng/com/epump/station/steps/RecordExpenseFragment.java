/*
 * Edits the end-of-day expense held in the shared stepper data: amount, description, category,
 * payment mode, bank account and a receipt image. The ExpenseDTO is read once in onCreateView;
 * every listener edits that one object and writes it back with setExpense, so the shared data
 * holds the latest input even when no expense was stored before. Bank accounts and categories load
 * through BranchPresenter callbacks and fill their spinners when they arrive, while the payment
 * modes are a fixed list. The upload button goes through a storage permission check before the
 * gallery picker opens, and a picked image is kept both as a Uri in the expense and as a multipart
 * part in requestFile.
 */
package ng.com.epump.station.steps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.R;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.BankAccount;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.ExpenseCategory;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RecordExpenseFragment extends Fragment {


    /**
     * Request code for the storage permission prompt; onActivityResult also checks for it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, and onRequestPermissionsResult gets their results
     * in this order.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public RecordExpenseFragment() {
    }

    BranchPresenter presenter;
    EditText txtAmount, txtDescription;
    TextView txtPrevExpense, lblAcct;
    Spinner spinPayMode, spinAcct, spinCategory;
    LinearLayout btnUpload, layoutImages;
    ImageView uploadedImage;
    MultipartBody.Part requestFile;
    String category, account, payMode;
    ExpenseDTO expenseDTO;
    Activity activity;
    Context context;
    UUID branchId;
    Payload reqPayload;
    List<BankAccount> banks;
    List<ExpenseCategory> categories;
    UUID categoryId;

    public static RecordExpenseFragment newInstance() {
        return new RecordExpenseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_expense, container, false);
        context = activity = getActivity();
        branchId = Constants.STEPPER_DATA.getBranchId();
        // This is the object every listener below edits and writes back, so the stepper data ends
        // up holding this instance after the first change.
        expenseDTO = Constants.STEPPER_DATA.getExpense();

        txtAmount = view.findViewById(R.id.txtAmount);
        txtDescription = view.findViewById(R.id.txtDescription);
        txtPrevExpense = view.findViewById(R.id.txtPrevExpense);
        lblAcct = view.findViewById(R.id.lblAcct);
        spinPayMode = view.findViewById(R.id.spinPayMode);
        spinAcct = view.findViewById(R.id.spinAcct);
        spinCategory = view.findViewById(R.id.spinCategory);
        btnUpload = view.findViewById(R.id.btnUpload);
        layoutImages = view.findViewById(R.id.layoutImages);
        uploadedImage = view.findViewById(R.id.uploadedImage);

        // Restores the preview of an image picked earlier when the step is shown again.
        if (expenseDTO.getImageUri() != null){
            uploadedImage.setImageURI(expenseDTO.getImageUri());
        }
        txtPrevExpense.setText(String.format("Previous Expense: %s %s", Constants.CURRENCY_CODE, Util.decThousand(Constants.EXPENSE)));

        // Each edit to the description is stored at once, so leaving the step needs no separate
        // save.
        txtDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                expenseDTO.setDescription(s.toString());
                Constants.STEPPER_DATA.setExpense(expenseDTO);
            }
        });
        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Empty text is skipped, so clearing the field keeps the last saved amount. Text
                // that does not parse as a double is skipped too.
                if (!str.isEmpty()){
                    try {
                        expenseDTO.setAmount(Double.parseDouble(str));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    Constants.STEPPER_DATA.setExpense(expenseDTO);
                }
            }
        });


        // Restores saved text; the watchers are already registered, so setText fires them and
        // writes the same values back. A stored amount of 0 or less leaves the field empty, while
        // 1500.0 is shown as "1500.0".
        if (expenseDTO != null){
            if (expenseDTO.getAmount() > 0)
                txtAmount.setText(String.valueOf(expenseDTO.getAmount()));
            txtDescription.setText(expenseDTO.getDescription());
        }

        // The position indexes categories directly, which works because the spinner's adapter is
        // built from that list in the same order in requestCategories.
        spinCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                category = (String) parent.getItemAtPosition(position);
                ExpenseCategory cat = categories.get(position);
                categoryId = cat.getId();
                expenseDTO.setCategoryId(categoryId);
                Constants.STEPPER_DATA.setExpense(expenseDTO);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The account is stored as the displayed label, the bank name with the account number in
        // parentheses, not as an id.
        spinAcct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                account = (String) parent.getItemAtPosition(position);
                expenseDTO.setAccount(account);
                Constants.STEPPER_DATA.setExpense(expenseDTO);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // The mode is stored before the visibility change. Choosing "Cash" in any case hides the
        // account picker and its label but does not clear an account chosen earlier in expenseDTO.
        spinPayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                payMode = (String) parent.getItemAtPosition(position);
                expenseDTO.setPaymentMode(payMode);
                Constants.STEPPER_DATA.setExpense(expenseDTO);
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

        presenter = BranchPresenter.getInstance();
        // The bank account request is scoped to this branch through the payload built here.
        PayloadBuilder builder = new PayloadBuilder();
        builder.setBranchId(branchId);
        reqPayload = builder.bankAccountPayload();
        // Both requests return later through callbacks, so the account and category spinners stay
        // empty until their responses arrive.
        requestBanks();
        requestCategories();

        // Fixed payment modes; the "Cash" entry is what the pay-mode listener matches to hide the
        // account picker.
        List<String> techAreas = new ArrayList<String>();
        techAreas.add("Cash");
        techAreas.add("Cheque");
        techAreas.add("Transfer");
        ArrayAdapter<String> techAreasAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, techAreas);
        techAreasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinPayMode.setAdapter(techAreasAdapter);

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the write permission is checked here, although both permissions are
                // requested when it is missing.
                int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    requestPermissions(
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                } else {
                    // Request code 100 marks a gallery pick, which onActivityResult handles.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);
                }



            }
        });

        return view;
    }

    public void requestBanks() {
        presenter.bankAccounts(reqPayload, new Callbacks.OnBanksLoadComplete() {
            @Override
            public void onSuccess(List<BankAccount> Banks, String rawResponse) {
                // A null list keeps the spinner's current adapter, and onError shows nothing, so a
                // failed load leaves the account picker as it was.
                if (Banks != null) {
                    banks = Banks;
                    List<String> categories = new ArrayList<String>();
                    for (BankAccount item : banks) {
                        categories.add(item.getName() + " (" + item.getAccountNumber() + ")");
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinAcct.setAdapter(adapter);
                }
            }

            @Override
            public void onError(String error, String message) {

            }
        });
    }

    public void requestCategories() {
        presenter.expenseCategories(branchId.toString(), new Callbacks.OnExpenseCategoriesLoadComplete() {
            @Override
            public void onSuccess(List<ExpenseCategory> Categories, String rawResponse) {
                if (Categories != null) {
                    // The field is set before the labels are built; the local list below shadows
                    // it, which is why the loop names the field through
                    // RecordExpenseFragment.this.
                    categories = Categories;
                    List<String> categories = new ArrayList<String>();
                    for (ExpenseCategory item : RecordExpenseFragment.this.categories) {
                        categories.add(item.getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCategory.setAdapter(adapter);
                }
            }

            @Override
            public void onError(String error, String message) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful pick shows the image, stores its Uri in the expense, resolves a file path
        // through Util.getRealPathFromURI and wraps the file as a multipart part named "file" with
        // the file's own name. The part is only kept in requestFile; nothing here sends it.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            uploadedImage.setVisibility(View.VISIBLE);
            Uri imgUri = data.getData();
            uploadedImage.setImageURI(imgUri);
            expenseDTO.setImageUri(imgUri);
            File file = new File(Util.getRealPathFromURI(imgUri, context));
            RequestBody resFileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            requestFile = MultipartBody.Part.createFormData("file", file.getName(), resFileRequestBody);
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of PERMISSIONS_STORAGE, so index 0 is the read
        // permission; if it is denied, nothing happens and the user must tap upload again.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 100);
        }
    }
}
