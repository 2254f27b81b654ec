/*
 * Lets a user change a product's selling price. On creation it loads the product price list for
 * the company or branch into a spinner; choosing an entry shows its current price and records its
 * product id. Submitting opens a password dialog, and the typed password's SHA-512 hash must equal
 * the stored P_CHECK value before the price-change payload is built and sent. A successful change
 * relaunches the activity so the list reloads. One alert field holds whichever dialog or loader is
 * current.
 */
package ng.com.epump.station;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.EpumpUtil.Hash;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.ProductPrice;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class ChangePriceActivity extends SideBarActivity {
    Spinner spinProduct;
    EditText txtPrice, txtNewPrice;
    Button btnSubmit;

    /**
     * A shared instance that carries both the product-price and the price-change requests.
     */
    BranchPresenter presenter;
    /**
     * The dialog currently on screen; each flow dismisses it before assigning the next one.
     */
    Dialog alert;
    /**
     * One builder serves both requests; requestProducts may set the branch id to companyId, so the
     * submit path sets it again before building its payload.
     */
    PayloadBuilder builder;
    Payload reqPayload;
    /**
     * Filled on a successful product load; spinner positions index into it.
     */
    List<ProductPrice> productPrices;
    /**
     * Set when a spinner item is selected and null until then.
     */
    String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_price);

        super.onCreateDrawer(savedInstanceState);

        //Context
        activity = this;
        context  = this;
        builder = new PayloadBuilder();

        presenter = BranchPresenter.getInstance();

        spinProduct = (Spinner) findViewById(R.id.spinProduct);
        txtPrice = (EditText) findViewById(R.id.txtPrice);
        txtNewPrice = (EditText) findViewById(R.id.txtNewPrice);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        spinProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to productPrices because the spinner names were added
                // in the same order.
                txtPrice.setText(String.valueOf(productPrices.get(position).getCurrentSellingPrice()));
                productId = productPrices.get(position).getProductId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a vertical layout holding a masked password field, used as the custom
                // body of the confirm dialog.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setLayoutParams(lp);

                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                final EditText passwordBox = new EditText(context);
                passwordBox.setHint("Password");
                passwordBox.setLayoutParams(lp1);
                passwordBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordBox.setLayoutParams(lp1);
                ll.addView(passwordBox);

                // The first listener runs the password check and the second only dismisses the
                // dialog.
                alert = Util.alert("Confirm Password", "", activity, ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismissed first so that the result alert or loader can replace it.
                        alert.dismiss();

                        String passwordPad = passwordBox.getText().toString();
                        String checkPassword = settings.getString("P_CHECK", "");
                        String password = passwordPad;

                        // Only the hash is compared; the plain password typed by the user goes
                        // into the payload.
                        if (checkPassword.equals(Hash.getHashSHA512(password))) {

                            // Only the new price is checked for emptiness; productId is sent as it
                            // was last selected.
                            if (!txtNewPrice.getText().toString().equals("")) {

                                // A company user with a companyId sends that as the id, and anyone
                                // else sends branchId; the branch id is also set on its own below.
                                if (companyId != null && role.equalsIgnoreCase("company")) {
                                    builder.setId(companyId);
                                } else {
                                    builder.setId(branchId);
                                }
                                // A value such as "12.5a" makes parseDouble throw, so an "Invalid
                                // price" alert appears and no request is sent.
                                try {
                                    builder.setPrice(Double.parseDouble(txtNewPrice.getText().toString()));
                                } catch (NumberFormatException e) {
                                    alert = Util.alert("Error", "Invalid price", activity, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();
                                        }
                                    }, false);
                                    return;
                                }
                                builder.setBranchId(branchId);
                                builder.setProductId(productId);
                                builder.setPassword(password);

                                reqPayload = builder.priceChangePayload();
                                // The loader is stored in alert so that request() can show it and
                                // its callbacks can dismiss it.
                                alert = Util.loader("Submitting Price Change Request...", activity);
                                request();

                            } else {
                                alert = Util.alert("Error", "All fields are required", activity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                            }
                        } else {

                            alert = Util.alert("Error", "Password Mismatch", activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            }, false);

                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
            }
        });

        // The loader must be assigned before requestProducts, which calls alert.show() right away.
        alert = Util.loader("Loading Products...", activity);
        requestProducts();
    }

    /**
     * Sends a pumps payload keyed by companyId for company users or by branchId otherwise, then
     * fills the spinner from the result.
     */
    public void requestProducts() {

        //Request Data
        if (companyId != null && role.equalsIgnoreCase("company")) {
            builder.setBranchId(companyId);
        } else {
            builder.setBranchId(branchId);
        }
        reqPayload = builder.pumpsPayload();

        alert.show();
        presenter.prodPrices(reqPayload, new Callbacks.OnProductPricesComplete() {
            @Override
            public void onSuccess(List<ProductPrice> prodPrices, String body) {
                alert.dismiss();

                // A null list means the body holds an error; its "message" is shown, or the
                // exception text if the body is not JSON or has no such key.
                if (prodPrices == null) {
                    try {

                        JSONObject object = new JSONObject(body);

                        alert = Util.alert("Error", object.getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        }, false);

                    } catch (Exception e) {

                        alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        }, false);
                    }

                } else {

                    productPrices = prodPrices;
                    //Get names
                    List<String> names = new ArrayList<>();

                    // The names are collected in list order, so spinner positions line up with
                    // productPrices.
                    for(ProductPrice p : prodPrices) {
                        names.add(p.getProductName());
                    }

                    //Apply to spinner
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinProduct.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onError(String error, String statusCode) {
                alert.dismiss();
                alert = Util.alert("Error", error, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Shows the current loader and sends reqPayload, which must already be built by the submit
     * handler.
     */
    public void request() {

        alert.show();

        presenter.priceChange(reqPayload, new Callbacks.OnPriceChangeComplete() {
            @Override
            public void onSuccess(String body, String statusCode) {

                alert.dismiss();

                alert = Util.alert("Successful", "Price successfully changed", activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starting a fresh copy and finishing this one re-runs onCreate, so prices
                        // are fetched again and the spinner shows the new value.
                        Intent intent = new Intent(context, ChangePriceActivity.class);
                        startActivity(intent);

                        finish();
                    }
                }, true);
            }

            @Override
            public void onError(String error, String statusCode) {
                // The loader is closed before the error alert takes its place in the alert field.
                alert.dismiss();

                alert = Util.alert("Error", error, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }
}
