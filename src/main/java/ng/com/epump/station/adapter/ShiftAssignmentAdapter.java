/*
 * Shows shift assignments in a RecyclerView and lets a long press close an open one through
 * BranchPresenter. Each row shows the pump, the staff name, the opening reading and, only when
 * set, the closing reading. A long press on a row that has a closing reading only shows an alert.
 * Otherwise a confirm dialog builds a close-shift payload from the assignment's shift id, replaces
 * itself with a loader and calls closeShift. The alert field holds whichever dialog is current,
 * and closeShift depends on alert and reqPayload having been set by that confirm step first.
 */
package ng.com.epump.station.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.R;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.ShiftAssignment;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class ShiftAssignmentAdapter extends RecyclerView.Adapter<ShiftAssignmentAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ShiftAssignment> IShiftAssignments;
    private LayoutInflater mInflater;
    PayloadBuilder builder;
    /**
     * Obtained once as a shared instance in the constructor, and used only by closeShift.
     */
    BranchPresenter presenter;
    /**
     * Built in the confirm click and read by closeShift, so it must be set before closeShift runs.
     */
    Payload reqPayload;
    /**
     * Dismiss handlers read this field when clicked, so each one closes whatever dialog it refers
     * to at that moment.
     */
    Dialog alert;

    public ShiftAssignmentAdapter(Context context, List<ShiftAssignment> list) {
        try {
            mContext = context;
            // The cast needs an ArrayList; otherwise the exception is swallowed and neither the
            // inflater nor the presenter is set.
            IShiftAssignments = (ArrayList<ShiftAssignment>) list;
            mInflater = LayoutInflater.from(mContext);
            presenter = BranchPresenter.getInstance();
        } catch (Exception ex) {
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.lv_shift_assignment, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShiftAssignmentAdapter.ViewHolder holder, int pos) {
        if (pos >= 0) {
            try {
                ShiftAssignment shift = IShiftAssignments.get(pos);

                // String.valueOf shows a null pump name as "null" instead of throwing.
                holder.pumpName.setText(String.valueOf(shift.getPumpName()));
                holder.staffName.setText(shift.getFirstName() + " " + shift.getLastName());
                holder.openingRead.setText("Opening:  " + Util.decThousand(shift.getOpeningReading()));

                // A null closing reading marks the assignment as still open, so the closing label
                // is hidden.
                if (shift.getClosingReading() == null) {
                    holder.closingRead.setVisibility(View.GONE);
                } else {
                    // Made visible again because a recycled holder may have hidden it for an open
                    // assignment.
                    holder.closingRead.setVisibility(View.VISIBLE);
                    // The null check above guards this doubleValue call on the boxed reading.
                    holder.closingRead.setText("Closing:  " + Util.decThousand(shift.getClosingReading().doubleValue()));
                }

            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return IShiftAssignments.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView staffName;
        TextView pumpName;
        TextView openingRead;
        TextView closingRead;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            staffName = itemView.findViewById(R.id.txtStaffName);
            pumpName = itemView.findViewById(R.id.txtPumpName);
            openingRead = itemView.findViewById(R.id.txtOpening);
            closingRead = itemView.findViewById(R.id.txtClosing);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            // Final so the anonymous click handlers below can capture it.
            final int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return false;
            final ShiftAssignment shiftAssignment = IShiftAssignments.get(pos);

            // An already closed assignment gets only an informational alert, and no request is
            // built.
            if (shiftAssignment.getClosingReading() != null) {
                alert = Util.alert("Closed Shift Assignment", "Shift Assignment has already been closed", (Activity) mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            } else {
                // Set the EditText input type programmatically
                final EditText input = new EditText(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

                alert = Util.alert("Close Shift Assignment", "Are you sure you want to close this shift Assignment?", (Activity) mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh builder on each confirm, so nothing from an earlier close
                        // carries over into the payload.
                        builder = new PayloadBuilder();
                        builder.setShiftId(shiftAssignment.getShiftId());
                        reqPayload = builder.closeShiftPayload();

                        alert.dismiss();
                        // The loader replaces the confirm dialog in the shared field; closeShift
                        // shows it and dismisses it when the presenter answers.
                        alert = Util.loader("Closing shift Assignment...", (Activity) mContext);

                        closeShift();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });
            }

            // Returning true marks the long press as handled.
            return true;
        }
    }

    public void closeShift() {

        alert.show();
        presenter.closeShift(reqPayload, new Callbacks.OnCloseShiftComplete() {
            @Override
            public void onSuccess(String response, String error) {
                alert.dismiss();
                // A null response is treated as a failure; the error text is parsed as JSON and
                // its "message" shown, so {"message":"Shift not found"} shows "Shift not found".
                // If parsing fails, the exception's own message is shown instead.
                if (response == null) {
                    try {
                        JSONObject obj = new JSONObject(error);
                        alert = Util.alert("Error", obj.getString("message"), (Activity) mContext, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception e) {
                        alert = Util.alert("Error", e.getMessage(), (Activity) mContext, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }

                } else {
                    alert = Util.alert("Successful", "Shift Closed", (Activity) mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    }, true);
                }
            }

            @Override
            public void onError(String message, String error) {
                // On this path the presenter's message is shown as is, with no JSON parsing.
                alert.dismiss();
                alert = Util.alert("Error", message, (Activity) mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }
}
