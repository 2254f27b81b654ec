/*
 * Bottom sheet that lists pumps through an adapter passed to newInstance. The adapter is kept in a
 * static field, so newInstance must run before the view is created, and the latest call wins for
 * every instance. The host context must implement OnFragmentInteractionListener; onButtonPressed
 * closes the sheet and hands the chosen pump to it.
 */
package ng.com.epump.station;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ng.com.epump.station.adapter.PumpAdapter;
import ng.com.epump.station.model.Pump;

public class PumpBottomDialogFragment extends BottomSheetDialogFragment {
    private OnFragmentInteractionListener mListener;
    RecyclerView lvPump;


    /**
     * Being static, the adapter is not stored in the fragment's arguments, so a recreated fragment
     * shows whatever adapter newInstance last stored.
     */
    static PumpAdapter _pumpAdapter;

    public static PumpBottomDialogFragment newInstance(PumpAdapter adapter) {
        _pumpAdapter = adapter;
        return new PumpBottomDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting on attach makes a host without the listener fail as soon as the sheet is
            // attached rather than on the first selection.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnPumpSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.pump_bottom_sheet, container, false);
        lvPump = (RecyclerView) v.findViewById(R.id.lvPump);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        lvPump.setLayoutManager(mLayoutManager);
        lvPump.setAdapter(_pumpAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Anchors the dialog window at the bottom of the screen and stretches it to full width.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // The sheet is as tall as the screen, e.g. 1920 px on a 1920 px
        // display.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                displayMetrics.heightPixels);
        // The transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void onButtonPressed(Pump pump) {
        if (mListener != null) {
            // The sheet is dismissed before the callback runs; without a listener a press does
            // nothing, not even closing the sheet.
            dismiss();
            mListener.onFragmentInteraction(pump);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Pump uri);
    }
}
