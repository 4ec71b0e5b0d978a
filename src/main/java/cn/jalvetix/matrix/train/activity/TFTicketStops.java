/*
 * Shows the stops of one train as a vertical list and highlights the stations the user travels
 * from and to. initData picks one of two sources from the cached login status. For a 12306 login
 * it runs the "action_get_stop_list" hand action and reads the parsed result from
 * MatrixApplication.mDataSource in onHttpDownLoadDone. Otherwise it calls TrainAgentController for
 * GET_TRAIN_SCHEDULE and handles the answer in succeed, fail or occurException. Both sources
 * become TFStopItem objects, and setView appends one row per stop. Missing data or a failed
 * request ends in emptyView.
 */
package cn.jalvetix.matrix.train.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFStopItem;
import cn.jalvetix.matrix.model.item.train.TFStopListResult;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.train.control.TrainAgentController;
import cn.jalvetix.matrix.train.rules.ActionHelper;
import cn.jalvetix.matrix.train.rules.DataItem;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.matrix.train.domain.StationSchedule;
import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;
import com.jalvetix.matrix.train.response.GetTrainScheduleResponse;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TFTicketStops extends BaseActivity implements ControllerListener<GetTrainScheduleResponse> {

	private String trainNo;
	private String trainFrom;
	private String trainTo;
	
	public static final String TRAIN_NO = "TRAIN_NO";
	public static final String TRAIN_FROM = "TRAIN_FROM";
	public static final String TRAIN_TO = "TRAIN_TO";
	
	private List<TFStopItem> stopList;

	private ActionHelper mHelper;
	
	private int[] mStopListConfig;
	
	private LinearLayout mStopsParent;
	
	private ViewGroup parent;
	
	private boolean mIsTrainIka;
	
	private static final String NO_START_ARRIVE_TIME_STRING = "----";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		trainNo = getIntent().getStringExtra(TRAIN_NO);
		trainFrom = getIntent().getStringExtra(TRAIN_FROM);
		trainTo = getIntent().getStringExtra(TRAIN_TO);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_ticket_stops);
		// initData must run before the branch, because it sets mIsTrainIka and, on the 12306 path,
		// mHelper.
		initData();
		if (!mIsTrainIka) {
			runHandAction("action_get_stop_list");
		} else {
			//通过系统的接口获取
			getStopListFromIka();
		}
	}
	
	/**
	 * 爱卡系统获取经过车站列表
	 */
	private void getStopListFromIka() {
		// The matching endLoading call is made in succeed, fail and occurException.
		showLoading();
		TrainAgentController.call(TrainClientService.MatrixService.GET_TRAIN_SCHEDULE, this, trainNo);
	}
	
	private void initData() {
		TrainUserLoginStatus loginStatus = MatrixCache.getTrainLoginStatus();
		// Only USER_12306 takes the hand-action path; any other status, including null, goes
		// through TrainAgentController.
		if (loginStatus == TrainUserLoginStatus.USER_12306) {
			mIsTrainIka = false;
		} else {
			mIsTrainIka = true;
		}
		if (!mIsTrainIka) {
			mHelper = new ActionHelper(this);
			mStopListConfig = MatrixApplication.mConfigStorage.getIntArr("stop_list_stop_info");
		}
		mStopsParent = (LinearLayout)findViewById(R.id.tf_stops_parent);
	}

	/**
	 * Each call inflates a new row and appends it to mStopsParent, so stops appear in the order of
	 * the calls. The first station hides its top connector and the last hides its bottom one.
	 * stayLong and stopName must be non-null, because replace and equals are called on them.
	 */
	private void setView(TFStopItem item) {
		parent = (ViewGroup) getLayoutInflater().inflate(R.layout.tf_ticket_stops_item, null);
		TextView stationName = (TextView) parent.findViewById(R.id.tf_ticket_station_name);
		stationName.setText(item.stopName);
		TextView arriveTime = (TextView) parent.findViewById(R.id.tf_stops_arrive);
		arriveTime.setText(item.arriveTime);
		TextView leaveTime = (TextView) parent.findViewById(R.id.tf_stops_leave);
		leaveTime.setText(item.startTime);
		TextView stayTime = (TextView) parent.findViewById(R.id.tf_stops_stay);
		stayTime.setText(item.stayLong.replace("钟", ""));
		if (item.isStartStation) {
			View view = parent.findViewById(R.id.tf_stops_top);
			view.setVisibility(View.GONE);
		}
		if (item.isEndStation) {
			View view = parent.findViewById(R.id.tf_stops_bottom);
			view.setVisibility(View.GONE);
		}
		if (item.stopName.equals(trainFrom) || item.stopName.equals(trainTo)) {
			ImageView image = (ImageView)parent.findViewById(R.id.tf_stops_mid);
			image.setImageDrawable(getResources().getDrawable(R.drawable.tf_stops_active));
			arriveTime.setTextColor(getResources().getColor(R.color.tf_stops_active));
			leaveTime.setTextColor(getResources().getColor(R.color.tf_stops_active));
		}
		mStopsParent.addView(parent);
	}

	/**
	 * Places the four inputs the stop-list action needs in the shared data source under fixed
	 * keys, then runs that action through mHelper. It does nothing when no ticket or train number
	 * is cached. mHelper exists only on the 12306 path.
	 */
	public void getStopList() {
		TFTicketItem selectedTic = MatrixCache.getTicketInfo();
		if (selectedTic == null || selectedTic.trainno3 == null) {
			return;
		}
		DataItem trainNo = new DataItem();
		trainNo.setStringData(selectedTic.trainno3);
		MatrixApplication.mDataSource.putDataItem("key_stop_list_train_no", trainNo);
		
		DataItem trainDate = new DataItem();
		trainDate.setStringData(mApp.getTicketDateString());
		MatrixApplication.mDataSource.putDataItem("key_stop_list_depart_date", trainDate);
		
		DataItem trianFromCode = new DataItem();
		trianFromCode.setStringData(selectedTic.from_station_telecode);
		MatrixApplication.mDataSource.putDataItem("key_stop_list_from_station_telecode", trianFromCode);
		
		DataItem trainToCode = new DataItem();
		trainToCode.setStringData(selectedTic.to_station_telecode);
		MatrixApplication.mDataSource.putDataItem("key_stop_list_to_station_telecode", trainToCode);
		
		mHelper.runHandAction("action_get_stop_list");
	}
	
	@Override
	protected String provideActionListKey() {
		return "list_action_stop_list";
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Rows are drawn only for a successful "action_get_stop_list" whose result item has
		// dataType 8 and holds a TFStopListResult. Every other outcome shows the empty view.
		String key = getCurrentRunningAction().actionKey;
		if ("action_get_stop_list".equals(key) && "Success".equals(result)) {
			 DataItem stopData = MatrixApplication.mDataSource.getDataItem("res_stop_list_stop_list_data");
			if(stopData == null){
				emptyView();
			}else if (stopData != null && stopData.dataType == 8 && stopData.getObjectData() != null) {
				TFStopListResult stopListResult = (TFStopListResult)stopData.getObjectData();
				TFStopListResult.Data data = stopListResult.getData();
				if (data != null) {
					List<TFStopListResult.StopItem> stopItems = data.getData();
					if(stopItems != null && !stopItems.isEmpty()){
						stopList = new ArrayList<TFStopItem>();
						
						for (TFStopListResult.StopItem stopItem : stopItems) {
							TFStopItem item = new TFStopItem();
							item.stopId = stopItem.getStation_no();
							item.stopName = stopItem.getStation_name();
							item.arriveTime = stopItem.getArrive_time();
							item.startTime = stopItem.getStart_time();
							item.stayLong = stopItem.getStopover_time();
							// indexOf locates each stop by equals. Because of the else-if, a
							// one-stop list marks its single stop as start only, so that row keeps
							// its bottom connector.
							if (stopItems.indexOf(stopItem) == 0) {
								item.isStartStation = true;
							} else if (stopItems.indexOf(stopItem) == stopItems.size() - 1){
								item.isEndStation = true;
							}
							stopList.add(item);
						}
						if(stopList.size() == 0){
							emptyView();
						}
						for (int i = 0; i < stopList.size(); i++) {
							setView(stopList.get(i));
						}
					}else{
						emptyView();
					}
				}else{
					emptyView();
				}
			}else{
				emptyView();
			}
		}else{
			emptyView();
		}
	}

	private void emptyView() {
		View view = findViewById(R.id.tf_ticket_stops_header);
		view.setVisibility(View.GONE);
		findViewById(R.id.tf_stops_parent).setVisibility(View.GONE);
		findViewById(R.id.tf_emptyView).setVisibility(View.VISIBLE);
	}

	/**
	 * Gives the minutes from fromTime to toTime and wraps past midnight. For example, 23:50 to
	 * 00:10 gives fromMin 1430 and toMin 10, so 1440 - 1430 + 10 = 20. Equal times give 1440.
	 */
	private int getMinToNextStation(String fromTime, String toTime) {
		
		int fromMin = getMinutesFromString(fromTime);
		int toMin = getMinutesFromString(toTime);
		
		if(toMin > fromMin)
			return toMin - fromMin;
		else
			return 24 * 60 - fromMin + toMin;
	}

	/**
	 * Turns "HH:MM" into minutes since midnight. For example, "08:05" becomes hour 8 and minute 5,
	 * which gives 485. Null, or text that does not split into exactly two parts, gives 0. Parts
	 * that are not numbers make Integer.valueOf throw NumberFormatException.
	 */
	private int getMinutesFromString(String time){
		int ret = 0;
		if (time != null) {
			String[] timeArr = time.split(":");
			if (timeArr != null && timeArr.length == 2) {
				String hourS = timeArr[0];
				String minS = timeArr[1];
				if (hourS != null && hourS.length() == 2) {
					if (hourS.startsWith("0")) {
						hourS = hourS.substring(1, 2);
					}
				}
				int hour = Integer.valueOf(hourS);
				if (minS != null && minS.length() == 2) {
					if (minS.startsWith("0")) {
						minS = minS.substring(1, 2);
					}
				}
				int min = Integer.valueOf(minS);
				ret = hour * 60 + min;
			}
		}
		return ret;
	}
	
	@Override
	protected String getActionBarTitle() {
		return trainFrom + "-" + trainTo + " "  + trainNo;
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
		
	}

	@Override
	public void succeed(GetTrainScheduleResponse response) {
		endLoading();
		List<StationSchedule> schedules = response.getStations();
		List<TFStopItem> stopItems = new ArrayList<TFStopItem>();
		if(schedules != null){
			for(StationSchedule schedule : schedules){
				TFStopItem stopItem = new TFStopItem();
				stopItem.arriveTime = schedule.getArrival();
				if(schedule == schedules.get(0)){
					stopItem.isStartStation = true;
				}else if(schedule == schedules.get(schedules.size() - 1)){
					stopItem.isEndStation = true;
				}
				stopItem.startTime = schedule.getDepart();
				stopItem.stayLong = schedule.getStopover();
				stopItem.stopName = schedule.getName();
				stopItems.add(stopItem);
			}
		}
		stopList = stopItems;
		for (int i = 0; i < stopItems.size(); i++) {
			setView(stopItems.get(i));
		}
		if(stopItems.size() == 0){
			emptyView();
		}
	}

	@Override
	public void fail(int code, String message, GetTrainScheduleResponse response) {
		endLoading();
		Logger.e("fail() -- code is " + code);
		Logger.e("fail() -- message is " + message);
		if (StringUtils.isNotEmpty(message)) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
		}
		emptyView();
	}

	@Override
	public void occurException(Exception exception) {
		endLoading();
		Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
		emptyView();
	}

}
