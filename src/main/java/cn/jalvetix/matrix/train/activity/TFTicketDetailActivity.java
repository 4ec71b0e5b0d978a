/*
 * Runs a train ticket booking screen: it shows the chosen train, lets the user fill in up to five
 * passenger forms, and submits them either through a chain of named hand actions or through an
 * agent insurance call. initData picks the path from the login status held in MatrixCache. A
 * USER_12306 status selects the hand-action path; any other status selects the Ika path, whose
 * seat, ticket and card tables are built locally. On the hand-action path each reply arrives in
 * onHttpDownLoadDone, which reads results from mApp.mDataSource, writes the next request's keys
 * there and starts the next step. The inner PassengerForm wraps one inflated form and reads the
 * shared code tables when it is built, so those tables must be filled before addForm runs. Chosen
 * passengers are exchanged with TFTicketPassengers through MatrixCache as a flag array indexed
 * like mPassengerList.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.item.train.TFCheckOrderInfoResult;
import cn.jalvetix.matrix.model.item.train.TFCheckRandCodeResult;
import cn.jalvetix.matrix.model.item.train.TFGetQueueCountResult;
import cn.jalvetix.matrix.model.item.train.TFInitDcResult;
import cn.jalvetix.matrix.model.item.train.TFPassengerDtoResult;
import cn.jalvetix.matrix.model.item.train.TFPayOrderParOrderResult;
import cn.jalvetix.matrix.model.item.train.TFQueryOrderWaitTimeResult;
import cn.jalvetix.matrix.model.item.train.TFTicketInfoItem;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.model.item.train.TFTicketPriceResult;
import cn.jalvetix.matrix.model.item.train.TFValidateMessage;
import cn.jalvetix.matrix.provider.train.FavoritesTrainsProvider;
import cn.jalvetix.matrix.provider.train.MySqliteHelper;
import cn.jalvetix.matrix.train.adapter.TFSavedPassengerAdapter;
import cn.jalvetix.matrix.train.control.TrainAgentController;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.widget.ImpactTextView;

import com.ant.liao.GifView;
import com.jalvetix.common.response.GetInsuranceResponse;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.matrix.train.domain.AvailableTrainInfo;
import com.jalvetix.matrix.train.domain.PassengerItem;
import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;
import com.jalvetix.matrix.train.response.GetTicketPriceResponse;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.train.param.GetInsuranceParam;
import com.jalvetix.train.request.GetTicketPriceRequest;
import com.jalvetix.util.Logger;
import com.jalvetix.utils.IdcardValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Acts as the click listener for every form widget and dialog button it registers. It also serves
 * as the ControllerListener for the insurance request, so requestGetInsurance reports back through
 * succeed, fail and occurException.
 */
