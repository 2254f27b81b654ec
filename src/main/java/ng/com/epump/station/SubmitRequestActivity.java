/*
 * Collects a maintenance request for one branch and sends it through the shared BranchPresenter.
 * On start, the screen loads the request categories into a spinner. Picking "pump" or "tank" loads
 * that branch's pumps or tanks into a second spinner, and the chosen item becomes the request's
 * typeName. Each picked image is uploaded right away, and the id the server returns is stored.
 * Submitting joins those ids into the payload and records the request. A single dialog field and
 * three index-aligned image lists are shared state between the UI listeners and the asynchronous
 * callbacks.
 */
package ng.com.epump.station;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.Tank;
import ng.com.epump.station.model.Util;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Screen state lives in package-private fields. The anonymous listeners and presenter callbacks
 * read and overwrite these fields, so each value reflects the most recent event rather than the
 * order in which the calls were made.
 */
public class SubmitRequestActivity extends AppCompatActivity {

    /**
     * Holds this same instance, so that the anonymous inner classes can pass the activity to Util
     * helpers and adapters without writing SubmitRequestActivity.this.
     */
    Activity activity;
    Context context;
    /**
     * Taken from the "BRANCH_ID" extra. It stays null when the intent carries no extras, and the
     * pump and tank requests both dereference it.
     */
    UUID branchId;

    Spinner spinReqType;
    Spinner spinPump;
    Spinner spinTank;
    EditText txtDescription;
    FrameLayout placeDate;
    LinearLayout layoutPump;
    LinearLayout layoutTank;
    Button btnSubmit;
    LinearLayout btnUpload;
    LinearLayout layoutImages;

    BranchPresenter presenter;

    /**
     * Created in onCreate for the initial id payload and reused by requestTank. The submit handler
     * declares its own local builder, so it does not touch this one.
     */
    PayloadBuilder builder;
    Payload reqPayload;
    /**
     * The one dialog that is currently showing, either a loader or a message. Each dismiss
     * listener closes whatever this field holds when it is clicked, so replacing the field before
     * the old dialog is dismissed leaves that old dialog unreachable from here.
     */
    Dialog alert;

    /**
     * The request category comes from spinReqType, and typeName is the specific item. Submitting
     * is blocked while either one is empty. Choosing "Canopy" fills typeName at once. Choosing
     * pump or tank clears it until the second spinner reports a selection.
     */
    String typeName = "";
    String type = "";

    /**
     * Three parallel lists, kept at the same index per attached image: the picked Uri, the
     * uploaded id (null until the upload succeeds), and the thumbnail view. Every add and remove
     * touches all three, so that index i means the same image in each list.
     */
    List<Uri> imgUrlArray;
    List<String> idString;
    List<ImageView> imageViews;

    /**
     * The last multipart part that was built. It is also passed to requestImage as a parameter,
     * and that parameter is the value actually sent.
     */
    MultipartBody.Part body;

