/*
 * Lets the user tick passengers from the cached passenger list and, on submit, writes the tick
 * marks back to MatrixCache and returns RESULT_OK to the calling screen. onCreate loads the list
 * from MatrixCache and builds an int array of marks parallel to it, either all zeros or a clone of
 * the marks saved earlier. The adapter reads and flips that array row by row, so toggles are
 * discarded unless the submit button hands the array to MatrixCache.setTFPassengersChosen.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;

import com.jalvetix.common.BaseListAdapter;
import com.jalvetix.common.NoScrollableListView;
import com.jalvetix.matrix.train.domain.PassengerItem;

import java.util.ArrayList;

public class TFTicketPassengers extends BaseActivity {
	

	private ArrayList<PassengerItem> passengerList;
	
	private NoScrollableListView passengerListView;
	
	private PassenagerAdapter listAdapter;
	
	private Button submit;
	
	public static final String PASSENGERS_COME = "PASSENGERS_COME";
	
	public static final String PASSENGERS_BACK = "PASSENGERS_BACK";
	
	/**
	 * One flag per entry of passengerList at the same index: 1 means chosen, 0 means not chosen.
	 */
	private int [] passengerChosen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_ticket_more_passenger);
		passengerList = MatrixCache.getTFPassengerList();
		// The saved array must be at least as long as passengerList, because getView indexes it by
		// row position; cloning lets the user back out without changing the cached marks.
		if(MatrixCache.getTFPassengersChosen() == null){
			passengerChosen = new int  [passengerList.size()];
		}else{
			passengerChosen = MatrixCache.getTFPassengersChosen().clone();
		}
		initView();
	}
	
	private void initView() {
		passengerListView = (NoScrollableListView) findViewById(R.id.tf_ticket_passenager);
		listAdapter = new PassenagerAdapter(this);
		passengerListView.setAdapter(listAdapter);
		listAdapter.setData(passengerList);
		submit = (Button) findViewById(R.id.submit_passenger);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The working array itself is stored, and the same intent that opened this screen
				// is returned as the result.
				MatrixCache.setTFPassengersChosen(passengerChosen);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}
	class PassenagerAdapter extends BaseListAdapter<PassengerItem> {
		

		public PassenagerAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.tf_ticket_more_passenager_item, null);
			}
			final ImageView choose = (ImageView) convertView.findViewById(R.id.tf_ticket_passenger_name_check);
			if(passengerChosen[position] == 1){
				choose.setImageResource(R.drawable.trainfinder_button_bg_check_on);
			}else{
				choose.setImageResource(R.drawable.trainfinder_button_bg_check_off);
			}
			final TextView name = (TextView) convertView.findViewById(R.id.tf_ticket_passenger_name);
			name.setText(getItem(position).passenger_name);
			// Tapping the icon or the whole row flips the same entry: 0 becomes 1 with the "on"
			// image, and any other value becomes 0 with the "off" image.
			choose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(passengerChosen[position] == 0){
						passengerChosen[position] = 1;
						choose.setImageResource(R.drawable.trainfinder_button_bg_check_on);
					}else{
						passengerChosen[position] = 0;
						choose.setImageResource(R.drawable.trainfinder_button_bg_check_off);
					}
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(passengerChosen[position] == 0){
						passengerChosen[position] = 1;
						choose.setImageResource(R.drawable.trainfinder_button_bg_check_on);
					}else{
						passengerChosen[position] = 0;
						choose.setImageResource(R.drawable.trainfinder_button_bg_check_off);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
	}

	@Override
	protected String getActionBarTitle() {
		return "常用乘客";
	}

	@Override
	protected String provideActionListKey() {
		return null;
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
		
	}
	
}
