/*
 * Feeds a ListView with one row per MaintenanceRequest, showing the type name with the type in
 * parentheses, the description, the branch name and the date. The constructor keeps the list by
 * reference, and getCount and getItem read it directly. getView reuses rows through a ViewHolder
 * kept in each row's tag. Exceptions while filling a row are swallowed.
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
import ng.com.epump.station.model.MaintenanceRequest;

public class RequestAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MaintenanceRequest> IMReqs;

    public RequestAdapter(Context context, List<MaintenanceRequest> list) {
        try {
            mContext = context;
            // The cast needs an ArrayList; with another List type, the ClassCastException is
            // swallowed and IMReqs and mInflater stay null.
            IMReqs = (ArrayList<MaintenanceRequest>) list;
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception ex) {
        }

    }

    @Override
    public int getCount() {
        return IMReqs.size();
    }

    @Override
    public Object getItem(int position) {
        return IMReqs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not values taken from the request.
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup vg) {
        ViewHolder holder = null;

        if (view == null) {
            try {
                view = mInflater.inflate(R.layout.lv_request, vg, false);
            } catch (Exception ex) {
                ex.getCause().printStackTrace();
            }

            holder = new ViewHolder();
            holder.typeName = (TextView) view.findViewById(R.id.txtTypeName);
            holder.description = (TextView) view.findViewById(R.id.txtDescription);
            holder.branchName = (TextView) view.findViewById(R.id.txtBranchName);
            holder.requestDate = (TextView) view.findViewById(R.id.txtRequestDate);

            view.setTag(holder);

        } else {
            // A recycled row carries the holder set when it was first inflated.
            holder = (ViewHolder) view.getTag();
        }

        if (pos >= 0) {
            try {
                MaintenanceRequest request = (MaintenanceRequest) getItem(pos);

                // String concatenation, so a type name "Repair" with type 2 shows "Repair (2)",
                // and null parts show as "null".
                holder.typeName.setText(request.getTypeName() + " (" + request.getType() + ")");
                holder.description.setText(request.getDescription());
                holder.branchName.setText(request.getBranchName());
                // The date string is shown as returned, with no Util date formatting applied.
                holder.requestDate.setText(request.getDate());

            } catch (Exception ignored) {
            }
        }

        return view;
    }

    private static class ViewHolder {
        TextView typeName;
        TextView description;
        TextView branchName;
        TextView requestDate;
    }
}
