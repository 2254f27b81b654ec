/*
 * Lists expenses in a ListView, one row per Expense. Each row shows the date and time, payment
 * mode, bank account for non-cash payments, amount with currency code, and description. Rows are
 * recycled through a ViewHolder kept in the view's tag.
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
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Expense;
import ng.com.epump.station.model.Util;

public class ExpenseAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Expense> IExpenses;

	public ExpenseAdapter(Context context, List<Expense> expenses) {
		try {
			mContext = context;            
			// The list passed in must be an ArrayList. The cast keeps the caller's own list, not a
			// copy.
			IExpenses = (ArrayList<Expense>) expenses;
			mInflater = LayoutInflater.from(mContext);
		} catch (Exception e) {

		}
	}

	public int getCount() {
		return IExpenses.size();
	}

	public Expense getItem(int position) {
		return IExpenses.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			View view = null;
			try {												
				view = mInflater.inflate(R.layout.lv_expense, parent, false);
			} catch (Exception e) {
				e.getCause().printStackTrace();
			}
			holder = new ViewHolder();
			holder.date = (TextView) view.findViewById(R.id.txtDate);
			holder.amount = (TextView) view.findViewById(R.id.txtAmount);
			holder.mode = (TextView) view.findViewById(R.id.txtMode);
			holder.bank = (TextView) view.findViewById(R.id.txtBank);			
			holder.description = (TextView) view.findViewById(R.id.txtDesc);
			view.setTag(holder);
			convertView = view;
		} else {
			// A recycled row already carries its holder in the tag, so the view lookups are not
			// repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		if (position >= 0) {
			// Every field is blanked and the bank line hidden before filling. If reading the
			// expense throws part way, the row shows blanks rather than values left from the
			// expense it last held.
			holder.date.setText("");
			holder.mode.setText("");
			holder.bank.setText("");
			holder.bank.setVisibility(View.GONE);
			holder.amount.setText("");
			holder.description.setText("");
			try {
				Expense data = getItem(position);

				String ddate = Util.csDateToJString(data.getDate()) + " "
						+ Util.csDateToTimeString(data.getDate());

				holder.date.setText(ddate);
				holder.mode.setText(data.getPaymentMode());
				
				// Any mode other than cash, ignoring case, shows the account line.
				if (!data.getPaymentMode().equalsIgnoreCase("cash")) {
					holder.bank.setText(data.getAccount());
					holder.bank.setVisibility(View.VISIBLE);
				}else{
					holder.bank.setVisibility(View.GONE);
				}

				String m = String.valueOf(data.getAmount());
				// The amount is turned into text, grouped by Util.decThousand, and prefixed with
				// the currency code and a space.
				m = String.format("%s %s", Constants.CURRENCY_CODE, Util.decThousand(m));
				holder.amount.setText(m);
				holder.description.setText(data.getDescription());
			} catch (Exception e) {
			}
		}
		
		return convertView;
	}

	private static class ViewHolder {
		TextView date;
		TextView amount;
		TextView mode;
		TextView bank;		
		TextView description;
	}

}
