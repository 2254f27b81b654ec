/*
 * Lists POS terminal numbers, each with an amount field, and writes what is typed straight into
 * the shared Constants.STEPPER_DATA as a list of PosDTO entries. Binding only sets the terminal
 * label. The amount watcher is attached whenever a row is attached to the window. On each text
 * change the watcher reads the row's current terminal label, updates the matching entry or adds a
 * new one, and stores the list back with setPosTrans.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.steps.PosDTO;

public class POSAdapter extends RecyclerView.Adapter<POSAdapter.ViewHolder> {

    private List<String> mTerminals;
    private LayoutInflater mInflater;
    private Context mContext;

    // data is passed into the constructor
    public POSAdapter(Context context, List<String> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mTerminals = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.pos_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String terminal = mTerminals.get(position);
        holder.txtTerminal.setText(terminal);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The watcher from an earlier attach is removed before a new one is added, so a holder
        // attached several times runs only one watcher.
        if (holder.amountWatcher != null)
            holder.txtAmount.removeTextChangedListener(holder.amountWatcher);
        holder.amountWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //amount
                double a = 0;
                // Empty text counts as 0. Text that is not a number, such as "." or "-", also
                // counts as 0.
                if (s.toString().isEmpty())
                    a = 0;
                else
                    a = Util.parseOrZero(s.toString());

                // The list is read fresh on every change, so edits from different rows all land in
                // one shared list.
                List<PosDTO> posDTOS = Constants.STEPPER_DATA.getPosTrans();
                // The terminal is read from the label when the text changes, so the amount goes to
                // whichever terminal the holder shows at that moment.
                String terminal = holder.txtTerminal.getText().toString();
                PosDTO posDTO;

                // Typing 2500 fires four changes, giving 2, 25, 250 and 2500 in turn. Each one
                // overwrites the same entry, so only the last value remains.
                if (posDTOS != null && posDTOS.size() > 0) {

                    boolean exist = false;

                    for (PosDTO item: posDTOS) {
                        // Matching ignores case, and every entry with that terminal number gets
                        // the new amount.
                        if (item.getTerminalNo().equalsIgnoreCase(terminal)) {
                            exist = true;

                            int index = posDTOS.indexOf(item);
                            if (index >= 0) {
                                item.setAmount(a);
                                posDTOS.set(index, item);
                            } else {
                                posDTOS.add(item);
                            }
                        }
                    }

                    // A terminal not yet in the list gets one new entry, so the list grows by at
                    // most one per change.
                    if (!exist) {
                        posDTO = new PosDTO();
                        posDTO.setTerminalNo(terminal);
                        posDTO.setAmount(a);
                        posDTOS.add(posDTO);
                    }

                } else {

                    // A null or empty list is replaced by a new list that holds only this
                    // terminal's entry.
                    posDTOS = new ArrayList<>();
                    posDTO = new PosDTO();
                    posDTO.setTerminalNo(terminal);
                    posDTO.setAmount(a);
                    posDTOS.add(posDTO);
                }

                // The list is stored back even when it was updated in place, which also covers a
                // new list made above.
                Constants.STEPPER_DATA.setPosTrans(posDTOS);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        holder.txtAmount.addTextChangedListener(holder.amountWatcher);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mTerminals.size();
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTerminal;
        EditText txtAmount;
        /**
         * Holds the watcher added on the last attach so that it can be removed before the next one
         * is added.
         */
        TextWatcher amountWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTerminal = itemView.findViewById(R.id.txtTerminal);
            txtAmount = itemView.findViewById(R.id.txtAmount);
        }
    }
}