public class TFTicketDetailActivity extends BaseActivity implements
		View.OnClickListener, ControllerListener<GetInsuranceResponse> {

	public TFTicketDetailActivity() {
		// The tag is the first argument to every LogUtils call in this class.
		tag = "TFTicketDetailActivity";
	}

	/**
	 * Maps a seat code to a seat name and is filled only on the Ika path. initOptionSeats and the
	 * action_get_ticket_price branch use it to turn a one-character code into a name. That name
	 * must equal the names carried by AvailableTrainInfo.SeatType, because both price paths match
	 * seats by name.
	 */
	private Map<String, String> mSeatCodeDescMap;
	private final String tag;
	/**
	 * SHOW_SEAT_TYPE, SHOW_TICKET_TYPE and SHOW_CERT_TYPE serve twice. PassengerForm sets them as
	 * the view ids of its buttons so the shared onClick switch can tell which one was tapped.
	 * onClick then passes the same value to showDialog, so onCreateDialog and onPrepareDialog
	 * switch on these constants as well.
	 */
	private final int SHOW_SEAT_TYPE = 0;
	private final int SHOW_TICKET_TYPE = 1;
	private final int SHOW_CERT_TYPE = 2;
	/**
	 * These two ids are set with setId on each form's delete icon and save-as-contact toggle, so
	 * the shared onClick switch routes taps on them to the right case.
	 */
	private final int PASSENGER_FORM_SHOW_CANCEL_PASSENGER = 3;
	private final int ID_PASSENGER_FORM_ID_SAVE_PASSENGER_AS_CONTACT = 9;
	/**
	 * Holds one child view per passenger, and each child's tag is its PassengerForm. A form's
	 * position field must equal its child index, because deletePassengerForm finds forms that way
	 * and putParamDatas picks its key slot from it.
	 */
	private LinearLayout mPassengerFormParent;

	public static final String EXTRA_SELECT_TRAIN = "select_train";

	/**
	 * The selected ticket taken from mApp in initData; its station, time and train fields fill the
	 * header and the price and order requests.
	 */
	private TFTicketItem mTicket;
	private View mVerifyCodeLoading;
	/**
	 * While true, taps on the verify code area and requestRefreshVerifyCode do nothing; only the
	 * action_ticket_detail_rand_code branch clears it.
	 */
	private boolean mIsLoadingRandCode;
	private ImageView mVerifyCodeImageView;
	private GifView mVerifyCodeGifView;
	private EditText mVerifyCodeInput;
	private TextView mVerfyCodeText;
	private Button mAddMorePassenger;
	private Button mAddOnePassenger;
	private TextView mMakeOrderDesc;
	private View mVerifycodeLayout;
	private View mVerifycodeView;
	private View mContactsItem;
	private Button mSubmitOrder;
	private EditText mContactPhoneEdit;
	/**
	 * Request code for the TFTicketPassengers picker; onActivityResult acts only on this code
	 * together with RESULT_OK.
	 */
	private static final int REQUEST_ADD_MULTIPLE_PASSENGERS = 2;
	/**
	 * An ordered list of field names read from mConfigStorage. Both getPassengerTicket methods
	 * walk it to build a comma-separated ticket string, and any name they do not know is looked up
	 * as a data source key.
	 */
	private String[] mPassengerTicketConfig;
	private String[][] mPassengerInfoArr;
	/**
	 * Positions inside a raw passenger row; addPassengerArrayToList reads entries 0 through 6.
	 * mPassengerInfoLength is the minimum row length it accepts.
	 */
	private int[] mPassengerInfoIndex;
	private int mPassengerInfoLength;
	/**
	 * Saved passengers. On the Ika path a worker thread loads them from the local database; on the
	 * other path they are rebuilt from the action_get_passenger_dtos reply. The flag array kept in
	 * MatrixCache uses the same indices, so the two must stay aligned.
	 */
	private ArrayList<PassengerItem> mPassengerList = null;
	List<PassengerItem> addedPassengerList;
	private String[] mTicketPrice;
	private String[][] mTicketType;// array of 'passenger_type_code' and
									// 'passenger_type'
	private Map<String, String> mTicketTypeMap;
	LinearLayout seatList;
	LinearLayout ticketTypeList;
	LinearLayout certTypeList;
	ListAdapter<String[]> seatAdapter;
	ListAdapter<String[]> ticketTypeAdapter;
	ListAdapter<String[]> certTypeAdapter;
	LinearLayout passengerList;
	TFSavedPassengerAdapter passengerAdapter = null;

	private String[][] mCardType;// array of 'passenger_id_type_code' and
									// 'passenger_id_type'
	private Map<String, String> mCardTypeMap;
	private String mSeatTypeCode;

	private PassengerForm mSelectedPassengerForm;
	private TFInitDcResult mInitDcResult;
	private TFInitDcResult.SeatTicketDto mSeatTicketDto;
	/**
	 * Maps ticket type codes "1" to "4" to the seat codes allowed for each. initTicketSeatMap
	 * builds it from the init_dc reply, and checkFormsInfo consults it only on the non-Ika path.
	 */
	private Map<String, List<String>> mTicketSeatMap;
	private String[][] mSupportedSeatType;// array of seat type code and description
	private Map<String, String> mSeatTypeMap;// seat type code to seat name
	/**
	 * Seats offered on the Ika path. Its order matches the rows of mSupportedSeatType, so
	 * PassengerForm.setSeatType can take a seat's price from the same index as the row the user
	 * picked.
	 */
	private List<AvailableTrainInfo.SeatType> mOptionSeats;
	private AvailableTrainInfo mSelectTrain;
	/**
	 * Set by initData: false only when the login status is USER_12306. It selects the path for
	 * submitting, validation rules and which controls are shown.
	 */
	private boolean mIsTrainIka;

	/**
	 * Set to true only when the config item ticket_list_use_ika_interface equals "Y"; when true,
	 * initOptionSeats is skipped.
	 */
	private boolean mIsUseIkaInterfaceToGetList;
	/**
	 * The seat, ticket or card dialog most recently created or prepared. Item clicks and the
	 * cancel button dismiss it.
	 */
	private Dialog optionDialog;
	/**
	 * A snapshot of the forms taken at submit time. submitOrder and requestGetInsurance create it
	 * fresh; constructPassengerParams appends to it, so it must exist before that method runs.
	 */
	private ArrayList<PassengerItem> mOrderPassengerList;
	/**
	 * Filled in succeed from the insurance reply; createTickets reads it by passenger index.
	 */
	private ArrayList<GetInsuranceResponse.Insurance> mInsurances = new ArrayList<>();
	/**
	 * Posts work back to the main thread from the database worker and delays the order wait-time
	 * polling.
	 */
	private Handler mHandler = new Handler();
	private boolean mIsReSubmit = true;
	/**
	 * Becomes true when any passenger in the DTO reply carries the student type name. Only then do
	 * student ticket types stay in mTicketType.
	 */
	private boolean mIsStudentTicket;

	/**
	 * Starts this screen with a bare intent that carries no extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, TFTicketDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_ticket_detail);

		// Clears the chosen-passenger flags left in MatrixCache by an earlier visit, so
		// deletePassengerForm and the first trip to the picker start with no selection.
		MatrixCache.setTFPassengersChosen(null);
		initView();
		// On the Ika path initView has already built the forms from local tables, so nothing is
		// fetched here. The non-Ika path starts action_init_dc, and its reply is handled in
		// onHttpDownLoadDone.
		if (mIsTrainIka) {
			if (!mIsUseIkaInterfaceToGetList) {
			}
		} else {
			Logger.e("onCreate() -- !mIsTrainIka is true");
			runHandAction("action_init_dc");
		}

	}

	/**
	 * Fills the fixed seat code to seat name table used to parse ypInfoDetail and the price reply;
	 * the table holds fifteen entries.
	 */
	private void initSeatCodeDescMap() {
		mSeatCodeDescMap = new HashMap<String, String>();
		mSeatCodeDescMap.put("1", "硬座");
		mSeatCodeDescMap.put("2", "软座");
		mSeatCodeDescMap.put("3", "硬卧");
		mSeatCodeDescMap.put("4", "软卧");
		mSeatCodeDescMap.put("6", "高级软卧");
		mSeatCodeDescMap.put("7", "一等软座");
		mSeatCodeDescMap.put("8", "二等软座");
		mSeatCodeDescMap.put("9", "商务座");
		mSeatCodeDescMap.put("WZ", "无座");
		mSeatCodeDescMap.put("M", "一等座");
		mSeatCodeDescMap.put("0", "二等座");
		mSeatCodeDescMap.put("P", "特等座");
		mSeatCodeDescMap.put("Q", "观光座");
		mSeatCodeDescMap.put("E", "特等软座");
		mSeatCodeDescMap.put("H", "一人软包");
	}

	/**
	 * Writes the from and to station numbers, train number, seat types and travel date (formatted
	 * yyyy-MM-dd) under the key_ names the action reads, then starts action_get_ticket_price. The
	 * keys must be written before runHandAction. The reply is handled by the
	 * action_get_ticket_price branch of onHttpDownLoadDone.
	 */
	private void requestGetTicetPriceFrom12306() {
		DataItem dataItem = new DataItem();
		dataItem.setStringData(mTicket.from_station_no);
		mApp.mDataSource.putDataItem("key_from_station_no", dataItem);

		dataItem = new DataItem();
		dataItem.setStringData(mTicket.to_station_no);
		mApp.mDataSource.putDataItem("key_to_station_no", dataItem);

		dataItem = new DataItem();
		dataItem.setStringData(mTicket.trainno3);
		mApp.mDataSource.putDataItem("key_train_no", dataItem);

		dataItem = new DataItem();
		dataItem.setStringData(mTicket.seatTypes);
		mApp.mDataSource.putDataItem("key_seat_types", dataItem);

		dataItem = new DataItem();
		dataItem.setStringData(StringUtils.convertDateToString(
				mApp.getTicketDate(), "yyyy-MM-dd", Locale.CHINA));
		mApp.mDataSource.putDataItem("key_train_date", dataItem);

		runHandAction("action_get_ticket_price");
	}

	/**
	 * Asks the agent service for prices by station names, date and train code, then merges the
	 * returned codes and prices into the seats of mSelectTrain by seat name. Loading is shown
	 * until any of the three callbacks ends it.
	 */
	private void requestGetTicketPrice() {
		Logger.e("requestGetTicketPrice() -- start");
		GetTicketPriceRequest.MatrixGetTicketPriceParam param = new GetTicketPriceRequest.MatrixGetTicketPriceParam();
		param.fromStationName = mTicket.from_station_name;
		param.toStationName = mTicket.to_station_name;
		param.date = StringUtils.convertDateToString(mApp.getTicketDate(),
				"yyyy-MM-dd", Locale.CHINA);
		param.trainNumber = mTicket.station_train_code;
		showLoading();
		TrainAgentController.call(TrainClientService.MatrixService.GET_TICKET_PRICE, new ControllerListener<GetTicketPriceResponse>() {

					@Override
					public void succeed(GetTicketPriceResponse response) {
						// With no selected train nothing is merged or enabled; loading still ends
						// below.
						if (mSelectTrain != null) {
							List<AvailableTrainInfo.SeatType> seats = mSelectTrain
									.getOptionSeats();

							List<GetTicketPriceResponse.Train> trains = response
									.getTrains();
							GetTicketPriceResponse.Train train = null;
							// Picks the first returned train whose number equals the ticket's
							// station_train_code; with no match, train stays null and nothing is
							// enabled.
							for (GetTicketPriceResponse.Train tempTrain : trains) {
								if (tempTrain.getNumber().equals(
										mTicket.station_train_code)) {
									train = tempTrain;
									break;
								}
							}
							if (train != null) {
								List<GetTicketPriceResponse.SeatType> newSeats = train
										.getSeats();
								// For each old seat, every new seat with the same name copies its
								// code and price. If the price text does not parse, the code is
								// still copied but the old price stays.
								for (AvailableTrainInfo.SeatType oldSeat : seats) {
									for (GetTicketPriceResponse.SeatType newSeat : newSeats) {
										if (newSeat.getName().equals(
												oldSeat.getName())) {
											oldSeat.setCode(newSeat.getCode());
											try {
												oldSeat.setPrice(Double
														.valueOf(newSeat
																.getPrice()));
											} catch (Exception e) {

											}

										}
									}
								}
								// The merged seats become mOptionSeats and the seat table is
								// rebuilt before addForm. This order matters because a new
								// PassengerForm reads mSupportedSeatType row 0 as soon as it is
								// constructed.
								mOptionSeats = seats;
								Logger.e("succeed() -- mOptionSeats is "
										+ mOptionSeats);
								initIkaSeatTypeData();
								addForm(null);
								showDeleteIcon();
								mAddMorePassenger.setClickable(true);
								mAddOnePassenger.setClickable(true);
								mSubmitOrder.setEnabled(true);
							}
						}
						// endLoading runs on success whether or not a train matched.
						endLoading();

					}

					@Override
					public void occurException(Exception e) {
						endLoading();

					}

					@Override
					public void fail(int code, String message,
							GetTicketPriceResponse response) {
						endLoading();
					}
				}, param);
	}

	@Override
	public void onResume() {
		Logger.e("onResume() -- start");
		super.onResume();
		// Records an analytics event each time the screen resumes.
		UmengUtil.onEvent(this, "train_order_start");
	}

	private void initView() {
		// initData must run first, because the Ika branch below calls addForm, and PassengerForm
		// reads the seat, ticket and card tables that initData builds.
		initData();
		mPassengerFormParent = (LinearLayout) findViewById(R.id.ticket_detail_passenger_forms_parent_layout);
		mVerifyCodeGifView = (GifView) findViewById(R.id.gifview_verify_code);
		mVerifyCodeGifView
				.setShowDimension(
						getResources().getDimensionPixelSize(
								R.dimen.canteen_detail_logo_width),
						getResources().getDimensionPixelSize(
								R.dimen.mx_button_height_3));
		mVerifyCodeImageView = (ImageView) findViewById(R.id.imageView_verify_code);
		mVerfyCodeText = (TextView) findViewById(R.id.imageView_verify_code_text);
		mVerifyCodeLoading = findViewById(R.id.login_verify_code_loading);
		// The spinner over the verify code stays visible until the first code image arrives in
		// onHttpDownLoadDone.
		mVerifyCodeLoading.setVisibility(View.VISIBLE);
		mVerifyCodeInput = (EditText) findViewById(R.id.verify_code);
		findViewById(R.id.imageView_verify_code_parent_layout)
				.setOnClickListener(this);
		mSubmitOrder = (Button) findViewById(R.id.submit_ticket_detail);
		mSubmitOrder.setOnClickListener(this);
		mAddMorePassenger = (Button) findViewById(R.id.tf_ticket_add_more);
		// Publishes mPassengerList and a flag array of the same length for TFTicketPassengers,
		// then starts it for a result. A flag is set to 1 where a current form matches a saved
		// passenger by name and id number; on the Ika path the ticket type code must match too.
		mAddMorePassenger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TFTicketDetailActivity.this,
						TFTicketPassengers.class);
				MatrixCache.setTFPassengerList(mPassengerList);
				int[] tmpChosen = null;
				PassengerForm tmpFrom;
				// The array is sized from mPassengerList, so this click needs that list loaded; on
				// the Ika path the button is enabled only after the database worker finds at least
				// one passenger.
				tmpChosen = new int[mPassengerList.size()];
				for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
					tmpFrom = (PassengerForm) mPassengerFormParent.getChildAt(
							i).getTag();
					// Refreshes the form's snapshot from its widgets, so the comparison below sees
					// what is typed now.
					tmpFrom.mPassenger = tmpFrom.getFormInfo();
					for (int j = 0; j < mPassengerList.size(); j++) {
						PassengerItem savePassenger = mPassengerList.get(j);
						if (savePassenger.passenger_name
								.equals(tmpFrom.mPassenger.passenger_name)
								&& savePassenger.passenger_id_no
										.equals(tmpFrom.mPassenger.passenger_id_no)) {
							if (mIsTrainIka) {
								if (tmpFrom
										.getFormInfo().ticket_type_code
										.equals(savePassenger.ticket_type_code)) {
									tmpChosen[j] = 1;
								}
							} else {
								tmpChosen[j] = 1;
							}

						}
					}
				}
				MatrixCache.setTFPassengersChosen(tmpChosen);
				startActivityForResult(intent, REQUEST_ADD_MULTIPLE_PASSENGERS);
			}
		});
		mAddOnePassenger = (Button) findViewById(R.id.tf_ticket_add_one);
		mAddOnePassenger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Five forms is the cap, the same limit canAddFormAfterDelete enforces.
				if (mPassengerFormParent.getChildCount() >= 5) {
					Toast.makeText(
							getApplicationContext(),
							R.string.trainfinder2_tips_add_passenger_form_max,
							Toast.LENGTH_SHORT).show();
				} else {
					addForm(null);
				}
			}
		});
		// Both add buttons stay unclickable until the seat and ticket tables are ready. The Ika
		// path enables them a few lines below; the non-Ika path enables them in the passenger DTO
		// branch.
		mAddMorePassenger.setClickable(false);
		mAddOnePassenger.setClickable(false);
		if (mTicket != null) {
			ImpactTextView textFromTime = (ImpactTextView) findViewById(R.id.ticket_detail_train_start_time);
			textFromTime.setText(mTicket.train_start_time);
			ImpactTextView textToTime = (ImpactTextView) findViewById(R.id.ticket_detail_train_end_time);
			textToTime.setText(mTicket.arrive_time);
			TextView textView = (TextView) findViewById(R.id.ticket_detail_train_from);
			textView.setText(mTicket.from_station_name);
			TextView textView1 = (TextView) findViewById(R.id.ticket_detail_train_to);
			textView1.setText(mTicket.to_station_name);
			TextView textView2 = (TextView) findViewById(R.id.ticket_detail_train_no);
			textView2.setText(mTicket.station_train_code);
			TextView textView3 = (TextView) findViewById(R.id.ticket_detail_lishi);
			// getCostTimeString turns the run time into hour and minute text; for example "02:35"
			// gives two hours thirty-five minutes.
			textView3.setText(getCostTimeString(mTicket.lishi));
			// A train that does not start at the boarding station, or does not end at the arrival
			// station, gets the pass-through icon instead of the terminus icon.
			if (!mTicket.isFirstStation) {
				ImageView image = (ImageView) findViewById(R.id.tf_ticket_start);
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.tf_ticket_start_come));
			}
			if (!mTicket.isLastStation) {
				ImageView image = (ImageView) findViewById(R.id.tf_ticket_end);
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.tf_ticket_end_come));
			}
		}
		// On the Ika path all tables were built synchronously in initData, so the first form is
		// added and the buttons enabled at once.
		if (mIsTrainIka) {
			addForm(null);
			showDeleteIcon();
			mAddMorePassenger.setClickable(true);
			mAddOnePassenger.setClickable(true);
			mSubmitOrder.setEnabled(true);
		}

		mMakeOrderDesc = (TextView) findViewById(R.id.make_order_desc1);
		mVerifycodeLayout = findViewById(R.id.imageView_verify_code_parent_layout);
		mVerifycodeLayout.setOnClickListener(this);
		mVerifycodeView = findViewById(R.id.verify_code_layout);
		mContactPhoneEdit = (EditText) findViewById(R.id.contact_phone_edit);
		// The Ika path shows the order note and the contact phone field and hides the verify code
		// block; the other path does the opposite.
		if (mIsTrainIka) {
			mMakeOrderDesc.setVisibility(View.VISIBLE);
			mVerifycodeView.setVisibility(View.GONE);
			mContactPhoneEdit.setVisibility(View.VISIBLE);
			TrainUserLoginStatus loginStatus = MatrixCache
					.getTrainLoginStatus();
			// The contact phone is prefilled from the logged-in user only for the USER_IKA status.
			if (loginStatus == TrainUserLoginStatus.USER_IKA) {
				mContactPhoneEdit.setText(mApp.getLoginUserItem()
						.getTelephone());
			}
		} else {
			mMakeOrderDesc.setVisibility(View.GONE);
			mVerifycodeView.setVisibility(View.VISIBLE);
			mContactPhoneEdit.setVisibility(View.GONE);
		}

	}

	private void initData() {
		// Taps on the verify code area are ignored until the first code image has loaded.
		mIsLoadingRandCode = true;
		mTicket = mApp.getSelectedTicket();
		Logger.e("initData() -- mTicket is " + mTicket.trainno3);
		mPassengerTicketConfig = mApp.mConfigStorage
				.getStringArr("ticket_detail_passenger_tickets");
		mPassengerInfoIndex = mApp.mConfigStorage
				.getIntArr("ticket_detail_passenger_info_index");
		mPassengerInfoLength = mApp.mConfigStorage
				.getInt("ticket_detail_passenger_info_length");
		// Any login status other than USER_12306, including an unset one, selects the Ika path.
		TrainUserLoginStatus loginStatus = MatrixCache.getTrainLoginStatus();
		if (loginStatus == TrainUserLoginStatus.USER_12306) {
			mIsTrainIka = false;
		} else {
			mIsTrainIka = true;
			initSeatCodeDescMap();
			String useIkaInterfaceStr = mApp.mConfigStorage
					.getConfigItem("ticket_list_use_ika_interface");
			// Only the exact string "Y" turns on the agent list interface; any other value,
			// including null, turns it off.
			if ("Y".equals(useIkaInterfaceStr)) {
				mIsUseIkaInterfaceToGetList = true;
			} else {
				mIsUseIkaInterfaceToGetList = false;
			}
			// On the Ika path the selected train arrives as a serializable extra under
			// EXTRA_SELECT_TRAIN; its option seats are the starting seat list.
			mSelectTrain = (AvailableTrainInfo) getIntent().getSerializableExtra(
					EXTRA_SELECT_TRAIN);
			mOptionSeats = mSelectTrain.getOptionSeats();
			initIkaCardTypeData();
			initIkaTicketTypeData();
			// initOptionSeats replaces mOptionSeats with seats parsed from the ticket's
			// ypInfoDetail, so initIkaSeatTypeData must follow it. A list from the agent carries
			// no ypInfoDetail: its seats already hold codes and prices.
			if (!mIsUseIkaInterfaceToGetList) initOptionSeats();
			initIkaSeatTypeData();
			// The saved passenger list is read on a worker thread, so mPassengerList stays null
			// until it finishes.
			initPassengerListFromDB();
		}

	}

	/**
	 * Builds five fixed card rows of code and label, plus a code-to-label map that createTickets
	 * uses. Row 0 becomes the default for new forms.
	 */
	private void initIkaCardTypeData() {
		mCardType = new String[5][2];
		mCardTypeMap = new HashMap<>();
		mCardType[0][0] = "1";
		mCardType[0][1] = "二代身份证";
		mCardType[1][0] = "2";
		mCardType[1][1] = "一代身份证";
		mCardType[2][0] = "C";
		mCardType[2][1] = "港澳通行证";
		mCardType[3][0] = "G";
		mCardType[3][1] = "台湾通行证";
		mCardType[4][0] = "B";
		mCardType[4][1] = "护照";
		mCardTypeMap = new HashMap<>();
		// The map holds one entry per row.
		for (int i = 0; i < 5; i++) {
			mCardTypeMap.put(mCardType[i][0], mCardType[i][1]);
		}
	}

	/**
	 * Builds three fixed ticket rows with codes "1", "2" and "4", plus a code-to-label map. These
	 * are the codes checkFormsInfo tests for the adult-and-child and card-type rules.
	 */
	private void initIkaTicketTypeData() {
		mTicketTypeMap = new HashMap<>();
		int row = 3;
		mTicketType = new String[row][2];
		mTicketType[0][0] = "1";
		mTicketType[0][1] = "成人票";
		mTicketType[1][0] = "2";
		mTicketType[1][1] = "儿童票";
		mTicketType[2][0] = "4";
		mTicketType[2][1] = "残军票";
		for(int i = 0; i<row; i++){
			mTicketTypeMap.put(mTicketType[i][0], mTicketType[i][1]);
		}
	}

	private void initPassengerListFromDB() {
		new Thread() {
			public void run() {
				MySqliteHelper helper = MySqliteHelper
						.getInstance(TFTicketDetailActivity.this);
				mPassengerList = helper
						.getAllTrainPassengers(mApp.getUid());

				// The result is posted to mHandler so the button is touched only on the main
				// thread. The button is enabled only when at least one saved passenger exists.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mPassengerList != null && !mPassengerList.isEmpty()) {
							mAddMorePassenger.setEnabled(true);
						} else {
							mAddMorePassenger.setEnabled(false);
						}
					}
				});
			};
		}.start();
	}

	/**
	 * Rebuilds mSupportedSeatType and mSeatTypeMap from mOptionSeats. When mOptionSeats is null or
	 * empty, mSeatTypeMap ends up empty and mSupportedSeatType keeps its previous value.
	 */
	private void initIkaSeatTypeData() {
		Logger.e("initIkaSeatTypeData() -- start");
		mSeatTypeMap = new HashMap<>();
		List<AvailableTrainInfo.SeatType> seatTypeList = mOptionSeats;

		if (seatTypeList != null && !seatTypeList.isEmpty()) {
			Logger.e("initIkaSeatTypeData() -- seatTypeList.size is "
					+ seatTypeList.size());
			// There is one row per seat, in the same order as mOptionSeats. The row for the seat
			// named 无座 keeps a null code and label and gets no map entry.
			mSupportedSeatType = new String[seatTypeList.size()][2];
			AvailableTrainInfo.SeatType seat;
			for (int i = 0; i < seatTypeList.size(); i++) {
				seat = seatTypeList.get(i);
				if (!"无座".equals(seat.getName())) {
					mSupportedSeatType[i][0] = seat.getCode();
					StringBuilder seatTypeSB = new StringBuilder();
					// For example, a seat named N priced 123.5 gets the label "N(123.5元)", and its
					// code maps to "N".
					seatTypeSB.append(seat.getName()).append("(")
							.append(seat.getPrice()).append("元)");
					mSupportedSeatType[i][1] = seatTypeSB.toString();
					mSeatTypeMap.put(seat.getCode(), seat.getName());
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_ADD_MULTIPLE_PASSENGERS) {
			// Blank forms, and forms whose saved passenger was unticked in the picker, are removed
			// before the new picks are added.
			removePassengerFromContacts();
			int[] tmpChosen = MatrixCache.getTFPassengersChosen();
			ArrayList<PassengerItem> tmpPassengers = MatrixCache
					.getTFPassengerList();
			// tmpChosen and tmpPassengers share indices, as written by the add-more click and the
			// picker.
			for (int i = 0; i < tmpPassengers.size(); i++) {
				if (tmpChosen[i] == 1) {
					// canAddFormAfterDelete runs first and may remove one blank form as a side
					// effect. Only when five forms remain after that is the pick refused and its
					// flag cleared, so the cache matches the forms.
					if (!canAddFormAfterDelete(tmpPassengers.get(i))
							&& mPassengerFormParent.getChildCount() >= 5) {
						Toast.makeText(
								getApplicationContext(),
								R.string.trainfinder2_tips_add_passenger_form_max,
								Toast.LENGTH_SHORT).show();
						tmpChosen[i] = 0;
					} else {
						// Passengers already shown in a form are not added twice.
						if (!isInForm(tmpPassengers.get(i))) {
							addFormFromContact(tmpPassengers.get(i));
						}
					}
				}
			}
			MatrixCache.setTFPassengersChosen(tmpChosen);
		}
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.trainfinder2_title_ticket_detail_title);
	}

	/**
	 * Splits an "hh:mm" duration and adds hour and minute text. An hour part of "00" is dropped,
	 * so "00:45" gives only 45 minutes. A value without a colon gives an empty string.
	 */
	private String getCostTimeString(String lishi) {
		String s = "";
		String[] time = lishi.split(":");
		if (time != null && time.length > 1) {
			StringBuilder sb = new StringBuilder();
			if (time[0] != null && !time[0].equals("00")) {
				sb.append(time[0]).append(
						getString(R.string.trainfinder2_char_hour));
			}
			if (time[1] != null) {
				sb.append(time[1]).append(
						getString(R.string.trainfinder2_char_minute));
			}
			s = sb.toString();
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		// Ids 0 to 3 and 9 belong to form widgets whose tag is their PassengerForm. The form is
		// stored in mSelectedPassengerForm before showDialog, because the dialog's item listener
		// applies the choice to that field.
		switch (v.getId()) {
		case SHOW_SEAT_TYPE:
			mSelectedPassengerForm = (PassengerForm) v.getTag();
			Logger.e("onClick() -- show_seat_type is click");
			showDialog(SHOW_SEAT_TYPE);
			break;
		case SHOW_TICKET_TYPE:
			mSelectedPassengerForm = (PassengerForm) v.getTag();
			Logger.e("onClick() -- show_ticket_type is click");
			showDialog(SHOW_TICKET_TYPE);
			break;
		case SHOW_CERT_TYPE:
			Logger.e("onClick() -- show_cert_type is click");
			mSelectedPassengerForm = (PassengerForm) v.getTag();
			showDialog(SHOW_CERT_TYPE);
			break;
		case PASSENGER_FORM_SHOW_CANCEL_PASSENGER: {
			PassengerForm pf = (PassengerForm) v.getTag();
			if (pf != null) {
				showConfirmDeletePassengerDialog(pf);
			}
			break;
		}
		// Flips the form's save flag; savePassengersToContactList later stores only passengers
		// whose flag is "Y".
		case ID_PASSENGER_FORM_ID_SAVE_PASSENGER_AS_CONTACT:
			PassengerForm pf = (PassengerForm) v.getTag();
			pf.toggleSetIsSaveAsContact();
			break;
		// The non-Ika path starts the verify code check; the Ika path asks for insurance options
		// first.
		case R.id.submit_ticket_detail:
			if(!mIsTrainIka){
				submitOrder();
			} else{
				requestGetInsurance();
			}
			break;
		// Reloads the verify code unless a load is already running; the old image is hidden and
		// the spinner shown meanwhile.
		case R.id.imageView_verify_code_parent_layout:
			if (mIsLoadingRandCode) {
				break;
			} else {
				mVerifyCodeGifView.setVisibility(View.GONE);
				mVerifyCodeImageView.setVisibility(View.GONE);
				mVerifyCodeLoading.setVisibility(View.VISIBLE);
				runHandAction("action_ticket_detail_rand_code");
			}
			break;
		// The cancel button of the seat, ticket and card dialogs is wired here by
		// createListDialog.
		case R.id.train_ticket_detail_dialog_cancel:
			if (optionDialog != null && optionDialog.isShowing()) {
				optionDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * Fetches a new verify code after a failed step, so the user can retry; does nothing while a
	 * load is running.
	 */
	private void requestRefreshVerifyCode() {
		if (mIsLoadingRandCode) {
			return;
		} else {
			mVerifyCodeGifView.setVisibility(View.GONE);
			mVerifyCodeImageView.setVisibility(View.GONE);
			mVerifyCodeLoading.setVisibility(View.VISIBLE);
			runHandAction("action_ticket_detail_rand_code");
		}
	}

	private void showConfirmDeletePassengerDialog(final PassengerForm form) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除乘客");
		builder.setMessage(R.string.trainfinder2_confirm_delete_passenger);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button removes the form; the negative button does nothing.
				deletePassengerForm(form);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	private void deletePassengerForm(PassengerForm pf) {
		// A lone form is cleared instead of removed, so the screen keeps at least one form.
		if (mPassengerFormParent.getChildCount() == 1) {
			pf.clear();

		} else {
			for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
				// The form is found by comparing the child index with pf.position, which relies on
				// the renumbering below being kept.
				if (i == pf.position) {
					PassengerForm tempP = (PassengerForm) mPassengerFormParent
							.getChildAt(i).getTag();
					int[] tmpPassengers = MatrixCache
							.getTFPassengersChosen();
					int position = -1;
					// Finds the saved passenger with the same id number and name and clears its
					// flag, so the picker no longer shows that passenger as chosen.
					for (int j = 0; j < mPassengerList.size(); j++) {
						if (mPassengerList.get(j).passenger_id_no.equals(tempP.cetificateNum
								.getText().toString())
								&& mPassengerList.get(j).passenger_name.equals(tempP.passengerName
										.getText().toString())) {
							position = j;
							break;
						}
					}
					if(tmpPassengers != null && position > -1){
						tmpPassengers[position] = 0;
						MatrixCache.setTFPassengersChosen(tmpPassengers);
					}
					mPassengerFormParent.removeViewAt(i);
					PassengerForm tmpform;
					// Positions are renumbered to match the new child indices; putParamDatas uses
					// them to choose the key slot.
					for (int j = 0; j < mPassengerFormParent.getChildCount(); j++) {
						tmpform = (PassengerForm) mPassengerFormParent
								.getChildAt(j).getTag();
						tmpform.position = j;
					}
					if (mPassengerFormParent.getChildCount() == 0) {
						addForm(null);
					}
					showDeleteIcon();
					return;
				}
			}
		}
	}

	/**
	 * Parses mTicket.ypInfoDetail into seats with code, name and price, and replaces mOptionSeats
	 * with them.
	 */
	private void initOptionSeats() {
		List<AvailableTrainInfo.SeatType> optionSeatTypes = new ArrayList<>();
		List<String> ypInfos = new ArrayList<>();
		String ypInfo = mTicket.ypInfoDetail;
		Logger.e("initOptionSeats()-- ypInfo is " + ypInfo);
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(ypInfo)) {
			// Each seat takes ten characters, and leftover characters are ignored; a 25-character
			// string gives two chunks.
			int length = ypInfo.length();
			int subTime = length / 10;
			for (int i = 0; i < subTime; i++) {
				String temp = ypInfo.substring(i * 10, (i + 1) * 10);
				ypInfos.add(temp);
			}
		}
		Logger.e("initOptionSeats() -- ypInfos is " + ypInfos);
		if (ypInfos != null && !ypInfos.isEmpty()) {
			AvailableTrainInfo.SeatType seatType;
			for (String temp : ypInfos) {
				seatType = new AvailableTrainInfo.SeatType();
				// The first character is the seat code; chunks whose code is not in
				// mSeatCodeDescMap are skipped.
				String seatTypeCode = temp.substring(0, 1);
				String seatTypeName = mSeatCodeDescMap.get(seatTypeCode);
				if (org.apache.commons.lang3.StringUtils.isNotEmpty(seatTypeName)) {
					// Characters 1 to 5 hold the price in tenths: "01235" parses to 1235 and
					// becomes 123.5. Text that does not parse leaves 0, and a zero price drops the
					// seat.
					String seatTypePriceDesc = temp.substring(1, 6);
					Logger.e("initOptionSeats() -- seatTypePriceDesc is "
							+ seatTypePriceDesc);
					int price = 0;
					try {
						price = Integer.parseInt(seatTypePriceDesc);
					} catch (Exception e) {
					}
					Logger.e("initOptionSeats() -- price is " + price);
					double seatTypePrice = price / 10.0;
					Logger.e("initOptionSeats() -- seatTypePrice is "
							+ seatTypePrice);
					if (seatTypePrice != 0) {
						seatType.setCode(seatTypeCode);
						seatType.setName(seatTypeName);
						seatType.setPrice(seatTypePrice);
						// Duplicates are dropped using SeatType's equals.
						if (!optionSeatTypes.contains(seatType)) {
							optionSeatTypes.add(seatType);
						}
					}
				}
			}
		}
		Logger.e("initOptionSeats() -- optionSeatTypes is " + optionSeatTypes);
		// mOptionSeats is replaced even when nothing was parsed, which leaves an empty list.
		mOptionSeats = optionSeatTypes;
	}

	/**
	 * Dispatches on the key of the action that just finished. Each branch reads its res_ item from
	 * mApp.mDataSource and checks the data type and result class before casting. On success it
	 * either writes the next request's key_ items and starts that action, or calls
	 * runNextActionItem. Failures show the first server message or a network error toast, and most
	 * also call requestRefreshVerifyCode.
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String date) {
		String actionKey = getCurrentRunningAction().actionKey;
		LogUtils.e(tag, "onHttpDownLoadDone();actionKey=" + actionKey);

		// Only replies from htmlServiceId are handled.
		if (taskId == htmlServiceId) {
			if (actionKey != null
					&& "action_get_ticket_price".equals(actionKey)) {
				DataItem ticketPriceResultItem = mApp.mDataSource
						.getDataItem("res_get_ticket_price_result");
				if (ticketPriceResultItem != null
						&& ticketPriceResultItem.dataType == 8
						&& ticketPriceResultItem.getObjectData() instanceof TFTicketPriceResult) {
					TFTicketPriceResult priceResult = (TFTicketPriceResult) ticketPriceResultItem
							.getObjectData();
					TFTicketPriceResult.Data priceData = priceResult.getData();
					List<AvailableTrainInfo.SeatType> seatTypes = mSelectTrain
							.getOptionSeats();
					if (priceData != null) {
						Map<String, String> seatCodePriceMap = priceData
								.getCodePriceMap();
						// For each seat, the first price key whose mapped name equals the seat's
						// name sets that seat's code and price, and the break stops the search.
						Set<String> keySet = seatCodePriceMap.keySet();
						for (AvailableTrainInfo.SeatType seatType : seatTypes) {
							for (String key : keySet) {
								String seatName = mSeatCodeDescMap.get(key);
								if (org.apache.commons.lang3.StringUtils.isNotEmpty(seatName)) {
									if (seatName.equals(seatType.getName())) {
										seatType.setCode(key);
										String priceStr = seatCodePriceMap
												.get(key);
										double price = 0;
										if (org.apache.commons.lang3.StringUtils.isNotEmpty(priceStr)) {
											// The first character of the price text is dropped
											// before parsing: "X12.5" gives 12.5. Empty or
											// unparsable text leaves the price at 0.
											String s1 = priceStr
													.substring(1);
											try {
												price = Double.valueOf(s1);
											} catch (Exception e) {
											}
										}
										seatType.setPrice(price);
										break;
									}

								}
							}
						}
						// As in requestGetTicketPrice, the seat table is rebuilt before the first
						// form is added and the buttons enabled.
						mOptionSeats = seatTypes;
						initIkaSeatTypeData();
						addForm(null);
						showDeleteIcon();
						mAddMorePassenger.setClickable(true);
						mAddOnePassenger.setClickable(true);
						mSubmitOrder.setEnabled(true);
					}

				}
			} else if (actionKey != null
					&& actionKey.equals("action_check_verify_code")) {
				Logger.e("onHttpDownloadDone() -- ACTION_CHECK_VERIFY_CODE");
				DataItem checkVerifyCodeItem = mApp.mDataSource
						.getDataItem("res_check_rand_code_result");
				if (checkVerifyCodeItem != null
						&& checkVerifyCodeItem.dataType == 8
						&& checkVerifyCodeItem.getObjectData() instanceof TFCheckRandCodeResult) {
					TFCheckRandCodeResult checkRandCodeResult = (TFCheckRandCodeResult) checkVerifyCodeItem
							.getObjectData();
					// Success means the status is set and no message came back. A data value of
					// "N" still means the typed code was rejected.
					if (checkRandCodeResult.isStatus()
							&& (checkRandCodeResult.getMessages() == null || checkRandCodeResult
									.getMessages().isEmpty())) {
						if ("N".equals(checkRandCodeResult.getData())) {
							Toast.makeText(getApplicationContext(), "验证码输入错误",
									Toast.LENGTH_SHORT).show();
						} else {
							// Passenger strings are stored before check_order_info runs. The old
							// result is removed first so a previous reply cannot be read as this
							// one.
							constructPassengerParams();
							mApp.mDataSource
									.removeByKey("res_check_order_info_result");
							runHandAction("action_check_order_info");
						}
					} else if (checkRandCodeResult.getMessages() != null
							&& !checkRandCodeResult.getMessages().isEmpty()) {
						Toast.makeText(getApplicationContext(),
								(CharSequence) checkRandCodeResult.getMessages().get(0),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.common_network_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (actionKey != null
					&& actionKey.equals("action_check_order_info")) {
				Logger.e("onHttpDownloadDone() -- ACTION_CHECK_ORDER_INFO");
				DataItem checkOrderInfoResultItem = mApp.mDataSource
						.getDataItem("res_check_order_info_result");
				if (checkOrderInfoResultItem != null
						&& checkOrderInfoResultItem.dataType == 8
						&& checkOrderInfoResultItem.getObjectData() instanceof TFCheckOrderInfoResult) {
					TFCheckOrderInfoResult checkOrderInfoResult = (TFCheckOrderInfoResult) checkOrderInfoResultItem
							.getObjectData();
					if (checkOrderInfoResult.isStatus()
							&& (checkOrderInfoResult.getMessages() == null || checkOrderInfoResult
									.getMessages().isEmpty())) {
						TFCheckOrderInfoResult.Data data = checkOrderInfoResult
								.getData();
						if (data != null) {
							String errMessage = data.getErrMsg();
							// A non-empty errMsg is HTML; Jsoup strips it to plain text for the
							// toast, and a new verify code is fetched.
							if (org.apache.commons.lang3.StringUtils.isNotEmpty(errMessage)) {
								requestRefreshVerifyCode();
								Document message = Jsoup.parse(errMessage);
								String messageStr = message.text();
								Toast.makeText(getApplicationContext(),
										messageStr, Toast.LENGTH_SHORT).show();
								return;
							}
						}

						// The hour, minute and second fields are zeroed so the English date string
						// sent as key_param_train_date shows midnight of the travel day.
						Calendar ticketDate = mApp.getTicketDate();
						ticketDate.set(Calendar.HOUR_OF_DAY, 0);
						ticketDate.set(Calendar.MINUTE, 0);
						ticketDate.set(Calendar.SECOND, 0);

						if (ticketDate != null) {
							String trainDateCalendar = StringUtils
									.convertDateToString(
											ticketDate,
											"EEE MMM dd yyyy HH:mm:ss 'GMT'ZZZZ '(CST)'",
											Locale.ENGLISH);
							Logger.e("onHttpDownloadDone() -- trainDateCalendar is "
									+ trainDateCalendar);
							DataItem trainDateItem = new DataItem();
							trainDateItem.setStringData(trainDateCalendar);
							mApp.mDataSource.putDataItem(
									"key_param_train_date", trainDateItem);
						}
						// The queue count request needs train, seat and station codes plus the
						// left-ticket string and purpose codes. Those last two come from
						// mInitDcResult, so the init_dc reply must have arrived before this point.
						DataItem dataItem = new DataItem();
						dataItem.setStringData(mTicket.trainno3);
						mApp.mDataSource.putDataItem("key_train_no", dataItem);
						dataItem = new DataItem();
						dataItem.setStringData(mTicket.station_train_code);
						mApp.mDataSource.putDataItem(
								"key_station_train_code", dataItem);
						dataItem = new DataItem();
						dataItem.setStringData(mSeatTypeCode);
						mApp.mDataSource.putDataItem("key_seat_type", dataItem);
						dataItem = new DataItem();
						dataItem.setStringData(mTicket.from_station_telecode);
						mApp.mDataSource.putDataItem(
								"key_from_station_telecode", dataItem);
						dataItem = new DataItem();
						dataItem.setStringData(mTicket.to_station_telecode);
						mApp.mDataSource.putDataItem(
								"key_to_station_telecode", dataItem);
						dataItem = new DataItem();
						dataItem.setStringData(mInitDcResult.getLeftTicketStr());
						mApp.mDataSource.putDataItem(
								"key_left_ticket", dataItem);
						dataItem = new DataItem();
						dataItem.setStringData(mInitDcResult.getPurpose_codes());
						mApp.mDataSource.putDataItem(
								"key_purpose_codes", dataItem);
						runHandAction("action_get_queue_count");
					} else if (checkOrderInfoResult.getMessages() != null && !checkOrderInfoResult
							.getMessages().isEmpty()) {
						requestRefreshVerifyCode();
						Toast.makeText(getApplicationContext(),
								(CharSequence) checkOrderInfoResult.getMessages().get(0),
								Toast.LENGTH_SHORT).show();
					} else {
						requestRefreshVerifyCode();
						Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					requestRefreshVerifyCode();
					Toast.makeText(getApplicationContext(),
							R.string.common_network_error,
							Toast.LENGTH_SHORT).show();
				}
			} else if (actionKey != null
					&& actionKey.equals("action_get_queue_count")) {
				Logger.e("onHttpDownloadDone() -- ACTION_GET_QUEUE_COUNT");
				DataItem getQueueCountItem = mApp.mDataSource
						.getDataItem("res_get_queue_count_result");
				if (getQueueCountItem != null
						&& getQueueCountItem.dataType == 8
						&& getQueueCountItem.getObjectData() instanceof TFGetQueueCountResult) {
					TFGetQueueCountResult queueCountResult = (TFGetQueueCountResult) getQueueCountItem
							.getObjectData();
					if (queueCountResult.isStatus()
							&& (queueCountResult.getMessages() == null || queueCountResult
									.getMessages().isEmpty())) {
						// A clean queue reply stores three more init_dc values for the next
						// request and moves on with runNextActionItem.
						DataItem dataItem = new DataItem();
						dataItem.setStringData(mInitDcResult
								.getKey_check_isChange());
						mApp.mDataSource.putDataItem(
								"key_key_check_isChange", dataItem);
						dataItem = new DataItem();
						dataItem.setStringData(mInitDcResult.getLeftTicketStr());
						mApp.mDataSource.putDataItem(
								"key_left_ticket_str", dataItem);
						dataItem = new DataItem();
						dataItem.setStringData(mInitDcResult.getTrain_location());
						mApp.mDataSource.putDataItem(
								"key_train_location", dataItem);
						runNextActionItem();
					} else if (queueCountResult.getMessages() != null && !queueCountResult
							.getMessages().isEmpty()) {
						requestRefreshVerifyCode();
						Toast.makeText(getApplicationContext(),
								(CharSequence) queueCountResult.getMessages().get(0),
								Toast.LENGTH_SHORT).show();
					} else {
						requestRefreshVerifyCode();
						Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.common_network_error,
							Toast.LENGTH_SHORT).show();
				}

			} else if (actionKey != null
					&& actionKey.equals("action_confirm_single_for_queue")) {
				Logger.e("onHttpDownloadDone() -- ACTION_CONFIRM_SINGLE_FOR_QUEUE");
				DataItem confirmSingleQueueItem = mApp.mDataSource
						.getDataItem("res_confirm_single_for_queue_result");
				if (confirmSingleQueueItem != null
						&& confirmSingleQueueItem.dataType == 8
						&& confirmSingleQueueItem.getObjectData() instanceof TFValidateMessage) {
					TFValidateMessage confirmSingleQueueResult = (TFValidateMessage) confirmSingleQueueItem
							.getObjectData();
					if (confirmSingleQueueResult.isStatus()
							&& (confirmSingleQueueResult.getMessages() == null || confirmSingleQueueResult
									.getMessages().isEmpty())) {
						// After confirmation the next action runs, and the spinner is shown again
						// to cover the wait that follows.
						runNextActionItem();
						showLoading();
					} else if (confirmSingleQueueResult.getMessages() != null && !confirmSingleQueueResult
							.getMessages().isEmpty()) {
						requestRefreshVerifyCode();
						Toast.makeText(getApplicationContext(),
								(CharSequence) confirmSingleQueueResult.getMessages().get(0),
								Toast.LENGTH_SHORT).show();
					} else {
						requestRefreshVerifyCode();
						Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					requestRefreshVerifyCode();
					Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (actionKey != null
					&& actionKey.equals("action_query_order_wait_time")) {
				Logger.e("onHttpDownloadDone() -- ACTION_QUERY_ORDER_WAIT_TIME");
				DataItem queryOrderWaitTimeItem = mApp.mDataSource
						.getDataItem("res_query_order_wait_time_result");
				if (queryOrderWaitTimeItem != null
						&& queryOrderWaitTimeItem.dataType == 8
						&& queryOrderWaitTimeItem.getObjectData() instanceof TFQueryOrderWaitTimeResult) {
					TFQueryOrderWaitTimeResult queryWaitTimeResult = (TFQueryOrderWaitTimeResult) queryOrderWaitTimeItem
							.getObjectData();
					if (queryWaitTimeResult.isStatus()
							&& (queryWaitTimeResult.getMessages() == null || queryWaitTimeResult
									.getMessages().isEmpty())) {
						TFQueryOrderWaitTimeResult.Data data = queryWaitTimeResult
								.getData();
						if (data != null) {
							// A non-empty msg reports a failure; otherwise waitTime decides what
							// happens next.
							if (org.apache.commons.lang3.StringUtils.isNotEmpty(data.getMsg())) {
								requestRefreshVerifyCode();
								Toast.makeText(getApplicationContext(),
										data.getMsg(), Toast.LENGTH_SHORT)
										.show();
							} else {
								long waitTime = data.getWaitTime();
								// A positive waitTime polls again after that many seconds; 5 gives
								// a 5000 ms delay. Each poll comes back to this branch.
								if (waitTime > 0) {
									mHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											showLoading();
											runHandAction("action_query_order_wait_time");
										}
									}, 1000 * waitTime);
								} else if (waitTime == -1) {
									endLoading();
									String orderId = data.getOrderId();
									DataItem dataItem = new DataItem();
									dataItem.setStringData(orderId);
									Logger.e("onHttpDownloadDone() -- orderId is "
											+ orderId);
									mApp.mDataSource.putDataItem(
											"key_order_sequence_no", dataItem);
									runNextActionItem();
								} else if (waitTime == -2) {
									endLoading();
									requestRefreshVerifyCode();
									Toast.makeText(getApplicationContext(),
											"出票失败", Toast.LENGTH_SHORT).show();
								} else if (waitTime == -3) {
									endLoading();
									requestRefreshVerifyCode();
									Toast.makeText(getApplicationContext(),
											"订单被取消，请重新订票",
											Toast.LENGTH_SHORT).show();
								} else {
									endLoading();
								}
							}
						}
					} else if (queryWaitTimeResult.getMessages() != null && !queryWaitTimeResult
							.getMessages().isEmpty()) {
						requestRefreshVerifyCode();
						Toast.makeText(getApplicationContext(),
								(CharSequence) queryWaitTimeResult.getMessages().get(0),
								Toast.LENGTH_SHORT).show();
					} else {
						requestRefreshVerifyCode();
						Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT)
								.show();
					}
				} else {

					requestRefreshVerifyCode();
					Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (actionKey != null
					&& actionKey.equals("action_result_order_for_queue")) {
				Logger.e("onHttpDownloadDone() -- ACTION_RESULT_ORDER_FOR_QUEUE");
				DataItem queryOrderResultItem = mApp.mDataSource
						.getDataItem("res_result_order_for_queue_result");
				if (queryOrderResultItem != null
						&& queryOrderResultItem.dataType == 8
						&& queryOrderResultItem.getObjectData() instanceof TFValidateMessage) {
					TFValidateMessage queryOrderResult = (TFValidateMessage) queryOrderResultItem
							.getObjectData();
					if (queryOrderResult.isStatus()
							&& (queryOrderResult.getMessages() == null || queryOrderResult
									.getMessages().isEmpty())) {
						runNextActionItem();
					} else if (queryOrderResult.getMessages() != null && !queryOrderResult.getMessages()
							.isEmpty()) {
						requestRefreshVerifyCode();
						Toast.makeText(getApplicationContext(),
								(CharSequence) queryOrderResult.getMessages().get(0),
								Toast.LENGTH_SHORT).show();
					} else {
						requestRefreshVerifyCode();
						Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					requestRefreshVerifyCode();
					Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (actionKey != null && actionKey.equals("action_pay_order")) {
				Logger.e("onHttpDownloadDone() -- ACTION_PAY_ORDER");
				DataItem dataItem = mApp.mDataSource
						.getDataItem("res_pay_tran_data");
				if (dataItem != null
						&& dataItem.dataType == 1) {
					// In the Java literal "\\r\\n" is the four-character text
					// backslash-r-backslash-n. Each such sequence in the transaction data is
					// turned into a real CR LF before the item is written back.
					String tranData = dataItem.getStringData().toString();
					Logger.e("onHttpDownloadDone() -- before,tranData is "
							+ tranData);
					tranData = tranData.replace("\\r\\n", "\r\n");
					Logger.e("onHttpDownloadDone() -- after,tranData is "
							+ tranData);
					dataItem.setStringData(tranData);
					mApp.mDataSource.putDataItem("res_pay_tran_data", dataItem);
				}
				// The residue time, sequence number and transaction type items are only logged.
				dataItem = mApp.mDataSource.getDataItem("res_pay_order_residue_time");
				if (dataItem != null && dataItem.dataType == 1) {
					String dueTime = dataItem.getStringData().toString();
					Logger.e("onHttpDownloadDone() -- dueTime is " + dueTime);
				}

				dataItem = mApp.mDataSource.getDataItem("res_pay_order_sequence_number");
				if (dataItem != null && dataItem.dataType == 1) {
					String sequenceNumber = dataItem.getStringData().toString();
					Logger.e("onHttpDownloadDone() -- sequenceNumber is " + sequenceNumber);
				}
				dataItem = mApp.mDataSource.getDataItem("res_pay_mer_sign_msg");
				if (dataItem != null && dataItem.dataType == 1) {
					String message = dataItem.getStringData().toString();
					Logger.e("onHttpDownloadDone() -- before,message is " + message);
					// The sign message gets the same backslash-sequence to CR LF rewrite as the
					// transaction data.
					message = message.replace("\\r\\n", "\r\n");
					dataItem.setStringData(message);
					mApp.mDataSource.putDataItem("res_pay_mer_sign_msg", dataItem);
					Logger.e("onHttpDownloadDone() -- after,message is " + message);
				}
				dataItem = mApp.mDataSource.getDataItem("res_pay_trans_type");
				if (dataItem != null && dataItem.dataType == 1) {
					String type = dataItem.getStringData().toString();
					Logger.e("onHttpDownloadDone() -- type is " + type);
				}
				dataItem = mApp.mDataSource.getDataItem("res_pay_order_par_order_json");
				// The parsed pay order is handed over through MatrixCache before
				// TFToPayOrderActivity starts. A missing or wrong-typed item shows a toast telling
				// the user to pay from the unfinished orders list.
				if(dataItem != null && dataItem.dataType == 8 && dataItem.getObjectData() instanceof TFPayOrderParOrderResult){
					TFPayOrderParOrderResult toPayOrder = (TFPayOrderParOrderResult)dataItem.getObjectData();
					if(toPayOrder != null){
						MatrixCache.setToPayOrder(toPayOrder);
						Intent intent = new Intent(this, TFToPayOrderActivity.class);
						startActivity(intent);
					} else{
						Toast.makeText(getApplicationContext(), "获取支付信息失败，请到未完成订单处完成支付", Toast.LENGTH_SHORT).show();
					}
				} else{
					Toast.makeText(getApplicationContext(), "获取支付信息失败，请到未完成订单处完成支付", Toast.LENGTH_SHORT).show();
				}
			} else if (actionKey != null && actionKey
					.equals("action_submit_order_request")) {
				DataItem submitOrderRequestItem = mApp.mDataSource
						.getDataItem("res_submit_order_request_result");
				if (submitOrderRequestItem != null
						&& submitOrderRequestItem.getObjectData() != null) {
					TFValidateMessage message = (TFValidateMessage) submitOrderRequestItem
							.getObjectData();
					// A clean reply continues with action_init_dc. Otherwise the first message, or
					// a network error, is shown and the screen finishes.
					if (message.isStatus()
							&& (message.getMessages() == null || message.getMessages()
							.isEmpty())) {
						runHandAction("action_init_dc");
					} else {
						String messageStr = message.getMessages() != null && !message.getMessages().isEmpty()
								? message.getMessages().get(0)
								: getString(R.string.common_network_error);
						// Any message containing 未处理的订单 is replaced by one fixed sentence before
						// the toast.
						if (org.apache.commons.lang3.StringUtils.isNotEmpty(messageStr)
								&& messageStr.contains("未处理的订单")) {
							messageStr = "您还有未处理的订单需要处理";
						}
						Toast.makeText(getApplicationContext(), messageStr,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					// A missing or empty result item still continues with action_init_dc.
					runHandAction("action_init_dc");
				}
			} else if (actionKey != null && actionKey.equals("action_init_dc")) {
				DataItem initDcTicketInfoItem = mApp.mDataSource
						.getDataItem("res_init_dc_submit_ticket_info_for_show");
				if (initDcTicketInfoItem != null
						&& initDcTicketInfoItem.dataType == 8
						&& initDcTicketInfoItem.getObjectData() instanceof TFInitDcResult) {
					TFInitDcResult initDcResult = (TFInitDcResult) initDcTicketInfoItem
							.getObjectData();
					// Kept for the later queue count and confirm steps, which read its left-ticket
					// string, purpose codes, change key and train location.
					mInitDcResult = initDcResult;
					initTicketSeatMap();
					Logger.e("onHttpDownloadDone() -- initDcResult is "
							+ initDcResult);
					List<TFInitDcResult.Item> cardTypeList = initDcResult
							.getCardTypes();
					// Server card types replace mCardType and mCardTypeMap, keeping the server's
					// order. Row 0 becomes each new form's default.
					if (cardTypeList != null && !cardTypeList.isEmpty()) {
						mCardType = new String[cardTypeList.size()][2];
						for (int i = 0; i < cardTypeList.size(); i++) {
							TFInitDcResult.Item cardTypeItem = cardTypeList
									.get(i);
							mCardType[i][0] = cardTypeItem.getId();
							mCardType[i][1] = cardTypeItem.getValue();
							Logger.e("onHttpDownloadDone() -- before convert, mCardType[cardTypeIndex][1] is "
									+ mCardType[i][1]);

						}

						mCardTypeMap = new HashMap<>();
						for(int i = 0; i < cardTypeList.size(); i++){
							mCardTypeMap.put(mCardType[i][0], mCardType[i][1]);
						}
					}
					initDcResult.getLimitBuySeatTicketDTO();
				}
			} else if (actionKey != null
					&& actionKey.equals("action_get_passenger_dtos")) {
				Logger.e("onHttpDownloadDone() -- actionKey is ACTION_GET_PASSENGER_DTOS");
				// The saved passenger list is replaced with the reply's normal passengers, so the
				// MatrixCache flags follow this order from now on.
				mPassengerList = new ArrayList<>();
				DataItem getPassengerDtoItem = mApp.mDataSource
						.getDataItem("res_get_passenger_dtos_result");
				if (getPassengerDtoItem != null
						&& getPassengerDtoItem.dataType == 8
						&& getPassengerDtoItem.getObjectData() instanceof TFPassengerDtoResult) {
					TFPassengerDtoResult passengerDtoResult = (TFPassengerDtoResult) getPassengerDtoItem
							.getObjectData();
					TFPassengerDtoResult.Data data = passengerDtoResult
							.getData();
					if (data != null) {
						List<TFPassengerDtoResult.Passenger> passengers = data
								.getNormal_passengers();
						Logger.e("onHttpDownloadDone() -- passengers is "
								+ passengers);
						if (passengers != null && !passengers.isEmpty()) {
							PassengerItem newPassengerItem;
							for (TFPassengerDtoResult.Passenger passenger : passengers) {
								newPassengerItem = new PassengerItem();
								newPassengerItem.first_letter = passenger
										.getFirst_letter();
								newPassengerItem.mobile_no = passenger
										.getMobile_no();
								newPassengerItem.passenger_id_no = passenger
										.getPassenger_id_no();
								newPassengerItem.passenger_id_type_code = passenger
										.getPassenger_id_type_code();
								newPassengerItem.passenger_name = passenger
										.getPassenger_name();
								newPassengerItem.passenger_type = passenger
										.getPassenger_type();
								newPassengerItem.recordCount = passenger
										.getRecordCount();
								newPassengerItem.passenger_type_name=passenger.getPassenger_type_name();
								// A single passenger typed 学生 keeps student ticket types in the
								// list for every form.
								if("学生".equals(passenger.getPassenger_type_name())){
									mIsStudentTicket = true;
								}

								mPassengerList.add(newPassengerItem);
							}
						}
						if (mInitDcResult != null) {
							TFInitDcResult.SeatTicketDto seatTicketDTO = mInitDcResult
									.getLimitBuySeatTicketDTO();
							if (seatTicketDTO != null) {
								mSeatTicketDto = seatTicketDTO;
								List<TFInitDcResult.Item> ticketTypeItems = seatTicketDTO
										.getTicket_type_codes();
								// Ticket types whose label contains 学生 are dropped unless a
								// student passenger exists.
								List<TFInitDcResult.Item> ticketTypeItemsWithoutStudent = new ArrayList<>();
								for(TFInitDcResult.Item item : ticketTypeItems){
									if(!item.getValue().contains("学生")){
										ticketTypeItemsWithoutStudent.add(item);
									}
								}
								if(!mIsStudentTicket){
									ticketTypeItems = ticketTypeItemsWithoutStudent;
								}
								if (ticketTypeItems != null
										&& !ticketTypeItems.isEmpty()) {
									mTicketType = new String[ticketTypeItems
											.size()][2];
									for (int i = 0; i < ticketTypeItems.size(); i++) {
										TFInitDcResult.Item ticketTypeItem = ticketTypeItems
												.get(i);
										mTicketType[i][0] = ticketTypeItem
												.getId();
										mTicketType[i][1] = ticketTypeItem
												.getValue();
										Logger.e("onHttpDownloadDone() -- before convert, ticketTypeItem.getValue is "
												+ ticketTypeItem.getValue());

									}
									mTicketTypeMap = new HashMap<String, String>();
									for(int i = 0; i<ticketTypeItems.size(); i++){
										mTicketTypeMap.put(mTicketType[i][0], mTicketType[i][1]);
									}

								}
								List<TFInitDcResult.Item> seatTypeItems = seatTicketDTO
										.getSeat_type_codes();

								List<String> leftDetails = mInitDcResult
										.getLeftDetails();
								String seatPrice;
								String seatPriceDec;
								List<String> seatPriceList = new ArrayList<>();
								// Left-ticket descriptions containing 无座 are skipped; the rest
								// become the price labels matched below.
								for (String leftDetail : leftDetails) {
									seatPrice = null;
									try {
										seatPrice = new String(leftDetail
												.getBytes(), "utf-8");
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									if (!seatPrice.contains("无座")) {
										seatPriceList.add(seatPrice);
									}

								}
								Logger.e("onHttpDownloadDone() -- seatPriceList is "
										+ seatPriceList);
								if (seatTypeItems != null
										&& !seatTypeItems.isEmpty()) {
									mSupportedSeatType = new String[seatTypeItems
											.size()][2];
									for (int i = 0; i < seatTypeItems.size(); i++) {
										TFInitDcResult.Item seatTypeItem = seatTypeItems
												.get(i);
										mSupportedSeatType[i][0] = seatTypeItem
												.getId();
										String seatTypeDesc = seatTypeItem
												.getValue();
										// Each description is split twice: text before "(" is its
										// seat name, and text up to and including ")" is its
										// label. "Name(12.5)rest" gives the name "Name" and the
										// label "Name(12.5)". When several descriptions match a
										// row, the last one wins; a row with no match keeps a null
										// label.
										for (String seatPrice1 : seatPriceList) {
											Logger.e("onHttpDownloadDone() -- seatPrice is "
													+ seatPrice1);
											seatPriceDec = seatPrice1;
											String subSeatPrice = seatPrice1;
											int indexOfParen = seatPrice1
													.indexOf("(");
											if (indexOfParen != -1) {
												subSeatPrice = seatPrice1
														.substring(0,
																indexOfParen);
											}
											subSeatPrice = org.apache.commons.lang3.StringUtils
													.trimToEmpty(subSeatPrice);
											indexOfParen = seatPrice1
													.indexOf(")");
											if (indexOfParen != -1) {
												seatPriceDec = seatPrice1
														.substring(
																0,
																(indexOfParen + 1));
											}

											if (subSeatPrice
													.equals(seatTypeDesc)) {
												mSupportedSeatType[i][1] = seatPriceDec;
											}
										}
									}
								}

								// Forms are created only now, after card, ticket and seat tables
								// all exist, because PassengerForm reads row 0 of each when it is
								// built.
								addForm(null);
								showDeleteIcon();
								mAddMorePassenger.setClickable(true);
								mAddOnePassenger.setClickable(true);
								mSubmitOrder.setEnabled(true);
							}
						}
					}
				}
			} else if (actionKey != null
					&& actionKey.equals("action_ticket_detail_rand_code")) {
				// The flag is cleared first, so the user can tap for a new code even if this one
				// fails to show.
				mIsLoadingRandCode = false;
				DataItem verifyData = mApp.mDataSource
						.getDataItem("res_ticketdetail_randCode");

				mVerifyCodeLoading.setVisibility(View.GONE);
				if (verifyData != null
						&& verifyData.dataType == 3) {
					Logger.e("onHttpDownloadDone9) -- verifyData is not null");
					InputStream inputStream = verifyData.getInputStreamData();
					// The stream is copied into memory in 1024-byte reads until read returns -1.
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					byte[] data = new byte[1024];
					int nRead = 0;
					try {
						while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
							buffer.write(data, 0, nRead);
						}
						buffer.flush();
						buffer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					byte[] picture = buffer.toByteArray();

					if (picture != null) {
						// Data whose first three bytes are "GIF" goes to the animated view;
						// anything else is decoded as a bitmap.
						if (picture.length >= 3 && picture[0] == 'G' && picture[1] == 'I'
								&& picture[2] == 'F') {
							mVerifyCodeGifView.setVisibility(View.VISIBLE);
							mVerifyCodeGifView.setGifImage(picture);
							mVerifyCodeGifView.showAnimation();
							mVerifyCodeGifView.invalidate();
							mVerifyCodeImageView.setVisibility(View.GONE);
							Logger.e("onHttpDownloadDone() -- show dynamic image");
						} else {
							Logger.e("onHttpDownloadDone() -- show static image");
							mVerifyCodeGifView.setVisibility(View.GONE);
							mVerifyCodeImageView.setVisibility(View.VISIBLE);
							Bitmap mVerifyCodeBitmap = BitmapFactory
									.decodeByteArray(picture, 0, picture.length);
							if (mVerifyCodeBitmap != null) {
								mVerifyCodeImageView.setVisibility(View.VISIBLE);
								mVerifyCodeImageView
										.setImageBitmap(mVerifyCodeBitmap);
								// A decoded code enables submit and clears the previous input,
								// since an old entry would not match the new image.
								mSubmitOrder.setEnabled(true);
								mVerifyCodeInput.setText(null);
								mVerfyCodeText.setVisibility(View.GONE);
							} else {
								// When decoding fails, the refresh background and hint text are
								// shown, so a tap can fetch a new code.
								mVerifyCodeImageView
										.setImageResource(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
								mVerfyCodeText.setVisibility(View.VISIBLE);
								Toast.makeText(this,
										R.string.trainfinder2_tips_load_verify_code_fail,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

			} else if (actionKey != null
					&& actionKey.equals("action_submit_order_pre_0")) {
				Logger.w("onHttpDownLoadDoneNext() -- actionKey is ACTION_SUBMIT_ORDER_PRE_0");

				DataItem errMsgData = mApp.mDataSource
						.getDataItem("res_ticket_detail_submit_ticket_pre_0_err_msg");
				if (errMsgData != null) {
					JSONObject errMsgJson = errMsgData.getJSONObjectData();
					Logger.e("onHttpDownloadDone() -- errMsgJson is "
							+ errMsgJson);
					String errMsg = null;
					String errMsgDesc = null;
					if (errMsgJson != null) {
						try {
							// Missing JSON keys fall into the catch and leave both values null,
							// which continues to the next action.
							errMsg = errMsgJson.getString("errMsg");
							errMsgDesc = errMsgJson.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
							errMsg = null;
							errMsgDesc = null;
						}
					}
					Logger.e("onHttpDownloadDone() -- errMsg is " + errMsg);
					Logger.e("onHttpDownloadDone()--errMsgDesc is "
							+ errMsgDesc);
					// An errMsg of "Y" with a non-empty msg stops here and shows msg; every other
					// combination continues with the next pre-submit action.
					if ("Y".equals(errMsg)
							&& org.apache.commons.lang3.StringUtils.isNotEmpty(errMsgDesc)) {
						endLoading();
						if (!isFinishing()) {
							Toast.makeText(this, errMsgDesc, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						runHandAction("action_submit_order_pre_get_count_is_necessary");
					}
				} else {
					endLoading();
					if (!isFinishing()) {
						Toast.makeText(
								this,
								R.string.trainfinder2_error_fail_to_submit_order,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Builds mTicketSeatMap from the init_dc seat limits. Ticket codes "1" to "4" each get the ids
	 * of their allowed seats, and a code with a null list gets no entry.
	 */
	private void initTicketSeatMap() {
		mTicketSeatMap = new HashMap<>();
		TFInitDcResult.SeatTicketDto seatTicketDTO = mInitDcResult.getLimitBuySeatTicketDTO();
		if (seatTicketDTO != null) {
			TFInitDcResult.TicketSeatCodeMap ticketSeatCodeMap = seatTicketDTO
					.getTicket_seat_codeMap();
			if (ticketSeatCodeMap != null) {
				if (ticketSeatCodeMap.getSeatsForTicketOne() != null) {
					List<String> seats = new ArrayList<>();
					for (TFInitDcResult.Item seat : ticketSeatCodeMap
							.getSeatsForTicketOne()) {
						seats.add(seat.getId());
					}
					Logger.e("initTicketSeatMap() -- seats is " + seats);
					mTicketSeatMap.put("1", seats);
				}
				if (ticketSeatCodeMap.getSeatsForTicketTwo() != null) {
					List<String> seats = new ArrayList<>();
					for (TFInitDcResult.Item seat : ticketSeatCodeMap
							.getSeatsForTicketTwo()) {
						seats.add(seat.getId());
					}
					Logger.e("initTicketSeatMap() -- seats is " + seats);
					mTicketSeatMap.put("2", seats);
				}

				if (ticketSeatCodeMap.getSeatsForTicketThree() != null) {
					List<String> seats = new ArrayList<>();
					for (TFInitDcResult.Item seat : ticketSeatCodeMap
							.getSeatsForTicketThree()) {
						seats.add(seat.getId());
					}
					Logger.e("initTicketSeatMap() -- seats is " + seats);
					mTicketSeatMap.put("3", seats);
				}
				if (ticketSeatCodeMap.getSeatsForTicketFour() != null) {
					List<String> seats = new ArrayList<>();
					for (TFInitDcResult.Item seat : ticketSeatCodeMap
							.getSeatsForTicketFour()) {
						seats.add(seat.getId());
					}
					mTicketSeatMap.put("4", seats);
				}
			}
		}
	}

	/**
	 * Builds the two passenger strings sent with the order check. It snapshots each form, appends
	 * it to mOrderPassengerList and stores the strings under key_passenger_ticket_str and
	 * key_old_passenger_str.
	 */
	private void constructPassengerParams() {
		PassengerForm pa;
		StringBuilder passengerStringBuilder = new StringBuilder();
		StringBuilder oldPassengerStringBuilder = new StringBuilder();
		for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
			pa = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
			pa.mPassenger = pa.getFormInfo();
			// The order's seat code comes from the first form, and only when none was set earlier;
			// later forms do not change it.
			if(mSeatTypeCode == null){
				mSeatTypeCode = pa.mPassenger.seat_type_code;
			}
			passengerStringBuilder.append(pa.mPassenger.getPassengerTicketStr());
			// New-style strings are joined with "_", so three forms give "a_b_c". Old-style
			// strings are concatenated with no separator.
			if (i != mPassengerFormParent.getChildCount() - 1) {
				passengerStringBuilder.append("_");
			}
			oldPassengerStringBuilder.append(pa.mPassenger
					.getOldPassengerTicketStr());
			String name = pa.mPassenger.passenger_name;
			// The dot in names is normalized only after both strings were built, so the strings
			// carry the name as typed while mOrderPassengerList carries the normalized one.
			pa.mPassenger.passenger_name = name.replace('•', '·');
			mOrderPassengerList.add(pa.mPassenger);
		}
		DataItem dataItem = new DataItem();
		dataItem.setStringData(passengerStringBuilder.toString());
		mApp.mDataSource.putDataItem("key_passenger_ticket_str", dataItem);
		dataItem = new DataItem();
		dataItem.setStringData(oldPassengerStringBuilder.toString());
		mApp.mDataSource.putDataItem("key_old_passenger_str", dataItem);
		Logger.e("constructPassengerParams() -- passengerStringBuilder length is "
				+ passengerStringBuilder.length());
		Logger.e("constructPassengerParams() -- oldPassengerStringBuilder length is "
				+ oldPassengerStringBuilder.length());
	}

	/**
	 * Returns a copy of a card table without rows whose label contains 一代身份证, with the 二代 prefix
	 * stripped from the other labels. Five rows with one match give four rows. The stripped labels
	 * are also written back into the input array.
	 */
	private String[][] cardTypeRemove(String[][] tmp) {
		int len = tmp.length;
		for (int i = 0; i < tmp.length; i++) {
			if (tmp[i][1].contains("一代身份证")) {
				len = tmp.length - 1;
			}
		}
		String[][] newCardType = new String[len][tmp[0].length];
		int t = 0;
		for (int i = 0; i < tmp.length; i++) {

			if (!tmp[i][1].contains("一代身份证")) {
				if (tmp[i][1].contains("二代")) {

					tmp[i][1] = tmp[i][1].replace("二代", "");
				}
				for (int j = 0; j < tmp[0].length; j++) {
					newCardType[t][j] = tmp[i][j];
				}
				t++;
			}
		}
		return newCardType;
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String data) {
	}

	@Override
	public void onBackPressed() {
		LogUtils.e(tag, "onBackPressed()");
		// Records that the user left with the back key before the default handling closes the
		// screen.
		mIsReSubmit = false;
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		HashMap<String, String> map = new HashMap<>();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Shared data source entries for this page are removed before the activity is destroyed.
		notUsedInPage();
		super.onDestroy();
	}

	/**
	 * Removes this page's result items and all passenger parameter keys from the shared data
	 * source, so another screen does not read stale values.
	 */
	private void notUsedInPage() {
		mApp.mDataSource.removeByKey("res_ticket_detail_passenger_info");
		mApp.mDataSource.removeByKey("res_ticket_detail_card_type");
		mApp.mDataSource.removeByKey("res_ticket_detail_supported_seat_type");
		mApp.mDataSource.removeByKey("res_ticket_detail_ticket_price");
		mApp.mDataSource.removeByKey("res_ticket_detail_ticket_type");
		mApp.mDataSource.removeByKey("res_ticketdetail_randCode");
		mApp.mDataSource.removeByKey("res_ticket_detail_submit_order_error");

		clearParamDataSource();
	}

	/**
	 * Checks each form in order and stops at the first failure with a toast that numbers
	 * passengers from 1. Afterwards it checks the adult-and-child rule and, on the Ika path, the
	 * contact phone.
	 */
	private boolean checkFormsInfo() {
		boolean isExistAdult = false;
		boolean isExistChild = false;
		List<PassengerItem> passengerItems = new ArrayList<>();
		PassengerForm tmpFrom;
		int tmp;
		for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
			tmpFrom = (PassengerForm) mPassengerFormParent.getChildAt(i)
					.getTag();
			// Each form's snapshot is refreshed from its widgets before checking.
			tmpFrom.mPassenger = tmpFrom.getFormInfo();
			if (tmpFrom.mPassenger.passenger_name.equals("")) {
				tmp = i + 1;
				Toast.makeText(getApplicationContext(),
						"请填写第" + tmp + "位乘客的姓名", Toast.LENGTH_SHORT).show();
				return false;
			}
			String passengerName = tmpFrom.passengerName.getText()
					.toString();
			String certificateNumber = tmpFrom.mPassenger.passenger_id_no;
			if (org.apache.commons.lang3.StringUtils.isEmpty(certificateNumber)) {
				Toast.makeText(getApplicationContext(),
						"请填写" + passengerName + "的证件号", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			// The id number is validated only when the selected card label contains 身份证.
			IdcardValidator validator = new IdcardValidator();
			if (tmpFrom.selectCardType != null
					&& tmpFrom.selectCardType.contains("身份证")
					&& !validator.isValidatedAllIdcard(certificateNumber)) {
				Toast.makeText(getApplicationContext(),
						"乘客" + passengerName + "的证件号有误", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			String selectTicketTypeCode = tmpFrom.getFormInfo().ticket_type_code;
			// Notes whether any form has ticket code "1" or "2" for the check after the loop.
			if("1".equals(selectTicketTypeCode)){
				isExistAdult = true;
			} else if("2".equals(selectTicketTypeCode)){
				isExistChild = true;
			}
			String selectCardTypeCode =  tmpFrom.getFormInfo().passenger_id_type_code;
			Logger.e("checkFormsInfo()-- selectTicketTypeCode is "+selectTicketTypeCode);
			Logger.e("checkFormsInfo() -- selectCardTypeCode is " + selectCardTypeCode);
			// Ticket code "4" is accepted only with card code "1".
			if("4".equals(selectTicketTypeCode) && !"1".equals(selectCardTypeCode)){
				tmp = i + 1;
				Toast.makeText(getApplicationContext(), "第" + tmp +"位乘客因为使用残军证而必须使用二代身份证来购票", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Each form is compared with the forms checked before it, which passengerItems
			// collects at the end of every loop step.
			if(mIsTrainIka && isExistSamePassenger(passengerItems, tmpFrom.getFormInfo())){
				Toast.makeText(getApplicationContext(), "同一证件号不能重复购票", Toast.LENGTH_SHORT).show();
				return false;
			}
			// On the non-Ika path, a ticket type listed in mTicketSeatMap must include the chosen
			// seat. A ticket type missing from the map is not checked. The tip is cut at "(" so
			// the seat price is left out.
			if(!mIsTrainIka){
				String ticketTypeCode = tmpFrom.getFormInfo().ticket_type_code;
				List<String> seatCodes = mTicketSeatMap.get(ticketTypeCode);
				if(seatCodes != null){
					if(!seatCodes.contains(tmpFrom.getFormInfo().seat_type_code)){
						StringBuilder tipText = new StringBuilder();
						tipText.append(tmpFrom.selectTicketType).append("不能订").append(tmpFrom.selectSeatType);
						int index = tipText.indexOf("(");
						if(index != -1){
							tipText.delete(index, tipText.length());
						}
						tipText.append(",").append("请重新选座位");
						Toast.makeText(getApplicationContext(), tipText.toString(), Toast.LENGTH_LONG).show();
						return false;
					}
				}
			}
			passengerItems.add(tmpFrom.getFormInfo());
		}

		// A child ticket, code "2", needs at least one code "1" ticket in the same order.
		if (isExistChild && !isExistAdult) {
			 Toast.makeText(getApplicationContext(), "儿童票必须要和成人票一起订购", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(mIsTrainIka){
			String contactPhone = mContactPhoneEdit.getText().toString();
			if(org.apache.commons.lang3.StringUtils.isEmpty(contactPhone)){
				Toast.makeText(getApplicationContext(), "请填写手机号码，用于通知代购结果", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when an earlier passenger has the same id number, except for a "1" and "2"
	 * ticket type pair in either order. An earlier "1" with a new "2" is allowed; an earlier "1"
	 * with a new "1" is a duplicate.
	 */
	private boolean isExistSamePassenger(List<PassengerItem> passengers, PassengerItem newPassenger) {
		boolean isExist = false;
		
		for(PassengerItem passenger : passengers){
			Logger.e("isExistSamePassenger() -- passenger.passenger_id_no present is "+ (passenger.passenger_id_no != null));
			Logger.e("isExistSamePassenger() -- newPassenger.passenger_id_no present is "+ (newPassenger.passenger_id_no != null));
			Logger.e("isExistSamePassenger() -- passenger.ticket_type_code is "+ passenger.ticket_type_code);
			Logger.e("isExistSamePassenger() -- newPassenger.ticket_type_code is "+ newPassenger.ticket_type_code);
			if(passenger.passenger_id_no.equals(newPassenger.passenger_id_no)){
				// an adult ticket and a child ticket may share one certificate number
				if("1".equals(passenger.ticket_type_code) && "2".equals(newPassenger.ticket_type_code)){
					continue;
				}else if("2".equals(passenger.ticket_type_code) && "1".equals(newPassenger.ticket_type_code)){
					continue;
				}
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	private void submitOrder() {

		// Results and parameters from an earlier attempt are removed first, so a retry cannot
		// reuse them.
		mApp.mDataSource
				.removeByKey("res_ticket_detail_submit_order_error");
		mApp.mDataSource
				.removeByKey("res_ticket_detail_order_info_title");
		mApp.mDataSource
				.removeByKey("res_ticket_detail_order_info_value");
		mApp.mDataSource.removeByKey("res_ticket_detail_order_total");
		mApp.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_2_msg");
		mApp.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_2_order_id");
		mApp.mDataSource.removeByKey("input_ticketdetail_randCode");
		mApp.mDataSource.removeByKey("res_check_rand_code_result");
		clearParamDataSource();
		if (checkFormsInfo()) {
			String verifyCodeString = mVerifyCodeInput.getText().toString();
			boolean canSubmit = true;
			// The verify code must be input before submitting
			if (verifyCodeString == null || verifyCodeString
					.length() <= 0) {
				canSubmit = false;
			}
			// The list is created before the code check, so constructPassengerParams has a fresh
			// list to append to when the verify code reply arrives.
			mOrderPassengerList = new ArrayList<>();
			if (canSubmit) {

				Logger.e("submitOrder() -- verifyCodeString is "
						+ verifyCodeString);
				// The typed code is stored under input_login_rand_code; the
				// action_check_verify_code branch continues the flow once it replies.
				mApp.mDataSource.putDataItem("input_login_rand_code",
						getStringDataItem(verifyCodeString));
				runHandAction("action_check_verify_code");
			} else {
				Toast.makeText(
						this,
						getString(R.string.trainfinder2_tips_submit_ticket_fail_input_ticket_verifycode),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Validates the forms, snapshots them into mOrderPassengerList with the dot in names
	 * normalized, and sends that list to the insurance service. This activity is the listener, so
	 * the reply arrives in succeed, fail or occurException.
	 */
	private void requestGetInsurance(){
		if (checkFormsInfo()) {
			mOrderPassengerList = new ArrayList<PassengerItem>();
			for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
				final PassengerForm pa = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
				pa.mPassenger = pa.getFormInfo();
				String name = pa.mPassenger.passenger_name;
				pa.mPassenger.passenger_name = name.replace('•', '·');
				mOrderPassengerList.add(pa.mPassenger);
			}
			GetInsuranceParam insuranceParam = new GetInsuranceParam();
			insuranceParam.setPassengers(mOrderPassengerList);
			showLoading();
			TrainAgentController.call(TrainClientService.MatrixService.Get_INSURANCE, TFTicketDetailActivity.this,
					insuranceParam);
		}
	}

	/**
	 * With a non-null passenger, removes the first form with no name, id number or mobile and
	 * renumbers the rest. It then reports whether fewer than five forms remain: five forms with
	 * one blank give four, and the result is true.
	 */
	private boolean canAddFormAfterDelete(PassengerItem passenger) {
		PassengerForm form;
		if (passenger != null)
			for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
				form = (PassengerForm) mPassengerFormParent.getChildAt(i)
						.getTag();
				if (form != null) {
					if (!form.ishasInput()) {

						mPassengerFormParent.removeViewAt(i);
						PassengerForm tmpform;
						for (int j = 0; j < mPassengerFormParent
								.getChildCount(); j++) {
							tmpform = (PassengerForm) mPassengerFormParent
									.getChildAt(j).getTag();
							tmpform.position = j;
						}
						break;
					}
				}
			}
		return mPassengerFormParent.getChildCount() < 5;

	}

	/**
	 * Makes the delete icon visible on each form that has a PassengerForm tag.
	 */
	private void showDeleteIcon() {
		PassengerForm pf;
		if (mPassengerFormParent.getChildCount() == 1) {
			pf = (PassengerForm) mPassengerFormParent.getChildAt(0).getTag();
			if (pf != null) {
				pf.mDeleteImage.setVisibility(View.VISIBLE);
			}
		} else {
			for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
				pf = (PassengerForm) mPassengerFormParent.getChildAt(i)
						.getTag();
				if (pf != null) {
					pf.mDeleteImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Adds a form at the end, so its position, taken from the child count in the constructor,
	 * equals its index. Returns false when five forms remain.
	 */
	private boolean addForm(PassengerItem passenger) {
		PassengerForm passengerForm;
		if (canAddFormAfterDelete(passenger)) {
			passengerForm = new PassengerForm(passenger);
			int i = mPassengerFormParent.getChildCount();

			mPassengerFormParent.addView(passengerForm.parent, i);
			showDeleteIcon();
			return true;
		}
		return false;
	}

	/**
	 * Like addForm, but marks the form as coming from the contact list, which the student ticket
	 * check in showTicketType reads.
	 */
	private boolean addFormFromContact(PassengerItem passenger) {
		if (canAddFormAfterDelete(passenger)) {
			PassengerForm passengerForm = new PassengerForm(passenger, true);
			int i = mPassengerFormParent.getChildCount();
			mPassengerFormParent.addView(passengerForm.parent, i);
			showDeleteIcon();
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds mPassengerList from raw string rows, reading fields at the positions given by
	 * mPassengerInfoIndex. Rows that are null or shorter than mPassengerInfoLength are skipped.
	 */
	private void addPassengerArrayToList(String[][] passengerArr) {
		mPassengerList = new ArrayList<PassengerItem>();
		for (int i = 0; i < passengerArr.length; i++) {
			String[] passengerItemArr = passengerArr[i];
			if (passengerItemArr != null
					&& passengerItemArr.length >= mPassengerInfoLength
					&& mPassengerInfoIndex != null
					&& mPassengerInfoIndex.length > 0) {
				PassengerItem p = new PassengerItem();
				p.first_letter = passengerItemArr[mPassengerInfoIndex[0]];
				p.mobile_no = passengerItemArr[mPassengerInfoIndex[1]];
				p.passenger_id_no = passengerItemArr[mPassengerInfoIndex[2]];
				p.passenger_id_type_code = passengerItemArr[mPassengerInfoIndex[3]];
				p.passenger_name = passengerItemArr[mPassengerInfoIndex[4]];
				p.passenger_type = passengerItemArr[mPassengerInfoIndex[5]];
				p.recordCount = passengerItemArr[mPassengerInfoIndex[6]];
				mPassengerList.add(p);
			}

		}
	}

	/**
	 * Marks blank forms, and forms whose saved passenger's flag is 0, then removes them after the
	 * loop, so removal does not shift the indices still being visited.
	 */
	private void removePassengerFromContacts() {
		List<View> mDeleteViews = new ArrayList<View>();
		for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
			PassengerForm formtmp = (PassengerForm) mPassengerFormParent
					.getChildAt(i).getTag();
			if (!formtmp.ishasInput()) {
				mDeleteViews.add(mPassengerFormParent.getChildAt(i));
			} else {
				for (int j = 0; j < mPassengerList.size(); j++) {

					if (mPassengerList.get(j).passenger_id_no
							.equals(formtmp.cetificateNum.getText().toString())
							&& mPassengerList.get(j).passenger_name
									.equals(formtmp.passengerName.getText().toString())) {
						int position = j;
						int[] choosenPassengers = MatrixCache
								.getTFPassengersChosen();
						// The flag array from MatrixCache is read at the saved passenger's index
						// in mPassengerList, so both must still be aligned.
						if (position > -1 && choosenPassengers[position] == 0) {
							mDeleteViews.add(mPassengerFormParent.getChildAt(i));
						}
					}
				}
			}
		}
		if (!mDeleteViews.isEmpty()) {
			for (View view : mDeleteViews) {
				mPassengerFormParent.removeView(view);
			}
		}
		// At least one form is kept.
		if (mPassengerFormParent.getChildCount() == 0) {
			addForm(null);
		}
		showDeleteIcon();
	}

	/**
	 * Matches a form by id number and name; on the Ika path the ticket type code must match too,
	 * since one person may hold an adult and a child ticket.
	 */
	private boolean isInForm(PassengerItem passenger) {
		for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
			PassengerForm formtmp = (PassengerForm) mPassengerFormParent
					.getChildAt(i).getTag();
			formtmp.mPassenger = formtmp.getFormInfo();
			if (formtmp.mPassenger.passenger_id_no.equals(passenger.passenger_id_no)
					&& formtmp.mPassenger.passenger_name.equals(passenger.passenger_name)
					&& (!mIsTrainIka || passenger.ticket_type_code
							.equals(formtmp.getFormInfo().ticket_type_code))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the seven parameter keys for each of the five passenger slots, 35 keys in all.
	 */
	private void clearParamDataSource() {
		mApp.mDataSource.removeByKey("key2_passengerTickets_1");
		mApp.mDataSource.removeByKey("key2_passenger_1_cardno");
		mApp.mDataSource.removeByKey("key2_passenger_1_cardtype");
		mApp.mDataSource.removeByKey("key2_passenger_1_mobileno");
		mApp.mDataSource.removeByKey("key2_passenger_1_name");
		mApp.mDataSource.removeByKey("key2_passenger_1_seat");
		mApp.mDataSource.removeByKey("key2_passenger_1_ticket");
		mApp.mDataSource.removeByKey("key2_passengerTickets_2");
		mApp.mDataSource.removeByKey("key2_passenger_2_cardno");
		mApp.mDataSource.removeByKey("key2_passenger_2_cardtype");
		mApp.mDataSource.removeByKey("key2_passenger_2_mobileno");
		mApp.mDataSource.removeByKey("key2_passenger_2_name");
		mApp.mDataSource.removeByKey("key2_passenger_2_seat");
		mApp.mDataSource.removeByKey("key2_passenger_2_ticket");
		mApp.mDataSource.removeByKey("key2_passengerTickets_3");
		mApp.mDataSource.removeByKey("key2_passenger_3_cardno");
		mApp.mDataSource.removeByKey("key2_passenger_3_cardtype");
		mApp.mDataSource.removeByKey("key2_passenger_3_mobileno");
		mApp.mDataSource.removeByKey("key2_passenger_3_name");
		mApp.mDataSource.removeByKey("key2_passenger_3_seat");
		mApp.mDataSource.removeByKey("key2_passenger_3_ticket");
		mApp.mDataSource.removeByKey("key2_passengerTickets_4");
		mApp.mDataSource.removeByKey("key2_passenger_4_cardno");
		mApp.mDataSource.removeByKey("key2_passenger_4_cardtype");
		mApp.mDataSource.removeByKey("key2_passenger_4_mobileno");
		mApp.mDataSource.removeByKey("key2_passenger_4_name");
		mApp.mDataSource.removeByKey("key2_passenger_4_seat");
		mApp.mDataSource.removeByKey("key2_passenger_4_ticket");
		mApp.mDataSource.removeByKey("key2_passengerTickets_5");
		mApp.mDataSource.removeByKey("key2_passenger_5_cardno");
		mApp.mDataSource.removeByKey("key2_passenger_5_cardtype");
		mApp.mDataSource.removeByKey("key2_passenger_5_mobileno");
		mApp.mDataSource.removeByKey("key2_passenger_5_name");
		mApp.mDataSource.removeByKey("key2_passenger_5_seat");
		mApp.mDataSource.removeByKey("key2_passenger_5_ticket");
	}

	/**
	 * Wraps a string in a DataItem for the shared data source.
	 */
	private DataItem getStringDataItem(String value) {
		DataItem d = new DataItem();
		d.setStringData(value);
		return d;
	}

	/**
	 * Wraps one inflated passenger form. It holds its widgets, its chosen seat, ticket and card
	 * codes with their labels and row indices, and its position among mPassengerFormParent's
	 * children.
	 */
	private class PassengerForm {

		ViewGroup parent;
		Button seatType;
		Button ticketType;
		Drawable leftDrawableOn;
		Drawable leftDrawableOff;
		EditText passengerName;
		Button certificateType;
		EditText cetificateNum;
		EditText mobile;
		/**
		 * Fixed when the form is built: true only for a passenger whose type name is 学生.
		 */
		private final boolean isStudent;

		ImageView mDeleteImage;
		TextView mSaveAsContact;
		/**
		 * "Y" means the passenger is saved as a contact after ordering. clear sets it to null,
		 * which toggleSetIsSaveAsContact treats as off.
		 */
		private String mIsSaveAsContact = "Y";
		PassengerItem mPassenger;

		/**
		 * Builds the comma-separated ticket string for this form in the order of
		 * mPassengerTicketConfig. Seat detail is read from the res_passenger_N_seat_detail key for
		 * this slot, where N is position plus 1. Unknown names are read as data source keys and
		 * skipped when empty. A config of selectSeatTypeIndex then passengerName gives
		 * "code,name".
		 */
		private String getPassengerTicket() {
			String s = "";
			if (mPassengerTicketConfig != null
					&& mPassengerTicketConfig.length > 0) {
				DataItem seatDetail = null;
				if (position == 0) {
					seatDetail = mApp.mDataSource
							.getDataItem("res_passenger_1_seat_detail");
				} else if (position == 1) {
					seatDetail = mApp.mDataSource
							.getDataItem("res_passenger_2_seat_detail");
				} else if (position == 2) {
					seatDetail = mApp.mDataSource
							.getDataItem("res_passenger_3_seat_detail");
				} else if (position == 3) {
					seatDetail = mApp.mDataSource
							.getDataItem("res_passenger_4_seat_detail");
				} else if (position == 4) {
					seatDetail = mApp.mDataSource
							.getDataItem("res_passenger_5_seat_detail");
				}
				String seatDetailS = "";
				if (seatDetail != null
						&& seatDetail.dataType == 1) {
					seatDetailS = seatDetail.getStringData();
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mPassengerTicketConfig.length; i++) {
					if (mPassengerTicketConfig[i] == null) {
						continue;
					} else if (mPassengerTicketConfig[i]
							.equals("selectSeatTypeIndex")) {
						sb.append(selectSeatTypeIndex).append(",");
					} else if (mPassengerTicketConfig[i].equals("seatDetail")) {
						Logger.e("getPassengerTicket() -- seatDetails is "
								+ seatDetailS);
						sb.append(seatDetailS).append(",");
					} else if (mPassengerTicketConfig[i]
							.equals("selectTicketTypeIndex")) {
						sb.append(selectTicketTypeIndex).append(",");
					} else if (mPassengerTicketConfig[i]
							.equals("passengerName")) {
						sb.append(mPassenger.passenger_name).append(",");
					} else if (mPassengerTicketConfig[i]
							.equals("selectCardTypeIndex")) {
						sb.append(selectCardTypeIndex).append(",");
					} else if (mPassengerTicketConfig[i]
							.equals("cetificateNum")) {
						sb.append(mPassenger.passenger_id_no).append(",");
					} else if (mPassengerTicketConfig[i].equals("mobile")) {
						sb.append(mPassenger.mobile_no).append(",");
					} else if (mPassengerTicketConfig[i]
							.equals("mIsSaveAsContact")) {
						sb.append(mIsSaveAsContact).append(",");
					} else {
						DataItem findKeyData = mApp.mDataSource
								.getDataItem(mPassengerTicketConfig[i]);
						if (findKeyData == null
								|| findKeyData.dataType != 1
								|| findKeyData.getStringData() == null
								|| findKeyData.getStringData().length() <= 0) {
							continue;
						} else {
							sb.append(findKeyData.getStringData()).append(",");
						}
					}
				}
				// Removes the trailing comma left by the last appended field.
				sb.deleteCharAt(sb.length() - 1);
				LogUtils.e(tag, "passengerTicket(sb)=" + sb);
				Logger.e("getPassengerTicket() -- sb.toString is " + sb.toString());
				s= sb.toString();
			}
			return s;
		}

		/**
		 * Writes this form's ticket string, card, mobile, name, seat and ticket values under the
		 * key2_passenger_N keys, where N is position plus 1; positions outside 0 to 4 write
		 * nothing.
		 */
		public void putParamDatas() {
			if (position == 0) {
				mApp.mDataSource.putDataItem("key2_passengerTickets_1",
						getStringDataItem(getPassengerTicket()));
				mApp.mDataSource.putDataItem("key2_passenger_1_cardno",
						getStringDataItem(mPassenger.passenger_id_no));
				mApp.mDataSource.putDataItem("key2_passenger_1_cardtype",
						getStringDataItem(selectCardTypeIndex));
				mApp.mDataSource.putDataItem("key2_passenger_1_mobileno",
						getStringDataItem(mPassenger.mobile_no));
				mApp.mDataSource.putDataItem("key2_passenger_1_name",
						getStringDataItem(mPassenger.passenger_name));
				mApp.mDataSource.putDataItem("key2_passenger_1_seat",
						getStringDataItem(selectSeatTypeIndex));
				Logger.e("putParamDatas() -- position ==0,selectTicketTypeIndex is "+selectTicketTypeIndex);
				mApp.mDataSource.putDataItem("key2_passenger_1_ticket",
						getStringDataItem(selectTicketTypeIndex));
			} else if (position == 1) {
				mApp.mDataSource.putDataItem("key2_passengerTickets_2",
						getStringDataItem(getPassengerTicket()));
				mApp.mDataSource.putDataItem("key2_passenger_2_cardno",
						getStringDataItem(mPassenger.passenger_id_no));
				mApp.mDataSource.putDataItem("key2_passenger_2_cardtype",
						getStringDataItem(selectCardTypeIndex));
				mApp.mDataSource.putDataItem("key2_passenger_2_mobileno",
						getStringDataItem(mPassenger.mobile_no));
				mApp.mDataSource.putDataItem("key2_passenger_2_name",
						getStringDataItem(mPassenger.passenger_name));
				mApp.mDataSource.putDataItem("key2_passenger_2_seat",
						getStringDataItem(selectSeatTypeIndex));
				Logger.e("putParamDatas() -- position ==1,selectTicketTypeIndex is "+selectTicketTypeIndex);
				mApp.mDataSource.putDataItem("key2_passenger_2_ticket",
						getStringDataItem(selectTicketTypeIndex));
			} else if (position == 2) {
				mApp.mDataSource.putDataItem("key2_passengerTickets_3",
						getStringDataItem(getPassengerTicket()));
				mApp.mDataSource.putDataItem("key2_passenger_3_cardno",
						getStringDataItem(mPassenger.passenger_id_no));
				mApp.mDataSource.putDataItem("key2_passenger_3_cardtype",
						getStringDataItem(selectCardTypeIndex));
				mApp.mDataSource.putDataItem("key2_passenger_3_mobileno",
						getStringDataItem(mPassenger.mobile_no));
				mApp.mDataSource.putDataItem("key2_passenger_3_name",
						getStringDataItem(mPassenger.passenger_name));
				mApp.mDataSource.putDataItem("key2_passenger_3_seat",
						getStringDataItem(selectSeatTypeIndex));
				Logger.e("putParamDatas() -- position ==2,selectTicketTypeIndex is "+selectTicketTypeIndex);
				mApp.mDataSource.putDataItem("key2_passenger_3_ticket",
						getStringDataItem(selectTicketTypeIndex));
			} else if (position == 3) {
				mApp.mDataSource.putDataItem("key2_passengerTickets_4",
						getStringDataItem(getPassengerTicket()));
				mApp.mDataSource.putDataItem("key2_passenger_4_cardno",
						getStringDataItem(mPassenger.passenger_id_no));
				mApp.mDataSource.putDataItem("key2_passenger_4_cardtype",
						getStringDataItem(selectCardTypeIndex));
				mApp.mDataSource.putDataItem("key2_passenger_4_mobileno",
						getStringDataItem(mPassenger.mobile_no));
				mApp.mDataSource.putDataItem("key2_passenger_4_name",
						getStringDataItem(mPassenger.passenger_name));
				mApp.mDataSource.putDataItem("key2_passenger_4_seat",
						getStringDataItem(selectSeatTypeIndex));
				Logger.e("putParamDatas() -- position ==3,selectTicketTypeIndex is "+selectTicketTypeIndex);
				mApp.mDataSource.putDataItem("key2_passenger_4_ticket",
						getStringDataItem(selectTicketTypeIndex));
			} else if (position == 4) {
				mApp.mDataSource.putDataItem("key2_passengerTickets_5",
						getStringDataItem(getPassengerTicket()));
				mApp.mDataSource.putDataItem("key2_passenger_5_cardno",
						getStringDataItem(mPassenger.passenger_id_no));
				mApp.mDataSource.putDataItem("key2_passenger_5_cardtype",
						getStringDataItem(selectCardTypeIndex));
				mApp.mDataSource.putDataItem("key2_passenger_5_mobileno",
						getStringDataItem(mPassenger.mobile_no));
				mApp.mDataSource.putDataItem("key2_passenger_5_name",
						getStringDataItem(mPassenger.passenger_name));
				mApp.mDataSource.putDataItem("key2_passenger_5_seat",
						getStringDataItem(selectSeatTypeIndex));
				Logger.e("putParamDatas() -- position ==3,selectTicketTypeIndex is "+selectTicketTypeIndex);
				mApp.mDataSource.putDataItem("key2_passenger_5_ticket",
						getStringDataItem(selectTicketTypeIndex));
			}
		}

		public PassengerForm(PassengerItem passenger) {
			this(passenger, false);

		}

		/**
		 * The position is the child count before the form is added, which is the index addForm and
		 * addFormFromContact insert it at.
		 */
		public PassengerForm(PassengerItem passenger,
				boolean isFromContact) {
			this.isFromContact = isFromContact;
			this.position = mPassengerFormParent.getChildCount();
			mPassenger = passenger;
			if(passenger != null){
				if("学生".equals(passenger.passenger_type_name)){
					isStudent = true;
				}else{
					isStudent = false;
				}
			} else{
				isStudent = false;
			}
			LayoutInflater inflater = getLayoutInflater();
			parent = (ViewGroup) inflater.inflate(
					R.layout.tf_passenger_info_new, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			// The margins are raw pixels: 8 above each form and 20 below.
			lp.setMargins(0, 8, 0, 20);
			parent.setLayoutParams(lp);
			parent.setTag(this);

			leftDrawableOn = getResources().getDrawable(
					R.drawable.trainfinder_button_bg_check_on);
			leftDrawableOn.setBounds(0, 0,
					leftDrawableOn.getMinimumWidth(),
					leftDrawableOn.getMinimumHeight());

			leftDrawableOff = getResources().getDrawable(
					R.drawable.trainfinder_button_bg_check_off);
			leftDrawableOff.setBounds(0, 0,
					leftDrawableOff.getMinimumWidth(),
					leftDrawableOff.getMinimumHeight());

			mSaveAsContact = (TextView) parent
					.findViewById(R.id.ticket_detail_passenger_form_save_as_contact);
			// The save toggle, delete icon and the three option buttons all report to the
			// activity's onClick, with this form as their tag.
			mSaveAsContact.setOnClickListener(TFTicketDetailActivity.this);
			mSaveAsContact.setTag(this);
			mSaveAsContact
					.setId(ID_PASSENGER_FORM_ID_SAVE_PASSENGER_AS_CONTACT);

			mDeleteImage = (ImageView) parent
					.findViewById(R.id.tf_ticket_delete_form);
			mDeleteImage.setOnClickListener(TFTicketDetailActivity.this);
			mDeleteImage.setId(PASSENGER_FORM_SHOW_CANCEL_PASSENGER);
			mDeleteImage.setTag(this);

			seatType = (Button) parent
					.findViewById(R.id.train_detail_passenger_info_seat_type);
			seatType.setId(SHOW_SEAT_TYPE);
			seatType.setOnClickListener(TFTicketDetailActivity.this);
			seatType.setTag(this);

			ticketType = (Button) parent
					.findViewById(R.id.train_detail_passenger_info_ticket_type);
			ticketType.setId(SHOW_TICKET_TYPE);
			ticketType.setOnClickListener(TFTicketDetailActivity.this);
			ticketType.setTag(this);

			passengerName = (EditText) parent
					.findViewById(R.id.train_detail_passenger_info_name);

			certificateType = (Button) parent
					.findViewById(R.id.train_detail_passenger_info_card_type);
			certificateType.setId(SHOW_CERT_TYPE);
			certificateType.setOnClickListener(TFTicketDetailActivity.this);
			certificateType.setTag(this);

			cetificateNum = (EditText) parent
					.findViewById(R.id.train_detail_passenger_info_card_number);

			// For forms built from a passenger, each edit of the id number hides the save toggle
			// when the number is already a saved contact. Otherwise it shows the toggle reset to
			// "Y".
			cetificateNum.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					LogUtils.e(tag, "onTextChanged():" + s.toString());
					if (passenger != null) {
						if (isContainsInContact(s.toString())) {
							mSaveAsContact.setClickable(false);
							mSaveAsContact.setVisibility(View.GONE);
						} else {
							mSaveAsContact.setClickable(true);
							mSaveAsContact.setVisibility(View.VISIBLE);
							mIsSaveAsContact = "Y";
						}
						if ("Y".equals(mIsSaveAsContact)) {
							mSaveAsContact.setCompoundDrawables(
									leftDrawableOn, null, null, null);
						} else {
							mSaveAsContact.setCompoundDrawables(
									leftDrawableOff, null, null, null);
						}
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			mobile = (EditText) parent
					.findViewById(R.id.train_detail_passenger_info_mobile);
			// The button labels start from row 0 of each table, set by the field initializers
			// below.
			seatType.setText(selectSeatType);
			certificateType.setText(selectCardType);
			ticketType.setText(selectTicketType);
			if (passenger != null) {
				passengerName.setText(passenger.passenger_name);
				mobile.setText(passenger.mobile_no);
				// setCardType, setTicketType and setSeatType accept either a code or a label, so
				// both stored forms of a passenger work.
				setCardType(passenger.passenger_id_type_code);
				setTicketType(passenger.passenger_type);
				setSeatType(passenger.seat_type_code);
				cetificateNum.setText(passenger.passenger_id_no);
				mIsSaveAsContact = passenger.isSaveContact;
			} else {
				// A blank form takes the price of the first option seat, matching the row 0 seat
				// label it shows.
				if (mOptionSeats != null) {
					List<AvailableTrainInfo.SeatType> seats = mOptionSeats;
					if (seats != null && !seats.isEmpty()) {
						AvailableTrainInfo.SeatType seat = seats.get(0);
						selectSeatPrice = seat.getPrice();
					}
				}
			}

			// The save toggle is hidden for a passenger whose id number is already a saved
			// contact.
			if (isContainsInContact(passenger)) {
				mSaveAsContact.setClickable(false);
				mSaveAsContact.setVisibility(View.GONE);
			} else {
				mSaveAsContact.setClickable(true);
				mSaveAsContact.setVisibility(View.VISIBLE);
			}
			if ("Y".equals(mIsSaveAsContact)) {
				mSaveAsContact.setCompoundDrawables(leftDrawableOn, null, null,
						null);
			} else {
				mSaveAsContact.setCompoundDrawables(leftDrawableOff, null,
						null, null);
			}

		}

		/**
		 * These initializers run before the constructor body. mSupportedSeatType, mTicketType and
		 * mCardType must therefore be non-null and have a row 0 before any form is built.
		 */
		String selectSeatType = mSupportedSeatType[0][1];
		String selectTicketType = mTicketType[0][1];
		String selectCardType = mCardType[0][1];
		double selectSeatPrice = 0;

		String selectSeatTypeIndex = mSupportedSeatType[0][0];
		String selectTicketTypeIndex = mTicketType[0][0];
		String selectCardTypeIndex = mCardType[0][0];

		/**
		 * The row index of each current choice; onCreateDialog and onPrepareDialog use it to check
		 * the matching list row.
		 */
		public int selectSeatTypeIndexInt = 0;
		public int selectTicketTypeIndexInt = 0;
		public int selectCardTypeIndexInt = 0;

		public boolean mIsInAddedParent = true;
		/**
		 * The form's index among mPassengerFormParent's children, kept in step by the renumbering
		 * after each removal.
		 */
		public int position = 0;
		boolean isFromContact;

		/**
		 * Selects the first card row whose code or label equals the argument and updates the
		 * label, code, index and button text; an unmatched or null argument changes nothing.
		 */
		public void setCardType(String indexOrValue) {

			if (indexOrValue != null) {
				for (int i = 0; i < mCardType.length; i++) {
					if (mCardType[i][0].equals(indexOrValue)
							|| mCardType[i][1].equals(indexOrValue)) {
						selectCardType = mCardType[i][1];
						selectCardTypeIndex = mCardType[i][0];
						selectCardTypeIndexInt = i;
						certificateType.setText(selectCardType);
						break;
					}
				}
			}
		}

		/**
		 * Empties the text fields, resets the button labels to row 0 and clears the save flag.
		 */
		public void clear() {
			passengerName.setText(null);
			mobile.setText(null);

			certificateType.setText(mCardType[0][1]);
			ticketType.setText(mTicketType[0][1]);
			seatType.setText(mSupportedSeatType[0][1]);
			cetificateNum.setText(null);
			mIsSaveAsContact = null;
		}

		/**
		 * Requires a non-empty name and id number; the mobile number is not required.
		 */
		public boolean isFormOk() {
			String name = passengerName.getText().toString();
			String cardNo = cetificateNum.getText().toString();
			String mobilePhone = mobile.getText().toString();

			if (name == null || name.length() <= 0 || cardNo == null
					|| cardNo.length() <= 0) {
				return false;
			}
			return true;
		}

		/**
		 * Returns a new PassengerItem built from the current widgets and choices. The ticket type
		 * code goes into both passenger_type and ticket_type_code.
		 */
		public PassengerItem getFormInfo() {

			PassengerItem pTemp = new PassengerItem();
			pTemp.mobile_no = mobile.getText().toString();
			pTemp.passenger_id_no = cetificateNum.getText().toString();
			pTemp.passenger_id_type_code = selectCardTypeIndex;
			pTemp.passenger_name = passengerName.getText().toString();
			pTemp.passenger_type = selectTicketTypeIndex;
			pTemp.ticket_type_code = selectTicketTypeIndex;
			pTemp.seat_type_code = selectSeatTypeIndex;
			pTemp.isSaveContact = mIsSaveAsContact;
			pTemp.seatPrice = selectSeatPrice;
			return pTemp;

		}

		/**
		 * 判断表单是否已经被输入
		 */
		public boolean ishasInput() {
			// Returns false only when the name, id number and mobile are all empty;
			// canAddFormAfterDelete and removePassengerFromContacts use it to find blank forms.
			String name = passengerName.getText().toString();
			String cardNo = cetificateNum.getText().toString();
			String mobilePhone = mobile.getText().toString();


			if ((name == null || name.length() <= 0) && (cardNo == null
					|| cardNo.length() <= 0)
					&& (mobilePhone == null || mobilePhone.length() <= 0)
			) {
				return false;
			}
			return true;
		}

		/**
		 * Selects the first ticket row whose code or label equals the argument; an unmatched or
		 * null argument changes nothing.
		 */
		public void setTicketType(String indexOrValue) {
			if(mPassenger != null){
				Logger.e("setTicketType() start -- mPassenger.passenger_type_name is "+ mPassenger.passenger_type_name);
			}
			if (indexOrValue != null) {
				for (int i = 0; i < mTicketType.length; i++) {

					if (mTicketType[i][0].equals(indexOrValue)
							|| mTicketType[i][1].equals(indexOrValue)) {
						selectTicketType = mTicketType[i][1];
						selectTicketTypeIndex = mTicketType[i][0];
						selectTicketTypeIndexInt = i;
						ticketType.setText(selectTicketType);
						break;
					}
				}
				
			}
			if(mPassenger != null){
				Logger.e("setTicketType() end -- mPassenger.passenger_type_name is "+ mPassenger.passenger_type_name);
			}
		}

		/**
		 * Selects the first seat row whose code or label equals the argument. A null argument
		 * falls back to row 0.
		 */
		public void setSeatType(String indexOrValue) {
			Logger.e("setSeatType() -- start");
			if (indexOrValue != null) {
				for (int i = 0; i < mSupportedSeatType.length; i++) {
					if (indexOrValue.equals(mSupportedSeatType[i][0])
							|| indexOrValue.equals(mSupportedSeatType[i][1])) {
						selectSeatType = mSupportedSeatType[i][1];
						Logger.e("setSeatType() -- selectSeatType is "
								+ selectSeatType);
						if (!mIsTrainIka) {
							// On the non-Ika path the price comes from mSelectTrain's seats at the
							// same row index. On the Ika path it comes from mOptionSeats, which
							// shares the row order.
							if (mSelectTrain != null) {
								List<AvailableTrainInfo.SeatType> seats = mSelectTrain
										.getSeats();
								if (seats != null && !seats.isEmpty()) {
									AvailableTrainInfo.SeatType seat = seats
											.get(i);
									selectSeatPrice = seat.getPrice();
								}
							}
						} else {
							List<AvailableTrainInfo.SeatType> seats = mOptionSeats;
							if (seats != null && !seats.isEmpty()) {
								AvailableTrainInfo.SeatType seat = seats
										.get(i);
								selectSeatPrice = seat.getPrice();
							}
						}

						selectSeatTypeIndex = mSupportedSeatType[i][0];
						selectSeatTypeIndexInt = i;
						seatType.setText(selectSeatType);
						break;
					}
				}

			} else {
				// Both branches pick row 0; only the Ika branch also takes the first option seat's
				// price.
				if (mIsTrainIka) {
					List<AvailableTrainInfo.SeatType> seats = mOptionSeats;
					selectSeatType = mSupportedSeatType[0][1];
					selectSeatTypeIndex = mSupportedSeatType[0][0];
					selectSeatTypeIndexInt = 0;
					if (seats != null && !seats.isEmpty()) {
						AvailableTrainInfo.SeatType seat = seats.get(0);
						selectSeatPrice = seat.getPrice();
					}
					seatType.setText(selectSeatType);
				} else {

					selectSeatType = mSupportedSeatType[0][1];
					selectSeatTypeIndex = mSupportedSeatType[0][0];
					selectSeatTypeIndexInt = 0;
					seatType.setText(selectSeatType);
				}
			}
		}

		/**
		 * Any value other than "Y", null included, switches to "Y"; "Y" switches to "N". The check
		 * drawable follows.
		 */
		public void toggleSetIsSaveAsContact() {
			if (!"Y".equals(mIsSaveAsContact)) {
				mIsSaveAsContact = "Y";
				mSaveAsContact.setCompoundDrawables(leftDrawableOn, null, null,
						null);
			} else {
				mIsSaveAsContact = "N";
				mSaveAsContact.setCompoundDrawables(leftDrawableOff, null,
						null, null);
			}
		}

		/**
		 * Sets the flag and drawable directly instead of toggling.
		 */
		public void setIsSaveAsContact(boolean isSave) {
			if (isSave) {
				mIsSaveAsContact = "Y";
				mSaveAsContact.setCompoundDrawables(leftDrawableOn, null, null,
						null);
			} else {
				mIsSaveAsContact = "N";
				mSaveAsContact.setCompoundDrawables(leftDrawableOff, null,
						null, null);
			}
		}

		/**
		 * True when any saved passenger has the same id number as p; a null list or a null p gives
		 * false.
		 */
		private boolean isContainsInContact(PassengerItem p) {
			if (mPassengerList != null && p != null) {
				for (PassengerItem tempP : mPassengerList) {
					if (tempP != null && tempP.passenger_id_no != null
							&& tempP.passenger_id_no.equals(p.passenger_id_no)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Same check as above, by a raw id number string.
		 */
		private boolean isContainsInContact(String certNum) {
			if (mPassengerList != null && certNum != null) {
				for (PassengerItem tempP : mPassengerList) {
					if (tempP != null && tempP.passenger_id_no != null
							&& tempP.passenger_id_no.equals(certNum)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * An ArrayAdapter for the option dialogs that remembers the last chosen row and syncs each
	 * row's checked state to it.
	 */
	class ListAdapter<T> extends ArrayAdapter<T> {
		@Override
		public boolean isEnabled(int position) {
			String[] arr = (String[]) getItem(position);
			if (arr == null || arr.length <= 0) {
				return false;
			}
			return super.isEnabled(position);
		}

		public void setLastSelectPos(int pos) {
			mLastSelectPos = pos;
		}

		private int mLastSelectPos;

		public ListAdapter(Context context, T[] mSupportedSeatType) {
			super(context, R.layout.tf_single_select_item, mSupportedSeatType);

		}

		public ListAdapter(Context context, List<T> objects) {
			super(context, R.layout.tf_single_select_item, objects);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row drawn is checked or unchecked against mLastSelectPos, so the selection
			// follows the form that opened the dialog.
			View v = super.getView(position, convertView, parent);
			ListView lv = (ListView) parent;
			if (mLastSelectPos == position) {
				lv.setItemChecked(position, true);
			} else {
				lv.setItemChecked(position, false);
			}
			return v;
		}

	}

	/**
	 * Android builds a managed dialog once per id and calls this before each show. It repoints
	 * optionDialog and the checked row at the form that opened the dialog this time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		optionDialog = dlg;
		switch (id) {
		case SHOW_SEAT_TYPE:
			seatAdapter.setLastSelectPos(mSelectedPassengerForm.selectSeatTypeIndexInt);
			break;
		case SHOW_TICKET_TYPE:
			ticketTypeAdapter.setLastSelectPos(mSelectedPassengerForm.selectTicketTypeIndexInt);
			break;
		case SHOW_CERT_TYPE:
			certTypeAdapter.setLastSelectPos(mSelectedPassengerForm.selectCardTypeIndexInt);
			break;
		}
	}

	/**
	 * Runs once per id; a later showDialog with the same id reuses the dialog and only
	 * onPrepareDialog runs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Logger.e("onCreateDialog() -- id is "+id);
		switch (id) {
		case SHOW_SEAT_TYPE:
			optionDialog = showSeatType(mSelectedPassengerForm.selectSeatTypeIndexInt);
			break;
		case SHOW_TICKET_TYPE:
			optionDialog = showTicketType(mSelectedPassengerForm.selectTicketTypeIndexInt);
			break;
		case SHOW_CERT_TYPE:
			optionDialog = showCertType(mSelectedPassengerForm.selectCardTypeIndexInt);
			break;
		default:
			return super.onCreateDialog(id);
		}
		return optionDialog;

	}

	private Dialog showCertType(int index) {
		if (certTypeList == null) {
			certTypeList = (LinearLayout) getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
		}
		ListView list = (ListView) certTypeList.findViewById(R.id.single_choice_list);
		// The adapter is built once over the card table of that moment. Row text is read from the
		// current mCardType field.
		if (certTypeAdapter == null) {
			certTypeAdapter = new ListAdapter<String[]>(this, mCardType) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tx = (TextView) view;
					tx.setText(mCardType[position][1]);
					return view;
				}
			};
		}
		certTypeAdapter.setLastSelectPos(index);
		list.setAdapter(certTypeAdapter);
		// The listener applies the choice to mSelectedPassengerForm as it is when the row is
		// tapped, not when the dialog was built.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				mSelectedPassengerForm.setCardType(mCardType[position][0]);
				certTypeAdapter.setLastSelectPos(position);

				optionDialog.dismiss();

			}
		});
		return createListDialog(certTypeList);

	}

	private Dialog showTicketType(int index) {
		if (ticketTypeList == null) {
			ticketTypeList = (LinearLayout) getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
		}
		ListView list = (ListView) ticketTypeList.findViewById(R.id.single_choice_list);
		if (ticketTypeAdapter == null) {
			ticketTypeAdapter = new ListAdapter<String[]>(this, mTicketType) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tx = (TextView) view;
					tx.setText(mTicketType[position][1]);
					return view;
				}
			};
		}

		ticketTypeAdapter.setLastSelectPos(index);
		list.setAdapter(ticketTypeAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A student ticket is refused for a form not picked from contacts when student
				// passengers exist, and for a contact who is not a student. In all other cases it
				// is applied like any other type.
				if(mTicketType[position][1].contains("学生")){
					if(!mSelectedPassengerForm.isFromContact && mIsStudentTicket){
						Toast.makeText(getApplicationContext(), "请从常用联系人中选择学生旅客", Toast.LENGTH_SHORT).show();
						
					} else{
						Logger.e("onItemClick() -- mSelectedPassengerForm.mPassenger.passenger_type_name is "+mSelectedPassengerForm.mPassenger.passenger_type_name);
						if(mSelectedPassengerForm.isFromContact && !mSelectedPassengerForm.isStudent){
							Toast.makeText(getApplicationContext(), "该乘客不是学生", Toast.LENGTH_SHORT).show();
						} else{

							mSelectedPassengerForm.setTicketType(mTicketType[position][0]);
							ticketTypeAdapter.setLastSelectPos(position);
							optionDialog.dismiss();
						}
					}
				} else{
					mSelectedPassengerForm.setTicketType(mTicketType[position][0]);
					ticketTypeAdapter.setLastSelectPos(position);
					optionDialog.dismiss();
				}
				
			}
		});

		return createListDialog(ticketTypeList);
	}

	private Dialog showSeatType(int index) {
		if (seatList == null) {
			seatList = (LinearLayout) getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
		}
		ListView list = (ListView) seatList.findViewById(R.id.single_choice_list);
		if (seatAdapter == null) {
			// The adapter is built once over the seat table of that moment. Row text is read from
			// the current mSupportedSeatType field.
			seatAdapter = new ListAdapter<String[]>(this, mSupportedSeatType) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tx = (TextView) view;
					tx.setText(mSupportedSeatType[position][1]);
					return view;
				}
			};
		}

		seatAdapter.setLastSelectPos(index);

		list.setAdapter(seatAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Applies the row's code through setSeatType, which also updates the seat price.
				mSelectedPassengerForm.setSeatType(mSupportedSeatType[position][0]);
				seatAdapter.setLastSelectPos(position);
				optionDialog.dismiss();
			}
		});
		return createListDialog(seatList);

	}

	/**
	 * Wraps the list layout in a dialog without a title and routes its cancel and ok buttons to
	 * the activity's onClick.
	 */
	private Dialog createListDialog(LinearLayout vg) {
		Dialog dlg = null;
		if (dlg == null) {
			dlg = new Dialog(this);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dlg.setContentView(vg);
		vg.findViewById(R.id.train_ticket_detail_dialog_cancel).setOnClickListener(this);
		vg.findViewById(R.id.train_ticket_detail_dialog_ok).setOnClickListener(this);
		return dlg;
	}

	/**
	 * Shows a fixed price tip dialog with a single OK button.
	 */
	private void showTipMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.trainfinder2_title_ticket_order_tips_price);
		builder.setMessage(R.string.trainfinder2_msg_ticket_order_tips_price);
		builder.setPositiveButton(android.R.string.ok, null);
		Dialog dialog = builder.create();

		dialog.show();

	}

	/**
	 * Builds a left-ticket message whose opening text depends on op2 first, then op1. OK starts
	 * action_refresh_ticket_detail_token_before_submit; cancel only closes the dialog.
	 */
	private void showLeftTicket(String countT, String leftTotal, boolean op1, boolean op2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.trainfinder2_title_ticket_order_tips_price);
		StringBuilder sb = new StringBuilder();
		if (op2) {
			sb.append(getString(R.string.trainfinder2_value_ticket_no_ticket_in_queue)).append(leftTotal)
					.append(getString(R.string.trainfinder2_value_ticket_left_after)).append(countT)
					.append(getString(R.string.trainfinder2_value_ticket_left_count_t_after));
			builder.setMessage(sb.toString());
		} else if (op1) {
			sb.append(getString(R.string.trainfinder2_value_ticket_all_left_before)).append(leftTotal)
					.append(getString(R.string.trainfinder2_value_ticket_left_after)).append(countT)
					.append(getString(R.string.trainfinder2_value_ticket_left_count_t_after));
			builder.setMessage(sb.toString());
		} else {
			sb.append(getString(R.string.trainfinder2_value_ticket_seat_left_before)).append(leftTotal)
					.append(getString(R.string.trainfinder2_value_ticket_left_after)).append(countT)
					.append(getString(R.string.trainfinder2_value_ticket_left_count_t_after));
			builder.setMessage(sb.toString());
		}
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				runHandAction("action_refresh_ticket_detail_token_before_submit");
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Walks mark in ten-character chunks and reads characters 6 to 9 of a matching chunk as a
	 * count, then appends a left-ticket phrase for each count found.
	 */
	private String getTicketCountDesc(String mark, String seat) {

		LogUtils.e(tag, "getTicketCountDesc():mark=" + mark);
		String rt = "";
		int seat_1 = -1, seat_2 = -1;
		for (int i = 0; i < mark.length(); i += 10) {
			String s = mark.substring(i, i + 10);

			String c_seat = s.substring(0, 1);

			if (c_seat == seat) {

				String c_count = s.substring(6, 10);
				while (true) {

					if (!(c_count.length() > 1 && c_count.substring(0, 1) == "0")) {
						break;
					} else {
						c_count = c_count.substring(1, c_count.length() + 1);
					}
				}
				int c_countInt = Integer.valueOf(c_count);

				// A count of 3000 or more goes to the second value after subtracting 3000: 3012
				// gives 12, while 45 stays in the first value.
				if (c_countInt < 3000) {

					seat_1 = c_countInt;

				} else {

					seat_2 = c_countInt - 3000;

				}
			}
		}
		if (seat_1 > -1) {
			rt += getString(R.string.trainfinder2_value_ticket_seat_left_before) + seat_1
					+ getString(R.string.trainfinder2_value_ticket_left_after);
		}
		if (seat_2 > -1) {
			rt += getString(R.string.trainfinder2_value_ticket_seat_left_before) + seat_2
					+ getString(R.string.trainfinder2_value_ticket_left_after);
		}

		LogUtils.e(tag, "getTicketCountDesc():rt=" + rt);
		return rt;
	}

	/**
	 * 购票的同时保存乘客信息
	 */
	private void savePassengerInfoKeyData(List<PassengerItem> passengerList) {
		// For each passenger, writes the key2_ parameters for slot i plus 1 and inserts the name,
		// id number, card type and phone through the passenger content provider.
		if (passengerList != null && passengerList.size() > 0) {
			for (int i = 0; i < passengerList.size(); i++) {
				PassengerItem p = passengerList.get(i);
				putPassengerParamDatas(String.valueOf(i + 1), p);
				ContentResolver cr = getApplicationContext().getContentResolver();
				ContentValues values = new ContentValues();
				values.put("passenger_name", p.passenger_name);
				values.put("card_id", p.passenger_id_no);
				values.put("card_type", p.passenger_id_type_code);
				values.put("phone_number", p.mobile_no);
				cr.insert(FavoritesTrainsProvider.URI_PASSENGER_TICKET_INFO_FOR_IKA_USING, values);
			}
		}
	}

	/**
	 * Writes one passenger's ticket string and fields under the key2_passenger_N keys for the
	 * given slot "1" to "5". Each call stores in MatrixCache a new mobile list holding only this
	 * passenger's number.
	 */
	public void putPassengerParamDatas(String mPassengerIndex, PassengerItem passenger) {
		List<String> mobileList = new ArrayList<>();
		if (mPassengerIndex.equals("1")) {
			mApp.mDataSource.putDataItem("key2_passengerTickets_1",
					DataItem.getStringDataItem(getPassengerTicket(mPassengerIndex, passenger)));
			mApp.mDataSource.putDataItem("key2_passenger_1_cardno",
					DataItem.getStringDataItem(passenger.passenger_id_no));
			mApp.mDataSource.putDataItem("key2_passenger_1_cardtype",
					DataItem.getStringDataItem(passenger.passenger_id_type_code));
			mApp.mDataSource.putDataItem("key2_passenger_1_mobileno",
					DataItem.getStringDataItem(passenger.mobile_no));
			mApp.mDataSource.putDataItem("key2_passenger_1_name",
					DataItem.getStringDataItem(passenger.passenger_name));
			mApp.mDataSource.putDataItem("key2_passenger_1_seat",
					DataItem.getStringDataItem(passenger.seat_type_code));
			mApp.mDataSource.putDataItem("key2_passenger_1_ticket",
					DataItem.getStringDataItem(passenger.ticket_type_code));
			mobileList.add(passenger.mobile_no);
		} else if (mPassengerIndex.equals("2")) {
			mApp.mDataSource.putDataItem("key2_passengerTickets_2",
					DataItem.getStringDataItem(getPassengerTicket(mPassengerIndex, passenger)));
			mApp.mDataSource.putDataItem("key2_passenger_2_cardno",
					DataItem.getStringDataItem(passenger.passenger_id_no));
			mApp.mDataSource.putDataItem("key2_passenger_2_cardtype",
					DataItem.getStringDataItem(passenger.passenger_id_type_code));
			mApp.mDataSource.putDataItem("key2_passenger_2_mobileno",
					DataItem.getStringDataItem(passenger.mobile_no));
			mApp.mDataSource.putDataItem("key2_passenger_2_name",
					DataItem.getStringDataItem(passenger.passenger_name));
			mApp.mDataSource.putDataItem("key2_passenger_2_seat",
					DataItem.getStringDataItem(passenger.seat_type_code));
			mApp.mDataSource.putDataItem("key2_passenger_2_ticket",
					DataItem.getStringDataItem(passenger.ticket_type_code));
			mobileList.add(passenger.mobile_no);
		} else if (mPassengerIndex.equals("3")) {
			mApp.mDataSource.putDataItem("key2_passengerTickets_3",
					DataItem.getStringDataItem(getPassengerTicket(mPassengerIndex, passenger)));
			mApp.mDataSource.putDataItem("key2_passenger_3_cardno",
					DataItem.getStringDataItem(passenger.passenger_id_no));
			mApp.mDataSource.putDataItem("key2_passenger_3_cardtype",
					DataItem.getStringDataItem(passenger.passenger_id_type_code));
			mApp.mDataSource.putDataItem("key2_passenger_3_mobileno",
					DataItem.getStringDataItem(passenger.mobile_no));
			mApp.mDataSource.putDataItem("key2_passenger_3_name",
					DataItem.getStringDataItem(passenger.passenger_name));
			mApp.mDataSource.putDataItem("key2_passenger_3_seat",
					DataItem.getStringDataItem(passenger.seat_type_code));
			mApp.mDataSource.putDataItem("key2_passenger_3_ticket",
					DataItem.getStringDataItem(passenger.ticket_type_code));
			mobileList.add(passenger.mobile_no);
		} else if (mPassengerIndex.equals("4")) {
			mApp.mDataSource.putDataItem("key2_passengerTickets_4",
					DataItem.getStringDataItem(getPassengerTicket(mPassengerIndex, passenger)));
			mApp.mDataSource.putDataItem("key2_passenger_4_cardno",
					DataItem.getStringDataItem(passenger.passenger_id_no));
			mApp.mDataSource.putDataItem("key2_passenger_4_cardtype",
					DataItem.getStringDataItem(passenger.passenger_id_type_code));
			mApp.mDataSource.putDataItem("key2_passenger_4_mobileno",
					DataItem.getStringDataItem(passenger.mobile_no));
			mApp.mDataSource.putDataItem("key2_passenger_4_name",
					DataItem.getStringDataItem(passenger.passenger_name));
			mApp.mDataSource.putDataItem("key2_passenger_4_seat",
					DataItem.getStringDataItem(passenger.seat_type_code));
			mApp.mDataSource.putDataItem("key2_passenger_4_ticket",
					DataItem.getStringDataItem(passenger.ticket_type_code));
			mobileList.add(passenger.mobile_no);
		} else if (mPassengerIndex.equals("5")) {
			mApp.mDataSource.putDataItem("key2_passengerTickets_5",
					DataItem.getStringDataItem(getPassengerTicket(mPassengerIndex, passenger)));
			mApp.mDataSource.putDataItem("key2_passenger_5_cardno",
					DataItem.getStringDataItem(passenger.passenger_id_no));
			mApp.mDataSource.putDataItem("key2_passenger_5_cardtype",
					DataItem.getStringDataItem(passenger.passenger_id_type_code));
			mApp.mDataSource.putDataItem("key2_passenger_5_mobileno",
					DataItem.getStringDataItem(passenger.mobile_no));
			mApp.mDataSource.putDataItem("key2_passenger_5_name",
					DataItem.getStringDataItem(passenger.passenger_name));
			mApp.mDataSource.putDataItem("key2_passenger_5_seat",
					DataItem.getStringDataItem(passenger.seat_type_code));
			mApp.mDataSource.putDataItem("key2_passenger_5_ticket",
					DataItem.getStringDataItem(passenger.ticket_type_code));
			mobileList.add(passenger.mobile_no);
		}
		MatrixCache.setPassengersMobile(mobileList);
	}

	/**
	 * Like PassengerForm.getPassengerTicket, but reads its values from a PassengerItem and the
	 * slot "1" to "5". The seat detail defaults to "0" when the item is missing or not usable.
	 */
	private String getPassengerTicket(String mPassengerIndex, PassengerItem passenger) {
		String s = "";
		if (mPassengerTicketConfig != null
				&& mPassengerTicketConfig.length > 0) {
			DataItem seatDetail = null;
			if (mPassengerIndex.equals("1")) {
				seatDetail = mApp.mDataSource
						.getDataItem("res_passenger_1_seat_detail");
			} else if (mPassengerIndex.equals("2")) {
				seatDetail = mApp.mDataSource
						.getDataItem("res_passenger_2_seat_detail");
			} else if (mPassengerIndex.equals("3")) {
				seatDetail = mApp.mDataSource
						.getDataItem("res_passenger_3_seat_detail");
			} else if (mPassengerIndex.equals("4")) {
				seatDetail = mApp.mDataSource
						.getDataItem("res_passenger_4_seat_detail");
			} else if (mPassengerIndex.equals("5")) {
				seatDetail = mApp.mDataSource
						.getDataItem("res_passenger_5_seat_detail");
			}
			String seatDetailS = "0";
			if (seatDetail != null && seatDetail.isStringOK()) {
				seatDetailS = seatDetail.getStringData();
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mPassengerTicketConfig.length; i++) {
				if (mPassengerTicketConfig[i] == null) {
					continue;
				} else if (mPassengerTicketConfig[i]
						.equals("selectSeatTypeIndex")) {
					sb.append(passenger.seat_type_code).append(",");
				} else if (mPassengerTicketConfig[i].equals("seatDetail")) {
					sb.append(seatDetailS).append(",");
				} else if (mPassengerTicketConfig[i]
						.equals("selectTicketTypeIndex")) {
					sb.append(passenger.ticket_type_code).append(",");
				} else if (mPassengerTicketConfig[i]
						.equals("passengerName")) {
					sb.append(passenger.passenger_name).append(",");
				} else if (mPassengerTicketConfig[i]
						.equals("selectCardTypeIndex")) {
					sb.append(passenger.passenger_id_type_code).append(",");
				} else if (mPassengerTicketConfig[i]
						.equals("cetificateNum")) {
					sb.append(passenger.passenger_id_no).append(",");
				} else if (mPassengerTicketConfig[i].equals("mobile")) {
					sb.append(passenger.mobile_no).append(",");
				} else if (mPassengerTicketConfig[i]
						.equals("mIsSaveAsContact")) {
					sb.append(passenger.isSaveContact).append(",");
				} else {
					DataItem findKeyData = mApp.mDataSource
							.getDataItem(mPassengerTicketConfig[i]);
					if (findKeyData == null
							|| !findKeyData.isStringOK()) {
						continue;
					} else {
						sb.append(findKeyData.getStringData()).append(",");
					}
				}
			}
			// Removes the trailing comma left by the last appended field.
			sb.deleteCharAt(sb.length() - 1);
			LogUtils.e(tag, "passengerTicket(sb)=" + sb);
			s= sb.toString();
		}
		return s;
	}

	@Override
	protected String provideActionListKey() {
		// Names the action list the base class loads for this screen; runHandAction and
		// runNextActionItem work with its entries.
		return "list_action_ticket_detail";
	}

	@Override
	public void succeed(GetInsuranceResponse response) {
		Logger.e("succeed() -- start");
		endLoading();
		savePassengersToContactList();
		mInsurances.clear();
		// The reply's list replaces the previous insurances; createTickets pairs them with
		// passengers by index.
		mInsurances.addAll(response.getTickets());
		Intent intent = new Intent(this, TFConfirmSubmitIkaOrderActivity.class);
		intent.putExtra("extra_insurances",
				mInsurances);
		intent.putExtra("extra_passengers",
				mOrderPassengerList);
		intent.putExtra("extra_tickets",
				createTickets());
		intent.putExtra("contact_phone",
				mContactPhoneEdit.getText().toString());
		startActivity(intent);
	}

	/**
	 * Builds one ticket line per ordered passenger. Seat, card and ticket codes are mapped to
	 * labels through the tables, and insurance fields come from the insurance at the same index.
	 * It returns null when there are no passengers.
	 */
	private ArrayList<TFTicketInfoItem> createTickets() {
		ArrayList<TFTicketInfoItem> tickets = null;
		if (mOrderPassengerList != null && !mOrderPassengerList.isEmpty()) {
			tickets = new ArrayList<>();
			int index = 0;
			TFTicketInfoItem ticketItem;
			for (PassengerItem passengerItem : mOrderPassengerList) {
				ticketItem = new TFTicketInfoItem();
				ticketItem.passengerName = passengerItem.passenger_name;
				ticketItem.seatType = mSeatTypeMap
						.get(passengerItem.seat_type_code);
				ticketItem.cardType = mCardTypeMap
						.get(passengerItem.passenger_id_type_code);

				ticketItem.cardId = passengerItem.passenger_id_no;
				ticketItem.ticketType = mTicketTypeMap.get(passengerItem.passenger_type);
				ticketItem.ticketPrice = Double.toString(passengerItem.seatPrice);
				// The insurance list must be at least as long as mOrderPassengerList, because the
				// index walks both together.
				ticketItem.insuranceName = mInsurances.get(index).getName();
				ticketItem.extraFeePrice = mInsurances.get(index).getAmount();
				ticketItem.paymentPrice = mInsurances.get(index).getTicketPrice();
				tickets.add(ticketItem);
				index++;
			}
		}
		return tickets;
	}
	
	/**
	 * Runs on a worker thread. For each passenger whose save flag is "Y", it deletes the stored
	 * record with the same name, id number and type, then adds all flagged passengers in one call.
	 */
	private void savePassengersToContactList(){
		new Thread(){
			public void run() {
				Logger.e("run() -- start to save passengers to contact list");
				MySqliteHelper helper = MySqliteHelper.getInstance(getApplicationContext());
				List<PassengerItem> addingPassengers = new ArrayList<>();
				for(PassengerItem passenger : mOrderPassengerList){
					Logger.e("savePassengersToContactList() -- passenger.isSaveContact is "+passenger.isSaveContact);
					if("Y".equals(passenger.isSaveContact)){
						// Deleting first makes a re-saved passenger replace its old record instead
						// of adding a second one.
						helper.deleteTrainPassengerItem(passenger.passenger_name, passenger.passenger_id_no, passenger.passenger_type,  mApp.getUid());
						addingPassengers.add(passenger);
					}
				}
				helper.addTrainPassengerItems(addingPassengers, mApp.getUid());
				Logger.e("savePassengersToContactList() -- success");
			};
		}.start();
	}

	@Override
	public void fail(int code, String message, GetInsuranceResponse returnT) {
		// Loading ends first; the server message is shown when present, otherwise a network error.
		endLoading();
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(message)) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		} else{
			Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void occurException(Exception e) {
		// Any exception from the insurance call ends loading and shows the network error toast.
		endLoading();
		Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
	}
}
