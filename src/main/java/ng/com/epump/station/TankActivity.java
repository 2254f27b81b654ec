/*
 * Lists the branch's tanks in a RecyclerView, first from a JSON copy cached under the "TANKS"
 * preference and then from the server through BranchPresenter. request() shows a loader. On
 * success it replaces both the cache and the list; otherwise it shows the server's message in an
 * error dialog. record(), view(), dip() and details() each open another tank screen, passing the
 * tank fields held on this activity as intent extras.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.TankAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Tank;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class TankActivity extends SideBarActivity {
    Activity activity;
    Dialog alert;
    RecyclerView lvTank;
    TankAdapter tankAdapter;
    List<Tank> tanks;
    ImageButton btnRecord,btnView, btnDip,btnDetail;
    LinearLayout layRecord,layView,layDip,layDetail;
    CoordinatorLayout.LayoutParams layoutParams;
    Tank tank;
    String tankId,tankName,product,lastFillDate,lastATGDate;
    double currentVolume,maxCapacity,lastFillVolume,lastATGVolume;
    BranchPresenter presenter;
    Payload reqPayload;
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tank);
        super.onCreateDrawer(savedInstanceState);
        activity = this;
        context = this;

        lvTank = (RecyclerView)findViewById(R.id.lvTank);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        lvTank.setLayoutManager(linearLayoutManager);

        gson = new Gson();
        // The cached JSON is read before any network call so the list appears at once; the "[]"
        // default gives the adapter an empty list on first run rather than null.
        tanks = gson.fromJson(settings.getString("TANKS", "[]"), new TypeToken<List<Tank>>(){}.getType());
        populateTanks();

        presenter = BranchPresenter.getInstance();
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        payloadBuilder.setBranchId(branchId);
        reqPayload = payloadBuilder.productReportPayload();
        // The same alert field holds this loader first and is later reassigned to error dialogs,
        // so each dismiss call acts on whichever dialog the field holds at that moment.
        alert = Util.loader("Fetching tanks...",activity);

        request();
    }

    private void populateTanks(){
        // A new adapter is built on each call instead of updating the old one, so replacing tanks
        // and calling this is enough to redraw the list with the current role applied.
        tankAdapter = new TankAdapter(context,tanks,role);
        lvTank.setAdapter(tankAdapter);
    }

  public void request() {
        alert.show();
        presenter.tanks(this.branchId, new Callbacks.OnTanksComplete() {
            public void onSuccess(List<Tank> response,String body) {
                alert.dismiss();
                // A null list in the success callback means the body carries an error; its
                // "message" field is shown. If the body is not JSON or lacks that key, the parse
                // exception's message is shown instead.
                if (response == null) {
                    try {
                        JSONObject obj = new JSONObject(body);
                        alert = Util.alert("Error", obj.getString("message"), activity, new View.OnClickListener() {
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception e) {
                        alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }
                }else{
                    // Saving the fresh list before rebinding keeps the cache that onCreate reads
                    // in step with what is on screen.
                    editor.putString("TANKS",gson.toJson(response));
                    editor.apply();
                    tanks = response;
                    populateTanks();
                }

            }


            public void onError(String body, String error) {
                alert.dismiss();
                alert = Util.alert("Error", body, activity, new View.OnClickListener() {
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    void record(){
        Intent i = new Intent(this,FillTankActivity.class);
        i.putExtra("TANK_ID",tankId);
        // record(), dip() and details() call toString() on branchId, so branchId must be non-null
        // when they run; view() does not pass it.
        i.putExtra("BRANCH_ID", this.branchId.toString());
        i.putExtra("TANK_NAME",tankName);
        i.putExtra("CURRENT_VOLUME",currentVolume);
        i.putExtra("MAX_CAPACITY",maxCapacity);
        startActivity(i);
    }

    void view(){
        Intent i = new Intent(this,TankTransactionActivity.class);
        i.putExtra("TANK_ID",tankId);
        i.putExtra("TANK_NAME",tankName);
        startActivity(i);
    }

    void dip(){
        Intent i = new Intent(this,DippingActivity.class);
        i.putExtra("TANK_ID",tankId);
        i.putExtra("BRANCH_ID", this.branchId.toString());
        startActivity(i);
    }

    void details(){
        Intent i = new Intent(this,TankDetailsActivity.class);
        i.putExtra("TANK_ID",tankId);
        i.putExtra("BRANCH_ID", this.branchId.toString());
        i.putExtra("TANK_NAME",tankName);
        i.putExtra("PRODUCT",product);
        i.putExtra("CURRENT_VOLUME",currentVolume);
        i.putExtra("MAX_CAPACITY",maxCapacity);
        i.putExtra("LAST_FILL_DATE",lastFillDate);
        i.putExtra("LAST_FILL_VOLUME",lastFillVolume);
        i.putExtra("LAST_ATG_DATE",lastATGDate);
        i.putExtra("LAST_ATG_VOLUME",lastATGVolume);
        startActivity(i);
    }
}
