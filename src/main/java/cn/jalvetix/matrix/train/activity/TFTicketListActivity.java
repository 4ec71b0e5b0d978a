/*
 * Shows the trains between two stations on a chosen date and lets the user sort, filter, favourite
 * and book them. onCreate picks one of three ways to fetch the list. A USER_12306 login runs the
 * "action_get_ticket_list" hand action, or its resign variant. When the config flag
 * "ticket_list_use_ika_interface" is "Y", GET_TRAIN_SHEETS is called and succeed() converts the
 * reply. Otherwise rules are loaded first: a version check in onDataParse, then an optional rule
 * XML download, then the same hand action. Hand-action replies reach onHttpDownLoadDone, which
 * reads "res_ticket_list_result" from MatrixApplication.mDataSource. Rows go to
 * TFTicketListAdapter, and changTopTap reapplies the saved sort tab and the search text.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.UserLoginActivity;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.train.TFActionListItem;
import cn.jalvetix.matrix.model.item.train.TFCompleteOrderListResult;
import cn.jalvetix.matrix.model.item.train.TFLeftTicketResult;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.model.item.train.TFTicketPriceItem;
import cn.jalvetix.matrix.model.item.train.TFValidateMessage;
import cn.jalvetix.matrix.model.param.train.TFRuleVersionParams;
import cn.jalvetix.matrix.model.param.train.TFRuleXmlParams;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;
import cn.jalvetix.matrix.model.parser.adapter.train.TFActionAdapter;
import cn.jalvetix.matrix.model.parser.train.TFRuleVersionParser;
import cn.jalvetix.matrix.provider.train.FavoritesTrainsProvider;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.train.adapter.TFTicketListAdapter;
import cn.jalvetix.matrix.train.control.TrainAgentController;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.service.TFRulesService;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Response;
import com.jalvetix.matrix.train.domain.AvailableTrainInfo;
import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;
import com.jalvetix.matrix.train.response.GetTrainSheetResponse;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.train.request.GetTrainSheetsRequest;
import com.jalvetix.util.Logger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Receives three kinds of callbacks. View and row clicks come in through onClick and onItemClick.
 * GET_TRAIN_SHEETS replies come in through succeed, fail and occurException. Download and parse
 * events for the rule and hand-action tasks come in through onHttpDownLoadDone and onDataParse.
 */
