/*
 * BaseAdapter listing Dipping records with the actual volume, a display date and a recorded-on
 * timestamp. The date column uses the dipping's own date when set and otherwise falls back to its
 * recorded-on value. Both pass through Util date helpers.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.model.Dipping;
import ng.com.epump.station.model.Util;

public class DippingAdapter extends BaseAdapter {
    private ArrayList<Dipping> IDippings;

    private Context mContext;
    private LayoutInflater mInflater;


    public DippingAdapter(Context context, List<Dipping> dippings) {
        try {
            mContext = context;
            // A non-ArrayList throws here and is swallowed, leaving the list and the inflater
            // null.
            IDippings = (ArrayList<Dipping>) dippings;

            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        return IDippings.size();
    }

    /**
     * Returning Dipping as a covariant override lets getView use the result without a cast.
     */
    @Override
    public Dipping getItem(int position) {
        return IDippings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DippingAdapter.ViewHolder holder;

        // New rows are inflated once and their views are cached in the tag. Recycled rows reuse
        // the cached holder.
        if (convertView == null) {
            View itemView = null;
            try {
                itemView = mInflater.inflate(R.layout.lv_dipping, parent, false);
            } catch (Exception e) {
                Throwable throwable = e.getCause();
                throwable.printStackTrace();
            }

            holder = new DippingAdapter.ViewHolder();
            holder.volume = (TextView) itemView.findViewById(R.id.txtVolume);
            holder.date = (TextView) itemView.findViewById(R.id.txtDate);
            holder.recordedOn = (TextView) itemView.findViewById(R.id.txtRecorded);

            itemView.setTag(holder);

            convertView = itemView;
        } else {
            holder = (DippingAdapter.ViewHolder) convertView.getTag();
        }

        if (position >= 0) {
            try {
                Dipping d = getItem(position);

                String dipDate = d.getDate();
                // The volume is shown with String.valueOf and no thousands grouping.
                holder.volume.setText(String.valueOf(d.getActualVolume()));
                // When no date was set, recordedOn is shown instead. For example, a null date with
                // recordedOn present shows recordedOn converted by csDateToJavaString.
                if(dipDate== null) {
                    holder.date.setText(Util.csDateToJavaString(d.getRecordedOn()));
                }else {
                    holder.date.setText(Util.csDateToJavaString(d.getDate()));
                }
                // The fixed label is followed by the date part and then the time part of
                // recordedOn, with a space between them.
                holder.recordedOn.setText("Recorded on: " + Util.csDateToJString(d.getRecordedOn()) + " " + Util.csDateToTimeString(d.getRecordedOn()));
            } catch (Exception ex) {
            }
        }

        return convertView;
    }

    /**
     * Holds one row's three TextViews. It is stored as that row view's tag.
     */
    private static class ViewHolder {
        TextView volume;
        TextView date;
        TextView recordedOn;
    }
}
