package ng.com.epump.station;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * The List tab of TankTransactionActivity. It hands its ListView to the host, which binds the
 * fetched tank transactions to it.
 */
public class TankTransactionListFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public TankTransactionListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tank_transaction_list, container, false);
        ListView lvTankTrans = view.findViewById(R.id.lvTankTrans);
        if (mListener != null) {
            mListener.onFragmentInteraction(lvTankTrans);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive the list that the rows are shown in.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(ListView lv);
    }
}
