/*
 * Lists product orders in a RecyclerView, showing each order's quantity in litres, time text from
 * its date, and status. A tapped row stores its order in the shared Constants.PRODUCT_ORDER field
 * and then starts OrderDetailActivity with an intent that carries no extras.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.com.epump.station.OrderDetailActivity;
import ng.com.epump.station.R;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.ProductOrder;
import ng.com.epump.station.model.Util;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    /**
     * The list passed to the constructor is used directly, and updateData clears and refills it,
     * so it must be a mutable list.
     */
    private List<ProductOrder> mProductOrders;
    private LayoutInflater mInflater;

    private Context mContext;

    // data is passed into the constructor
    public OrderAdapter(Context context, List<ProductOrder> data) {
        this.mContext = context;
        this.mProductOrders = data;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.order_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position < 0)
            return;

        ProductOrder order = mProductOrders.get(position);

        if (order == null) return;

        // String.valueOf decides the number format, so a quantity that prints as 500 gives "500
        // litres".
        holder.volume.setText(String.format("%s litres", String.valueOf(order.getQuantity())));
        holder.time.setText(Util.timeDifference(order.getDate()));
        holder.status.setText(order.getStatus());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mProductOrders.size();
    }

    public void updateData(List<ProductOrder> productOrders) {
        // Clearing and refilling keeps the same list object the adapter already reads; then every
        // row is redrawn.
        mProductOrders.clear();
        mProductOrders.addAll(productOrders);
        notifyDataSetChanged();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView volume;
        TextView time;
        TextView status;

        public ViewHolder(View itemView) {
            super(itemView);

            volume = itemView.findViewById(R.id.txtVolume);
            time = itemView.findViewById(R.id.txtTime);
            status = itemView.findViewById(R.id.txtStatus);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // No position means the row is no longer bound to an item, so there is no order to
            // open.
            if (position == RecyclerView.NO_POSITION) return;
            // The intent below carries nothing, so the chosen order is left in this static field
            // before the activity starts.
            Constants.PRODUCT_ORDER = mProductOrders.get(position);
            Intent w = new Intent(mContext, OrderDetailActivity.class);
            mContext.startActivity(w);
        }
    }
}
