/*
 * Shows rejection records for the current branch in a vertical list. It builds on SideBarActivity,
 * using the inherited context, activity and branchId, and asks the shared BranchPresenter for the
 * records once on creation. A loader dialog stays up until the reply arrives.
 */
package ng.com.epump.station;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.EODRejectionAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.RejectionData;
import ng.com.epump.station.model.Util;

public class EODRejectionActivity extends SideBarActivity{
    RecyclerView recyclerRejection;
    Dialog loader;
    BranchPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eod_rejection);
        // The drawer setup runs only after this screen's layout has been set.
        super.onCreateDrawer(savedInstanceState);

        recyclerRejection = findViewById(R.id.recyclerRejection);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerRejection.setLayoutManager(manager);


        presenter = BranchPresenter.getInstance();

        loader = Util.loader("Loading Records", activity);
        loadData();
    }

    void loadData(){
        loader.show();
        // branchId is an inherited field and must be set before this runs, since toString is
        // called on it.
        presenter.getRejectionData(branchId.toString(), new Callbacks.OnRejectionDataComplete() {
            @Override
            public void onSuccess(List<RejectionData> result, String json) {
                // Each success replaces the adapter with one built from the returned list.
                EODRejectionAdapter adapter = new EODRejectionAdapter(context, result);
                recyclerRejection.setAdapter(adapter);
                loader.dismiss();
            }

            @Override
            public void onError(String errors, String json) {
                // On error the loader closes and the message is shown; the list keeps its previous
                // adapter.
                loader.dismiss();
                Toast.makeText(context, errors, Toast.LENGTH_LONG).show();
            }
        });
    }
}
