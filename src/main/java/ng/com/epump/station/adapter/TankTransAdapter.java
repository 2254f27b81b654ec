/*
 * Lists tank transactions in a ListView, each row showing volume, hour and date. Rows reuse
 * recycled views through a ViewHolder kept in the view's tag. Each row's texts are cleared before
 * they are filled, so a recycled row does not show another transaction's values.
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
import ng.com.epump.station.model.TankTransaction;
import ng.com.epump.station.model.Util;

public class TankTransAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<TankTransaction> ITankTrans;

    // data is passed into the constructor
    public TankTransAdapter(Context context, List<TankTransaction> Tanks) {
        try {
            this.mContext = context;
            // The list must be an ArrayList. The cast shares the swallowed try block, so any other
            // List type leaves ITankTrans and mInflater unset.
            this.ITankTrans = (ArrayList<TankTransaction>) Tanks;
            mInflater = LayoutInflater.from(this.mContext);
        }
        catch (Exception ignored) { }
    }

    @Override
    public int getCount() {
        return ITankTrans.size();
    }

    @Override
    public Object getItem(int i) {
        return ITankTrans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TankTransAdapter.ViewHolder holder;

        // Inflates and looks up child views only for a new row; recycled rows get their holder
        // back from the tag.
        if (view == null) {
            try {
                view = mInflater.inflate(R.layout.lv_tank_trans, viewGroup, false);
            } catch (Exception e) {
                e.getCause().printStackTrace();
            }

            holder = new TankTransAdapter.ViewHolder();
            // Five views are looked up, but only volume, time and date are filled below.
            holder.volume = (TextView) view.findViewById(R.id.txtVolume);
            holder.pumpName = (TextView) view.findViewById(R.id.txtPumpName);
            holder.time = (TextView) view.findViewById(R.id.txtTime);
            holder.date = (TextView) view.findViewById(R.id.txtDate);
            holder.status = (TextView) view.findViewById(R.id.txtStatus);

            view.setTag(holder);
        } else {
            holder = (TankTransAdapter.ViewHolder) view.getTag();
        }

        // Volume, time and date are reset on every bind before the lookups below.
        if (i >= 0) {
            holder.volume.setText("");
            holder.time.setText("");
            holder.date.setText("");
            try {
                // If any call throws, the fields after it stay blank.
                TankTransaction item = (TankTransaction) getItem(i);

                // For example, a volume formatted as 12,500 shows as "12,500 ltrs".
                holder.volume.setText(Util.decThousand(item.getVolume()) + " ltrs");
                holder.time.setText(item.getHour());
                holder.date.setText(Util.csDateToJString(item.getDate()));
            } catch (Exception e) {
            }
        }

        return view;
    }

    private static class ViewHolder {
        TextView volume;
        TextView pumpName;
        TextView time;
        TextView date;
        TextView status;
    }
}
