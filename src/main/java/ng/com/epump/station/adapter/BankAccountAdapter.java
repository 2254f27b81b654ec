/*
 * RecyclerView adapter that shows BankAccount items, each in a row inflated from lv_bank_account
 * with its name, account name and account number. The list is held by a cast, not a copy, so
 * changes made to it appear once the adapter is notified.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.model.BankAccount;

public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountAdapter.ViewHolder> {
    private ArrayList<BankAccount> IBankAccounts;

    private Context mContext;
    private LayoutInflater mInflater;

    public BankAccountAdapter(Context context, List<BankAccount> bankAccounts) {
        try {
            mContext = context;
            // The cast needs an ArrayList. Any other List throws ClassCastException, which the
            // empty catch swallows, leaving IBankAccounts and mInflater null, and getItemCount
            // then throws NullPointerException.
            IBankAccounts = (ArrayList<BankAccount>) bankAccounts;

            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.lv_bank_account, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BankAccountAdapter.ViewHolder holder, int position) {
        if (position >= 0) {
            // Any exception while binding, such as an out-of-range position, is swallowed. The row
            // then keeps whatever text it last showed.
            try {
                BankAccount b = IBankAccounts.get(position);

                holder.name.setText(b.getName());
                holder.accountName.setText(b.getAccountName());
                holder.accountNumber.setText(b.getAccountNumber());
            } catch (Exception ex) {
            }
        }
    }


    @Override
    public int getItemCount() {
        return IBankAccounts.size();
    }

    public long getItemId(int position) {
        // Returns the position itself, so an item's ID changes when items before it are added or
        // removed.
        return position;
    }

    /**
     * Finds the three TextViews once per inflated row, so binding does not repeat the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView accountName;
        TextView accountNumber;

        public ViewHolder(View v) {
            super(v);

            name = (TextView) v.findViewById(R.id.txtName);
            accountName = (TextView) v.findViewById(R.id.txtAcctName);
            accountNumber = (TextView) v.findViewById(R.id.txtAccountNumber);
        }
    }

}
