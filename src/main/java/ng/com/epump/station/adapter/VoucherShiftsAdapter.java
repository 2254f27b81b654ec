/*
 * Lists voucher shifts in a ListView, each row showing total volume, total amount with the
 * currency prefix, the start date and a start-to-end time range. Rows reuse recycled views through
 * a ViewHolder kept in the view's tag. The data list is the caller's own ArrayList, read in place.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ng.com.epump.station.R;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.model.VoucherShift;

public class VoucherShiftsAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<VoucherShift> IVoucherShift;

    // data is passed into the constructor
    public VoucherShiftsAdapter(Context context, ArrayList<VoucherShift> shifts) {
        try {
            this.mContext = context;
            // No cast is needed here, since the parameter is already an ArrayList.
            this.IVoucherShift = shifts;
            this.mInflater = LayoutInflater.from(this.mContext);
        } catch (Exception ignored) {
        }
    }

    // total number of rows
    @Override
    public int getCount() {
        return IVoucherShift.size();
    }


    @Override
    public Object getItem(int i) {
        return IVoucherShift.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // binds the data to the view in each row
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // Inflates and looks up child views only for a new row; recycled rows get their holder
        // back from the tag.
        if (view == null) {
            try {
                view = mInflater.inflate(R.layout.lv_voucher_shifts, viewGroup, false);
            } catch (Exception e) {
            }
            holder = new ViewHolder();
            holder.date = (TextView) view.findViewById(R.id.txtDate);
            holder.time = (TextView) view.findViewById(R.id.txtTime);
            holder.amount = (TextView) view.findViewById(R.id.txtAmount);
            holder.volume = (TextView) view.findViewById(R.id.txtVolume);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A negative index leaves the row's texts as they are.
        if (i >= 0) {
            try {
                // Fields are cleared first, so if any call throws, the fields after it stay empty
                // rather than showing the recycled view's values.
                holder.volume.setText("");
                holder.amount.setText("");
                holder.date.setText("");
                holder.time.setText("");
                VoucherShift item = (VoucherShift) getItem(i);

                holder.volume.setText(String.format("%s ltr(s)", Util.decThousand(item.getTotalVolume())));
                // The amount is shown as the currency constant, a space, then the grouped total.
                holder.amount.setText(String.format("%s %s", Constants.CURRENCY, Util.decThousand(item.getTotalAmount())));
                holder.date.setText(Util.csDateToJString(item.getStart()));
                // The date above comes from the start only, while this line shows both ends as
                // start - end times.
                holder.time.setText(String.format("%s - %s", Util.csDateToTimeString(item.getStart()), Util.csDateToTimeString(item.getEnd())));
            } catch (Exception e) {
            }
        }

        return view;
    }

    private static class ViewHolder {
        TextView volume;
        TextView time;
        TextView date;
        TextView amount;
    }
}
