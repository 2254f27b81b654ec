/*
 * Shows tanks in a RecyclerView, one row each, with name, product, capacity, current volume and a
 * wave gauge coloured by how full the tank is. A tap on a row opens a bottom sheet whose Detail
 * and Dip entries close the sheet and start TankDetailsActivity or DippingActivity, with the
 * tank's values as intent extras. Dip is hidden for the sub branch manager role. The adapter reads
 * the caller's list in place through ITanks, and the most recently opened sheet is held in
 * bottomSheetDialog so that its entries can cancel it.
 */
package ng.com.epump.station.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import me.itangqi.waveloadingview.WaveLoadingView;

import ng.com.epump.station.DippingActivity;
import ng.com.epump.station.R;
import ng.com.epump.station.TankDetailsActivity;
import ng.com.epump.station.model.Tank;
import ng.com.epump.station.model.Util;

public class TankAdapter extends RecyclerView.Adapter<TankAdapter.ViewHolder> {
    /**
     * Public, and the same list object the caller passed, since the cast below does not copy it.
     */
    public ArrayList<Tank> ITanks;
    private Context mContext;
    private LayoutInflater mInflater;
    private String mRole;
    private BottomSheetDialog bottomSheetDialog;

    // data is passed into the constructor
    public TankAdapter(Context context, List<Tank> data, String role) {
        try {
            this.mContext = context;
            // The data must be an ArrayList. The cast shares the swallowed try block, so any other
            // List type leaves ITanks, mInflater and mRole unset.
            this.ITanks = (ArrayList<Tank>) data;
            this.mInflater = LayoutInflater.from(this.mContext);
            mRole = role;
        } catch (Exception ignored){}
    }

    // inflates the row layout from xml when needed
    @Override
    public TankAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.lv_tank, parent, false);
        return new TankAdapter.ViewHolder(view);
    }

    // binds the data to the view in each row
    @Override
    public void onBindViewHolder(TankAdapter.ViewHolder holder, int position) {
        try {
            // A negative position skips binding. If a getter or resource lookup throws, the error
            // is logged, and the views not yet set keep their recycled content.
            if (position >= 0) {
                Tank tank = ITanks.get(position);
                holder.name.setText(tank.getName());
                holder.product.setText(tank.getProductName());
                holder.capacity.setText(String.format("%s ltr(s)", Util.decThousand(tank.getMaxCapacity())));
                holder.currentVolume.setText(String.format("%s ltr(s)", Util.decThousand(tank.getCurrentVolume())));

                // Fill level as a whole percentage of max capacity, which picks the wave colour
                // and the gauge height.
                int rate = (int) Math.round(((tank.getCurrentVolume() / tank.getMaxCapacity()) * 100));

                // Bands: up to 30 is red, 31 to 40 is orange, 41 to 69 is blue, and 70 or more is
                // green.
                if (rate <= 30) {
                    holder.tankwaveLoadingView.setWaveColor(mContext.getResources().getColor(R.color.colorRed));
                } else if (rate <= 40) {
                    holder.tankwaveLoadingView.setWaveColor(mContext.getResources().getColor(R.color.colorOrange));
                } else if (rate < 70) {
                    holder.tankwaveLoadingView.setWaveColor(mContext.getResources().getColor(R.color.colorBlue));
                } else {
                    // In the green band the gauge shows 3 less than the computed rate, so a full
                    // tank at 100 is drawn at 97.
                    rate -= 3;
                    holder.tankwaveLoadingView.setWaveColor(mContext.getResources().getColor(R.color.colorGreen));
                }

                holder.tankwaveLoadingView.setProgressValue(rate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return ITanks.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, product, capacity, currentVolume;
        WaveLoadingView tankwaveLoadingView;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.txtTankName);
            product = (TextView) itemView.findViewById(R.id.txtProduct);
            capacity = (TextView) itemView.findViewById(R.id.txtTankCapacity);
            currentVolume = (TextView) itemView.findViewById(R.id.txtCurrentVolume);
            tankwaveLoadingView = (WaveLoadingView) itemView.findViewById(R.id.tankwaveLoadingView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION is returned while the row is not bound to an adapter position; the click
            // is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            final Tank tank = ITanks.get(position);

            // mContext must be an Activity, since the sheet layout is inflated through the
            // Activity's inflater.
            View v1 = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tank_action_bottom_sheet, null);
            RelativeLayout rlDetail = (RelativeLayout) v1.findViewById(R.id.rlDetail);
            RelativeLayout rlDip = (RelativeLayout) v1.findViewById(R.id.rlDip);
            TextView txtClose = (TextView) v1.findViewById(R.id.txtClose);

            // Compared ignoring case; any other role, including an empty one, shows the Dip entry.
            if (mRole.equalsIgnoreCase("sub branch manager")) {
                rlDip.setVisibility(View.GONE);
            } else {
                rlDip.setVisibility(View.VISIBLE);
            }

            rlDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheetDialog != null)
                        bottomSheetDialog.cancel();
                    details(tank);
                }
            });

            rlDip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheetDialog != null)
                        bottomSheetDialog.cancel();
                    dip(tank);
                }
            });

            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheetDialog != null)
                        bottomSheetDialog.cancel();
                }
            });

            // A new dialog is made on each click. The field then points to it, so the entries
            // above cancel this sheet, which they read when clicked.
            bottomSheetDialog = new BottomSheetDialog(mContext);
            bottomSheetDialog.setContentView(v1);
            bottomSheetDialog.show();
        }
    }

    private void details(Tank tank) {
        Intent intent = new Intent(mContext, TankDetailsActivity.class);

        // The ID is sent as text via toString, and DippingActivity gets it in the same form.
        intent.putExtra("TANK_ID", tank.getId().toString());
        intent.putExtra("TANK_NAME", tank.getName());
        intent.putExtra("PRODUCT", tank.getProductName());
        intent.putExtra("CURRENT_VOLUME", tank.getCurrentVolume());
        intent.putExtra("MAX_CAPACITY", tank.getMaxCapacity());
        intent.putExtra("LAST_FILL_DATE", tank.getLastFillDate());
        intent.putExtra("LAST_FILL_VOLUME", tank.getLastFillVolume());
        intent.putExtra("LAST_ATG_DATE", tank.getLastATGDate());
        intent.putExtra("LAST_ATG_VOLUME", tank.getATGVolume());

        mContext.startActivity(intent);
    }

    private void dip(Tank tank) {
        Intent intent = new Intent(mContext, DippingActivity.class);
        intent.putExtra("TANK_ID", tank.getId().toString());
        intent.putExtra("BRANCH_ID", tank.getBranchId().toString());

        mContext.startActivity(intent);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so a row's ID changes when rows before it are added or
        // removed.
        return position;
    }
}
