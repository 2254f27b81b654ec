/*
 * BaseAdapter for a filterable list of Branch rows showing name, city and state, and four product
 * volumes. items keeps the full list from the constructor, while IBranches is the list currently
 * shown. getCount, getItem and getView read IBranches, and the filter replaces it.
 * performFiltering matches a lowercase substring against each branch's name or state.
 * publishResults installs the matches or, when there are none, restores the full list.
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
import ng.com.epump.station.model.Branch;
import ng.com.epump.station.model.Util;

public class BranchAdapter extends BaseAdapter implements Filterable {
    private ArrayList<Branch> IBranches;
    /**
     * The full list, which starts as the same object as IBranches. Filtering builds new lists and
     * never changes this one.
     */
    private ArrayList<Branch> items;

    private Context mContext;
    private LayoutInflater mInflater;

    public BranchAdapter(Context context, List<Branch> branches) {
        try {
            mContext = context;
            // A non-ArrayList throws here and is swallowed, leaving both lists and the inflater
            // null.
            IBranches = (ArrayList<Branch>) branches;
            items = IBranches;
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        return IBranches.size();
    }

    @Override
    public Object getItem(int position) {
        return IBranches.get(position);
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
                // No matches shows every branch rather than an empty list. For example, a pattern
                // that fits no name or state brings back the full list.
                if (results.count == 0) {
                    IBranches = items;
                    notifyDataSetInvalidated();
                } else {
                    IBranches = (ArrayList<Branch>) results.values;
                    notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // Filtering always starts from the full list, so each new constraint searches all
                // branches rather than the previous result.
                List<Branch> FilteredBranches = items;
                // A null or empty constraint returns the full list. Unless that list is empty,
                // publishResults installs that same object.
                if (constraint == null || constraint.length() == 0) {

                    results.values = FilteredBranches;
                    results.count = FilteredBranches.size();
                } else {
                    // Both sides are lowercased with the default locale. For example, "LAG"
                    // becomes "lag" and matches a branch named "Ikeja" whose state is "Lagos".
                    String filterPattern = constraint.toString().toLowerCase();

                    List<Branch> matchValues = new ArrayList<Branch>();
                    for (Branch branch : FilteredBranches) {
                        if (branch.getName().toLowerCase().contains(filterPattern) || (branch.getState() != null && branch.getState().toLowerCase().contains(filterPattern))) {
                            matchValues.add(branch);
                        }
                    }

                    results.values = matchValues;
                    results.count = matchValues.size();
                }
                return results;
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BranchAdapter.ViewHolder holder;

        // New rows are inflated once and their views are cached in the tag. Recycled rows reuse
        // the cached holder.
        if (convertView == null) {
            View itemView = null;
            try {
                itemView = mInflater.inflate(R.layout.lv_branch, parent, false);
            } catch (Exception e) {
                Throwable throwable = e.getCause();
                throwable.printStackTrace();
            }

            holder = new BranchAdapter.ViewHolder();
            holder.name = (TextView) itemView.findViewById(R.id.txtName);
            holder.address = (TextView) itemView.findViewById(R.id.txtAddress);
            holder.pmsVolume = (TextView) itemView.findViewById(R.id.txtPMS);
            holder.agoVolume = (TextView) itemView.findViewById(R.id.txtAGO);
            holder.lpgVolume = (TextView) itemView.findViewById(R.id.txtLPG);
            holder.dpkVolume = (TextView) itemView.findViewById(R.id.txtDPK);

            itemView.setTag(holder);

            convertView = itemView;
        } else {
            holder = (BranchAdapter.ViewHolder) convertView.getTag();
        }

        if (position >= 0) {
            // Any exception during binding is ignored, so the row keeps the text it showed before.
            try {
                Branch b = (Branch) getItem(position);

                holder.name.setText(String.valueOf(b.getName()));

                // A missing city or state becomes an empty string. For example, a null city with
                // state "Lagos" gives " Lagos", with a leading space.
                String addrText = (b.getCity() == null ? "" : b.getCity()) + " " +
                        (b.getState() == null ? "" : b.getState());
                holder.address.setText(addrText);


                // Each volume goes through Util.decThousand and is wrapped in a fixed label with a
                // "ltrs" suffix.
                holder.pmsVolume.setText(String.format("PMS Volume: %s ltrs", Util.decThousand(b.getPMSTotalVolume())));
                holder.agoVolume.setText(String.format("AGO Volume: %s ltrs", Util.decThousand(b.getAGOTotalVolume())));
                holder.dpkVolume.setText(String.format("DPK Volume: %s ltrs", Util.decThousand(b.getDPKTotalVolume())));
                holder.lpgVolume.setText(String.format("LPG Volume: %s ltrs", Util.decThousand(b.getLPGTotalVolume())));
            } catch (Exception ex) {

            }
        }

        return convertView;
    }


    /**
     * Holds the six TextViews of one row. It is stored as that row view's tag.
     */
    private static class ViewHolder {

        TextView name;
        TextView address;

        TextView pmsVolume;
        TextView agoVolume;
        TextView lpgVolume;
        TextView dpkVolume;

    }

}
