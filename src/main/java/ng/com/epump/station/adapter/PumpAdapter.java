/*
 * Lists pumps in a RecyclerView with each pump's display name and, unless the screen's action
 * hides them, its opening reading, latest reading, last-seen time and the volume between the two
 * readings. A tap copies the tapped pump's details into adapter fields. gotToNextActivity then
 * saves them to the "credentialFile" preferences and static Constants, and routes by the action
 * and method from the constructor's Bundle, either to another activity or to the bottom sheet that
 * gotoTrans builds. The sheet's buttons read those same fields when pressed, so they act on the
 * last pump tapped. The routes that cast the context to Activity need it to be one.
 */
package ng.com.epump.station.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.CardActivity;
import ng.com.epump.station.PumpDetailsActivity;
import ng.com.epump.station.PumpTransactionActivity;
import ng.com.epump.station.QuickFuelActivity;
import ng.com.epump.station.R;
import ng.com.epump.station.RecordPumpTransactionActivity;
import ng.com.epump.station.TestingActivity;
import ng.com.epump.station.Service.TCPConnectionService;
import ng.com.epump.station.VoucherActivity;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.Util;

public class PumpAdapter extends RecyclerView.Adapter<PumpAdapter.ViewHolder> {

    private static final int LESS_OPTION = 2;
    private static final int FULL_OPTION = 1;
    /**
     * Both stay null when the constructor gets no Bundle. gotToNextActivity then takes the sales
     * route and, with no method, opens the bottom sheet.
     */
    private String mWhich;
    private String method;

    private LayoutInflater mInflater;
    private ArrayList<Pump> IPumps;
    private Context mContext;
    Intent intent;
    /**
     * This is set on every tap, as is pumpName. The fields from pumpId down to multiplierVolume
     * are refreshed only for rows not named "All", so after tapping "All" they still hold the last
     * other pump's values, or their defaults if none was tapped.
     */
    Pump pump;
    private String pumpName;
    private String pumpId;
    private String mSSID;
    private String mPassword;
    private double pumpPrice;
    private String ipAddress;
    private String productName;
    private String deviceName;
    private Dialog alert;
    private double multiplierPrice;
    private double multiplierVolume;
    private String role;
    private String saleMode = "";
    private String conn_pref = "";
    private String companyId = "";
    private int mWhat;

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private BottomSheetDialog bottomSheetDialog;

    // data is passed into the constructor
    public PumpAdapter(Context context, List<Pump> pumps, int what, Bundle b) {
        try {
            mWhat = what;
            if (b != null) {
                // With a Bundle present, a missing key gives "trans" for the action and "voucher"
                // for the method, so method is null only when there is no Bundle.
                mWhich = b.getString("action", "trans");
                method = b.getString("method", "voucher");
            }
            this.mContext = context;
            this.IPumps = (ArrayList<Pump>) pumps;
            this.mInflater = LayoutInflater.from(this.mContext);
            // ROLE and COMPANY_ID default to empty strings when unset. The same editor is reused
            // by gotToNextActivity to save the chosen pump.
            settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
            editor = settings.edit();
            companyId = settings.getString("COMPANY_ID", "");
            role = settings.getString("ROLE", "");
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            saleMode = sp.getString("authorization_preference", "");
            conn_pref = PreferenceManager.getDefaultSharedPreferences(context).getString("connection_preference", "GPRS");
        } catch (Exception e) {

        }
    }

