/*
 * ArrayAdapter over BluetoothDevice objects that fills each row of the given layout with the
 * device's name and hardware address. The same list is passed to the superclass and kept in
 * mDevices, so getView reads the list the adapter counts.
 */
package ng.com.epump.station.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ng.com.epump.station.R;

public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {


    private LayoutInflater mLayoutInflater;
    private ArrayList<BluetoothDevice> mDevices;
    private int mViewResourceId;


    public DeviceListAdapter(Context context, int tvResourceId, ArrayList<BluetoothDevice> devices){
        super(context, tvResourceId,devices);
        this.mDevices = devices;

       mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       mViewResourceId = tvResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent){

        // A new row is inflated on every call, so convertView is never reused. With a null parent,
        // the root's layout parameters from the layout file are not applied.
        convertView = mLayoutInflater.inflate(mViewResourceId, null);

        BluetoothDevice device = mDevices.get(position);

        // A null entry yields an unfilled row. A layout that lacks either view ID simply leaves
        // that field out.
        if (device != null) {
            TextView deviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);
            TextView deviceAdress = (TextView) convertView.findViewById(R.id.tvDeviceAddress);

            if (deviceName != null) {
                deviceName.setText(device.getName());
            }

            if (deviceAdress != null) {
                deviceAdress.setText(device.getAddress());
            }
        }

        return convertView;
    }
}
