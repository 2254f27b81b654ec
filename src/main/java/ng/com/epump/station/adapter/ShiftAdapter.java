/*
 * Binds Shift records to RecyclerView rows showing the name, the start date and time, and the end
 * date and time when there is one. The list is kept by reference. Each ViewHolder registers itself
 * as its row's click listener. On a tap it looks up the shift at its current adapter position and
 * passes it to the EventListener given at construction.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.model.Shift;
import ng.com.epump.station.model.Util;

public class ShiftAdapter extends RecyclerView.Adapter<ShiftAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Shift> IShifts;
    private LayoutInflater mInflater;
    /**
     * Receives the tapped shift; onClick calls it without a null check, so it must be supplied.
     */
    private EventListener listener;

    public ShiftAdapter(Context context, List<Shift> list, EventListener eventListener) {
        try {
            mContext = context;
            // The cast comes before the listener assignment, so a list that is not an ArrayList
            // leaves both IShifts and listener null.
            IShifts = (ArrayList<Shift>) list;
            listener = eventListener;
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception ex) {
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.lv_shift, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShiftAdapter.ViewHolder holder, int pos) {
        if (pos >= 0) {
            try {
                Shift shift = IShifts.get(pos);

                // String.valueOf turns a null name into the text "null" instead of throwing.
                holder.shiftName.setText(String.valueOf(shift.getName()));
                holder.start.setText(Util.csDateToJString(shift.getStartTime()) + " " + Util.csDateToTimeString(shift.getStartTime()));

                // The end text is filled when the shift has an end time, and cleared otherwise.
                if (shift.getEndTime() != null) {
                    // The leading " - " makes the end text read as the second half of a range
                    // after the start text.
                    holder.end.setText(" - " + Util.csDateToJString(shift.getEndTime()) + " " + Util.csDateToTimeString(shift.getEndTime()));
                } else {
                    // Clearing matters because holders are recycled and may still show a previous
                    // shift's end.
                    holder.end.setText("");
                }

            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return IShifts.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView shiftName;
        TextView start;
        TextView end;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            shiftName = itemView.findViewById(R.id.txtShiftName);
            start = itemView.findViewById(R.id.txtStart);
            end = itemView.findViewById(R.id.txtEnd);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // NO_POSITION is returned when the item is gone or the layout is pending; returning
            // early avoids indexing the list with -1.
            if (pos == RecyclerView.NO_POSITION) return;
            Shift shift = IShifts.get(pos);

            listener.onEvent(shift);
        }
    }

    public interface EventListener {
        void onEvent(Shift shift);
    }
}
