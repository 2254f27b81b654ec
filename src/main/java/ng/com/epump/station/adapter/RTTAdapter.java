/*
 * Backs a spinner whose rows pair a title with a checkbox tied to the selected flag of an
 * RTTStateVO. The same row is used for the closed view and the drop-down view. getCustomView
 * copies each item's flag into the checkbox and writes user toggles back into the list given to
 * the constructor. isFromView is raised only while the model state is being applied, so that
 * programmatic change is not written back as a user toggle.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.steps.RTTStateVO;

public class RTTAdapter extends ArrayAdapter<RTTStateVO> {

    private Context mContext;
    private ArrayList<RTTStateVO> listState;
    private RTTAdapter myAdapter;
    /**
     * True only around the setChecked call in getCustomView; the checkbox listener ignores changes
     * while it is set.
     */
    private boolean isFromView = false;

    public RTTAdapter(Context context, int resource, List<RTTStateVO> objects) {
        super(context, resource, objects);
        mContext = context;
        // The cast requires an ArrayList; any other List type throws ClassCastException here.
        listState = (ArrayList<RTTStateVO>) objects;
        myAdapter = RTTAdapter.this;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder mViewHolder;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            convertView = vi.inflate(R.layout.rtt_spinner_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mTextView = convertView.findViewById(R.id.text);
            mViewHolder.mCheckBox = convertView.findViewById(R.id.checkRTT);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.mTextView.setText(listState.get(position).getTitle());

        // The flag is needed because setChecked fires the listener left from the row's previous
        // binding; without it, recycling a row would copy this item's state into the earlier item.
        isFromView = true;
        mViewHolder.mCheckBox.setChecked(listState.get(position).isSelected());
        isFromView = false;

        // Hide the checkbox for the first item
        if (position == 0) {
            mViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
        } else {
            // Set visible again explicitly, because a recycled row may have come from position 0.
            mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
        }

        mViewHolder.mCheckBox.setTag(position);
        // Each bind replaces any earlier listener; the new one writes the toggle to the item at
        // the position captured when this row was bound.
        mViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int getPosition = (Integer) buttonView.getTag();
                if (!isFromView) {
                    listState.get(position).setSelected(isChecked);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView mTextView;
        private CheckBox mCheckBox;
    }
}
