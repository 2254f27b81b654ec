/*
 * Binds Staff records to RecyclerView rows showing the full name, phone and email. The constructor
 * adopts an ArrayList as given and copies any other list, so later edits to the caller's list are
 * seen only when an ArrayList was passed. Rows have no click handling.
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
import ng.com.epump.station.model.Staff;

public class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Staff> IStaffs;
    private LayoutInflater mInflater;

    public StaffAdapter(Context context, List<Staff> list) {
        try {
            mContext = context;
            // An ArrayList is used as is; any other list is copied into a new ArrayList.
            IStaffs = (list == null || list instanceof ArrayList)
                    ? (ArrayList<Staff>) list : new ArrayList<>(list);
            // If this throws, the list is already set, but onCreateViewHolder would use a null
            // inflater.
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception ex) {
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.lv_staff, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StaffAdapter.ViewHolder holder, int pos) {

        if (pos >= 0) {
            try {
                Staff staff = IStaffs.get(pos);

                // Concatenation shows null parts as text: first name "Ada" with a null last name
                // gives "Ada null".
                holder.name.setText(staff.getFirstName() + " " + staff.getLastName());
                holder.phone.setText(staff.getPhone());
                holder.email.setText(staff.getEmail());

            } catch (Exception ignored) {
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list from the constructor makes this throw, since there is no null check.
        return IStaffs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not values taken from the staff records.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView phone;
        TextView email;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtName);
            phone = itemView.findViewById(R.id.txtPhone);
            email = itemView.findViewById(R.id.txtEmail);
        }
    }
}
