/*
 * Feeds a ListView with one row per PumpTransaction. The row shows volume, sales type, cash
 * amount, date and time, and an optional voucher label. The constructor keeps the caller's list by
 * reference, so getCount and getItem read it live. getView reuses recycled rows through a
 * ViewHolder stored in each row's tag and then fills the text fields. Any exception while filling
 * a row is swallowed, and that row keeps whatever text it already held.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ng.com.epump.station.R;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.PumpTransaction;
import ng.com.epump.station.model.Util;

public class PumpTransAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so later edits to the caller's list are seen here; getCount and getItem
     * assume it is not null.
     */
    private ArrayList<PumpTransaction> IPumpTrans;

    /**
     * If LayoutInflater.from throws, the exception is swallowed, and the fields assigned before it
     * stay set.
     */
    public PumpTransAdapter(Context context, ArrayList<PumpTransaction> list) {
        try {
            mContext = context;
            IPumpTrans = list;
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception ex) {
        }

    }

    @Override
    public int getCount() {
        return IPumpTrans.size();
    }

    @Override
    public Object getItem(int position) {
        return IPumpTrans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup vg) {
        ViewHolder holder = null;

        // A null view means no row is being recycled, so a new one is inflated and its child views
        // are looked up once and cached in the tag.
        if (view == null) {
            try {
                view = mInflater.inflate(R.layout.lv_pump_trans, vg, false);
            } catch (Exception ex) {

            }

            holder = new ViewHolder();

            holder.rlTrans = view.findViewById(R.id.rlTrans);
            holder.volume = view.findViewById(R.id.txtVolume);
            holder.staff = view.findViewById(R.id.txtStaff);
            holder.amount = view.findViewById(R.id.txtAmount);
            holder.date = view.findViewById(R.id.txtDate);
            holder.voucher = view.findViewById(R.id.txtVoucher);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (pos >= 0) {
            try {
                PumpTransaction trans = (PumpTransaction) getItem(pos);

                // A null sales type is shown as an empty string, which also keeps the
                // equalsIgnoreCase call below from hitting null.
                String salesType = trans.getSalesType() == null ? "" : trans.getSalesType();

                if (trans.getVoucherCardNumber() != null && !trans.getVoucherCardNumber().isEmpty()) {
                    holder.voucher.setVisibility(View.VISIBLE);

                    String voucher;

                    // For "remis" sales with a non-empty unique id, that id is shown in place of
                    // any part of the card number.
                    if(salesType.equalsIgnoreCase("remis") && trans.getUniqueId() != null && !trans.getUniqueId().isEmpty()) {
                        voucher = trans.getUniqueId();
                    } else {
                        // Splits on the pipe character and shows the second part only when there
                        // are more than two: "A|B|C" shows "B", while "A|B" and "A" both show "A".
                        String[] values = trans.getVoucherCardNumber().split("\\|");
                        voucher = values.length > 2 ? values[1] : values[0];
                    }

                    holder.voucher.setText(voucher);
                } else {
                    // The voucher label is reset on every bind, because a recycled row may still
                    // have it visible from an earlier transaction.
                    holder.voucher.setVisibility(View.GONE);
                }

                holder.staff.setText(salesType);
                holder.volume.setText(String.format("%s ltr(s)", Util.decThousand(trans.getTotalSale())));
                holder.amount.setText(String.format("%s %s", Constants.CURRENCY_CODE, Util.decThousand(trans.getPriceSoldCash())));
                // Date and time both come from the same getDate value, joined by a space.
                holder.date.setText(String.format("%s %s", Util.csDateToJString(trans.getDate()), Util.csDateToTimeString(trans.getDate())));

            } catch (Exception ignored) {
            }
        }

        return view;
    }

    private static class ViewHolder {
        RelativeLayout rlTrans;
        TextView volume;
        TextView staff;
        TextView amount;
        TextView date;
        TextView voucher;
    }
}