    /**
     * Wires the views and listeners, then starts the category load. The pump and tank loads are
     * deferred until the user chooses a category.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_request);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Submit Maintenance Request");

        Bundle extras = getIntent().getExtras();

        activity = this;
        context = this;

        imgUrlArray = new ArrayList<>();
        idString = new ArrayList<>();
        imageViews = new ArrayList<>();

        // The extra is parsed as a UUID string. A malformed value makes UUID.fromString throw, and
        // the exception ends onCreate.
        if (extras != null) {
            this.branchId = UUID.fromString(extras.getString("BRANCH_ID"));
        }
        txtDescription = findViewById(R.id.txtDescription);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnUpload = findViewById(R.id.btnUpload);
        spinReqType = findViewById(R.id.spinReqType);
        spinPump = findViewById(R.id.spinPump);
        spinTank = findViewById(R.id.spinTank);
        layoutPump = findViewById(R.id.layoutPump);
        layoutTank = findViewById(R.id.layoutTank);
        placeDate = findViewById(R.id.placeDate);
        layoutImages = findViewById(R.id.layoutImages);

        // Util.dateBox builds the date widget for this screen. The submit handler never reads any
        // value from it.
        placeDate.addView(Util.dateBox(activity));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation covers only the category and the item. The description and the images
                // may be empty.
                if(type.isEmpty() || typeName.isEmpty()) {
                    alert = Util.alert(
                            "Invalid",
                            "All fields are required",
                            activity,
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }, false);

                    return;
                }
                // Fetches the presenter again at click time, in case the field was replaced since
                // onCreate.
                presenter = BranchPresenter.getInstance();

                StringBuilder ids = new StringBuilder();

                // Slots whose upload has not succeeded still hold null and are skipped. Each kept
                // id gets a trailing comma: ids "a", null and "b" produce "a,b,", and no uploaded
                // images produce "".
                for (String id : idString) {
                    if (id == null) continue;
                    ids.append(id);
                    ids.append(",");
                }

                PayloadBuilder builder = new PayloadBuilder();
                builder.setBranchId(branchId);
                builder.setDescription(txtDescription.getText().toString());
                builder.setType(type);
                builder.setTypeName(typeName);
                builder.setImageString(ids.toString());
                reqPayload = builder.recordRequestPayload();

                // The loader is stored in alert before request() runs, because request() shows
                // whatever alert holds and dismisses it in both callbacks.
                alert = Util.loader("Recording Maintenance Request...", activity);
                request();
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 (M), storage read access is checked at runtime. Without it, the user
                // is sent to this app's system settings page and this screen is finished, so
                // returning from settings does not bring this form back. Below M, the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Request code 100 must match the check in onActivityResult, or the picked
                        // image is ignored.
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 100);
                    } else {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        finish();
                        startActivity(i);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);
                }
            }
        });

        // The item string itself is stored as type and sent to the server. Only the lower-cased
        // form chooses the branch below. Any category other than pump, canopy or tank leaves the
        // visibility and typeName as they were before.
        spinReqType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String result = (String)parent.getItemAtPosition(position);

                type = result;

                switch(type.toLowerCase()) {
                    case "pump":
                        layoutPump.setVisibility(View.VISIBLE);
                        layoutTank.setVisibility(View.GONE);
                        typeName = "";
                        requestPump();
                        break;
                    case "canopy":
                        layoutPump.setVisibility(View.GONE);
                        layoutTank.setVisibility(View.GONE);
                        typeName = "Canopy";
                        break;
                    case "tank":
                        layoutPump.setVisibility(View.GONE);
                        layoutTank.setVisibility(View.VISIBLE);
                        typeName = "";
                        requestTank();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The pump and tank spinners both write the display string of the chosen item into
        // typeName, so the most recent selection from either spinner wins.
        spinPump.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String result = (String)parent.getItemAtPosition(position);
                typeName = result;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinTank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String result = (String)parent.getItemAtPosition(position);
                typeName = result;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Prepares an id payload in reqPayload. The submit handler overwrites it with the record
        // payload before request() sends anything.
        presenter = BranchPresenter.getInstance();
        builder = new PayloadBuilder();
        builder.setId(branchId);
        reqPayload = builder.idPayload();
        requestMProp();
    }

    /**
     * Handles only a successful result of the gallery pick with code 100. It attaches a
     * placeholder thumbnail, reserves a null id slot, and starts the upload at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null){
            Uri imageUri = data.getData();
            imgUrlArray.add(imageUri);
            // The null slot keeps idString aligned with imgUrlArray until requestImage fills in
            // the server id.
            idString.add(null);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.transparent_circle);
            // A fixed 200 by 200 pixel box. The padding of 100 on each side frames the placeholder
            // drawable until a successful upload sets the padding to zero and shows the picked
            // image instead.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, 200);
            imageView.setPadding(100, 100,100, 100);
            imageView.setLayoutParams(layoutParams);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped view's position in layoutImages is used as the index into all
                    // three lists. This relies on layoutImages holding only these thumbnails, in
                    // the order they were added.
                    int index = layoutImages.indexOfChild(v);
                    imgUrlArray.remove(index);
                    idString.remove(index);
                    imageViews.remove(index);
                    layoutImages.removeView(v);
                }
            });

            imageViews.add(imageView);
            layoutImages.addView(imageView);

            // Util.getRealPathFromURI turns the content Uri into a file path, and the file at that
            // path is what gets uploaded. The name of the multipart part comes from the file name.
            File file = new File(Util.getRealPathFromURI(imageUri, context));
            String contentType = context.getContentResolver().getType(imageUri);
            MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            // The MIME type reported by the content resolver for this Uri becomes the media type
            // of the upload body.
            RequestBody reqFile = RequestBody.create(MediaType.parse(contentType),file);
            body= MultipartBody.Part.createFormData("file", file.getName(), reqFile);

            // As in the submit flow, the loader must be in alert before requestImage shows it.
            alert = Util.loader("Uploading image...", activity);
            requestImage(body);
        }
    }

    /**
     * Sends reqPayload, and expects alert to already hold a loader. A null obj in onSuccess means
     * the server refused the request: the "message" field of the JSON response is shown, or the
     * parse exception's message if that field is missing.
     */
    public void request() {
        alert.show();

        this.presenter.recordRequest(reqPayload, new Callbacks.OnRecordRequestComplete() {
            @Override
            public void onSuccess(String obj, String response) {
                alert.dismiss();
                if (obj == null) {
                    try {
                        alert = Util.alert(
                                "Error",
                                new JSONObject(response).getString("message"),
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                    },
                                false);
                    }catch (Exception e) {
                        alert = Util.alert(
                                "Error",
                                e.getMessage(),
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    }
                } else {
                    // On success the dialog's button opens MaintenanceActivity and finishes this
                    // screen, so Back does not return to the submitted form.
                    alert = Util.alert(
                            "Successful",
                            "Request successfully recorded",
                            activity,
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                Intent intent = new Intent(context, MaintenanceActivity.class);
                                startActivity(intent);
                                finish();
                        }
                    }, true);
                }

            }

            @Override
            public void onError(String message, String response) {
                alert.dismiss();
                alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Uploads one image part. The thumbnail is captured before the call because more images may be
     * added or removed while the upload is running.
     */
    public void requestImage(MultipartBody.Part body) {
        alert.show();
        // The view that onActivityResult just appended is the last element. A null target makes
        // indexOf return -1, so the result is dropped.
        final ImageView target = imageViews.isEmpty() ? null : imageViews.get(imageViews.size() - 1);

        this.presenter.requestImage(body, new Callbacks.OnRecordRequestComplete() {
            @Override
            public void onSuccess(String obj, String response) {

                // A null obj is treated as a failure, as in request(). Otherwise obj is the
                // server's id for the uploaded image.
                alert.dismiss();
                if (obj == null) {
                    try {
                        alert = Util.alert(
                                "Error",
                                new JSONObject(response).getString("message"),
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    }catch (Exception e) {
                        alert = Util.alert(
                                "Error",
                                e.getMessage(),
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    }
                } else {
                    // The current position of the uploaded image's view selects the id slot and
                    // Uri at the same index. A view removed meanwhile is skipped.
                    int index = imageViews.indexOf(target);
                    if (index >= 0) {
                        idString.set(index, obj);
                        imageViews.get(index).setPadding(0,0,0,0);
                        imageViews.get(index).setImageURI(imgUrlArray.get(index));
                    }
                }

            }

            @Override
            public void onError(String message, String response) {
                alert.dismiss();
                alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Fills the category spinner from the presenter's list of strings. The loader is a local
     * variable, so a concurrent pump or tank load cannot swap out the dialog that this callback
     * dismisses.
     */
    public void requestMProp() {
        Dialog loadingMPropAlert = Util.loader("Loading Maintenance Assets...", activity);
        loadingMPropAlert.show();

        presenter.mProperties(new Callbacks.OnListStringComplete() {
            @Override
            public void onSuccess(List<String> obj, String response) {
                loadingMPropAlert.dismiss();
                if(obj == null) {
                    try {
                        alert = Util.alert(
                                "Error",
                                new JSONObject(response).getString("message"),
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    } catch (Exception e) {
                        alert = Util.alert(
                                "Error",
                                e.getMessage(),
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    }
                } else {
                    // Setting the adapter lets spinReqType report a selection, and that selection
                    // drives the category listener above.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, obj);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinReqType.setAdapter(adapter);
                }
            }

            @Override
            public void onError(String message, String response) {
                loadingMPropAlert.dismiss();

                alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Loads the pumps for branchId into spinPump, showing each pump's display name. It is called
     * on every pump selection, and each call replaces the adapter.
     */
    public void requestPump() {
        Dialog loadingPumpAlert = Util.loader("Loading Pumps...", activity);
        loadingPumpAlert.show();

        this.presenter.pumps(this.branchId.toString(), new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumps, String response) {

                loadingPumpAlert.dismiss();
                if (pumps == null) {
                    try {
                        alert = Util.alert(
                                "Error",
                                new JSONObject(response).getString("message"),
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    }catch (Exception e) {
                        alert = Util.alert(
                                "Error",
                                e.getMessage(),
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    }

                } else {
                    // Only the display names reach the spinner, so the chosen name itself is the
                    // typeName that gets submitted. Pump objects are not kept.
                    List<String> names = new ArrayList<>();
                    for (Pump pump : pumps) {
                        names.add(pump.getDisplayName());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinPump.setAdapter(adapter);
                }
            }

            @Override
            public void onError(String message, String response) {
                loadingPumpAlert.dismiss();

                alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Loads the tanks for branchId into spinTank, listed by name. It also stores a tanks payload
     * in reqPayload, which the submit handler later replaces.
     */
    public void requestTank() {
        builder.setBranchId(branchId);
        reqPayload = builder.tanksPayload();

        Dialog loadingTanksAlert = Util.loader("Loading Tanks...", activity);
        loadingTanksAlert.show();

        // This call receives branchId as a UUID, whereas the pump call passes its string form.
        this.presenter.tanks(this.branchId, new Callbacks.OnTanksComplete() {
            @Override
            public void onSuccess(List<Tank> tanks, String response) {
                loadingTanksAlert.dismiss();

                if(tanks == null) {
                    try {
                        alert = Util.alert(
                                "Error",
                                new JSONObject(response).getString("message"),
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    }catch (Exception e) {
                        alert = Util.alert(
                                "Error",
                                e.getMessage(),
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    }
                } else {
                    // As with pumps, only the names are kept. Two tanks with the same name cannot
                    // be told apart in the submitted typeName.
                    List<String> names = new ArrayList<>();
                    for (Tank tank : tanks) {
                        names.add(tank.getName());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinTank.setAdapter(adapter);
                }
            }

            @Override
            public void onError(String message, String response) {
                loadingTanksAlert.dismiss();

                alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }
}
