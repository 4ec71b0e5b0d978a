/*
 * Binds a list of passengers to rows that show each name and a check image. The image is on when
 * the passenger also appears in a second list of added passengers. The added list can be swapped
 * through refreshAddPassengerList, which redraws the rows. A row counts as added when its
 * passenger_id_no matches.
 */
package cn.jalvetix.matrix.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

import com.jalvetix.matrix.train.domain.PassengerItem;

import java.util.List;

public class TFSavedPassengerAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Both lists are held by reference; a null passenger list yields zero rows and a null item.
	 */
	private List<PassengerItem> mPassengerList = null;
	private List<PassengerItem> mAddedPassengerList = null;


	public TFSavedPassengerAdapter(Context context, List<PassengerItem> list, List<PassengerItem> passengerListAdded) {
		mPassengerList = list;
		mAddedPassengerList = passengerListAdded;
		mContext = context;
	}
	
	
	/**
	 * Replaces the added list and calls notifyDataSetChanged so visible rows recompute their check
	 * state.
	 */
	public void refreshAddPassengerList(List<PassengerItem> passengerListAdded){
		this.mAddedPassengerList = passengerListAdded;
	    notifyDataSetChanged();		
	}

	@Override
	public int getCount() {
		return mPassengerList != null ? mPassengerList.size(): 0;
	}

	@Override
	public PassengerItem getItem(int position) {
		return mPassengerList != null ? mPassengerList.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given and inflates the layout only for new rows.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tf_single_select_item_for_passenger, null);
		PassengerItem info = getItem(position);
		if(info!=null){
			TextView tvName = ((TextView)convertView.findViewById(R.id.train_ticket_detail_passenger_list_item_passenger_name));
			tvName.setText(info.passenger_name);
			ImageView checkIMG = ((ImageView)convertView.findViewById(R.id.train_ticket_detail_passenger_list_item_passenger_check));
			if(this.isPassengerContainedInList(info, mAddedPassengerList)){
				checkIMG.setImageResource(R.drawable.trainfinder_button_bg_check_on);
		    }else{
		    	checkIMG.setImageResource(R.drawable.trainfinder_button_bg_check_off);
		    }
		}
		return convertView;
	}
	
	
	
	/**
	 * Scans the added list for an entry with an equal passenger_id_no; a null passenger, a null
	 * added list or a passenger with a null id number returns false.
	 */
	private boolean isPassengerContainedInList(PassengerItem passenger, List<PassengerItem> passengetListAdded) {
		
		if(passenger!=null && this.mAddedPassengerList!=null){
			for(int i=0; i<this.mAddedPassengerList.size(); i++){
				if(passengetListAdded.get(i)!=null && passenger.passenger_id_no!=null 
				&& passenger.passenger_id_no.equals(this.mAddedPassengerList.get(i).passenger_id_no)){
					return true;
				}
			}
		}
		
		return false;
	}

}
