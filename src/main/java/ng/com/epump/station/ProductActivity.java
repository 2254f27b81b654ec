/*
 * Lets the user pick one of three fuel products by tapping its image. Each tap stores the product
 * code "ago", "dpk" or "pms" under PRODUCT in the "credentialFile" preferences. It then reads that
 * product's price from the default preferences under the same code. A positive price opens
 * VoucherActivity when action is 1, and a zero price shows an alert asking for the price to be
 * set.
 */
package ng.com.epump.station;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import ng.com.epump.station.model.Util;

public class ProductActivity extends AppCompatActivity {
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Context ctx;
    int action;
    Intent intent;

    ImageView imgAGO, imgDPK, imgPMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        ctx = this;

        settings = ctx.getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = settings.edit();

        Bundle b = getIntent().getExtras();
        if(b!=null)
        {
            // action stays 0 when the extra is absent or there are no extras at all; only 1 leads
            // on to VoucherActivity.
            this.action = b.getInt("action", 0);
        }

        imgAGO = (ImageView)findViewById(R.id.imgAGO);
        imgDPK = (ImageView)findViewById(R.id.imgDPK);
        imgPMS = (ImageView)findViewById(R.id.imgPMS);

        imgAGO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product is saved before the price check, so it stays stored even when the
                // alert is shown.
                ProductActivity.this.editor.putString("PRODUCT", "ago");
                ProductActivity.this.editor.apply();

                SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
                // Prices are kept as strings. A missing key gives "0.0", so the alert branch runs,
                // while a stored value that is not a number makes parseDouble throw
                // NumberFormatException.
                double price = Double.parseDouble(defSettings.getString("ago", "0.0"));
                if(price>0) {
                    // With a price set but action other than 1, the tap only saves the product and
                    // the screen stays open.
                    if (ProductActivity.this.action == 1) {
                        intent = new Intent(ProductActivity.this.ctx, VoucherActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                else{
                    Util.alert("Price not set", "Go to settings and set the price for the product!", ctx);
                }
            }
        });

        imgDPK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the AGO image, keyed by "dpk".
                ProductActivity.this.editor.putString("PRODUCT", "dpk");
                ProductActivity.this.editor.apply();

                SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
                double price = Double.parseDouble(defSettings.getString("dpk", "0.0"));
                if(price>0) {
                    if (ProductActivity.this.action == 1) {
                        intent = new Intent(ProductActivity.this.ctx, VoucherActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                else{
                    Util.alert("Price not set", "Go to settings and set the price for the product!", ctx);
                }
            }
        });

        imgPMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow again, keyed by "pms"; here too the price key and the stored code are
                // the same string.
                ProductActivity.this.editor.putString("PRODUCT", "pms");
                ProductActivity.this.editor.apply();

                SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
                double price = Double.parseDouble(defSettings.getString("pms", "0.0"));
                if(price>0) {
                    if (ProductActivity.this.action == 1) {
                        intent = new Intent(ProductActivity.this.ctx, VoucherActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                else{
                    Util.alert("Price not set", "Go to settings and set the price for the product!", ctx);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always returns to TransactionModeActivity and closes this screen.
        startActivity(new Intent(ctx, TransactionModeActivity.class));
        finish();
    }
}
