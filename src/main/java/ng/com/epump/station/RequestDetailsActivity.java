/*
 * Shows one maintenance request passed in through intent extras, downloads its images, and lets
 * branch-level roles mark it resolved. onCreate reads the extras, fills the text views, sets the
 * resolve button's visibility from the resolved flag and the role, and starts one
 * DownloadImageTask per image URL. Each task appends its own ImageView to layoutImages when it
 * finishes. Tapping resolve runs resolve(), which builds an id-only payload and a loader, then
 * mRequest(), which sends the payload through BranchPresenter and swaps the loader for a result
 * dialog. With no extras at all, the screen goes back to MaintenanceActivity.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class RequestDetailsActivity extends AppCompatActivity {

    /**
     * Parsed from the extras; requestId is the only one sent when resolving.
     */
    UUID companyId, branchId, requestId;
    TextView txtBranchName, txtRequestDate, txtType, txtTypeName, txtDescription,
            txtResolved;
    Button btnResolve;
    LinearLayout layoutImages;
    String branchName, requestDate, type, typeName, description, role;
    boolean resolved;
    /**
     * Starts empty so the image loop simply runs zero times when REQUEST_IMAGES is absent or
     * empty.
     */
    List<String> imagesUrl = new ArrayList<>();
    Context context;
    Activity activity;
    /**
     * Shared dialog slot: resolve() puts the loader here, mRequest() shows it and then replaces it
     * with a result dialog, and each click listener dismisses whatever the field holds at that
     * moment.
     */
    Dialog alert;
    Gson gson;
    BranchPresenter presenter;
    Payload reqPayload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Request Details");
        activity = this;
        context = this;
        gson = new Gson();
        layoutImages = findViewById(R.id.layoutImages);
        txtBranchName = findViewById(R.id.txtBranchName);
        txtRequestDate = findViewById(R.id.txtRequestDate);
        txtType = findViewById(R.id.txtType);
        txtTypeName = findViewById(R.id.txtTypeName);
        txtDescription = findViewById(R.id.txtDescription);
        txtResolved = findViewById(R.id.txtResolved);
        btnResolve = findViewById(R.id.btnResolve);
        presenter = BranchPresenter.getInstance();


        Bundle b = getIntent().getExtras();
        if (b != null) {
            branchName = b.getString("BRANCH_NAME", "");
            requestDate = b.getString("REQUEST_DATE", "");
            type = b.getString("TYPE", "");
            typeName = b.getString("TYPE_NAME", "");
            description = b.getString("DESCRIPTION", "");
            resolved = b.getBoolean("RESOLVED", false);
            // The extras must carry these ids as standard UUID strings for UUID.fromString to
            // parse them.
            requestId = UUID.fromString(b.getString("REQUEST_ID", ""));
            branchId = UUID.fromString(b.getString("BRANCH_ID", ""));
            companyId = UUID.fromString(b.getString("COMPANY_ID", ""));
            String images = b.getString("REQUEST_IMAGES", "");
            if (!images.isEmpty()) {
                // The anonymous TypeToken subclass keeps the generic type so Gson builds a
                // List<String>; the extra must be a JSON array such as ["a.jpg","b.jpg"].
                imagesUrl = gson.fromJson(images, new TypeToken<List<String>>() {
                }.getType());
            }
            role = b.getString("ROLE", "");

            txtBranchName.setText(branchName);
            txtDescription.setText(description);
            txtRequestDate.setText(requestDate);
            txtType.setText(type);
            txtTypeName.setText(typeName);

            // A resolved request shows the label and never the button; an unresolved one hides the
            // button for "company", shows it for "branch" or "sub branch manager", and leaves the
            // layout's default for any other role.
            if (resolved) {
                txtResolved.setVisibility(View.VISIBLE);
                btnResolve.setVisibility(View.GONE);
            } else {
                txtResolved.setVisibility(View.GONE);
                if (role.equalsIgnoreCase("company")) {
                    btnResolve.setVisibility(View.GONE);
                } else if (role.equalsIgnoreCase("branch") || role.equalsIgnoreCase("sub branch manager")) {
                    btnResolve.setVisibility(View.VISIBLE);
                }
            }

            for (String url: imagesUrl) {
                // The view is only added to layoutImages in onPostExecute, so images appear in the
                // order their downloads finish, not the URL order.
                ImageView imageView = new ImageView(context);
                new DownloadImageTask(imageView).execute(url);
            }

        } else {
            // Finishing keeps Back from returning to an empty details screen.
            startActivity(new Intent(RequestDetailsActivity.this, MaintenanceActivity.class));
            finish();
        }


        btnResolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resolve();
            }
        });
        // The request chat is about this request, so it takes this screen's extras.
        findViewById(R.id.btnChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, MessageListActivity.class).putExtras(getIntent()));
            }
        });
    }

    /**
     * Must follow resolve(), which sets reqPayload and puts the loader into alert before this
     * shows it.
     */
    public void mRequest() {
        alert.show();
        presenter.resolveRequest(reqPayload, new Callbacks.OnResolveRequestComplete() {
            @Override
            public void onSuccess(String errMsg, String message) {
                alert.dismiss();
                // A null errMsg leads to parsing message as JSON and showing its "message" field,
                // or the parse exception's text if that fails; a non-null errMsg leads to the
                // success dialog.
                if(errMsg == null){
                    try {
                        JSONObject response = new JSONObject(message);
                        String responseMsg = response.getString("message");
                        alert = Util.alert("Error", responseMsg, activity, new View.OnClickListener() {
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
                }else {
                    // Its button reopens the maintenance list and finishes this screen so the
                    // resolved request is not left open behind it.
                    alert = Util.alert("Successful", "Request successfully resolved", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, MaintenanceActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, true);
                }
            }

            @Override
            public void onError(String errMsg, String message) {
                // The loader is dismissed before the field is overwritten; otherwise its reference
                // would be lost and it would stay on screen.
                alert.dismiss();
                alert = Util.alert("Error", errMsg, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    void resolve(){
        // The resolve call needs only the request id.
        final PayloadBuilder builder = new PayloadBuilder();
        builder.setId(requestId);
        reqPayload = builder.idPayload();
        alert = Util.loader("Resolving request...", activity);
        mRequest();
    }

    /**
     * Loads one bitmap per task off the main thread, then sizes its view and appends it to
     * layoutImages; being an inner class lets it reach that layout.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected void onPreExecute() {
            // Placeholder drawable shown while the download runs.
            bmImage.setImageResource(R.drawable.transparent_circle);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Each task is executed with exactly one URL, so only the first argument is read.
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream; an IOException is logged and the task returns
            // a null bitmap.
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e("Error", e.getMessage());
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            // LayoutParams sizes are in pixels, so each thumbnail is 400 by 400 pixels regardless
            // of screen density.
            LinearLayout.LayoutParams linearParams =
                    new LinearLayout.LayoutParams(400, 400);
            bmImage.setLayoutParams(linearParams);
            layoutImages.addView(bmImage);
        }
    }
}
