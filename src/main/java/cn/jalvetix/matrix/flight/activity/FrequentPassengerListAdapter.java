/*
 * Fills a multi-select ListView of frequent passengers. Each row shows the name, type, birthday
 * and certificate. Its checkbox mirrors the ListView's checked state, and tapping a row writes the
 * new state back with setItemChecked, so the ListView owns the selection. getView casts its
 * parent, so the parent must be a ListView.
 */
package cn.jalvetix.matrix.flight.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.flight.item.FlightPassengerItem;

import java.util.List;

public class FrequentPassengerListAdapter extends BaseAdapter {

    private Context mContext;
    private List<FlightPassengerItem> mPassengerList;
    private boolean flag;

    public FrequentPassengerListAdapter(Context context) {
        mContext = context;
        flag = false;
    }

    /**
     * The reference is kept without calling notifyDataSetChanged, so the list does not redraw by
     * itself. A null list gives zero rows.
     */
    public void setData(List<FlightPassengerItem> passengerList) {
        mPassengerList = passengerList;
    }

    public void setEditState(boolean flag) {
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return mPassengerList == null ? 0 :mPassengerList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when no list is set. A position out of range throws from List.get.
        FlightPassengerItem passenger = null;
        if (mPassengerList != null) {
            passenger = mPassengerList.get(position);
        }
        return passenger;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids hold only while the list order is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        FlightPassengerItem passenger = (FlightPassengerItem) getItem(position);

        // Rows are reused, so every field below, including the checkbox and its listener, is set
        // again on each call.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_flight_contact_passenger_list_item, null);
        }

        final TextView passengerName = (TextView) convertView.findViewById(R.id.passenger_name);
        final TextView passengerType = (TextView) convertView.findViewById(R.id.passenger_type);
        final TextView passengerCertificateType = (TextView) convertView.findViewById(R.id.certificate_type);
        final TextView passengerCertificateNum = (TextView) convertView.findViewById(R.id.certificate_num);
        final TextView passengerBirthday = (TextView) convertView.findViewById(R.id.passenger_birthday);

        final CheckBox selectedPassengerCheckbox = (CheckBox) convertView.findViewById(R.id.selected_passenger_checkbox);

        // The listener is bound again on each call so that the position it captures matches the
        // row it is now showing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedPassengerCheckbox.isChecked()) {
                    selectedPassengerCheckbox.setChecked(false);
                } else {
                    selectedPassengerCheckbox.setChecked(true);
                }
                ((ListView) parent).setItemChecked(position, selectedPassengerCheckbox.isChecked());
            }
        });
        // Restoring the state from the ListView keeps a reused row from showing the previous row's
        // check.
        selectedPassengerCheckbox.setChecked(((ListView) parent).isItemChecked(position));

        if (passenger != null) {
            passengerName.setText(passenger.getName());
            // Type and birthday are left blank when their text contains 未知. Both getters must
            // return non-null, or contains throws.
            if(!passenger.getTypeDisc().contains("未知")){
            	passengerType.setText(passenger.getTypeDisc());
            } else {
            	passengerType.setText("");
            }
            if(!passenger.getBirthday().contains("未知")){
            	
            	 passengerBirthday .setText( passenger.getBirthday());

            } else {
            	passengerBirthday.setText("");
            }
            passenger.getCertificateTypeDisc();
            String typeStr =passenger.getCertificateTypeDisc();
            // A colon is added so the certificate type reads as a label before the number.
            passengerCertificateType.setText(typeStr+":");
            passengerCertificateNum.setText(passenger.getCertificateNumber());
        } 
        return convertView;
    }
}
