/*
 * Lists the POS terminals held in Constants.POSTerminals in a vertical RecyclerView. The view and
 * layout manager are set up once in onCreateView, and the adapter is rebuilt from the shared list
 * on every onResume, so terminals added while the fragment was in the background show up when it
 * returns.
 */
package ng.com.epump.station.steps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.adapter.POSAdapter;
import ng.com.epump.station.model.Constants;

public class POSTransFragment extends Fragment {
    public POSTransFragment() {
    }

    RecyclerView recyclerPOS;
    List<String> mTerminals;
    Context context;

    public static POSTransFragment newInstance() {
        return new POSTransFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pos_trans, container, false);
        context = getActivity();
        recyclerPOS = view.findViewById(R.id.recyclerPOS);
        // Turning nested scrolling off lets an enclosing scroll container handle scrolling instead
        // of the list.
        recyclerPOS.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerPOS.setLayoutManager(layoutManager);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared list is read again on each resume rather than cached, so a null list leaves
        // whatever adapter was set before, or none, giving an empty list.
        mTerminals = Constants.POSTerminals;
        if (mTerminals != null){
            POSAdapter adapter = new POSAdapter(context, mTerminals);
            recyclerPOS.setAdapter(adapter);
        }
    }
}
