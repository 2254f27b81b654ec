/*
 * Shows a sale in progress: a progress bar, status text, amount and litre readouts, and a print
 * button. Its views are public fields filled in onCreateView, so the host activity updates them
 * directly once the view exists. The print button is forwarded to the host through
 * OnFragmentInteractionListener, which onAttach requires the host to implement.
 */
package ng.com.epump.station;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ng.com.epump.station.model.Constants;

public class ProgressFragment extends Fragment {
    /**
     * These fields are null until onCreateView runs.
     */
    public ProgressBar progressBar;
    public TextView txtTransStatus, txtAmtSold, txtVoucherValue, amountLabel, txtLitreSold;
    public RelativeLayout layProgress, rlDigiView;
    public Button btnPrint;
    private OnFragmentInteractionListener mListener;

    public ProgressFragment() { }

    public static ProgressFragment newInstance() {
        return new ProgressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress, container, false);

        progressBar = (ProgressBar)view.findViewById(R.id.transProgress);
        txtTransStatus = (TextView)view.findViewById(R.id.txtTransStatus);
        txtAmtSold = (TextView)view.findViewById(R.id.txtAmtSold);
        txtLitreSold = (TextView)view.findViewById(R.id.txtLitreSold);
        txtVoucherValue = (TextView)view.findViewById(R.id.txtVoucherValue);
        amountLabel = (TextView)view.findViewById(R.id.amountLabel);

        layProgress = (RelativeLayout)view.findViewById(R.id.layProgress);
        rlDigiView = (RelativeLayout)view.findViewById(R.id.rlDigiView);

        btnPrint = (Button)view.findViewById(R.id.btnPrint);

        // The amount label shows the shared currency code instead of any layout text.
        amountLabel.setText(Constants.CURRENCY_CODE);

        // Both readouts use the digital_7 font from the app's assets; getActivity is non-null here
        // because the fragment is attached.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital_7.ttf");
        txtAmtSold.setTypeface(typeface);
        txtLitreSold.setTypeface(typeface);

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed();
            }
        });
        return view;
    }

    public void onButtonPressed() {
        // The listener is null after onDetach, so a press at that point does nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host that lacks the interface fails at attach time rather than at the first button
            // press.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}
