/*
 * Shows the delivery orders assigned to the signed-in driver. onCreate installs a custom action
 * bar with a logout button, reads DRIVER_ID from the "credentialFile" preferences and attaches an
 * empty OrderAdapter. It then asks the BranchPresenter singleton for that driver's orders behind a
 * loading dialog. On success the count and list are refreshed, and a single order is stored in
 * Constants.PRODUCT_ORDER and opened straight in OrderDetailActivity.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.OrderAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.ProductOrder;
import ng.com.epump.station.model.Util;

public class ProductOrdersActivity extends AppCompatActivity {
    private Activity activity;
    private Context context;
    private Dialog loader;
    private AlertDialog alertDialog;
    private BranchPresenter presenter;
    private RecyclerView recyclerOrder;
    private OrderAdapter orderAdapter;
    private TextView txtOrderCount;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    private int driverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_orders);

        activity = this;
        context = this;

        // getSupportActionBar returns null when the theme has no action bar, and then no logout
        // button is added.
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(R.layout.delivery_actionbar, null);

            ImageButton signOut = (ImageButton)mCustomView.findViewById(R.id.signOut);

            TextView txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);
            txtTitle.setText("My Deliveries");

            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(mCustomView);

            signOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is kept in a field so both button listeners below can dismiss it.
                    alertDialog = Util.alert("Logout", "Are you sure you want to logout?", activity,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //Logged out
                                    alertDialog.dismiss();
                                    // editor is assigned later in onCreate, but clicks arrive only
                                    // after onCreate returns, so it is set by then; clear wipes
                                    // every key in "credentialFile".
                                    editor.clear();
                                    editor.apply();

                                    Intent intent = new Intent(context, LoginActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
                                    // existing LoginActivity in the task when one is there.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                }
            });
        }

        settings = getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = settings.edit();

        // -1 is used when no DRIVER_ID is stored, and the request below is still sent with it.
        driverId = settings.getInt("DRIVER_ID", -1);

        txtOrderCount = (TextView)findViewById(R.id.txtOrderCount);
        txtOrderCount.setText("0");

        recyclerOrder = (RecyclerView)findViewById(R.id.recyclerOrder);
        recyclerOrder.setLayoutManager(new LinearLayoutManager(context));

        // Starts with an empty list so the view has an adapter before the orders arrive;
        // updateData swaps in the results.
        orderAdapter = new OrderAdapter(context, new ArrayList<ProductOrder>());
        recyclerOrder.setAdapter(orderAdapter);

        loader = Util.loader("Fetching Orders...", activity);

        presenter = BranchPresenter.getInstance();
        loader.show();
        presenter.getDriverOrders(driverId, new Callbacks.OnProductOrdersLoadComplete() {
            @Override
            public void onSuccess(List<ProductOrder> orders, String rawResponse) {
                txtOrderCount.setText(String.valueOf(orders.size()));
                orderAdapter.updateData(orders);

                // With exactly one order the list is skipped. The order goes into the static
                // Constants.PRODUCT_ORDER and the intent carries no extras, so that field is the
                // only place this code hands the order to the detail screen.
                if(orders.size()==1) {
                    Constants.PRODUCT_ORDER = orders.get(0);

                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    startActivity(intent);
                }
                // Dismissed after startActivity, so the loader closes in both the one-order and
                // many-order cases.
                loader.dismiss();
            }

            @Override
            public void onError(String title, String details) {
                // On error the loader closes, and the list and count stay at their empty starting
                // values.
                loader.dismiss();
            }
        });
    }
}
