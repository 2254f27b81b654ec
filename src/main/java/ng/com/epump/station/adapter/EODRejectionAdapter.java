/*
 * Shows end-of-day rejected records in a RecyclerView, one row per RejectionData, and opens an
 * edit screen for the row that is tapped. Each row shows a name and a date. It then shows either a
 * pump block or a tank block, picked by the record's data type, each with its own icon and three
 * two-decimal figures. Tapping a row turns that record into JSON with Gson and passes it to
 * UpdateRejectedRecordActivity as an intent extra.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.UpdateRejectedRecordActivity;
import ng.com.epump.station.model.RejectionData;

public class EODRejectionAdapter extends
        RecyclerView.Adapter<EODRejectionAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, so later changes to it show only after
     * the adapter is notified.
     */
    private List<RejectionData> mData;
    private LayoutInflater mInflater;

    /**
     * Used both to build the inflater and to start the edit activity when a row is clicked.
     */
    Context mContext;

    // data is passed into the constructor
    public EODRejectionAdapter(Context context, List<RejectionData> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rejection_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RejectionData data = mData.get(position);

        holder.txtName.setText(data.getName());
        holder.txtDate.setText(data.getDate());

        // The type match ignores case, so "Pump" and "PUMP" both take the pump branch. Each branch
        // hides the other block because a recycled row may last have shown the other type.
        if (data.getDataType().equalsIgnoreCase("pump")) {
            holder.layoutPump.setVisibility(View.VISIBLE);
            holder.layoutTank.setVisibility(View.GONE);

            holder.imgIc.setImageResource(R.drawable.ic_pump_record);

            // Each figure uses "%.2f" in the default locale, so an opening reading of 1234.5 shows
            // as 1234.50 and 7.456 rounds to 7.46.
            holder.txtOpeningReading.setText(String.format("%.2f",data.getOpeningReading()));
            holder.txtClosingReading.setText(String.format("%.2f",data.getClosingReading()));
            holder.txtRtt.setText(String.format("%.2f",data.getRtt()));
        } else if (data.getDataType().equalsIgnoreCase("tank")) {
            holder.layoutPump.setVisibility(View.GONE);
            holder.layoutTank.setVisibility(View.VISIBLE);

            holder.imgIc.setImageResource(R.drawable.ic_tank_record);

            holder.txtOpeningDip.setText(String.format("%.2f",data.getOpeningDip()));
            holder.txtClosingDip.setText(String.format("%.2f",data.getClosingDip()));
            holder.txtFilledVolume.setText(String.format("%.2f",data.getFilledVolume()));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgIc;
        TextView txtName;
        TextView txtDate;

        LinearLayout layoutPump;
        LinearLayout layoutTank;

        TextView txtOpeningReading;
        TextView txtClosingReading;
        TextView txtRtt;

        TextView txtOpeningDip;
        TextView txtClosingDip;
        TextView txtFilledVolume;

        public ViewHolder(View itemView) {
            super(itemView);
            imgIc = itemView.findViewById(R.id.imgIc);
            txtName = itemView.findViewById(R.id.txtName);
            txtDate = itemView.findViewById(R.id.txtDate);

            layoutPump = itemView.findViewById(R.id.layoutPump);
            layoutTank = itemView.findViewById(R.id.layoutTank);

            txtOpeningReading = itemView.findViewById(R.id.txtOpeningReading);
            txtClosingReading = itemView.findViewById(R.id.txtClosingReading);
            txtRtt = itemView.findViewById(R.id.txtRtt);

            txtOpeningDip = itemView.findViewById(R.id.txtOpeningDip);
            txtClosingDip = itemView.findViewById(R.id.txtClosingDip);
            txtFilledVolume = itemView.findViewById(R.id.txtFilledVolume);

            // The holder itself is the click listener, so the click handler can reach the
            // enclosing adapter's mData and mContext.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the row has no current adapter position, as while it is being
            // removed, so there is no record to open.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            RejectionData data = mData.get(position);

            Intent w = new Intent(mContext, UpdateRejectedRecordActivity.class);
            // The whole record travels as one JSON string under the key REJECTED_RECORD, so it
            // reaches the activity as text rather than as a Parcelable.
            w.putExtra("REJECTED_RECORD", new Gson().toJson(data));
            mContext.startActivity(w);
        }
    }
}