    // inflates the row layout from xml when needed
    @Override
    public PumpAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.lv_pump_new, parent, false);
        return new PumpAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PumpAdapter.ViewHolder holder, int position) {
        try {
            if (position >= 0) {
                Pump pump = IPumps.get(position);
                holder.name.setText(String.valueOf(pump.getDisplayName()));

                // The "sub branch manager" role is shown the manually recorded readings, and other
                // roles the opening and current readings. In both cases the volume is latest minus
                // opening, so an opening of 1,000 and a latest reading of 1,250 give 250 before
                // Util.decThousand formats it.
                if (role.equalsIgnoreCase("sub branch manager")) {
                    holder.openingReading.setText(Util.decThousand(pump.getManualOpeningReading()));
                    holder.lastReading.setText(Util.decThousand(pump.getManualClosingReading()));
                    holder.transTime.setText(pump.getLastSeen());
                    String val = Util.decThousand((pump.getManualClosingReading() - pump.getManualOpeningReading()));
                    holder.transVolume.setText(val);
                } else {
                    holder.openingReading.setText(Util.decThousand(pump.getOpeningReading()));
                    holder.lastReading.setText(Util.decThousand(pump.getCurrentReading()));
                    holder.transTime.setText(pump.getLastSeen());
                    String val = Util.decThousand((pump.getCurrentReading() - pump.getOpeningReading()));
                    holder.transVolume.setText(val);
                }
            }
        } catch (Exception e) {

        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return IPumps.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView openingReading;
        TextView lastReading;
        TextView transTime;
        TextView transVolume;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.txtPumpName);
            openingReading = itemView.findViewById(R.id.txtOpeningReading);
            lastReading = itemView.findViewById(R.id.txtPumpReading);
            transVolume = itemView.findViewById(R.id.txtTotalVolume);
            transTime = itemView.findViewById(R.id.txtTransTime);

            // The four reading views are hidden only when an action was given and it is not
            // "trans"; having no Bundle counts as "trans" here.
            if (mWhich != null && !mWhich.equalsIgnoreCase("trans")) {
                openingReading.setVisibility(View.GONE);
                lastReading.setVisibility(View.GONE);
                transTime.setVisibility(View.GONE);
                transVolume.setVisibility(View.GONE);
            } else {
                openingReading.setVisibility(View.VISIBLE);
                lastReading.setVisibility(View.VISIBLE);
                transTime.setVisibility(View.VISIBLE);
                transVolume.setVisibility(View.VISIBLE);
            }

            // This overrides the time view set just above. For a sub branch manager the time is
            // hidden even on "trans", and for any other role it is shown even when the action hid
            // the other three: with action "eod", such a role sees the time alone.
            if (role.equalsIgnoreCase("sub branch manager")) {
                transTime.setVisibility(View.GONE);
            } else
                transTime.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the adapter is updating or the row is being removed, so
            // the tap is ignored rather than used to index the list.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            pump = IPumps.get(position);
            pumpName = pump.getName();
            if (!pumpName.equalsIgnoreCase("All")) {
                pumpId = pump.getId().toString();
                pumpPrice = pump.getCurrentSellingPrice();
                mSSID = pump.getSSID();
                mPassword = pump.getPassword();
                productName = pump.getProductName();
                ipAddress = pump.getIpAddress();
                deviceName = pump.getDeviceName();
                multiplierPrice = pump.getPOSMultiplierPrice();
                multiplierVolume = pump.getPOSMultiplierVolume();
            }
            gotToNextActivity();
        }
    }

    /**
     * Saves the selection, then routes. Null, empty or "sales" goes by method, and voucher, card
     * and phone finish this activity. "eod" opens the pump's transactions, and "trans" opens the
     * bottom sheet, and "console" opens the pump's TCP console. Any other action only saves.
     */
    private void gotToNextActivity() {
        // The name is applied here on its own, since the branch below is skipped for "All".
        editor.putString("PUMP_NAME", pumpName);
        editor.apply();
        if (!pumpName.equalsIgnoreCase("All")) {
            // These static Constants fields hold the chosen pump's credentials, address and name
            // for the rest of the process, alongside the preference copies written below.
            Constants.SSID = mSSID;
            Constants.PASSWORD = mPassword;
            Constants.IP_ADDRESS = ipAddress;
            Constants.PUMPNAME = pumpName;
            // The price and multipliers are narrowed from double to float because
            // SharedPreferences stores no doubles.
            editor.putFloat("PUMP_PRICE", (float) pumpPrice);
            editor.putString("IP_ADDRESS", ipAddress);
            editor.putString("SSID", mSSID);
            editor.putString("PASSWORD", mPassword);
            // The pump's own keys, which PumpDetailsActivity's price change joins the pump's Wi-Fi with.
            editor.putString(pumpName + "_SSID", mSSID);
            editor.putString(pumpName + "_PASSWORD", mPassword);
            editor.putString("PRODUCT", productName);
            editor.putFloat("MUL_PRICE", (float) multiplierPrice);
            editor.putFloat("MUL_VOLUME", (float) multiplierVolume);
            editor.apply();
        }
        if (mWhich == null || mWhich.isEmpty() || mWhich.equalsIgnoreCase("sales")) {
            // This is reached only with no Bundle, since a Bundle without "method" yields
            // "voucher". A method other than the three below does nothing after the save.
            if (method == null) {
                gotoTrans();
            } else if (method.equalsIgnoreCase("voucher")) {
                // Each payment route passes its own integer action (1, 2 or 3) and finishes the
                // list, which needs the context to be an Activity.
                intent = new Intent(mContext, VoucherActivity.class);
                intent.putExtra("action", 1);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            } else if (method.equalsIgnoreCase("card")) {
                intent = new Intent(mContext, CardActivity.class);
                intent.putExtra("action", 2);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            } else if (method.equalsIgnoreCase("phone")) {
                intent = new Intent(mContext, QuickFuelActivity.class);
                intent.putExtra("action", 3);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
        } else if (mWhich.equalsIgnoreCase("eod")) {
            // Unlike the sheet's view option, this route passes the pump name and display name
            // separately and sends the action as the string "eod". pumpId is the one saved at the
            // last tap on a row not named "All".
            intent = new Intent(mContext, PumpTransactionActivity.class);
            intent.putExtra("PUMP_ID", pumpId);
            intent.putExtra("PUMP_NAME", pumpName);
            intent.putExtra("PUMP_DISPLAY_NAME", pump.getDisplayName());
            if (mWhich.equalsIgnoreCase("eod"))
                intent.putExtra("action", mWhich);
            mContext.startActivity(intent);
        } else if (mWhich.equalsIgnoreCase("trans")) {
            gotoTrans();
        } else if (mWhich.equalsIgnoreCase("console")) {
            // Home's connection manager: the pump's TCP console, as SalesPumpActivity routes it;
            // the constructor keeps the pump's address for the service that the console starts.
            new TCPConnectionService((Activity) mContext, ipAddress, Constants.TCP_SERVER_PORT, pumpName, null);
            mContext.startActivity(new Intent(mContext, TestingActivity.class));
        }
    }

    void gotoTrans() {
        // A new sheet is inflated on every call, with a null parent because it goes into a dialog.
        // The listeners below read the adapter's pump fields when clicked, not when they are set.
        View sheetView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.pump_action_bottom_sheet, null);
        RelativeLayout rlDetail = sheetView.findViewById(R.id.rlDetail);
        RelativeLayout rlViewTrans = sheetView.findViewById(R.id.rlViewTransactions);
        RelativeLayout rlRecordTrans = sheetView.findViewById(R.id.rlRecordTransaction);

        TextView txtDismiss = sheetView.findViewById(R.id.txtClose);

        // Sub branch managers see only the transaction view and close options.
        if (role.equalsIgnoreCase("sub branch manager")) {
            rlDetail.setVisibility(View.GONE);
            rlRecordTrans.setVisibility(View.GONE);
        } else {
            rlDetail.setVisibility(View.VISIBLE);
            rlRecordTrans.setVisibility(View.VISIBLE);
        }

        rlDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option cancels the sheet before leaving. Only this details route also
                // finishes the list activity, so pressing back from the other two returns to the
                // list.
                if (bottomSheetDialog != null)
                    bottomSheetDialog.cancel();
                intent = new Intent(mContext, PumpDetailsActivity.class);
                intent.putExtra("PUMP_ID", pumpId);
                // pump is the tapped row, while pumpId comes from the last tap on a row not named
                // "All", so for the "All" row these two can describe different pumps.
                intent.putExtra("BRANCH_ID", pump.getBranchId().toString());
                intent.putExtra("PUMP_NAME", pump.getName());
                intent.putExtra("IP_ADDRESS", pump.getIpAddress());
                intent.putExtra("TOTAL_VOLUME", pump.getTotalVolume());
                intent.putExtra("TOTAL_SALE", pump.getTotalSale());
                intent.putExtra("TRANS_DATE", pump.getLastTransactionTime());
                intent.putExtra("TRANS_VOLUME", pump.getLastTransactionVolume());
                intent.putExtra("PUMP_OPENING", pump.getOpeningReading());
                // PUMP_READING carries the closing reading, not the current reading shown in the
                // list.
                intent.putExtra("PUMP_READING", pump.getClosingReading());
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
        });

        rlViewTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null)
                    bottomSheetDialog.cancel();
                intent = new Intent(mContext, PumpTransactionActivity.class);
                intent.putExtra("PUMP_ID", pump.getId().toString());
                intent.putExtra("PUMP_NAME", pump.getDisplayName());
                // The action extra changes type: it is the integer 1 for "eod" and otherwise the
                // action string itself, which may be null, so the receiver must read it by the
                // matching type.
                if (mWhich != null && mWhich.equalsIgnoreCase("eod"))
                    intent.putExtra("action", 1);
                else
                    intent.putExtra("action", mWhich);
                mContext.startActivity(intent);
            }
        });

        rlRecordTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null)
                    bottomSheetDialog.cancel();
                intent = new Intent(mContext, RecordPumpTransactionActivity.class);
                intent.putExtra("PUMP_ID", pump.getId().toString());
                // COMPANY_ID is added only when the stored value is non-empty, since its
                // preference default is an empty string.
                if (companyId != null && !companyId.isEmpty())
                    intent.putExtra("COMPANY_ID", companyId);
                intent.putExtra("BRANCH_ID", pump.getBranchId().toString());
                intent.putExtra("PUMP_NAME", pump.getName());
                intent.putExtra("LAST_READING", pump.getLastReading());
                intent.putExtra("MANUAL_READING", pump.getManualClosingReading());
                mContext.startActivity(intent);
            }
        });

        txtDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null)
                    bottomSheetDialog.cancel();
            }
        });

        // The dialog is created after the listeners are attached, but they read this field only
        // when clicked, so they cancel this dialog. Each call replaces the field with a fresh
        // dialog.
        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }
}
