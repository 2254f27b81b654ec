package ng.com.epump.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The Chart tab of TankTransactionActivity, which draws the fetched tank transactions on its chart.
 */
public class TankTransactionChartFragment extends Fragment {

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public TankTransactionChartFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tank_transaction_chart, container, false);
    }

}