public class TFTicketListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ControllerListener<GetTrainSheetResponse>,
		NetworkManager.OnDataParseListener {
	private ListView mTicketList;
	private Button mLeftBtn, mCenterBtn, mRightBtn;
	private TextView sortArrive;
	private TextView sortLeave;
	private ImageView sortLeaveImage;
	private TextView sortTotal;
	private ImageView sortTotalImage;
	private ImageView sortArriveImage;
	private EditText mTrainNumForSearch;
	/**
	 * Shown only when a fetch leaves no rows, and hidden again whenever a list is displayed.
	 */
	private TextView mNoTicketError;
	/**
	 * list for train search result
	 */
	private List<TFTicketItem> mTicketItemList;
	/**
	 * Filled by succeed() or fillToIkaTicketList(); a booking path takes the train of the selected
	 * row by its train code (selectedTrainInfo()), since the rows are filtered and sorted.
	 */
	private List<AvailableTrainInfo> mAvailableTrainList;
	private final String tag="TFTicketListActivity";
	/** All the request code */
	private final int REQUEST_LOGIN_12306 = 0x01;

	/**
	 * Holds the rule-version XML parsed in onDataParse. It stays null until the first parse.
	 * onHttpDownLoadDone reads its version to decide whether the rule XML must be downloaded.
	 */
	private ItemAdapter mAdapter;

	/**
	 * The only key written under this preference file is "rule_version", which is saved after a
	 * rule XML download succeeds.
	 */
	private final static String SHARED_PRE_SAVE_DATA="shared_pre_save_data";//Preference中保存本地Rule数据
	/**
	 * The id of the last sort tab passed to changTopTap. It stays -1 until an adapter exists. Each
	 * new adapter reapplies it, and the leave-time sort is used while it is not positive.
	 */
	private int selectedFrameIndex = -1;
	
	/**
	 * Replaced by a new adapter every time a result list is shown. It is null before the first
	 * result, which is why onResume, searchTickets and changTopTap check it first.
	 */
	private TFTicketListAdapter listAdapter;
	
	/**
	 * The number of days after today that setDateAndRun still accepts. It is read from config in
	 * initData. For example, with a limit of 19 the last allowed moment is 23:59 on the nineteenth
	 * day after today.
	 */
	private int mTicketMaxDayLimit = 0;
	
	private Dialog mDialog;
	
	/**
	 * The trimmed text from the action-bar SearchView. It is kept so changTopTap can reapply the
	 * filter after each resort, because sorting the adapter would otherwise show every row again.
	 */
	private String searchNo = "";
	
	/**
	 * Set only when the server's rule version is newer than the local one. It is written to
	 * preferences once the rule XML has been merged.
	 */
	private float mServerRuleVersion=0;
	/**
	 * The task id returned for the rule-version request, and -1 when none is pending. onDataParse
	 * and onHttpDownLoadDone compare incoming ids against it to tell this response apart from the
	 * rule XML and hand-action responses.
	 */
	private int mGetRuleVersionTaskId = -1;

	/**
	 * The task id of the rule XML download, and -1 when none is pending. onHttpDownLoadDone resets
	 * it before it handles the result.
	 */
	private int mRuleTaskId=-1;
	/**
	 * Created from ServiceFactory on the first rule download and reused after that.
	 */
	private TFRulesService ruleService;

	private TFTicketItem mSelectTicketItem;
	
	private AvailableTrainInfo mSelectIkaTrain;
	
	/**
	 * The stations a favourite is saved under. In the resign flow they come from the resign
	 * ticket; otherwise they are the app's chosen cities. saveTicket writes nothing when either
	 * one is null.
	 */
	private LocationItem mFromStation;
	private LocationItem mToStation;
	
	/**
	 * False only when initData saw a USER_12306 login. When true, a hand-action list is also
	 * copied into mAvailableTrainList so the booking paths can find the chosen train.
	 */
	private boolean mIsTrainIka;

	/**
	 * True when the config flag was "Y". In that case setDateAndRun refetches through
	 * GET_TRAIN_SHEETS instead of the hand actions.
	 */
	private boolean mIsUseIkaInterface;
	/**
	 * A favourite taken from the app once when the screen is created and then cleared there. While
	 * it is set, every result list is narrowed to rows with its train code.
	 */
	private TFTicketItem mFavoriteTicketItem;

	/**
	 * Registered in onCreate only when the rules are not loaded yet, and mIsRegisterReceiver
	 * records that. onDestroy unregisters it only in that case, since unregistering a receiver
	 * that was never registered throws.
	 */
	private FinishInitRuleReceiver mFinishInitRuleReceiver = new FinishInitRuleReceiver();
	private boolean mIsRegisterReceiver;
	/**
	 * Read from the "is_from_resign" intent extra. It switches on the resign header, turns off
	 * date changes and sends row clicks to TFMakeResignOrderActivity.
	 */
	private boolean mIsFromResign;

	/**
	 * The ticket being changed in the resign flow. initData reads its stations whenever
	 * mIsFromResign is true, so the extra must be present in that flow.
	 */
	private TFCompleteOrderListResult.Ticket mResignTicket;

	private BasicSimpleService mGetRuleVersionService;

	/**
	 * launch to start activity
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		// No extras are added, so the screen opens outside the resign flow and uses the app's
		// stored cities and date.
		Intent intent = new Intent(context, TFTicketListActivity.class);
		context.startActivity(intent);
	}

	/**
	 * called when the activity created,and initialize
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_ticket_list);
		// initView runs initData first, so mIsFromResign and the stations are set before the
		// header, the date bar and the branch below read them.
		initView();

		actionBarDate();

		// Only a USER_12306 login goes straight to the hand actions. Other statuses continue to
		// the config flag and the rule checks below.
		TrainUserLoginStatus userLoginStatus = MatrixCache.getTrainLoginStatus();
		if (userLoginStatus == TrainUserLoginStatus.USER_12306) {
			if (!mIsFromResign) {
				requestGet12306TicketList();
			} else {
				// The resign flow starts with its own init action rather than clearing the cached
				// list as requestGet12306TicketList does.
				runHandAction("action_resign_left_ticket_init");
			}
			return;
		}

		String isUseIkaStr = MatrixApplication.mConfigStorage.getConfigItem("ticket_list_use_ika_interface");

		if ("Y".equals(isUseIkaStr)) {
			mIsUseIkaInterface = true;
			requestGetTicketListFromIka();
			return;
		} else {
			mIsUseIkaInterface = false;
		}

		// Rules already loaded means the list action can run at once. Otherwise loading stays on
		// screen until the rule steps below finish.
		if (MatrixCache.isRuleLoaded()) {
			runHandAction("action_get_ticket_list");
		} else {
			showLoading();
			registerReceiver(mFinishInitRuleReceiver, new IntentFilter(
					"cn.jalvetix.matrix.action_finish_init_rule"));
			mIsRegisterReceiver = true;
			// The version check starts now only if the action-list map already holds entries.
			// Otherwise FinishInitRuleReceiver starts it when the "action_finish_init_rule"
			// broadcast arrives.
			if(mApp!=null&&mApp.mRules!=null&&mApp.mRules.mActionListMap!=null&&mApp.mRules.mActionListMap.size()>0){
				requestRuleVersionFromServer();
			}
		}		
	}

	private void requestRuleVersionFromServer() {
		// The service comes from ServiceFactory id 8 and is created only once. This activity is
		// passed as both callbacks, so onDataParse parses the XML reply and onHttpDownLoadDone
		// handles the outcome, matched by the stored task id.
		Logger.e("requestRuleVersion() -- start");
		if (mGetRuleVersionService == null) {
			mGetRuleVersionService = (BasicSimpleService) ServiceFactory.instance().createService(8);
		}
		TFRuleVersionParams params = new TFRuleVersionParams();
		mGetRuleVersionTaskId = mGetRuleVersionService.getDataFromService(params, TFTicketListActivity.this, TFTicketListActivity.this);
	}

	private void requestGetTicketListFromIka() {
		// A null from or to city sends a null station name. The date is sent as yyyy-MM-dd, and
		// the reply reaches succeed, fail or occurException.
		showLoading();
		LocationItem cityFrom = mApp.getCityFrom();
		LocationItem cityTo = mApp.getCityTo();
		String fromStationName = null;
		String toStationName = null;
		if (cityFrom != null) {
			fromStationName = cityFrom.getName();
		}
		if (cityTo != null) {
			toStationName = cityTo.getName();
		}
		String ticketDate = StringUtils.convertDateToString(mApp.getTicketDate(), "yyyy-MM-dd", Locale.CHINA);
		Logger.e("requestGetTicketListFromIka() -- ticketDate is " + ticketDate);

		// With the only-D/G setting the train type is narrowed on the request itself. The
		// hand-action path instead drops the other trains from the list after it arrives.
		boolean isOnlyDG = mApp.getOnlyDGtrain();

		GetTrainSheetsRequest.MatrixTrainSheetsParam params = new GetTrainSheetsRequest.MatrixTrainSheetsParam();
		params.setFromStationName(fromStationName);
		params.setToStationName(toStationName);
		params.setStartDate(ticketDate);
		if (isOnlyDG) {
			params.setTrainType(GetTrainSheetsRequest.MatrixTrainType.DONGCHE);
		} else {
			params.setTrainType(GetTrainSheetsRequest.MatrixTrainType.ALL);
		}

		TrainAgentController.call(TrainClientService.MatrixService.GET_TRAIN_SHEETS,
							TFTicketListActivity.this,
							params);
	}

	private void requestGet12306TicketList() {
		// Removing the cached result before the action runs means onHttpDownLoadDone cannot read
		// back a list left from an earlier date.
		MatrixApplication.mDataSource.removeByKey("res_ticket_list_result");
		runHandAction("action_get_ticket_list");
	}

	@Override
	public void onResume() {
		
		// Favourites are read again from the provider each time the screen returns, so row markers
		// match any changes made elsewhere.
		if (listAdapter != null) {
			listAdapter.updateSavedTicketList(getTrianList());
			listAdapter.notifyDataSetChanged();
		}
		
		super.onResume();
		
	
		// searchView exists only after onCreateOptionsMenu has run, so it can still be null on the
		// first resume.
		if(searchView != null) {
			searchView.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mx_header_color)));
		}
		
	}

	/**
	 * initialize the view
	 */
	private void initView() {
		initData();
		mTicketList = (ListView) findViewById(R.id.ticket_list);
		
		mTicketList.setOnItemClickListener(this);
		mNoTicketError = (TextView) findViewById(R.id.ticket_list_error);
		mLeftBtn = (Button) findViewById(R.id.sort_start_time);
		mLeftBtn.setOnClickListener(this);
		mCenterBtn = (Button) findViewById(R.id.sort_cost_time);
		mCenterBtn.setOnClickListener(this);
		mRightBtn = (Button) findViewById(R.id.search_train_number);
		mRightBtn.setOnClickListener(this);
		mTrainNumForSearch = (EditText) findViewById(R.id.input_search_train_by_number);
		
		
		// Tapping anywhere in a sort header area goes to onClick and then to changTopTap with that
		// area's id.
		findViewById(R.id.ticket_list_sort_leave_whole).setOnClickListener(this);
		findViewById(R.id.ticket_list_sort_arrive_whole).setOnClickListener(this);
		findViewById(R.id.ticket_list_sort_total_whole).setOnClickListener(this);
		

		sortArrive = (TextView) findViewById(R.id.ticket_list_sort_arrive);
		sortLeave = (TextView) findViewById(R.id.ticket_list_sort_leave);
		sortLeaveImage = (ImageView) findViewById(R.id.ticket_list_sort_leave_image);
		sortTotal = (TextView) findViewById(R.id.ticket_list_sort_total);
		sortTotalImage = (ImageView) findViewById(R.id.ticket_list_sort_total_image);
		sortArriveImage = (ImageView) findViewById(R.id.ticket_list_sort_arrive_image);
		
		// The step header is shown only in the resign flow, with white text styling applied to
		// both labels.
		View headerView = findViewById(R.id.resign_header);
		if (mIsFromResign) {
			headerView.setVisibility(View.VISIBLE);
			TextView indicatorText = (TextView)findViewById(R.id.second_step_title);
			indicatorText.setTextAppearance(this, R.style.mx_second_level_white_text);
			indicatorText.setTextColor(getResources().getColor(R.color.white));
			TextView indicatorText1 = (TextView)findViewById(R.id.second_step_content);
			indicatorText1.setTextAppearance(this, R.style.mx_second_level_white_text);
			indicatorText1.setTextColor(getResources().getColor(R.color.white));
		} else {
			headerView.setVisibility(View.GONE);
		}
		
		setLongClick();
	}
	
	private void setLongClick(){
		// A long press opens a dialog with two choices for the pressed row: toggle its favourite
		// state, or open its stops.
		mTicketList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				// The row is taken from the adapter at the pressed position, so it matches what is
				// currently shown after sorting and filtering.
				final TFTicketItem item = listAdapter.getItem(position);
				final Dialog dialog = new Dialog(TFTicketListActivity.this,
				R.style.FullHeightDialog);
				// 设置Content前设定
				findViewById(R.layout.tf_ticket_list_dialog);
				dialog.setContentView(R.layout.tf_ticket_list_dialog);
				TextView saveTrain = (TextView)dialog.findViewById(R.id.save_train);
				// The label reads "取消收藏" (remove favourite) when the favourites store already
				// holds this train code, and "收藏" (add favourite) otherwise.
				if (isContainTrainNo(item.station_train_code)){
					saveTrain.setText("取消收藏");
					
				}
				else{
					saveTrain.setText("收藏");

				}
				saveTrain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 保存到数据库
						if (item != null && item.station_train_code != null) {
							// The store is checked again at tap time rather than reusing the
							// label's state, then the row is deleted or saved.
							if (isContainTrainNo(item.station_train_code)) {
								// Delete
								deleteTicket(item);
								dialog.dismiss();
							} else {
								// Add
								saveTicket(item);
								dialog.dismiss();
							}
							// The adapter's favourite list is refreshed so the row markers update
							// without refetching trains.
							listAdapter.updateSavedTicketList(getTrianList());
							listAdapter.notifyDataSetChanged();
						}
					}

				});
				
				TextView stops = (TextView)dialog.findViewById(R.id.more_station);
				stops.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// TFTicketStops gets the row through MatrixCache and the train code and
						// station names as extras.
						MatrixCache.setTicketInfo(item);
						Intent intent = new Intent(TFTicketListActivity.this,TFTicketStops.class);
						intent.putExtra("TRAIN_NO", item.station_train_code);
						intent.putExtra("TRAIN_FROM", item.from_station_name);
						intent.putExtra("TRAIN_TO", item.to_station_name);
						
						// Only lists fetched through the hand actions carry trainno3 and station
						// telecodes. These are stored under the data-source keys together with the
						// yyyy-MM-dd date, while the GET_TRAIN_SHEETS path skips this step.
						if (!mIsTrainIka) {
							DataItem no3DataItem = new DataItem();
							no3DataItem.setStringData(item.trainno3);
							MatrixApplication.mDataSource.putDataItem("key_train_no", no3DataItem);

							DataItem fromStationCodeDataItem = new DataItem();
							fromStationCodeDataItem.setStringData(item.from_station_telecode);
							MatrixApplication.mDataSource.putDataItem("key_from_station_telecode", fromStationCodeDataItem);

							DataItem toStationCodeDataItem = new DataItem();
							toStationCodeDataItem.setStringData(item.to_station_telecode);
							MatrixApplication.mDataSource.putDataItem("key_to_station_telecode", toStationCodeDataItem);

							DataItem dateDataItem = new DataItem();
							String ticketDate = StringUtils.convertDateToString(mApp.getTicketDate(), "yyyy-MM-dd", Locale.CHINA);
							dateDataItem.setStringData(ticketDate);
							MatrixApplication.mDataSource.putDataItem("key_depart_date", dateDataItem);
						}

						startActivity(intent);
						dialog.dismiss();
					}
				
				});
				
				dialog.show();
				
				// Returning true consumes the long press, so no row click follows.
				return true;
			}
			
			
		});
	
	}
	private void initData(){
		// The login status is read once here. If it changes later, mIsTrainIka keeps the value
		// from when the screen was created.
		TrainUserLoginStatus userLoginStatus = MatrixCache.getTrainLoginStatus();
		if (userLoginStatus == TrainUserLoginStatus.USER_12306) {
			mIsTrainIka = false;
		} else {
			mIsTrainIka = true;
		}
		
		mTicketMaxDayLimit = mApp.mConfigStorage.getInt("ticket_list_ticket_max_day_limit");
		
		// Take-and-clear: the favourite filter applies to this screen only, and onStop clears the
		// app copy again.
		mFavoriteTicketItem = mApp.getSelectFavTicket();
		
		mApp.setSelectFavTicket(null);
		
		mIsFromResign = this.getIntent().getBooleanExtra("is_from_resign", false);
		mResignTicket = (TFCompleteOrderListResult.Ticket) this.getIntent().getSerializableExtra("extra_select_resign_ticket");

		// In the resign flow the stations come from the resign ticket's StationTrainDTO, so
		// favourites saved here use those codes and names.
		if (mIsFromResign) {
			mFromStation = new LocationItem();
			mFromStation.setCode(mResignTicket.getStationTrainDTO().getFrom_station_telecode());
			mFromStation.setName(mResignTicket.getStationTrainDTO().getFrom_station_name());

			mToStation = new LocationItem();
			mToStation.setCode(mResignTicket.getStationTrainDTO().getTo_station_telecode());
			mToStation.setName(mResignTicket.getStationTrainDTO().getTo_station_name());
		} else {
			mFromStation = mApp.getCityFrom();
			mToStation = mApp.getCityTo();
		}

	}
	
	private SearchView searchView;
	
	private void searchTickets(String constraint) {
		// Android's Filter runs asynchronously, so the rows narrow a moment after the call. An
		// empty constraint is passed when the search is cleared.
		if(listAdapter != null) {
			Filterable filter = listAdapter;
			if(filter != null) {
				Filter f = filter.getFilter();
				f.filter(constraint);
			}
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.select_marker:
			// The star view carries its row in its tag. Tapping it deletes or saves the favourite,
			// swaps the icon to match, and refreshes the adapter's favourite list.
			TFTicketItem t = (TFTicketItem) v.getTag();
			if(t != null && t.station_train_code != null) {
				if(isContainTrainNo(t.station_train_code)) {
					deleteTicket(t);
					((ImageView)v).setImageResource(R.drawable.trainfinder_fav_bg_default);
				} else {
					saveTicket(t);
					((ImageView)v).setImageResource(R.drawable.trainfinder_fav_bg_pressed);
				}
				listAdapter.updateSavedTicketList(getTrianList());
			}
			break;
			
		
		// All sort and search taps go to changTopTap with the tapped id, which also records the
		// tab for later lists.
		case R.id.sort_start_time:
			changTopTap(R.id.sort_start_time);
			break;
			
		case R.id.sort_cost_time:
			changTopTap(R.id.sort_cost_time);
			break;
		
		case R.id.search_train_number:
			changTopTap(R.id.search_train_number);			
			break;		
			
		case R.id.ticket_list_sort_leave_whole:
			changTopTap(R.id.ticket_list_sort_leave_whole);			
			break;
			
		case R.id.ticket_list_sort_arrive_whole:
			changTopTap(R.id.ticket_list_sort_arrive_whole);
			break;
			
		case R.id.ticket_list_sort_total_whole:
			changTopTap(R.id.ticket_list_sort_total_whole);
			break;
			
		}
	}
	
	private void getRuleFromXML(){
		// The rule XML service comes from ServiceFactory id 32. No parse listener is passed, so
		// onHttpDownLoadDone reads the parsed actions from ruleService.getAdapter() when
		// mRuleTaskId matches.
		if(ruleService==null){
			ruleService=(TFRulesService)ServiceFactory.instance().createService(32);
		}
		ruleService.setContext(this);
		mRuleTaskId = ruleService.getDataFromService(new TFRuleXmlParams(),this,null);
	}
	
	private void displayLoginOptionDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		// The option index chooses the path. Index 0 opens the login screen for a result. Index 1
		// opens UserLoginActivity. Index 2 books without an account through
		// TFTicketDetailActivity. Indexes 1 and 2 first refuse rows that only have no-seat
		// tickets.
		String[] options = new String[] {"12306账号登录", "达人账号登录", "无账号直接预订"};

		dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Logger.e("onClick() -- which is " + which);
				if (which == 0) { // 12306
					Intent intent = new Intent(TFTicketListActivity.this, TFUserLoginActivity.class);
					intent.putExtra("is_from_ticket_list", true);
					startActivityForResult(intent, REQUEST_LOGIN_12306);
				} else if (which == 1) {
					// mSelectPosition was set by the row click that led here, so the row is read
					// again from the adapter at that position.
					TFTicketItem item = listAdapter.getItem(mSelectPosition);
					if (item.isOnlyHaveNoSeat()) {
						Toast.makeText(TFTicketListActivity.this.getApplicationContext(), "对不起，该车次暂时无法预订", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(TFTicketListActivity.this, UserLoginActivity.class);
						intent.putExtra("is_from_ticket_list", true);
						startActivity(intent);
					}
				} else if (which == 2) {
					TFTicketItem item = listAdapter.getItem(mSelectPosition);
					if (item.isOnlyHaveNoSeat()) {
						Toast.makeText(TFTicketListActivity.this.getApplicationContext(), "对不起，该车次暂时无法预订", Toast.LENGTH_SHORT).show();
					} else {
						Logger.e("onClick()()-- mSelectPosition is " + mSelectPosition);
						// selectedTrainInfo needs mAvailableTrainList to be filled and to contain
						// the row's train code. Otherwise the extra is null.
						AvailableTrainInfo selectTrainInfo = selectedTrainInfo();
						Intent intent = new Intent(TFTicketListActivity.this, TFTicketDetailActivity.class);
						intent.putExtra("select_train", selectTrainInfo);
						startActivity(intent);
					}
				}
			}

		});

		dialogBuilder.show();
	}

	/**
	 * show a date picker for the ticket date
	 */
	private void showTimeSelectUI() {
		Logger.e("showTimeSelectUI() -- start");
		// With no stored ticket date the picker opens on today. Calendar and DatePicker both count
		// months from zero, so the month passes through unchanged.
		Calendar mSelectedDataCalender = mApp.getTicketDate();
		if (mSelectedDataCalender == null) {
			mSelectedDataCalender = Calendar.getInstance();
		}
		TicketDateSetListener l = new TicketDateSetListener();
		DatePickerDialog td = new DatePickerDialog(this, l, mSelectedDataCalender.get(Calendar.YEAR), mSelectedDataCalender.get(Calendar.MONTH), mSelectedDataCalender.get(Calendar.DAY_OF_MONTH));
		td.show();
	}
	
	/**
	 * The pre fields start at zero, so the first pick always goes through. After that, a date
	 * equal to the last one set through this listener is ignored. A new listener is made for each
	 * dialog, so this only suppresses repeats within one dialog.
	 */
	private class TicketDateSetListener implements DatePickerDialog.OnDateSetListener {
		private int preYear;
		private int preMonth;
		private int preDay;

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (preYear != year || preMonth != monthOfYear || preDay != dayOfMonth) {
				// Only year, month and day are replaced, so the time of day stays at the current
				// moment. The day bounds in setDateAndRun rely on that.
				Calendar backCalender = Calendar.getInstance();
				backCalender.set(Calendar.YEAR, year);
				backCalender.set(Calendar.MONTH, monthOfYear);
				backCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				preYear = year;
				preMonth = monthOfYear;
				preDay = dayOfMonth;
				
				setDateAndRun(backCalender);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login started with REQUEST_LOGIN_12306 refetches the list through the hand
		// action. Any other result goes to the base class.
		if (requestCode == REQUEST_LOGIN_12306 && resultCode == RESULT_OK) {
			requestGet12306TicketList();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setDateAndRun(Calendar cal) {
		Logger.e("setDateAndRun() -- start");
		// Cached list data is cleared before the bounds check, even if the date is then rejected.
		notUsedInPage();
		// The lower bound is today with the hour set to 0 and the minutes left as they are. A pick
		// of today keeps the current time, so it never falls before this bound.
		Calendar mMinC = Calendar.getInstance();
		mMinC.set(Calendar.HOUR_OF_DAY, 0);
		Calendar mMaxC = Calendar.getInstance();
		// Calendar is lenient, so adding the limit past the end of the month rolls into the next
		// month. For example, the 25th plus 10 days gives the 4th or 5th of the next month, at
		// 23:59.
		mMaxC.set(Calendar.DAY_OF_MONTH, mMaxC.get(Calendar.DAY_OF_MONTH) + mTicketMaxDayLimit);
		mMaxC.set(Calendar.HOUR_OF_DAY, 23);
		mMaxC.set(Calendar.MINUTE, 59);
		if (cal.before(mMinC)) { // is before today
			Toast.makeText(this, R.string.trainfinder2_tips_submit_ticket_ticket_date_is_before_today,
					Toast.LENGTH_SHORT).show();
		} else if (cal.after(mMaxC)) { // is after max
			Toast.makeText(this, R.string.trainfinder2_tips_submit_ticket_ticket_date_is_after_max,
					Toast.LENGTH_SHORT).show();
		} else {
			// An accepted date is stored in the app and shown in the action bar, then the list is
			// fetched again by the route the current state calls for.
			mApp.setTicketDate(cal);
			dateText.setText(mApp.getTicketDateStringMatrixFormat());

			TrainUserLoginStatus userLoginStatus = MatrixCache.getTrainLoginStatus();
			if (userLoginStatus == TrainUserLoginStatus.USER_12306) {
				requestGet12306TicketList();
			} else if (mIsUseIkaInterface) {
				requestGetTicketListFromIka();
			} else if (MatrixCache.isRuleLoaded()) {
				requestGet12306TicketList();
			} else {
				requestRuleVersionFromServer();
			}

			UmengUtil.onEvent(this, "train_change_date");
		}
	}
	
	private TextView dateText;

	/**
	 * This method is used to response from NetworkManager
	 * 
	 * @param result
	 *            --the result status of the download task
	 */
	public void onHttpDownLoadDone(int taskId, String result) {
		// The result string decides between no connection, success and network error. A success is
		// then routed by task id to the rule-version, rule XML or hand-action handling.
		LogUtils.e(tag, "onHttpDownLoadDone();result=" + result);
		// With no connection the list and the empty-state text are both hidden, so only the toast
		// remains.
		if ("error_no_connect".equals(result)) {
			this.endLoading();
			Toast.makeText(this,
					getString(R.string.trainfinder2_net_work_error_get_ticket_fail),
					Toast.LENGTH_LONG).show();
			mNoTicketError.setVisibility(View.GONE);
			mTicketList.setVisibility(View.GONE);

		} 
		else if(result == "Success"){	
			// Rule-version reply. The id is reset first, and the rules are marked loaded before
			// the versions are compared.
			if(taskId==mGetRuleVersionTaskId) {
				mGetRuleVersionTaskId=-1;
				if ("Success" == result && mAdapter!=null) {
					MatrixCache.setRuleLoaded(true);
					TFActionAdapter tfActionAdapter = mApp.getTFActionAdapter();
	
					// A version that cannot be parsed counts as 0. For example, local "1.2"
					// against server "1.3" downloads the rule XML, while equal versions or a
					// server version of 0 run the list action with the current rules.
					float localRuleVersion = 0;
					try {
						localRuleVersion = Float.valueOf(tfActionAdapter.getVersion());
					} catch (Exception e) {
					}
	
					Logger.e("onHttpDownloadDone() -- mAdapter.getVersion() is " + mAdapter.getVersion());
					float serverRuleVersion = 0;
					try {
						serverRuleVersion = Float.valueOf(mAdapter.getVersion());
					} catch (Exception e) {
					}
					Logger.e("onHttpDownloadDone() -- localRuleVersion is " + localRuleVersion);
					Logger.e("onHttpDownloadDoen() -- serverRuleVersion is " + serverRuleVersion);
	
					if (serverRuleVersion > localRuleVersion) { // update rule
						mServerRuleVersion=serverRuleVersion;
						Logger.e("onHttpDownloadDone() -- serverRuleVersion>localRuleVersion");
						getRuleFromXML();
					} else { // not need update rule
						runHandAction("action_get_ticket_list");
					}
				}else{
					// If no version was parsed into mAdapter, the list action runs with whatever
					// rules are present.
					runHandAction("action_get_ticket_list");
				}
			}
			else if(taskId==mRuleTaskId){//get ruleFromXml
				Logger.e("onHttpDownloadDone() -- taskId == mRuleTaskId");
				mRuleTaskId=-1;
				// The download counts only if the service returned a non-empty adapter. Nothing
				// further is started otherwise.
				if ("Success".equals(result) && ruleService!=null && ruleService.getAdapter()!=null && ruleService.getAdapter().size()>0){
					MatrixCache.setRuleLoaded(true);
					Logger.e("onHttpDownloadDone() -- error_none");
					TFActionAdapter adapter=ruleService.getAdapter();
					if (adapter != null && adapter.size() > 0) {
						for (int i = 0; i < adapter.size(); ++i) {
							TFActionListItem actionListItem = adapter.get(i);
							if (actionListItem != null) {
								// Each downloaded action list replaces any entry with the same
								// list key in the shared map. Keys not in the download stay as
								// they were.
								MatrixApplication.mRules.mActionListMap.put(actionListItem.getListKey(), actionListItem.getActionList());
							}
						}
						SharedPreferences preferences = getSharedPreferences(SHARED_PRE_SAVE_DATA,Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// The new version is stored only after the merge, so the next local
						// comparison starts from it.
						editor.putFloat("rule_version", mServerRuleVersion);
						editor.commit();
	
						float version = preferences.getFloat("rule_version", 0);
						Logger.e("onHttpDownloadDone() -- version is " + version);
	
						Logger.e("onHttpDownloadDone() -- get rule from server success");
						runHandAction("action_get_ticket_list");
					}
				}
			}
			else if(taskId==htmlServiceId){
				// Hand-action replies. A price-list action fills prices into the current rows, and
				// any other key is dispatched by name below.
				if (getCurrentRunningAction().actionKey.endsWith("action_get_ticket_price_list")) {
					getPriceDataList();
				}
				else {
					String actionKey = getCurrentRunningAction().actionKey;
					Logger.e("onHttpDownloadDone() -- actionKey is " + actionKey);
					if ("action_get_ticket_list".equals(actionKey) || "action_resign_get_ticket_list".equals(actionKey)) {
						// If the cached result is missing or is not a TFLeftTicketResult object,
						// mTicketItemList keeps whatever list it held before.
						DataItem dataItem = MatrixApplication.mDataSource.getDataItem("res_ticket_list_result");
						
						if (dataItem != null && dataItem.dataType == 8
								&& dataItem.getObjectData() instanceof TFLeftTicketResult) {
							TFLeftTicketResult leftTicketResult = (TFLeftTicketResult)dataItem.getObjectData();
							List<TFTicketItem> ticketItems = new ArrayList<TFTicketItem>();
							List<String> messages = leftTicketResult.getMessages();
							// A server message is shown instead of rows. The list is then left
							// empty, so the no-record toast below follows it.
							if (messages != null && !messages.isEmpty()) {
								Toast.makeText(getApplicationContext(), messages.get(0), Toast.LENGTH_SHORT).show();
							} else {

								List<TFLeftTicketResult.Data> leftTicketDataList = leftTicketResult.getData();
								if (leftTicketDataList != null) {
									for (TFLeftTicketResult.Data leftTicketData : leftTicketDataList) {
										TFTicketItem ticketItem = new TFTicketItem();
										TFLeftTicketResult.TFLeftTicketInfo ticketInfo = leftTicketData.getQueryLeftNewDTO();
										if (ticketInfo != null) {
											ticketItem.station_train_code = ticketInfo.getStation_train_code();
											ticketItem.lishi = ticketInfo.getLishi();
											ticketItem.train_start_time = ticketInfo.getStart_time();
											ticketItem.trainno3 = ticketInfo.getTrain_no();
											ticketItem.from_station_telecode = ticketInfo.getFrom_station_telecode();
											ticketItem.from_station_name = ticketInfo.getFrom_station_name();
											ticketItem.to_station_telecode = ticketInfo.getTo_station_telecode();
											ticketItem.to_station_name = ticketInfo.getTo_station_name();
											ticketItem.from_station_no = ticketInfo.getFrom_station_no();
											ticketItem.seatTypes = ticketInfo.getSeat_types();
											ticketItem.to_station_no = ticketInfo.getTo_station_no();
											ticketItem.arrive_time = ticketInfo.getArrive_time();
											ticketItem.firstClassSeat = ticketInfo.getZy_num();
											ticketItem.secondClassSeat = ticketInfo.getZe_num();
											ticketItem.businessSeat = ticketInfo.getSwz_num();
											ticketItem.principalSeat = ticketInfo.getTz_num();
											ticketItem.hardSeat = ticketInfo.getYz_num();
											ticketItem.softSeat = ticketInfo.getRz_num();
											ticketItem.hardSleeper = ticketInfo.getYw_num();
											ticketItem.softSleeper = ticketInfo.getRw_num();
											ticketItem.advancedSoftSleeper = ticketInfo.getGr_num();
											ticketItem.noSeat = ticketInfo.getWz_num();
											ticketItem.otherSeat = ticketInfo.getQt_num();
											ticketItem.ypInfoDetail = ticketInfo.getYp_info();
	
											// A row is marked as boarding at the train's first
											// station when its from telecode equals the train's
											// start telecode, and as ending at the last station
											// when its to telecode equals the train's end
											// telecode.
											if (ticketInfo.getStart_station_telecode().equals(
														ticketInfo.getFrom_station_telecode())) {
												ticketItem.isFirstStation = true;
											} else {
												ticketItem.isFirstStation = false;
											}
	
											if (ticketInfo.getEnd_station_telecode().equals(
														ticketInfo.getTo_station_telecode())) {
												ticketItem.isLastStation = true;
											} else {
												ticketItem.isLastStation = false;
											}
	
											ticketItem.secretStr = leftTicketData.getSecretStr();
											Logger.e("onHttpDownloadDone() -- before decode , ticketItem.secretStr received");
											try {
												// secretStr is URL-decoded as UTF-8. If decoding
												// throws, the raw value set just above is kept.
												ticketItem.secretStr = URLDecoder.decode(leftTicketData.getSecretStr(), "UTF-8");
												Logger.e("onHttpDownloadDone() -- after decode , ticketItem.secretStr decoded");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
	
											ticketItems.add(ticketItem);
										}
									}
								}
							}

							mTicketItemList = ticketItems;
						}

						if (mTicketItemList != null	&& mTicketItemList.size() > 0) {
							//获取高铁和动车数据
							if(mApp.getOnlyDGtrain()){
									Iterator<TFTicketItem> iter = mTicketItemList.listIterator();
									while (iter.hasNext()) {
										TFTicketItem tic = iter.next();
										if (tic != null
												&& tic.station_train_code != null
												&& !tic.station_train_code.toUpperCase().contains("G") 
												&& !tic.station_train_code.toUpperCase().contains("D")) {
											iter.remove();
										}
									}
								}
								List<TFTicketItem> ticketList = new ArrayList<TFTicketItem>();
								// Favourite filter: with a favourite "G7", only rows coded "G7"
								// remain. If none match, the list becomes empty and the no-record
								// branch runs.
								if(mTicketItemList != null && mTicketItemList.size() > 0
										&& mFavoriteTicketItem != null) {
									for (TFTicketItem item : mTicketItemList) {
										if(item.station_train_code.equals(mFavoriteTicketItem.station_train_code)) {
											ticketList.add(item);
										}
									}
									mTicketItemList = ticketList;
								}
								if(mTicketItemList != null && !mTicketItemList.isEmpty()) {
									// A new adapter is built with the current favourites, then the
									// saved sort tab is applied, or leave time when none was
									// saved.
									listAdapter = new TFTicketListAdapter(this,
									mTicketItemList, getTrianList(), mTicketList);
								
									listAdapter.setListener(this);
									mTicketList.setAdapter(listAdapter);
									if (selectedFrameIndex > 0) {
										changTopTap(selectedFrameIndex);
									}else {
										changTopTap(R.id.ticket_list_sort_leave_whole);
									}
									mNoTicketError.setVisibility(View.GONE);
									mTicketList.setVisibility(View.VISIBLE);
									//是否是IKA登陆
									if (mIsTrainIka && !mIsUseIkaInterface) {
										fillToIkaTicketList();
									}

								}else{
									mNoTicketError.setVisibility(View.VISIBLE);
									mTicketList.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),
											R.string.trainfinder2_tip_get_ticket_list_no_record,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Logger.e("fail occation 1");
								Toast.makeText(
										getApplicationContext(),
										R.string.trainfinder2_tip_get_ticket_list_no_record,
										Toast.LENGTH_LONG).show();
							}
		
					} else if ("action_submit_order_request".equals(actionKey)) {
						DataItem submitOrderRequestItem = MatrixApplication.mDataSource.getDataItem("res_submit_order_request_result");
						if (submitOrderRequestItem != null && submitOrderRequestItem.getObjectData() != null) {
							TFValidateMessage message = (TFValidateMessage) submitOrderRequestItem.getObjectData();
							// An order request with a true status and no messages opens the detail
							// screen. Otherwise the first message is shown.
							if (message.isStatus()
									&& (message.getMessages() == null || message.getMessages().isEmpty())) {
								TFTicketDetailActivity.launch(this);
							} else {
								String messageStr = (message.getMessages() == null || message.getMessages().isEmpty())
										? null : message.getMessages().get(0);
								if (org.apache.commons.lang3.StringUtils.isNotEmpty(messageStr)
										&& messageStr.contains("未处理的订单")) {
									messageStr = "您还有未处理的订单需要处理";
								}
								if (org.apache.commons.lang3.StringUtils.isNotEmpty(messageStr)
										&& messageStr.contains("车票信息已过期")) {
									messageStr = "车票信息已过期，正在刷新车次列表";
									Toast.makeText(getApplicationContext(), messageStr, Toast.LENGTH_SHORT).show();
									runHandAction("action_get_ticket_list");
								} else {
									Toast.makeText(getApplicationContext(), messageStr, Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// With no submit result cached, the "action_init_dc" action runs.
							runHandAction("action_init_dc");
						}
					}

			}
			}
		} else {// NetWorkError
			// Any result other than the two above is treated as a network failure. Loading ends
			// and the empty-state text is cleared.
			Logger.e("fail occation 4");
			endLoading();
			if (!isFinishing())
				Toast.makeText(this,
						getString(R.string.trainfinder2_net_work_error_get_ticket_fail),
						Toast.LENGTH_LONG).show();
			mNoTicketError.setText(null);
		}
		
	}

	/**
	 * Shows mTicketItemList with the same only-D/G and favourite filters used in
	 * onHttpDownLoadDone. Unlike that path, it builds the adapter even when the favourite filter
	 * leaves no rows. A null or empty list empties any existing adapter and shows the empty state.
	 */
	private void displayTicketList() {
		if (mTicketItemList != null	&& mTicketItemList.size() > 0) {
			//获取高铁和动车数据
			if(mApp.getOnlyDGtrain()){
					Iterator<TFTicketItem> iter = mTicketItemList.listIterator();
					while (iter.hasNext()) {
						TFTicketItem tic = iter.next();
						if (tic != null
								&& tic.station_train_code != null
								&& !tic.station_train_code.toUpperCase().contains("G") 
								&& !tic.station_train_code.toUpperCase().contains("D")) {
							iter.remove();
						}
					}
				}
				List<TFTicketItem> ticketList = new ArrayList<TFTicketItem>();
				if(mTicketItemList != null && mTicketItemList.size() > 0
						&& mFavoriteTicketItem != null) {
					for (TFTicketItem item : mTicketItemList) {
						if(item.station_train_code.equals(mFavoriteTicketItem.station_train_code)) {
							ticketList.add(item);
						}
					}
					mTicketItemList = ticketList;
				}
				
				listAdapter = new TFTicketListAdapter(this,
				mTicketItemList, getTrianList(), mTicketList);
			
				listAdapter.setListener(this);
				mTicketList.setAdapter(listAdapter);
				if (selectedFrameIndex > 0) {
					changTopTap(selectedFrameIndex);
				}else {
					changTopTap(R.id.ticket_list_sort_leave_whole);
				}
				mNoTicketError.setVisibility(View.GONE);
				mTicketList.setVisibility(View.VISIBLE);

		} else {
			Logger.e("fail occation 1");
			if (listAdapter != null) {
				listAdapter.setData(null);
				listAdapter.notifyDataSetChanged();
			}
			mNoTicketError.setVisibility(View.VISIBLE);
			mTicketList.setVisibility(View.GONE);
			Toast.makeText(
					getApplicationContext(),
					R.string.trainfinder2_tip_get_ticket_list_no_record,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void succeed(GetTrainSheetResponse response) {
		// The raw trains are kept in mAvailableTrainList so the booking paths can later pass the
		// matching AvailableTrainInfo along.
		List<AvailableTrainInfo> trains = response.getTrains();
		mAvailableTrainList = trains;

		List<TFTicketItem> tickets = new ArrayList<TFTicketItem>();
		if (trains != null && !trains.isEmpty()) {
			for (AvailableTrainInfo train : trains) {
				TFTicketItem ticket = new TFTicketItem();
				ticket.station_train_code = train.getNumber();
				Logger.e("succeed() -- ticket.station_train_code is " + ticket.station_train_code);
				ticket.lishi = train.getDuration();
				Logger.e("succeed() -- ticket.lishi is " + ticket.lishi);

				AvailableTrainInfo.StartStationInfo startStationInfo = train.getFrom();
				if (startStationInfo != null) {
					Logger.e("succeed() -- startStationInfo != null");
					ticket.train_start_time = startStationInfo.getTime();
					ticket.from_station_name = startStationInfo.getName();

					// First and last station flags are set only for "Y". Any other value leaves
					// them at their default.
					if ("Y".equals(startStationInfo.getFirst())) {
						ticket.isFirstStation = true;
					}

					Logger.e("succeed() -- ticket.train_start_time is " + ticket.train_start_time);
					Logger.e("succeed() -- ticket.from_station_name is " + ticket.from_station_name);
				}

				AvailableTrainInfo.ArrivalStationInfo arrivalStationInfo = train.getTo();
				// The train id fills trainno3. Station telecodes are not filled on this path, so
				// favourites saved from it store no codes.
				ticket.trainno3 = train.getTrainId();
				if (arrivalStationInfo != null) {
					ticket.arrive_time = arrivalStationInfo.getTime();
					ticket.to_station_name = arrivalStationInfo.getName();

					if ("Y".equals(arrivalStationInfo.getLast())) {
						ticket.isLastStation = true;
					}
				}

				List<AvailableTrainInfo.SeatType> seats = train.getSeats();
				if (seats != null && !seats.isEmpty()) {
					for (AvailableTrainInfo.SeatType seat : seats) {
						// Seat names are trimmed and must equal a SeatClass name exactly. Unknown
						// names are ignored, and each field holds the count text as the server
						// gave it.
						if (SeatClass.businessSeat.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 商务座
							ticket.businessSeat = seat.getNumberDesc();
						} else if (SeatClass.principalSeat.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 特等座
							ticket.principalSeat = seat.getNumberDesc();
						} else if (SeatClass.firstClassSeat.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 一等座
							ticket.firstClassSeat = seat.getNumberDesc();
						} else if (SeatClass.secondClassSeat.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 二等座
							ticket.secondClassSeat = seat.getNumberDesc();
						} else if (SeatClass.advancedSoftSleeper.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 高级软卧
							ticket.advancedSoftSleeper = seat.getNumberDesc();
						} else if (SeatClass.softSleeper.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 软卧
							ticket.softSleeper = seat.getNumberDesc();
						} else if (SeatClass.hardSleeper.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 硬卧
							ticket.hardSleeper = seat.getNumberDesc();
						} else if (SeatClass.softSeat.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 软座
							ticket.softSeat = seat.getNumberDesc();
						} else if (SeatClass.hardSeat.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 硬座
							ticket.hardSeat = seat.getNumberDesc();
						} else if (SeatClass.noSeat.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 无座
							ticket.noSeat = seat.getNumberDesc();
						} else if (SeatClass.otherSeat.equals(org.apache.commons.lang3.StringUtils.trimToEmpty(seat.getName()))) { // 其它
							ticket.otherSeat = seat.getNumberDesc();
						}
					}
				}

				tickets.add(ticket);
			}

			mTicketItemList = tickets;
		} else {
			// No trains gives a null list, which displayTicketList shows as the empty state.
			mTicketItemList = null;
		}

		displayTicketList();
		// Loading ends only after the list or the empty state is in place.
		endLoading();
	}
	
	/**
	 * The train of the row at mSelectPosition, found by its train code in mAvailableTrainList.
	 */
	private AvailableTrainInfo selectedTrainInfo() {
		// mSelectPosition indexes the adapter's current rows. The first train with that code wins,
		// and null is returned when none matches.
		String code = listAdapter.getItem(mSelectPosition).station_train_code;
		for (AvailableTrainInfo train : mAvailableTrainList) {
			if (train.getNumber().equals(code)) {
				return train;
			}
		}
		return null;
	}

	/**
	 * Builds one AvailableTrainInfo per row, with the row's train code. Only seats that still have
	 * tickets are included, and the "other" class is never carried over.
	 */
	private void fillToIkaTicketList() {
		// Works on mTicketItemList after filtering, so only trains that are shown can be booked.
		// An empty or null list leaves mAvailableTrainList unchanged.
		List<TFTicketItem> ticketItems = mTicketItemList;
		if (ticketItems != null && !ticketItems.isEmpty()) {
			List<AvailableTrainInfo> availableTrainInfos = new ArrayList<AvailableTrainInfo>();
			for (TFTicketItem ticketItem : ticketItems) {
				AvailableTrainInfo trainInfo = new AvailableTrainInfo();
				trainInfo.setNumber(ticketItem.station_train_code);

				List<AvailableTrainInfo.SeatType> seatTypes = new ArrayList<AvailableTrainInfo.SeatType>();

				// Seat types are added in a fixed order from business seat down to no seat.
				// Classes with no tickets left are skipped because createSeatType returns null for
				// them.
				AvailableTrainInfo.SeatType seatType = createSeatType(SeatClass.businessSeat, ticketItem.businessSeat); // 商务座
				if (seatType != null) {
					seatTypes.add(seatType);
				}

				seatType = createSeatType(SeatClass.principalSeat, ticketItem.principalSeat); // 特等座
				if (seatType != null) {
					seatTypes.add(seatType);
				}

				seatType = createSeatType(SeatClass.firstClassSeat, ticketItem.firstClassSeat); // 一等座
				if (seatType != null) {
					seatTypes.add(seatType);
				}

				seatType = createSeatType(SeatClass.secondClassSeat, ticketItem.secondClassSeat); // 二等座
				if (seatType != null) {
					seatTypes.add(seatType);
				}

				seatType = createSeatType(SeatClass.advancedSoftSleeper, ticketItem.advancedSoftSleeper); // 高级软卧
				if (seatType != null) {
					seatTypes.add(seatType);
				}

				seatType = createSeatType(SeatClass.softSleeper, ticketItem.softSleeper); // 软卧
				if (seatType != null) {
					seatTypes.add(seatType);
				}

				seatType = createSeatType(SeatClass.hardSleeper, ticketItem.hardSleeper); // 硬卧
				if (seatType != null) {
					seatTypes.add(seatType);
				}

				seatType = createSeatType(SeatClass.softSeat, ticketItem.softSeat); // 软座
				if (seatType != null) {
					seatTypes.add(seatType);
				}

				seatType = createSeatType(SeatClass.hardSeat, ticketItem.hardSeat); // 硬座
				if (seatType != null) {
					seatTypes.add(seatType);
				}

				seatType = createSeatType(SeatClass.noSeat, ticketItem.noSeat); // 无座
				if (seatType != null) {
					seatTypes.add(seatType);
				}

				trainInfo.setSeats(seatTypes);

				availableTrainInfos.add(trainInfo);
			}

			mAvailableTrainList = availableTrainInfos;
		}
	}

	/**
	 * Returns null unless TFTicketItem.isHaveTicket accepts the count. The count string is passed
	 * through unchanged as the quantity.
	 */
	private AvailableTrainInfo.SeatType createSeatType(String seatName, String seatNumber) {
		AvailableTrainInfo.SeatType type = null;
		if (TFTicketItem.isHaveTicket(seatNumber)) {
			type = new AvailableTrainInfo.SeatType();
			type.setName(seatName);
			type.setQty(seatNumber);
		} 
		return type;
	}

	@Override
	public void fail(int code, String message, GetTrainSheetResponse response) {
		// The server message is shown when there is one, and a generic network error otherwise. No
		// toast is shown while the activity is finishing.
		endLoading();
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(message)) {
			if (!isFinishing()) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (!isFinishing()) {
				Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void occurException(Exception exception) {
		// Any exception from GET_TRAIN_SHEETS ends loading and shows the generic network error.
		endLoading();
		if (!isFinishing()) {
			Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void getTrainno3WhenDisable(TFTicketItem ticItem) {
		DataItem ticketTrainno3Data = MatrixApplication.mDataSource.getDataItem("res_ticket_list_ticket_trainno_only");
		if (ticItem != null && ticketTrainno3Data != null && ticketTrainno3Data.isArrayTwoDimensionalOK()) {
			String[][] trainno3Arr = ticketTrainno3Data.getStringArrayTwoDimensionalData();
			for (String[] itemArr : trainno3Arr) {
				if (itemArr != null && itemArr.length >= 2 && itemArr[1] != null
						&& itemArr[1].equals(ticItem.station_train_code)) {
					String no3 = itemArr[0];
					if (no3 != null && no3.length() > 36) {
						// entry looks like javascript:onStopHover('trainno#from#to')
						String[] no3FromTo = no3.replace("javascript:onStopHover('", "").replace("')", "").split("#");
						if (no3FromTo != null && no3FromTo.length >= 3) {
							ticItem.trainno3 = no3FromTo[0];
							ticItem.from_station_telecode = no3FromTo[1];
							ticItem.to_station_telecode = no3FromTo[2];
							return;
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
		
	}
	
	/**
	 * get data from memory which is get through NetworkManager when need
	 */
	public void getPriceDataList() {
		// Train numbers and price rows are parallel arrays, so row i prices train i. Nothing is
		// parsed unless both arrays are present and have the same length.
		DataItem trainNoData = MatrixApplication.mDataSource.getDataItem("res_get_ticket_price_list_train_no");
		DataItem priceData = MatrixApplication.mDataSource.getDataItem("res_get_ticket_price_list_price");
		HashMap<String, TFTicketPriceItem> priceMap = new HashMap<String, TFTicketPriceItem>();
		if (trainNoData.isStringArrayOK() && priceData.isArrayTwoDimensionalOK()) {
			String[] trainNoArr = trainNoData.getStringArrayData();
			String[][] trainPriceArr = priceData.getStringArrayTwoDimensionalData();
			if (trainNoArr.length == trainPriceArr.length) {
				for (int i = 0; i < trainNoArr.length; ++i) {
					String trainNo = trainNoArr[i];
					TFTicketPriceItem trainPriceItem = new TFTicketPriceItem();
					String[] priceItemArr = trainPriceArr[i];
					if (priceItemArr != null) {
						for (int j = 0; j < priceItemArr.length; ++j) {
							String seatClassAndPrice = priceItemArr[j];
							// Each price cell is split on spaces, and each token is matched by the
							// seat name it contains. For example, "软卧200" gives softSleeper "200".
							String[] s = seatClassAndPrice.split(" ");
							for (int k = 0; k < s.length; ++k) {
								if (seatClassAndPrice != null) {
									// The order of checks matters for overlapping names. "高级软卧"
									// (advanced soft sleeper) contains "软卧" (soft sleeper), so it
									// is tested first; otherwise an advanced soft sleeper price
									// would land in softSleeper with a leftover prefix.
									if (s[k].contains(SeatClass.businessSeat)) {
										trainPriceItem.businessSeat = s[k].replace(SeatClass.businessSeat, "");
									} else if (s[k].contains(SeatClass.principalSeat)) {
										trainPriceItem.principalSeat = s[k].replace(SeatClass.principalSeat, "");
									} else if (s[k].contains(SeatClass.firstClassSeat)) {
										trainPriceItem.firstClassSeat = s[k].replace(SeatClass.firstClassSeat, "");
									} else if (s[k].contains(SeatClass.secondClassSeat)) {
										trainPriceItem.secondClassSeat = s[k].replace(SeatClass.secondClassSeat, "");
									} else if (s[k].contains(SeatClass.advancedSoftSleeper)) {
										trainPriceItem.advancedSoftSleeper = s[k].replace(SeatClass.advancedSoftSleeper, "");
									} else if (s[k].contains(SeatClass.softSleeper)) {
										trainPriceItem.softSleeper = s[k].replace(SeatClass.softSleeper, "");
									} else if (s[k].contains(SeatClass.hardSleeper)) {
										trainPriceItem.hardSleeper = s[k].replace(SeatClass.hardSleeper, "");
									} else if (s[k].contains(SeatClass.softSeat)) {
										trainPriceItem.softSeat = s[k].replace(SeatClass.softSeat, "");
									} else if (s[k].contains(SeatClass.hardSeat)) {
										trainPriceItem.hardSeat = s[k].replace(SeatClass.hardSeat, "");
										// The hard-seat price is copied to noSeat. A later "无座"
										// (no seat) token for the same train replaces it.
										trainPriceItem.noSeat = trainPriceItem.hardSeat;
									} else if (s[k].contains(SeatClass.noSeat)) {
										trainPriceItem.noSeat = s[k].replace(SeatClass.noSeat, "");
									} else if (s[k].contains(SeatClass.otherSeat)) {
										trainPriceItem.otherSeat = s[k].replace(SeatClass.otherSeat, "");
									}
								}
							}
						}
					}

					// A number like "G1/G2" stores the same price item under both "G1" and "G2",
					// so either code finds it.
					if (trainNo != null && trainNo.contains("/")) {
						String[] nos = trainNo.split("/");
						priceMap.put(nos[0], trainPriceItem);
						priceMap.put(nos[1], trainPriceItem);
					} else {
						priceMap.put(trainNo, trainPriceItem);
					}
				}
			}
		}
		// Prices are attached to each row by train code, and codes without prices get null. When
		// no rows or no prices exist, the selected favourite is cleared instead.
		if (mTicketItemList != null && mTicketItemList.size() > 0 && priceMap.size() > 0) {
			for (TFTicketItem tic : mTicketItemList) {
				if (tic != null && tic.station_train_code != null) {
					tic.setPriceList(priceMap.get(tic.station_train_code));
				}
			}
			//展示数据
			listAdapter.setData(mTicketItemList);
		} else {
			mApp.setSelectFavTicket(null);
		}
	}
	
	/**
	 * Seat class names used three ways: to match seat names in succeed(), to name the seat types
	 * built in fillToIkaTicketList, and to find prices by substring in getPriceDataList.
	 */
	private interface SeatClass {
		String advancedSoftSleeper = "高级软卧";
		String principalSeat = "特等座";
		String businessSeat = "商务座";
		String firstClassSeat = "一等座";
		String secondClassSeat = "二等座";
		String softSleeper = "软卧";
		String hardSleeper = "硬卧";
		String softSeat = "软座";
		String hardSeat = "硬座";
		String noSeat = "无座";
		String otherSeat = "其它";
	}

	private void getTicketListFail(){
		if(listAdapter != null) {
			listAdapter.setData(null);
			listAdapter.notifyDataSetChanged();
		}
		mNoTicketError.setVisibility(View.VISIBLE);
		mTicketList.setVisibility(View.GONE);
		
		DataItem errorData = MatrixApplication.mDataSource.getDataItem("res_ticket_list_maybe_error_info");
		if (errorData == null || errorData.dataType != 1 || errorData.getStringData() == null) {
			mNoTicketError.setText(R.string.trainfinder2_tips_get_ticket_list_fail);
		} else {
			String err = errorData.getStringData();
			if (err.equals("-10")) {
				mNoTicketError.setText(R.string.trainfinder2_tips_get_ticket_list_fail_timeout);
			} else if (err.equals("-1")) {
				mNoTicketError.setText(R.string.trainfinder2_tips_get_ticket_list_fail_sys_busy);
			} else {
				mNoTicketError.setText(R.string.trainfinder2_tips_get_ticket_list_fail);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The cached list data is removed from the shared data source when the screen is
		// destroyed.
		notUsedInPage();
		if(mIsRegisterReceiver) {
			unregisterReceiver(mFinishInitRuleReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Clears the app's selected favourite so a later visit to this screen is not narrowed by
		// it.
		mApp.setSelectFavTicket(null);
		super.onStop();
	}
	
	private void notUsedInPage() {
		// Removes the list-related keys from the shared data source. Both onDestroy and
		// setDateAndRun call this, so old results are not read for a new date.
		MatrixApplication.mDataSource.removeByKey("res_ticket_list_ticket_base_info");
		MatrixApplication.mDataSource.removeByKey("res_ticket_list_ticket_left_info_new");
		MatrixApplication.mDataSource.removeByKey("res_ticket_list_result");
	}
	
	/**
	 * Set on each row click and read later by the login dialog and the switch callbacks. A second
	 * click before they finish changes which train they use.
	 */
	private int mSelectPosition;
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1,final int position,
			long arg3) 
	{
		// Disabled rows do nothing. The enabled row is stored as the app's selected ticket before
		// any branch runs.
		TFTicketItem item = listAdapter.getItem(position);
		mSelectPosition = position;
		Logger.e("onItemClick() -- mSelectPosition is " + mSelectPosition);
		if (item.isEnabled()) {
			// Resign flow: the row's secret string, the travel date, today's date and the station
			// names are stored under data-source keys. The resign ticket is stored in MatrixCache,
			// then the resign order screen opens.
			if (mIsFromResign) {
				mApp.setSelectedTicket(item);

				DataItem dataItem = new DataItem();
				dataItem.setStringData(item.secretStr);
				MatrixApplication.mDataSource.putDataItem("key_secret_str", dataItem);

				dataItem = new DataItem();
				dataItem.setStringData(StringUtils.convertDateToString(mApp.getTicketDate(), "yyyy-MM-dd", Locale.CHINA));
				MatrixApplication.mDataSource.putDataItem("key_detail_train_date", dataItem);

				dataItem = new DataItem();
				dataItem.setStringData(StringUtils.convertDateToString(Calendar.getInstance(Locale.CHINA), "yyyy-MM-dd", Locale.CHINA));
				MatrixApplication.mDataSource.putDataItem("key_back_train_date", dataItem);

				dataItem = new DataItem();
				dataItem.setStringData(item.from_station_name);
				MatrixApplication.mDataSource.putDataItem("key_query_from_station_name", dataItem);

				dataItem = new DataItem();
				dataItem.setStringData(item.to_station_name);
				MatrixApplication.mDataSource.putDataItem("key_query_to_station_name", dataItem);

				MatrixCache.setSelectResignTicket(mResignTicket);

				Intent intent = new Intent(TFTicketListActivity.this, TFMakeResignOrderActivity.class);
				startActivity(intent);
				return;
			}
			
			mApp.setSelectedTicket(item);

			TrainUserLoginStatus loginStatus = MatrixCache.getTrainLoginStatus();
			// Logged-out users and USER_IKA users both get a GET_SWITCH call. USER_IKA users are
			// first refused rows that only have no-seat tickets. Everyone else, meaning
			// USER_12306, goes to the login-user check.
			if (loginStatus == TrainUserLoginStatus.LOGOUT) {
				requestGetIkaSwitchForAnonyUser();
			} else if (loginStatus == TrainUserLoginStatus.USER_IKA) {
				if (item.isOnlyHaveNoSeat()) {
					Toast.makeText(getApplicationContext(), "对不起，该车次暂时无法预订", Toast.LENGTH_SHORT).show();
				} else {
					requestGetIkaSwitchForIka();
				}
			} else {
				Logger.e("onItemClick() -- checking user ability for selected ticket");
				requestCheckUserAbility(item);
			}
		}
	}

	/**
	 * Stores the same keys as the resign branch: secret string, travel date, today's date and
	 * station names. Then it runs "action_check_login_user", whose reply arrives in
	 * onHttpDownLoadDone.
	 */
	private void requestCheckUserAbility(TFTicketItem item) {
		DataItem dataItem = new DataItem();
		dataItem.setStringData(item.secretStr);
		MatrixApplication.mDataSource.putDataItem("key_secret_str", dataItem);

		dataItem = new DataItem();
		dataItem.setStringData(StringUtils.convertDateToString(mApp.getTicketDate(), "yyyy-MM-dd", Locale.CHINA));
		MatrixApplication.mDataSource.putDataItem("key_detail_train_date", dataItem);

		dataItem = new DataItem();
		dataItem.setStringData(StringUtils.convertDateToString(Calendar.getInstance(Locale.CHINA), "yyyy-MM-dd", Locale.CHINA));
		MatrixApplication.mDataSource.putDataItem("key_back_train_date", dataItem);

		dataItem = new DataItem();
		dataItem.setStringData(item.from_station_name);
		MatrixApplication.mDataSource.putDataItem("key_query_from_station_name", dataItem);

		dataItem = new DataItem();
		dataItem.setStringData(item.to_station_name);
		MatrixApplication.mDataSource.putDataItem("key_query_to_station_name", dataItem);

		runHandAction("action_check_login_user");
	}

	/**
	 * Calls GET_SWITCH for a USER_IKA user. A successful reply shows the mx_train_switch_close_tip
	 * message with a button that opens the login screen for a result. A failure with code 1 opens
	 * the detail screen for the selected train. Any other failure shows the message if there is
	 * one.
	 */
	private void requestGetIkaSwitchForIka() {
		showLoading();
		TrainAgentController.call(TrainClientService.MatrixService.GET_SWITCH, new ControllerListener<Response>() {
			public void succeed(Response response) {
				Logger.e("requestGetIkaSwitch()--succeed()");
				TFTicketListActivity.this.endLoading();
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TFTicketListActivity.this);
				dialogBuilder.setMessage(R.string.mx_train_switch_close_tip);
				dialogBuilder.setPositiveButton("登录12306", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(TFTicketListActivity.this, TFUserLoginActivity.class);
									startActivityForResult(intent, REQUEST_LOGIN_12306);
								}
							});
				
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
			}

			@Override
			public void fail(int code, String message, Response response) {
				TFTicketListActivity.this.endLoading();

				Logger.e("requestGetIkaSwitch() -- fail() -- code is " + code);
				if (code == 1) {
					Intent intent = new Intent(TFTicketListActivity.this, TFTicketDetailActivity.class);
					AvailableTrainInfo selectTrainInfo = selectedTrainInfo();
					intent.putExtra("select_train", selectTrainInfo);
					startActivity(intent);
				} else {
					if (org.apache.commons.lang3.StringUtils.isNotEmpty(message)) {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void occurException(Exception exception) {
				TFTicketListActivity.this.endLoading();
				Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	/**
	 * Same GET_SWITCH call for a logged-out user. A failure with code 1 offers the three login
	 * choices instead of opening the detail screen directly.
	 */
	private void requestGetIkaSwitchForAnonyUser() {
		Logger.e("requestGetIkaSwitchForAnonyUser() -- start");
		showLoading();
		TrainAgentController.call(TrainClientService.MatrixService.GET_SWITCH, new ControllerListener<Response>() {

			public void succeed(Response response) {
				Logger.e("requestGetIkaSwitch()--succeed()");
				TFTicketListActivity.this.endLoading();
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TFTicketListActivity.this);
				dialogBuilder.setMessage(R.string.mx_train_switch_close_tip);
				dialogBuilder.setPositiveButton("登录12306", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									Intent intent = new Intent(TFTicketListActivity.this, TFUserLoginActivity.class);
									startActivityForResult(intent, REQUEST_LOGIN_12306);
								}
							});
	
				dialogBuilder.create().show();
			}

			@Override
			public void fail(int code, String message, Response response) {
				TFTicketListActivity.this.endLoading();
				Logger.e("requestGetIkaSwitch() -- fail() -- code is " + code);
				if (code == 1) {
					displayLoginOptionDialog();
				} else {
					if (org.apache.commons.lang3.StringUtils.isNotEmpty(message)) {
						Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void occurException(Exception exception) {
				TFTicketListActivity.this.endLoading();
				Toast.makeText(getApplicationContext(),R.string.common_network_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Queries the favourites provider again on every call. A null train number never matches.
	 */
	private boolean isContainTrainNo(String trainNo) {
		List<TFTicketItem> mTicketsSaved = getTrianList();
		if (mTicketsSaved != null && mTicketsSaved.size() > 0) {
			for (TFTicketItem t : mTicketsSaved) {
				if (t != null && t.station_train_code != null
						&& trainNo != null
						&& t.station_train_code.equals(trainNo)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes two rows. The first holds the train with its stations, times and duration under the
	 * city names. The second holds the from and to city pair with their codes.
	 */
	private void saveTicket(TFTicketItem ticket) {
		LocationItem from = mFromStation;
		LocationItem to = mToStation;
		if (ticket != null && ticket.station_train_code != null && from != null
				&& to != null) {
			ContentValues cs = new ContentValues();
			cs.put("start_city_name", from.getName());
			cs.put("start_station_name", ticket.from_station_name);
			cs.put("start_station_code", ticket.from_station_telecode);
			cs.put("end_city_name", to.getName());
			cs.put("end_station_name", ticket.to_station_name);
			cs.put("end_station_code", ticket.to_station_telecode);
			cs.put("start_time", ticket.train_start_time);
			cs.put("end_time", ticket.arrive_time);
			cs.put("run_time", ticket.lishi);
			cs.put("train_num", ticket.station_train_code);
			getContentResolver().insert(FavoritesTrainsProvider.URI_TICKET, cs);
			ContentValues csStations = new ContentValues();
			csStations.put("start_city_name", from.getName());
			csStations.put("start_city_code", from.getCode());
			csStations.put("end_city_name", to.getName());
			csStations.put("end_city_code", to.getCode());
			getContentResolver().insert(FavoritesTrainsProvider.URI_TICKET_STATION, csStations);
			Toast.makeText(this, R.string.trainfinder2_tips_saved_fav_ticket, Toast.LENGTH_SHORT).show();
		}
	}

	private void deleteTicket(TFTicketItem ticket) {
		if (ticket != null && ticket.station_train_code != null) {

			// Removes every favourite with this train code. Then it removes each stored city pair
			// that no longer has any favourite train under the same two city names.
			getContentResolver().delete(FavoritesTrainsProvider.URI_TICKET,
					"train_num=?", new String[] { ticket.station_train_code });
			Toast.makeText(this, R.string.trainfinder2_tips_deleted_fav_ticket, Toast.LENGTH_SHORT)
					.show();
			Cursor mFromToCity = getContentResolver().query(
					FavoritesTrainsProvider.URI_TICKET_STATION,
					null, null,
					null, null);
			if (mFromToCity != null && mFromToCity.getCount() > 0) {
				for (int j = 0; j < mFromToCity.getCount(); ++j) {
					mFromToCity.moveToPosition(j);
					String fromCityName = mFromToCity
							.getString(mFromToCity
									.getColumnIndex("start_city_name"));
					String toCityName = mFromToCity
							.getString(mFromToCity
									.getColumnIndex("end_city_name"));
					Cursor mCur = getContentResolver().query(
							FavoritesTrainsProvider.URI_TICKET,
							null,
							"start_city_name=? and end_city_name=?",
							new String[] { fromCityName, toCityName }, null);
					if (mCur == null || mCur.getCount() == 0) {
						getContentResolver().delete(
								FavoritesTrainsProvider.URI_TICKET_STATION,
								"start_city_name=? and end_city_name=?",
								new String[] { fromCityName, toCityName });
					}
					if (mCur != null) {
						mCur.close();
					}
				}
			}
			if (mFromToCity != null) {
				mFromToCity.close();
			}
		}
	}

	/**
	 * Rebuilds the favourites from the provider on each call. Only the code, station names,
	 * station codes, times and duration are filled; no seat data is included.
	 */
	private List<TFTicketItem> getTrianList() {
		final String START_STATION_NAME = "start_station_name";
		final String START_STATION_CODE = "start_station_code";
		final String END_STATION_NAME = "end_station_name";
		final String END_STATION_CODE = "end_station_code";
		final String START_TIME = "start_time";
		final String END_TIME = "end_time";
		final String RUN_TIME = "run_time";
		final String TRAIN_NUM = "train_num";
		List<TFTicketItem> trains = new LinkedList<TFTicketItem>();
		Cursor mCur = getContentResolver().query(
				FavoritesTrainsProvider.URI_TICKET, null, null, null, null);
		mCur.moveToFirst();
		for (int i = 0; i < mCur.getCount(); ++i) {
			mCur.moveToPosition(i);
			TFTicketItem mT = new TFTicketItem();
			mT.station_train_code = mCur.getString(mCur
					.getColumnIndex(TRAIN_NUM));
			mT.from_station_name = mCur.getString(mCur
					.getColumnIndex(START_STATION_NAME));
			mT.from_station_telecode = mCur.getString(mCur
					.getColumnIndex(START_STATION_CODE));
			mT.to_station_name = mCur.getString(mCur
					.getColumnIndex(END_STATION_NAME));
			mT.to_station_telecode = mCur.getString(mCur
					.getColumnIndex(END_STATION_CODE));
			mT.train_start_time = mCur.getString(mCur.getColumnIndex(START_TIME));
			mT.arrive_time = mCur.getString(mCur.getColumnIndex(END_TIME));
			mT.lishi = mCur.getString(mCur.getColumnIndex(RUN_TIME));
			trains.add(mT);
		}
		mCur.close();
		return trains;
	}
	
	@Override
	protected String provideActionListKey() {
		return "list_action_ticket_list";
	}
	
	/**
	 * Highlights one of the three sort headers in the chosen colour and icon, and dims the other
	 * two. Any other id leaves the headers unchanged.
	 */
	private void changSortViewColor(int id) {
		int chosenColor = getResources().getColor(
				R.color.tf_ticket_list_sort_chosen);
		int unchosenColor = getResources().getColor(
				R.color.tf_ticket_list_sort_unchosen);
		Drawable chosenImage = getResources().getDrawable(
				R.drawable.sort_press_icon);
		Drawable unchosenImage = getResources().getDrawable(
				R.drawable.sort_icon);
		if (id == R.id.ticket_list_sort_leave_whole) {
			sortLeave.setTextColor(chosenColor);
			sortArrive.setTextColor(unchosenColor);
			sortTotal.setTextColor(unchosenColor);
			sortLeaveImage.setImageDrawable(chosenImage);
			sortArriveImage.setImageDrawable(unchosenImage);
			sortTotalImage.setImageDrawable(unchosenImage);
		} else if (id == R.id.ticket_list_sort_arrive_whole) {
			sortLeave.setTextColor(unchosenColor);
			sortArrive.setTextColor(chosenColor);
			sortTotal.setTextColor(unchosenColor);
			sortLeaveImage.setImageDrawable(unchosenImage);
			sortArriveImage.setImageDrawable(chosenImage);
			sortTotalImage.setImageDrawable(unchosenImage);
		} else if (id == R.id.ticket_list_sort_total_whole) {
			sortLeave.setTextColor(unchosenColor);
			sortArrive.setTextColor(unchosenColor);
			sortTotal.setTextColor(chosenColor);
			sortLeaveImage.setImageDrawable(unchosenImage);
			sortArriveImage.setImageDrawable(unchosenImage);
			sortTotalImage.setImageDrawable(chosenImage);
		}
	}
	
	private void changTopTap(int id) {
		// Does nothing until an adapter exists, so the tab is only recorded once a list is shown.
		// Each sort tab hides the number field, resorts and reapplies the search text.
		if (listAdapter != null) {
			selectedFrameIndex = id;
			if (id == R.id.ticket_list_sort_total_whole) {
				mLeftBtn.setBackgroundResource(R.drawable.trainfinder_left_tab_unselected);
				mCenterBtn.setBackgroundResource(R.drawable.trainfinder_center_tab_selected);
				mRightBtn.setBackgroundResource(R.drawable.trainfinder_right_tab_unselected);
				mTrainNumForSearch.setVisibility(View.GONE);
				listAdapter.sort(costTimeComparator);
				if(searchNo != null && searchNo.length() > 0)
					searchTickets(searchNo);
				changSortViewColor(id);
				
			} else if (id == R.id.ticket_list_sort_leave_whole) {
				mLeftBtn.setBackgroundResource(R.drawable.trainfinder_left_tab_selected);
				mCenterBtn.setBackgroundResource(R.drawable.trainfinder_center_tab_unselected);
				mRightBtn.setBackgroundResource(R.drawable.trainfinder_right_tab_unselected);
				mTrainNumForSearch.setVisibility(View.GONE);
				listAdapter.sort(statTimeComparator);
				if(searchNo != null && searchNo.length() > 0)
					searchTickets(searchNo);
				changSortViewColor(id);

			} else if (id == R.id.ticket_list_sort_arrive_whole) {
				mLeftBtn.setBackgroundResource(R.drawable.trainfinder_left_tab_selected);
				mCenterBtn.setBackgroundResource(R.drawable.trainfinder_center_tab_unselected);
				mRightBtn.setBackgroundResource(R.drawable.trainfinder_right_tab_unselected);
				mTrainNumForSearch.setVisibility(View.GONE);
				listAdapter.sort(endTimeComparator);
				if(searchNo != null && searchNo.length() > 0)
					searchTickets(searchNo);
				changSortViewColor(id);

			} else if (id == R.id.search_train_number) {
				mLeftBtn.setBackgroundResource(R.drawable.trainfinder_left_tab_unselected);
				mCenterBtn.setBackgroundResource(R.drawable.trainfinder_center_tab_unselected);
				mRightBtn.setBackgroundResource(R.drawable.trainfinder_right_tab_selected);
				listAdapter.sort(statTimeComparator);
			}
		}
	}
	
	/**
	 * sort the ticket list by travel duration
	 */
	final Comparator<TFTicketItem> costTimeComparator = new Comparator<TFTicketItem>() {

		@Override
		public int compare(TFTicketItem object1, TFTicketItem object2) {
			// Enabled rows always sort before disabled ones. Within each group the duration
			// strings are compared as text, which matches time order only when both use the same
			// zero-padded format.
			if (object1.isEnabled() != object2.isEnabled()) {
				return object1.isEnabled() ? -1 : 1;
			} 
			
			return object1.lishi.compareTo(object2.lishi);
		}
	};

	/**
	 * sort the ticket by the start time from low to high
	 */
	final Comparator<TFTicketItem> statTimeComparator = new Comparator<TFTicketItem>() {

		@Override
		public int compare(TFTicketItem object1, TFTicketItem object2) {
			if (object1.isEnabled() != object2.isEnabled()) {
				return object1.isEnabled() ? -1 : 1;
			} 
			// Start times are compared as strings. For zero-padded "HH:MM" values this is
			// chronological order, for example "08:05" before "13:40".
			return object1.train_start_time.compareTo(object2.train_start_time);
		}

	};

	/**
	 * sort the ticket by arrival time (start time plus duration)
	 */
	final Comparator<TFTicketItem> endTimeComparator = new Comparator<TFTicketItem>() {

		@Override
		public int compare(TFTicketItem object1, TFTicketItem object2) {
			if (object1.isEnabled() != object2.isEnabled()) {
				return object1.isEnabled() ? -1 : 1;
			}
			// Digits in the duration are split into groups. Two groups are read as hours and
			// minutes; otherwise the first group is read as minutes. Start 08:15 with duration
			// 05:30 gives 480+300+15+30 = 825. The minutes are not wrapped at midnight, so an
			// overnight arrival sorts after same-day ones.
			String tmpCost1 = object1.lishi;
			String tmpCost2 = object2.lishi;
			List<String> cost1 = new ArrayList<String>();
			for (String s : tmpCost1.replaceAll("[^0-9]", ",").split(",")) {
				if (s.length() > 0)
					cost1.add(s);
			}
			List<String> cost2 = new ArrayList<String>();
			for (String s : tmpCost2.replaceAll("[^0-9]", ",").split(",")) {
				if (s.length() > 0)
					cost2.add(s);
			}
			
			int arrivalMinutes1;
			int arrivalMinutes2;
			
			String[] start1 = object1.train_start_time.split(":");
			String[] start2 = object2.train_start_time.split(":");
			// Both rows must have two groups to use the hours-and-minutes formula. If either has a
			// different count, both are read with the single-group formula.
			if (cost1.size() == 2 && cost2.size() == 2) {
				arrivalMinutes1 = Integer.valueOf(start1[0])*60
						+ Integer.valueOf(cost1.get(0))*60
						+ Integer.valueOf(start1[1])
						+ Integer.valueOf(cost1.get(1));
				arrivalMinutes2 = Integer.valueOf(start2[0])*60
						+ Integer.valueOf(cost2.get(0))*60
						+ Integer.valueOf(start2[1])
						+ Integer.valueOf(cost2.get(1));
			} else {
				arrivalMinutes1 = Integer.valueOf(start1[0])*60
						+ Integer.valueOf(start1[1])
						+ Integer.valueOf(cost1.get(0));
				arrivalMinutes2 = Integer.valueOf(start2[0])*60
						+ Integer.valueOf(start2[1])
						+ Integer.valueOf(cost2.get(0));
			}
			
			return arrivalMinutes1 - arrivalMinutes2;
		}

	};
	
	private MenuItem menuItem=null;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Creates the action-bar search box. Each text change stores the trimmed text in searchNo,
		// filters the rows and logs a "train_filter" event. Submitting does nothing more.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("车次");
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextChange(String newText) {
						if (newText == null) {
							searchTickets("");
							searchNo = "";
						} else {
							searchNo = newText.toString().trim();
							searchTickets(newText.toString().trim());
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("text", newText.toString().trim());
							UmengUtil.onEvent(TFTicketListActivity.this, "train_filter", map);
						}
						return true;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						return true;
					}
				});
		menuItem=menu.add("Search").setIcon(R.drawable.mx_search_normal).setActionView(searchView);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// Collapsing the search item clears both the filter and searchNo, so later resorts show
		// every row.
		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener(){

			@Override
			public boolean onMenuItemActionExpand(MenuItem arg0) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem arg0) {
				 searchTickets("");
	               searchNo = "";
				return true;
			}
			
		});
		return true;
	}
	
	private String createResignRefererHeader() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("https://dynamic.12306.cn/otsweb/order/myOrderAction.do?");
		strBuilder.append("method=resign&");
		strBuilder.append("from_order_date=");

		Calendar today = Calendar.getInstance();

		Calendar fromDate = Calendar.getInstance(Locale.CHINA);
		fromDate.set(Calendar.YEAR, 2013);
		fromDate.set(Calendar.MONTH, Calendar.OCTOBER);
		fromDate.set(Calendar.DAY_OF_MONTH, 1);

		String fromDateDesc = StringUtils.convertDateToString(fromDate, "yyyy-MM-dd", Locale.CHINA);
		String toDateDesc = StringUtils.convertDateToString(today, "yyyy-MM-dd", Locale.CHINA);

		strBuilder.append(fromDateDesc).append("&").append("to_order_date=");
		strBuilder.append(toDateDesc).append("&").append("ticket_key=");

		return strBuilder.toString();
	}
	
	
	/**
	 * Shows the ticket date in the action bar. Outside the resign flow, tapping it opens the date
	 * picker. In the resign flow the icon is hidden and the date cannot be changed.
	 */
	public void actionBarDate(){
		ActionBar actionBar=this.getSupportActionBar();
		View view = LayoutInflater.from(this).inflate(R.layout.tf_train_list_actionbar_date, null);
		View imageView = view.findViewById(R.id.imageView1);
		dateText = (TextView)	view.findViewById(R.id.tf_train_actionbar_date);
		dateText.setText(mApp.getTicketDateStringMatrixFormat());
		dateText.setTextColor(getResources().getColor(R.color.white));

		if (mIsFromResign) {
			imageView.setVisibility(View.INVISIBLE);
			dateText.setOnClickListener(null);
		} else {
			imageView.setVisibility(View.VISIBLE);
			dateText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTimeSelectUI();
				}
			});
		}

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(view);	
	}
	
	
	@Override
	public void onPanelClosed(int featureId, android.view.Menu menu) {
		// Only logs before handing the panel close to the base class.
		LogUtils.e(tag, "onPanelClosed()");
		super.onPanelClosed(featureId, menu);
	}
	
	@Override
	public void onBackPressed() {
		// Only logs before the default back behaviour.
		LogUtils.e(tag, "onBackPressed()");
		super.onBackPressed();
	}
	
	private void getFirstLastStationData(TFTicketItem ticketItem) {
		DataItem firLasData = MatrixApplication.mDataSource.getDataItem("res_ticket_list_ticket_info_for_first_last_station");
		if (ticketItem != null && ticketItem.trainno3 != null
			&& firLasData != null && firLasData.isStringArrayOK()) {
			String[] firLasArr = firLasData.getStringArrayData();
			for (String info : firLasArr) {
				if (info != null) {
					if (info.contains(ticketItem.trainno3)) {
						if (info.contains("first.gif")) {
							ticketItem.isFirstStation = true;
						}
						if (info.contains("last.gif")) {
							ticketItem.isLastStation = true;
						}
						break;
					}
				}
			}
		}
	}

	private class FinishInitRuleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The rule-init broadcast starts the rule-version check that onCreate put off while
			// the rules were not loaded.
			requestRuleVersionFromServer();
		}
	}


	@Override
	public String onDataParse(int id, InputStream is) {
		Logger.e("onDataParse() -- start");
		String result = null;
		// Only the rule-version task is parsed here, into a new ItemAdapter. Any other id returns
		// null.
		if (id == mGetRuleVersionTaskId) {
			Logger.e("onDataParse() -- id== mGetRuleVersionTaskId");
			mAdapter=new ItemAdapter<>();
			try{
				Xml.parse(is, Xml.Encoding.UTF_8, new TFRuleVersionParser(mAdapter));
				Logger.e("onDataParse() -- mAdapter is " + mAdapter);
				// "Success" is returned only if the XML parsed without an exception. Otherwise
				// null is returned and mAdapter keeps whatever the parser had added.
				result = "Success";
			} catch(Exception e){
				e.printStackTrace();
			}
		}

		return result;
	}

}
