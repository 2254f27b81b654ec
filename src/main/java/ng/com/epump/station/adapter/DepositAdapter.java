/*
 * BaseAdapter that lists DepositReference rows showing the amount prefixed by
 * Constants.CURRENCY_CODE, the account, the reference and the recorded date. items holds the list
 * given to the constructor, and IDeposits holds the list shown. performFiltering returns empty
 * results, so publishing them puts the full list back and invalidates the views.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.DepositReference;
import ng.com.epump.station.model.Util;

public class DepositAdapter extends BaseAdapter implements Filterable {
    private ArrayList<DepositReference> IDeposits;
    private ArrayList<DepositReference> items;

    private Context mContext;
    private LayoutInflater mInflater;

    public DepositAdapter(Context context, List<DepositReference> deposits) {
        try {
            mContext = context;
            // A non-ArrayList throws here and is swallowed, leaving the lists and the inflater
            // null.
            IDeposits = (ArrayList<DepositReference>) deposits;
            items = IDeposits;
            mInflater = LayoutInflater.from(mContext);

        } catch (Exception ex) {
        }
    }

    @Override
    public int getCount() {
        // getCount, getItem and getView all read IDeposits, so a filter swap changes all three
        // together.
        return IDeposits.size();
    }

    @Override
    public Object getItem(int position) {
        return IDeposits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A zero count restores items. Given the performFiltering below, this is the
                // branch that runs.
                if (results.count == 0) {
                    IDeposits = items;
                    notifyDataSetInvalidated();
                } else {
                    IDeposits = (ArrayList<DepositReference>) results.values;
                    notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A new FilterResults has count 0 and null values.
                return new FilterResults();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepositAdapter.ViewHolder holder;

        // New rows are inflated once and their views are cached in the tag. Recycled rows reuse
        // the cached holder.
        if (convertView == null) {
            View itemView = null;
            try {
                itemView = mInflater.inflate(R.layout.lv_deposits, parent, false);
            } catch (Exception e) {
                Throwable throwable = e.getCause();
                throwable.printStackTrace();
            }

            holder = new DepositAdapter.ViewHolder();
            holder.amount = (TextView) itemView.findViewById(R.id.txtAmount);
            holder.account = (TextView) itemView.findViewById(R.id.txtAccount);
            holder.teller = (TextView) itemView.findViewById(R.id.txtTeller);
            holder.date = (TextView) itemView.findViewById(R.id.txtDate);

            itemView.setTag(holder);

            convertView = itemView;
        } else {
            holder = (DepositAdapter.ViewHolder) convertView.getTag();
        }

        if (position >= 0) {
            // Any exception while binding is ignored, and the row keeps its previous text.
            try {
                DepositReference d = (DepositReference) getItem(position);
                // The amount reads as the currency code, a space, then the text from
                // Util.decThousand.
                holder.amount.setText(String.format("%s %s", Constants.CURRENCY_CODE, Util.decThousand(d.getAmount())));
                holder.account.setText(d.getAccount());
                // The teller view shows the deposit's reference.
                holder.teller.setText(d.getReference());
                holder.date.setText(Util.csDateToJavaString(d.getDateRecorded()));
            } catch (Exception ex) {

            }
        }

        return convertView;
    }

    /**
     * Holds one row's four TextViews. It is stored as that row view's tag.
     */
    private static class ViewHolder {
        TextView amount;
        TextView account;
        TextView teller;
        TextView date;
    }

}
