package ng.com.epump.station;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class TankTransactionChartFragment extends Fragment {

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public TankTransactionChartFragment() {
        // Required empty public constructor
    }

}
