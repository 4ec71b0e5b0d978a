/*
 * Drives a registration form whose option lists and verify-code image come from actions run by
 * key. Results arrive in onHttpDownLoadDone, which branches on the running action's actionKey.
 * Once the certificate, passenger, province and gender lists have loaded, updateUI fills in
 * defaults, restores earlier inputs and enables the register button and the option selectors.
 * Choices made in list dialogs are held as each ListAdapter's mLastSelectPos, and getRegisterData
 * maps those positions back into the raw arrays to build a RegisterParamData. On register,
 * checkInput validates the form, saveRegisterData copies the fields into mApp.mDataSource and
 * SharedPreferences, and the submit outcome is shown as a toast or a success dialog.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.widget.InputItem;
import cn.jalvetix.matrix.widget.SelectItem;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class TFRegisterActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener{
	private final String 	tag = "TFRegisterActivity";
	private final int		ID_GENDER_TYPE = 0;
	private final int		ID_CERT_TYPE = 1;
	private final int		ID_PASSENGER_TYPE = 2;
	
	/**
	 * Starts this screen from any Context with no extras, so every option list and default comes
	 * from the actions run after creation.
	 */
	public static void launch(Context context) {
		Intent i = new Intent(context, TFRegisterActivity.class);
		context.startActivity(i);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Nine school-system choices, "1" through "9". Index 0 ("1") is the default that updateUI
		// shows and that getRegisterData uses when the school-system dialog was never opened.
		schoolSystemsData=new LinkedList<String>();
		for(int i=1;i<10;i++){
			schoolSystemsData.add(String.valueOf(i));
		}

		// Twelve admission years, newest first. If the current year is Y, the list runs Y, Y-1, …
		// Y-11, so index 0 is always the current year.
		admissionYearsData=new LinkedList<String>();
		int myYear=Calendar.getInstance().get(Calendar.YEAR);
		for(int i=myYear;i>myYear-12;i--){
			admissionYearsData.add(String.valueOf(i));
		}
		
		// The views must exist before runNextActionItem, because the results it triggers are
		// written into these widgets by onHttpDownLoadDone.
		initUI();
		runNextActionItem();
	}

	/** 更新界面 */
	private void initUI() {
		// Wraps each layout row in an InputItem or SelectItem. Only the rows given
		// setOnClickListener(this) here respond straight away. Cert type, passenger type and
		// province wait for updateUI, and school name waits for its school list, because their
		// dialogs need arrays that are still null.
		setContentView(R.layout.tf_register_activity);

		View v = null;
		v = findViewById(R.id.user_name);
		mUserName = new InputItem(this, v, null,
				getString(R.string.trainfinder2_hint_register_user_name));

		v = findViewById(R.id.user_pwd);
		mUserPwd = new InputItem(this, v, null,
				getString(R.string.trainfinder2_hint_register_user_password));
		mUserPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		v = findViewById(R.id.user_pwd_confirm);
		mUserPwdConfirm = new InputItem(
				this,
				v,
				null,
				getString(R.string.trainfinder2_hint_register_user_password_confirm));
		mUserPwdConfirm.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		v = findViewById(R.id.voice_search_pwd);
		mUserVoiceSearchPwd = new InputItem(
				this,
				v,
				null,
				getString(R.string.trainfinder2_hint_register_voice_search_password));
		mUserVoiceSearchPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		v = findViewById(R.id.voice_search_pwd_confirm);
		mUserVoiceSearchPwdConfirm = new InputItem(
				this,
				v,
				null,
				getString(R.string.trainfinder2_hint_register_voice_search_password_confirm));
		mUserVoiceSearchPwdConfirm.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		v = findViewById(R.id.person_name);
		mPersonName = new InputItem(this, v, null,
				getString(R.string.trainfinder2_title_person_name));
				
		mMale = (RadioButton) findViewById(R.id.radioButton_male);
		
		v = findViewById(R.id.date);
		selectDate = new SelectItem(this, v, R.string.trainfinder2_title_date_birth,
				R.string.trainfinder2_title_default_select);
		v.setOnClickListener(this);		
		// The birth date starts 30 years before the current year, on today's month and day.
		// Calendar.MONTH is zero-based and updateDate adds one, so the stored month is 1-based.
		final Calendar date = Calendar.getInstance();
		year = date.get(Calendar.YEAR) - 30;
		month = date.get(Calendar.MONTH);
		day = date.get(Calendar.DAY_OF_MONTH);
		updateDate(year, month, day);

		v = findViewById(R.id.cert_type);
		mCertType = new SelectItem(this, v,
				getString(R.string.trainfinder2_title_cert_type), null);

		v = findViewById(R.id.cert_number);
		mCertNumber = new InputItem(this, v, null,
				getString(R.string.trainfinder2_title_cert_number));

		v = findViewById(R.id.mobile_number);
		mMobileNumber = new InputItem(this, v, null,
				getString(R.string.trainfinder2_title_mobile_number));

		v = findViewById(R.id.e_mail);
		mEmail = new InputItem(this, v, null,
				getString(R.string.trainfinder2_title_email));

		v = findViewById(R.id.passenger_type);
		mPassengerType = new SelectItem(this, v,
				getString(R.string.trainfinder2_title_passenger_type), null);

		mStudentRegisterModel=(LinearLayout)findViewById(R.id.student_register_model);

		v = findViewById(R.id.school_province);
		mSchoolProvince = new SelectItem(this, v,
				getString(R.string.trainfinder2_title_school_province), null);

		v = findViewById(R.id.school_name);
		mSchoolName = new SelectItem(this, v,
				getString(R.string.trainfinder2_title_school_name), null);

		v = findViewById(R.id.college_name);
		mCollegeName = new InputItem(this, v, null,
				getString(R.string.trainfinder2_title_college_name));

		v = findViewById(R.id.class_name);
		mClassName = new InputItem(this, v, null,
				getString(R.string.trainfinder2_title_class_name));

		v = findViewById(R.id.student_id);
		mStudentId = new InputItem(this, v, null,
				getString(R.string.trainfinder2_title_student_id));

		v = findViewById(R.id.school_system);
		mSchoolSystem = new SelectItem(this, v,
				getString(R.string.trainfinder2_title_school_system), null);
		v.setOnClickListener(this);

		v = findViewById(R.id.admission_year);
		mAdmissionYear = new SelectItem(this, v,
				getString(R.string.trainfinder2_title_admission_year), null);
		v.setOnClickListener(this);
		
		v = findViewById(R.id.card_number);
		mCardNumber = new InputItem(this, v, null,
				getString(R.string.trainfinder2_title_card_number));
		
		// Both station labels open showStationListDialog through onClick, passing their own id so
		// the dialog knows which end it fills.
		mStationFrom=(TextView)findViewById(R.id.station_from);
		mStationFrom.setOnClickListener(this);
		mStationTo=(TextView)findViewById(R.id.station_to);
		mStationTo.setOnClickListener(this);
		
				
		v = findViewById(R.id.verify_code);
		mVerifyCode = new InputItem(this, v, null,
				getString(R.string.trainfinder2_tip_verify_code));

		// Stays disabled until updateUI runs after the option lists load, so the register path,
		// and getRegisterData within it, only runs once mCardTypeArr and the other arrays exist.
		mRegister = (Button) findViewById(R.id.register);
		mRegister.setOnClickListener(this);
		mRegister.setEnabled(false);

		mVerifyCodeImage = (ImageView) findViewById(R.id.verify_code_img);
		// Tapping the code image runs getRegisterInit, which requests a new token.
		mVerifyCodeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getRegisterInit();
			}
		});
		
		// Kept hidden until updateUI makes it visible and sets the downloaded image.
		mVerifyCodeImage.setVisibility(View.GONE);
	}
	
	@Override
	protected String getActionBarTitle() {
		return getString(R.string.trainfinder2_register);
	}	

	/** 获取填写的 注册的信息*/
	private RegisterParamData getRegisterData() {
		// Reads every widget into a new RegisterParamData. Each selection comes from an adapter's
		// mLastSelectPos used as an index into its raw array. When the adapter is null because its
		// dialog was never opened, row 0 is used instead, which matches the defaults updateUI
		// displays.
		RegisterParamData mData = new RegisterParamData();
		mData.loginName = mUserName.getInputText();
		mData.password = mUserPwd.getInputText();
		mData.password_confirm = mUserPwdConfirm.getInputText();
		mData.v_password = mUserVoiceSearchPwd.getInputText();
		mData.v_password_confirm = mUserVoiceSearchPwdConfirm.getInputText();
		mData.realName = mPersonName.getInputText();
		
		// The first gender code is sent when the male radio is checked, and the second otherwise.
		// Gender stays null when fewer than two codes arrived.
		if (mGenderArr != null && mGenderArr.length > 1) {
			if (mMale.isChecked()) {
				mData.gender = mGenderArr[0];
			} else {
				mData.gender = mGenderArr[1];
			}
		}
		
		if (certTypeAdapter != null  && mCardTypeArr != null 
				&& mCardTypeArr.length > certTypeAdapter.mLastSelectPos) {
			// Certificate rows keep the submitted code in column 0 and the label shown by
			// showCertType in column 1.
			mData.cert_type = mCardTypeArr[certTypeAdapter.mLastSelectPos][0];
		} else if (mCardTypeArr != null && mCardTypeArr.length > 0) {
			mData.cert_type = mCardTypeArr[0][0];
		}
		
		mData.cert_number = mCertNumber.getInputText();
		mData.moblie_no = mMobileNumber.getInputText();
		mData.email = mEmail.getInputText();
		if (ticketTypeAdapter != null && mPassengerTypeArr != null 
				&& mPassengerTypeArr.length > ticketTypeAdapter.mLastSelectPos) {
			// Passenger rows are the other way round: the label is in column 0 and the submitted
			// code is in column 1, the same column showPassengerType compares with "3".
			mData.passenger_type = mPassengerTypeArr[ticketTypeAdapter.mLastSelectPos][1];
		} else if (mPassengerTypeArr != null && mPassengerTypeArr.length > 0) {
			mData.passenger_type = mPassengerTypeArr[0][1];
		}
		
		mData.verify_code = mVerifyCode.getInputText();
		
		// The token is read only when its dataType equals the code this class also checks before
		// calling getStringData on submit results.
		DataItem tokenData = mApp.mDataSource.getDataItem("res_register_token");
		if (tokenData != null && tokenData.dataType == 1) {
			mData.token = tokenData.getStringData();
		}
		
		// isShown is true only when the section and all its ancestors are visible, so is_student
		// follows the visibility that showPassengerType sets for the chosen passenger type.
		mData.is_student = mStudentRegisterModel.isShown();
		if (mData.is_student) {
			if (mProvincesArr != null && provinceAdapter != null) {
				// Province rows hold the code in column 0 and the label in column 1.
				mData.school_province_code = mProvincesArr[provinceAdapter.mLastSelectPos][0];
			} else {
				mData.school_province_code = mProvincesArr[0][0];
			}
			
			if (schoolAdapter != null && mSchoolsArr != null
					&& mSchoolsArr.length > schoolAdapter.mLastSelectPos) {
				// School rows hold the code in column 0 and the display name in column 2. When no
				// school list has arrived, both fields are null, and checkInput then reports
				// missing student information.
				mData.school_name = mSchoolsArr[schoolAdapter.mLastSelectPos][2];
				mData.school_code = mSchoolsArr[schoolAdapter.mLastSelectPos][0];
			} else if (mSchoolsArr != null && mSchoolsArr.length > 0) {
				mData.school_name = mSchoolsArr[0][2];
				mData.school_code = mSchoolsArr[0][0];
			} else {
				mData.school_name = null;
				mData.school_code = null;
			}
			
			mData.department_name = mCollegeName.getInputText();
			mData.school_class_name = mClassName.getInputText();
			mData.student_id = mStudentId.getInputText();
			// Both string adapters index their own backing lists, so the selected text is sent as
			// is, for example "4" for a four-year school system.
			if (schoolSystemAdapter != null) {
				mData.school_system = schoolSystemAdapter.getItem(schoolSystemAdapter.mLastSelectPos);
			} else {
				mData.school_system = schoolSystemsData.get(0);
			}
			if (admissionYearAdapter != null) {
				mData.enter_year = admissionYearAdapter.getItem(admissionYearAdapter.mLastSelectPos);
			} else {
				mData.enter_year = admissionYearsData.get(0);
			}
			
			mData.card_number = mCardNumber.getInputText();
		}
		
		// Stations stay null until one is picked in showStationListDialog. In that case the
		// station fields of the result are left null.
		if (mItemSelectedStationFrom != null) {
			mData.station_from_name = mItemSelectedStationFrom.getName();
			mData.station_from_code = mItemSelectedStationFrom.getCode();
		}
			
		if (mItemSelectedStationTo != null) {
			mData.station_to_name = mItemSelectedStationTo.getName();
			mData.station_to_code = mItemSelectedStationTo.getCode();
		}
		
		// born_date always reflects the year, month and day fields last set by updateDate.
		mData.born_date = getFormatDate();

		return mData;
	}
	
	/** 刷新验证码 */
	private void getRegisterInit() {
		// Tapping the verify image runs "action_refresh_register_token".
		runHandAction("action_refresh_register_token");
	}
	
	/** 更新UI */
	private void updateUI() {
		// Called only from onHttpDownLoadDone, after the verify-code action, once all four arrays
		// are non-empty, so the row-0 lookups below always find a row.
		mVerifyCodeImage.setVisibility(View.VISIBLE);
		
		DataItem verifyData = mApp.mDataSource.getDataItem("res_register_verify_code");
		if(verifyData != null && verifyData.dataType==3){
			Bitmap mVerifyCodeBitmap = BitmapFactory.decodeStream(verifyData.getInputStreamData());
			if(mVerifyCodeBitmap != null) {
				mVerifyCodeImage.setImageBitmap(mVerifyCodeBitmap);
			}
		}
		
		// Each selector shows row 0 of its list. This matches both the row-0 fallback in
		// getRegisterData and the initial position 0 of each ListAdapter, so the label and the
		// submitted value agree until the user picks something else.
		mCertType.setSelectorText(mCardTypeArr[0][1]);
		mPassengerType.setSelectorText(mPassengerTypeArr[0][0]);
		mSchoolProvince.setSelectorText(mProvincesArr[0][1]);
		mSchoolSystem.setSelectorText(schoolSystemsData.get(0));
		mAdmissionYear.setSelectorText(admissionYearsData.get(0));
				
		// 读取预存值显示
		SharedPreferences mRegData = getSharedPreferences("register",
				Context.MODE_PRIVATE);
		// Restores fields saved under "register" by saveRegisterData during an earlier attempt.
		// Passwords are removed from that store on every save, so they are never restored. The
		// success dialog clears the whole store.
		if (mRegData.getAll().size() > 0) {
			mUserName.setInputText(mRegData.getString("uname", null));
			mPersonName.setInputText(mRegData.getString("name", null));
			mCertNumber.setInputText(mRegData.getString("cert_number", null));
			mMobileNumber.setInputText(mRegData.getString("moblie_no", null));
			mEmail.setInputText(mRegData.getString("email", null));
		}
		
		mRegister.setEnabled(true);
		
		// 默认选项
		View v = null;
		// These three selectors become clickable only now, because their dialogs build adapters
		// over arrays that were null until this point.
		v = findViewById(R.id.cert_type);
		v.setOnClickListener(this);
		v = findViewById(R.id.passenger_type);
		v.setOnClickListener(this);
		v = findViewById(R.id.school_province);
		v.setOnClickListener(this);
	}
	
	/** 请求注册 */
	private void register() {
		
		// Inputs are copied into mApp.mDataSource first. The previous result keys are removed
		// before the submit action runs, so onHttpDownLoadDone only sees this attempt's error or
		// page content.
		saveRegisterData();

		mApp.mDataSource.removeByKey("res_subitmit_result_error");
		mApp.mDataSource.removeByKey("res_subitmit_result_page_content");

		runHandAction("action_register_submit");
	}

	/**
	 * Lists station rows from mAllCityArr. Each row holds a code, a pinyin and a name in columns 0
	 * to 2, as read when a row is picked, and only the name is shown.
	 */
	class SationListAdapter extends BaseAdapter {
		public String[][] stations = null;
		LayoutInflater li;

		public SationListAdapter(String[][] stations) {
			this.stations = stations;
		}

		public void setData(String[][] stations) {
			this.stations = stations;
		}

		@Override
		public int getCount() {
			// Null data gives zero rows. That is the state of a freshly opened station dialog,
			// because mAllCityArr is cleared whenever the previous dialog closes.
			return stations != null ? stations.length : 0;
		}

		@Override
		public String[] getItem(int position) {
			return stations != null && stations.length > position ? stations[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			Holder h;
			// New rows are inflated once and keep a Holder in their tag; recycled rows reuse it.
			// The inflater is fetched on first need.
			if (v == null) {
				h = new Holder();
				if (li == null) {
					li = getLayoutInflater();
				}
				v = li.inflate(R.layout.tf_search_student_stations_item, null);
				h.station = (TextView) v.findViewById(R.id.station);
				v.setTag(h);
			} else {
				h = (Holder) v.getTag();
			}

			// Rows with fewer than three columns are left with whatever text the recycled view
			// already had.
			if (stations != null && stations.length > position
					&& stations[position].length >= 3) {
				String station = stations[position][2];
				h.station.setText(station);
			}

			return v;
		}
		
		class Holder {
			TextView station;
		}
	}
	
	/** 注册需要提交的数据类 */
	private class RegisterParamData {
		public String loginName; //用户名
		public String password;	//密码
		public String password_confirm; //密码二次验证
		public String v_password; //语音密码
		public String v_password_confirm; //语音密码二次确认
		public String realName; //真实姓名
		public String gender; //性别
		public String cert_type; //证件类型
		public String cert_number; //证件号
		public String moblie_no; //手机号
		public String email; //邮箱
		public String passenger_type; //乘车人类型
		public String student_id; //学号
		/**
		 * In checkInput this flag decides whether the school fields or the verify code are
		 * required.
		 */
		public boolean is_student = false; 
		public String school_province_code; //学校省
		public String department_name; //学院
		public String school_class_name; //班级
		public String school_name; //学校名称
		public String school_code; //学校代号
		public String enter_year; //入学年份
		public String school_system; //学制
		public String card_number; //乘车卡号
		public String station_from_code; //常用起始站代码
		public String station_from_name; //常用起始站名称
		public String station_to_code; //常用到达站代码
		public String station_to_name; //常用到达站名称
		public String token; //token
		public String verify_code; //验证码
		public String born_date; //出生日期
	}

	/**
	 * Each list layout is inflated on the first call of its show method and reused on later calls.
	 */
	LinearLayout 	certTypeList;
	LinearLayout 	ticketTypeList;
	LinearLayout 	provinceList;
	
	/** 证件类型 选择列表适配器*/
	ListAdapter<String[]> certTypeAdapter;
	
	/** 车票类型 选择列表适配器*/
	ListAdapter<String[]> ticketTypeAdapter;
	
	/** 省 选择列表适配器*/
	ListAdapter<String[]> provinceAdapter;
		
	/**
	 * schoolDlg is kept so a school click can dismiss it, and schoolListView is kept so
	 * updateShowSchools can swap the list's adapter after a new province is chosen.
	 */
	Dialog schoolDlg;
	LinearLayout schoolList;
	ListView schoolListView;
	ListAdapter<String[]> schoolAdapter;
	
	LinearLayout	schoolSystemList;
	ListAdapter<String> schoolSystemAdapter;
	
	LinearLayout	admissionYearList;
	ListAdapter<String> admissionYearAdapter;
	
	private InputItem mUserName;
	private InputItem mUserPwd;
	private InputItem mUserPwdConfirm;
	private InputItem mUserVoiceSearchPwd;
	private InputItem mUserVoiceSearchPwdConfirm;
	private InputItem mPersonName;
	private RadioButton mMale;
	private SelectItem mCertType;
	private InputItem mCertNumber;
	private InputItem mMobileNumber;
	private InputItem mEmail;
	private SelectItem selectDate; /**** 出生年月 *****/
	
	/** 出生年月选择 */
	private int year;
	/**
	 * month is 1-based (January is 1), unlike Calendar and DatePicker. day is the day of the
	 * month.
	 */
	private int month;
	private int day;
	
	private SelectItem mPassengerType;
	private LinearLayout mStudentRegisterModel;
	private SelectItem mSchoolProvince;
	private SelectItem mSchoolName;
	private InputItem mCollegeName;
	private InputItem mClassName;
	private InputItem mStudentId;
	
	private SelectItem mSchoolSystem;
	private List<String> schoolSystemsData;
	
	private SelectItem mAdmissionYear;
	private List<String> admissionYearsData;
	
	private InputItem mCardNumber;

	private TextView mStationFrom;
	private TextView mStationTo;
	
	private InputItem mVerifyCode;
	
	private Button mRegister;
	
	private ImageView mVerifyCodeImage;
	
	List<LocationItem> mSationList;
	SationListAdapter stationAdapter;
	
	private ProgressDialog loading;

	ListView mStationList;
	
	private String [][]mCardTypeArr;
	private String [][]mPassengerTypeArr;
	private String [][]mProvincesArr;
	/**
	 * Station search results, set by "action_get_all_city" and reset to null whenever the station
	 * dialog closes.
	 */
	private String [][]mAllCityArr;
	private String []mGenderArr;
	/**
	 * Points at the option dialog currently shown, set in both onCreateDialog and onPrepareDialog
	 * so list item clicks can dismiss whichever one is open.
	 */
	private Dialog optionDialog;
	private String [][]mSchoolsArr;
		
	@Override
	public void onClick(View v) {
		
		// Option lists go through showDialog so Android manages their dialogs. The date picker and
		// the station dialog are built fresh on every click.
		switch (v.getId()) {
			case R.id.date:
				showTimeSelectUI(year, month, day);
				break;
			case R.id.passenger_type:
				showDialog(R.id.passenger_type);
				break;
			case R.id.cert_type:
				showDialog(R.id.cert_type);
				break;
			case R.id.school_province:
				showDialog(R.id.school_province);
				break;
			case R.id.school_name:
				showDialog(R.id.school_name);
				break;
			case R.id.school_system:
				showDialog(R.id.school_system);
				break;
			case R.id.admission_year:
				showDialog(R.id.admission_year);
				break;
			case R.id.station_from:
				showStationListDialog(R.id.station_from);
				break;
			case R.id.station_to:
				showStationListDialog(R.id.station_to);
				break;
			case R.id.register:
				// checkInput returns the message for the first rule that fails, or null when every
				// rule passes, and only then is register called.
				String msg = checkInput();
				if (msg != null) {
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				} else {
					// 注册
					register();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog builds a dialog for each id once, through onCreateDialog, and reuses it,
		// calling onPrepareDialog before every showing. Recording the dialog here keeps
		// optionDialog pointing at the one now on screen, even after a dialog for another id has
		// been created.
		optionDialog = dialog;
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each case builds its list dialog on first use. school_name may return null when no
		// schools have loaded, so showDialog will ask again on the next click.
		switch (id) {
		case R.id.passenger_type:
			optionDialog = showPassengerType();
			break;
		case R.id.cert_type:
			optionDialog = showCertType();
			break;
		case R.id.school_province:
			optionDialog = showProvinceType();
			break;
		case R.id.school_name:
			optionDialog = showSchools();
			break;
		case R.id.school_system:
			optionDialog =  showSchoolSystem();
			break;
		case R.id.admission_year:
			optionDialog =  showAdmissionYear();
			break;
		default:
			break;
		}
		
		return optionDialog;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/** 显示时间选择界面 */
	private void showTimeSelectUI(int year, int month, int day) {
		OnDateSetListener l = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				updateDate(year, monthOfYear, dayOfMonth);
			}
		};

		// month is stored 1-based, so one is subtracted for the zero-based picker. updateDate adds
		// it back: picker month 4 is stored as 5 and shown as "05".
		DatePickerDialog td = new DatePickerDialog(this, l, year, month - 1, day);
		td.show();
	}
	
	/** 更新出生选项 */
	private void updateDate(int year, int monthOfYear, int dayOfMonth) {
		this.year = year;
		this.month = monthOfYear + 1;
		this.day = dayOfMonth;
		selectDate.setSelectorText(getFormatDate());
	}
	
	/** 获取出生年月 */
	private String getFormatDate() {
		// %4d pads the year to four places with spaces, and %02d pads month and day with zeros, so
		// month 5 and day 7 render as "05" and "07".
		return String.format("%4d-%02d-%02d", year, (month), day);
	}
	
	private String checkInput() {
		// Builds RegisterParamData once and tests the rules in a fixed order through nested else
		// branches, so only the first missing or mismatched field is reported.
		RegisterParamData data = getRegisterData();
		String msg = null;
		String info = null;
		info = mUserName.getInputText();
		if ((info == null || info.length() == 0)) {
			msg = getString(R.string.trainfinder2_error_input_register_user_name);
		} else {
			info = mUserPwd.getInputText();
			if ((info == null || info.length() == 0)) {
				info = mUserPwd.getInputText();
				if (info == null || info.length() == 0) {
					msg = getString(R.string.trainfinder2_error_input_password);
				}
			} else {
				// The confirmation must be non-empty and equal to the password. The voice password
				// and its confirmation follow the same pair of rules below.
				if (!(data.password_confirm != null && data.password_confirm
						.length() != 0)) {
					msg = getString(R.string.trainfinder2_error_input_confrim_password);
				} else {
					if (!data.password_confirm.equals(data.password)) {
						msg = getString(R.string.trainfinder2_error_input_password_different);
					} else {
						if (!(data.v_password != null
								&& data.v_password.length() != 0)) {
							msg = getString(R.string.trainfinder2_error_input_v_password);
						} else {
							if (!(data.v_password_confirm != null && data.v_password_confirm
									.length() != 0)) {
								msg = getString(R.string.trainfinder2_error_input_v_password_confirm);
							} else {
								if (!data.v_password_confirm
										.equals(data.v_password)) {
									msg = getString(R.string.trainfinder2_error_input_v_password_different);
								} else {
									if (!(data.realName != null && data.realName
											.length() != 0)) {
										msg = getString(R.string.trainfinder2_error_input_person_name);
									} else {
										if (!(data.cert_number != null
												&& data.cert_number.length() != 0)) {
											msg = getString(R.string.trainfinder2_error_input_cert_number);
										} else {
											if (!(data.moblie_no != null && data.moblie_no
													.length() != 0)) {
												msg = getString(R.string.trainfinder2_error_input_mobile_no);
											} else {
												if (!(data.email != null && data.email
														.length() != 0)) {
													msg = getString(R.string.trainfinder2_error_input_email);
												} else {
													// Students must have every school field non-null.
													// These are tested only against null, unlike the
													// length checks above. Everyone else must type the
													// verify code, so a student registration does not
													// depend on that code.
													if (data.is_student) { //学生
														if (data.school_province_code == null
																|| data.school_code == null
																|| data.department_name == null
																|| data.school_class_name == null
																|| data.student_id == null) {
															msg = getString(R.string.trainfinder2_error_input_all_student_info);
														}
													} else { //非学生
														info = mVerifyCode.getInputText();
														if (info == null || info.length() == 0) {
															msg = getString(R.string.trainfinder2_error_input_verify_code);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return msg;
	}
	
	/** 保存填写的注册的信息 */
	private void saveRegisterData() {
		try {
			// Writes a few fields to preferences for updateUI to restore next time, and every
			// field to mApp.mDataSource under its own key. Any exception is printed and the
			// remaining copies are skipped, while register still goes on to run the submit action.
			RegisterParamData mData = getRegisterData();
			// 数据缓存
			SharedPreferences mRegData = getSharedPreferences("register", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mRegData.edit();
			mEditor.putString("cert_number", mData.cert_number);
			mEditor.putString("email", mData.email);
			mEditor.putString("moblie_no", mData.moblie_no);
			mEditor.putString("name", mData.realName);
			// The password keys are removed on every save, so passwords never stay in these
			// preferences.
			mEditor.remove("password");
			mEditor.remove("password_confirm");
			mEditor.putString("uname", mData.loginName);
			mEditor.remove("v_password");
			mEditor.remove("v_password_confirm");
			// commit writes synchronously, so the values are on disk before the submit action
			// starts.
			mEditor.commit();
			
			DataItem temp=new DataItem();
			temp.setStringData(mData.v_password);
			mApp.mDataSource.putDataItem("key_register_input_voice_password_confirm", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.password);
			mApp.mDataSource.putDataItem("key_register_input_password_confirm", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.cert_number);
			mApp.mDataSource.putDataItem("key_register_input_card_no", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.cert_type);
			mApp.mDataSource.putDataItem("key_register_input_card_type", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.realName);
			mApp.mDataSource.putDataItem("key_register_input_user_real_name", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.loginName);
			mApp.mDataSource.putDataItem("key_register_input_user_login_name", temp);
			
			// The token that getRegisterData read from "res_register_token" is written back under
			// the same key.
			temp=new DataItem();
			temp.setStringData(mData.token);
			mApp.mDataSource.putDataItem("res_register_token", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.passenger_type);
			mApp.mDataSource.putDataItem("key_register_input_passenger_type", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.verify_code);
			mApp.mDataSource.putDataItem("key_register_input_rand_code", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.department_name);
			mApp.mDataSource.putDataItem("key_register_input_student_department", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.enter_year);
			mApp.mDataSource.putDataItem("key_register_input_student_enter_year", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.card_number);
			mApp.mDataSource.putDataItem("key_register_input_preference_card_no", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.station_from_code);
			mApp.mDataSource.putDataItem("key_register_input_preference_from_station_code", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.station_from_name);
			mApp.mDataSource.putDataItem("key_register_input_preference_from_station_name", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.station_to_code);
			mApp.mDataSource.putDataItem("key_register_input_preference_to_station_code", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.station_to_name);
			mApp.mDataSource.putDataItem("key_register_input_preference_to_station_name", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.school_province_code);
			mApp.mDataSource.putDataItem("key_register_input_province_code", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.school_class_name);
			mApp.mDataSource.putDataItem("key_register_input_school_class", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.school_code);
			mApp.mDataSource.putDataItem("key_register_input_school_code", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.school_name);
			mApp.mDataSource.putDataItem("key_register_input_school_name", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.school_system);
			mApp.mDataSource.putDataItem("key_register_input_school_system", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.student_id);
			mApp.mDataSource.putDataItem("key_register_input_student_no", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.v_password);
			mApp.mDataSource.putDataItem("key_register_input_voice_password", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.born_date);
			mApp.mDataSource.putDataItem("key_register_input_born_date", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.email);
			mApp.mDataSource.putDataItem("key_register_input_email", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.moblie_no);
			mApp.mDataSource.putDataItem("key_register_input_mobile", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.password);
			mApp.mDataSource.putDataItem("key_register_input_password", temp);
			
			temp=new DataItem();
			temp.setStringData(mData.gender);
			mApp.mDataSource.putDataItem("key_register_input_sex_code", temp);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Dispatches on the actionKey of the action that just finished. Each branch reads only the
		// result keys belonging to its action.
		String key=this.getCurrentRunningAction().actionKey;
		if(key!=null&&key.equals("action_register_verify_code"))
		{
			
			DataItem cardTypeData=mApp.mDataSource.getDataItem("res_register_card_type");
			DataItem passengerTypeData=mApp.mDataSource.getDataItem("res_register_passenger_type");
			DataItem    schoolProvincesData=mApp.mDataSource.getDataItem("res_register_school_provinces");
			DataItem    verifyCodeData=mApp.mDataSource.getDataItem("res_register_verify_code");
			DataItem    genderData=mApp.mDataSource.getDataItem("res_register_gender_type");
			
			// All five results must exist, each with the type code this class reads it by.
			// Otherwise the arrays stay as they were, updateUI is not called, and the register
			// button stays disabled.
			if(cardTypeData!=null&&cardTypeData.dataType==6&&
					passengerTypeData!=null&&passengerTypeData.dataType==6&&
					schoolProvincesData!=null&&schoolProvincesData.dataType==6&&
					verifyCodeData!=null&&verifyCodeData.dataType==3&&
					genderData!=null&&genderData.dataType==5)
			{
				mCardTypeArr=cardTypeData.getStringArrayTwoDimensionalData();
				mPassengerTypeArr=passengerTypeData.getStringArrayTwoDimensionalData();
				mProvincesArr=schoolProvincesData.getStringArrayTwoDimensionalData();
				mGenderArr = genderData.getStringArrayData();
				// Non-empty arrays are required because updateUI reads row 0 of each.
				if (mCardTypeArr != null && mCardTypeArr.length > 0 && 
						mPassengerTypeArr != null && mPassengerTypeArr.length > 0 &&
						mProvincesArr != null && mProvincesArr.length > 0 &&
						mGenderArr != null && mGenderArr.length > 0) {
					updateUI();
					
					// The first province's code is stored as the default, so a school lookup
					// started from showPassengerType before any province is chosen uses row 0.
					if(mProvincesArr[0][0]!=null)
					{
						DataItem temp=new DataItem();
						temp.setStringData(mProvincesArr[0][0]);
						mApp.mDataSource.putDataItem("key_register_input_province_code", temp);
					}
				}
			}
		}else 
		if(key!=null&&key.equals("action_get_school_by_province_code"))
		{
			DataItem    schoolsData=mApp.mDataSource.getDataItem("res_register_school_list");
			
			if(schoolsData!=null&&schoolsData.dataType==6)
			{
				mSchoolsArr=schoolsData.getStringArrayTwoDimensionalData();
				
				// The first school's code becomes the stored default and its name is shown. The
				// school_name row becomes clickable only from here on.
				if(mSchoolsArr[0][0]!=null)
				{
					DataItem temp=new DataItem();
					temp.setStringData(mSchoolsArr[0][0]);
					mApp.mDataSource.putDataItem("key_register_input_school_code", temp);
					
					mSchoolName.setSelectorText(mSchoolsArr[0][2]);
					
					View v = findViewById(R.id.school_name);
					v.setOnClickListener(this);
					
				}
			}
			
			// Refreshes the school list inside an already built school dialog. It does nothing if
			// no school dialog exists yet.
			updateShowSchools();
		}else if(key!=null&&key.equals("action_get_all_city")) 					// 城市列表
		{
			DataItem allCityData=mApp.mDataSource.getDataItem("res_register_get_all_city");
			if(allCityData!=null&&
					allCityData.dataType==6)
			{
				mAllCityArr=allCityData.getStringArrayTwoDimensionalData();
				if (mAllCityArr != null && mAllCityArr.length > 0) {
					// New rows are swapped in only for a non-empty result, so an empty search
					// keeps the previous rows.
					stationAdapter.setData(mAllCityArr);
					stationAdapter.notifyDataSetChanged();
				}
			}
			
		} else if (key != null && key.equals("action_register_submit")) { 	// 注册
			DataItem registerResultErrorData = mApp.mDataSource.getDataItem("res_subitmit_result_error");
			DataItem registerResultPageData = mApp.mDataSource.getDataItem("res_subitmit_result_page_content");
			
			// A non-blank error text is toasted and ends handling. A success dialog appears only
			// when the error item exists with blank text and the page content is non-blank. If the
			// error item is absent, nothing is shown.
			if (registerResultErrorData != null && registerResultErrorData.dataType == 1) {
				String error = registerResultErrorData.getStringData();
				if (error != null && error.trim().length() > 0) {
					Toast.makeText(TFRegisterActivity.this, error.trim(), Toast.LENGTH_LONG).show();
					return;
				} else {
					if (registerResultPageData != null 
							&& registerResultPageData.dataType == 1) {
						String pageData = registerResultPageData.getStringData();
						if (pageData != null && pageData.trim().length() > 0) {
							showSuccessDlg(pageData.trim());
						}
					}
				}
			}
		} else if (key != null && key.equals("action_register_refresh_verify_code")) { // 刷新验证码
			
			// A newly downloaded verify-code image replaces the shown one only when it decodes to
			// a bitmap.
			DataItem verifyData = mApp.mDataSource.getDataItem("res_register_verify_code");
			if(verifyData != null && verifyData.dataType==3){
				Bitmap mVerifyCodeBitmap = BitmapFactory.decodeStream(verifyData.getInputStreamData());
				if (mVerifyCodeBitmap != null) {
					mVerifyCodeImage.setImageBitmap(mVerifyCodeBitmap);
				}
			}
		} 
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
		// After a submit whose error text is non-blank, "action_refresh_register_token" is run so
		// the next attempt has a new token.
		String key=this.getCurrentRunningAction().actionKey;
		if(key!=null&&key.equals("action_register_submit"))
		{
			DataItem registerResultErrorData = mApp.mDataSource.getDataItem("res_subitmit_result_error");
			if (registerResultErrorData != null 
					&& registerResultErrorData.dataType == 1) {
				String error = registerResultErrorData.getStringData();
				if (error != null && error.trim().length() > 0) {
					runHandAction("action_refresh_register_token");
				}
			}
		}
	}
	
	private void showSuccessDlg(String msg) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.tf_dialog_msg_layout, null);
		TextView text=(TextView)view.findViewById(R.id.dialog_msg_text);
		text.setText(msg);
		Builder builder=new AlertDialog.Builder(this);
		builder .setTitle(R.string.trainfinder2_title_dialog_title);
		builder.setView(view);
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() 
		{				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK clears all saved inputs and closes the screen, so preferences keep earlier
				// inputs only until a registration succeeds.
				SharedPreferences mRegData = getSharedPreferences("register", 
						Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor = mRegData.edit();
				mEditor.clear();
				mEditor.commit();
				
				finish();
			}
		});
		builder.create().show();
	}
	

	/**
	 * 证件类型 选择列表
	 */
	private Dialog showCertType() {
		// The layout and adapter are created on the first call and reused. The adapter is bound to
		// mCardTypeArr as it stands at that moment, which is safe because the cert_type click
		// listener is only installed by updateUI after the array has loaded.
		if(certTypeList==null){
			certTypeList=(LinearLayout)this.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
		}
		ListView list=(ListView)certTypeList.findViewById(R.id.single_choice_list);
		if(certTypeAdapter==null){
			certTypeAdapter=new ListAdapter<String []>(this, mCardTypeArr)
			{

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view=super.getView(position, convertView, parent);
					TextView tx=(TextView)view;
					tx.setText(mCardTypeArr[position][1]);
					return view;
				}
			};
		}
		// Resets the selection to row 0 whenever the dialog is built. Since showDialog builds it
		// only once, this happens on the first showing only.
		certTypeAdapter.setLastSelectPos(0);
		list.setAdapter(certTypeAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The label comes from column 1, and the stored position is later mapped to the
				// column-0 code by getRegisterData.
				mCertType.setSelectorText(mCardTypeArr[position][1]);
				certTypeAdapter.setLastSelectPos(position);
				optionDialog.dismiss();
			}

		});
		return createListDialog(certTypeList);
	}
	
	/**
	 * 车票类型 选择列表
	 */
	private Dialog showPassengerType() {
		if(ticketTypeList==null){
			ticketTypeList=(LinearLayout)this.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
		}
		ListView list=(ListView)ticketTypeList.findViewById(R.id.single_choice_list);
		if(ticketTypeAdapter==null){
			ticketTypeAdapter=new ListAdapter<String []>(this, mPassengerTypeArr)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view=super.getView(position, convertView, parent);
					TextView tx=(TextView)view;
					tx.setText(mPassengerTypeArr[position][0]);
					return view;
				}
			};
		}
		ticketTypeAdapter.setLastSelectPos(0);
		list.setAdapter(ticketTypeAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mPassengerType.setSelectorText(mPassengerTypeArr[position][0]);
				ticketTypeAdapter.setLastSelectPos(position);
				optionDialog.dismiss();
				// When column 1 of the chosen row equals "3", the mStudentRegisterModel section is
				// shown and schools are fetched for the stored province code. Any other code hides
				// the section, and getRegisterData then leaves the student fields unset.
				if(mPassengerTypeArr[position][1] != null
						&& mPassengerTypeArr[position][1].equals("3")){
					mStudentRegisterModel.setVisibility(View.VISIBLE);
					
					runHandAction("action_get_school_by_province_code");
				}else{
					mStudentRegisterModel.setVisibility(View.GONE);
				}
			}
		});
		return createListDialog(ticketTypeList);
	}
	
	/**
	 * 省 选择列表
	 */
	private Dialog showProvinceType() {
		if(provinceList==null){
			provinceList=(LinearLayout)this.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
		}
		final ListView list=(ListView)provinceList.findViewById(R.id.single_choice_list);
		if(provinceAdapter==null){
			provinceAdapter=new ListAdapter<String []>(this, mProvincesArr)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view=super.getView(position, convertView, parent);
					TextView tx=(TextView)view;
					tx.setText(mProvincesArr[position][1]);
					return view;
				}
			};
		}
		provinceAdapter.setLastSelectPos(0);
		list.setAdapter(provinceAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mSchoolProvince.setSelectorText(mProvincesArr[position][1]);
				provinceAdapter.setLastSelectPos(position);
				optionDialog.dismiss();
				if(mProvincesArr[position][0]!=null){
					DataItem temp=new DataItem();
					temp.setStringData(mProvincesArr[position][0]);
					mApp.mDataSource.putDataItem("key_register_input_province_code", temp);
					// A new province brings a new school list, so the old school position is reset
					// to 0 before the fetch. The response then shows row 0 as the default.
					if(schoolAdapter!=null)schoolAdapter.mLastSelectPos=0;
					runHandAction("action_get_school_by_province_code");
					
				}
			}
		});
		return createListDialog(provinceList);
	}
	
	/**
	 * Unlike the other option dialogs, builds and shows its own Dialog. With no school list it
	 * only shows a toast and returns null. The returned dialog is what onCreateDialog hands back
	 * to showDialog.
	 */
	private Dialog showSchools(){
		Dialog dlg=null;
		if(mSchoolsArr==null||mSchoolsArr.length==0){
			Toast.makeText(this, getString(R.string.trainfinder2_error_re_select_province_first),
					Toast.LENGTH_LONG).show();
		}else{
			// The layout is inflated anew on each call, so schoolListView always points at the
			// list inside the dialog being built.
			schoolList=(LinearLayout)this.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
			schoolListView=(ListView)schoolList.findViewById(R.id.single_choice_list);
			if(schoolAdapter==null){
				if(mSchoolsArr!=null){
					schoolAdapter=new ListAdapter<String []>(this, mSchoolsArr)
					{
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view=super.getView(position, convertView, parent);
							TextView tx=(TextView)view;
							tx.setText(mSchoolsArr[position][2]);
							return view;
						}
					};
				}
			}
			schoolListView.setAdapter(schoolAdapter);

			schoolListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					mSchoolName.setSelectorText(mSchoolsArr[position][2]);
					// Dismisses schoolDlg rather than optionDialog, because this dialog was
					// created and shown here directly.
					schoolAdapter.setLastSelectPos(position);
					if(schoolDlg!=null){
						schoolDlg.dismiss();
					}
				}
			});

			schoolDlg=new Dialog(this);
			schoolDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			schoolDlg.setContentView(schoolList);
			dlg=schoolDlg;
			schoolDlg.show();
		}
		return dlg;
	}
	
	private void updateShowSchools() {
		// Acts only once a school dialog exists. A new adapter over the current mSchoolsArr
		// replaces the old one, so its mLastSelectPos starts again at 0, matching the reset in
		// showProvinceType.
		if (mSchoolsArr != null && mSchoolsArr.length > 0 && schoolAdapter != null && schoolListView != null) {
			schoolAdapter = new ListAdapter<String[]>(this, mSchoolsArr) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tx = (TextView) view;
					tx.setText(mSchoolsArr[position][2]);
					return view;
				}
			};
			schoolListView.setAdapter(schoolAdapter);
			schoolAdapter.notifyDataSetChanged();
		}
	}
	
	private Dialog showSchoolSystem(){
		if(schoolSystemList==null){
			schoolSystemList=(LinearLayout)this.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
		}
		ListView list=(ListView)schoolSystemList.findViewById(R.id.single_choice_list);
		if(schoolSystemAdapter==null){
			// No getView override is needed because each item is already the string to show.
			schoolSystemAdapter=new ListAdapter<String>(this, schoolSystemsData);
		}
		list.setAdapter(schoolSystemAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				// parent.getAdapter is this ListAdapter, an ArrayAdapter subclass, so the cast
				// holds.
				ArrayAdapter<String> adapter=(ArrayAdapter<String>)parent.getAdapter();
				String schoolSystem=adapter.getItem(position);
				mSchoolSystem.setSelectorText(schoolSystem);
				schoolSystemAdapter.setLastSelectPos(position);
				optionDialog.dismiss();
			}

		});
		return createListDialog(schoolSystemList);
	}
	
	private Dialog showAdmissionYear(){
		if(admissionYearList==null){
			admissionYearList=(LinearLayout)this.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
		}
		ListView list=(ListView)admissionYearList.findViewById(R.id.single_choice_list);
		if(admissionYearAdapter==null){
			admissionYearAdapter=new ListAdapter<String>(this, admissionYearsData);
		}
		list.setAdapter(admissionYearAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				ArrayAdapter<String> adapter=(ArrayAdapter<String>)parent.getAdapter();
				String admissionYear=adapter.getItem(position);
				mAdmissionYear.setSelectorText(admissionYear);
				admissionYearAdapter.setLastSelectPos(position);
				optionDialog.dismiss();
			}

		});
		return createListDialog(admissionYearList);
	}
	
	/**
	 * Builds a title-less Dialog around the given layout without showing it; showDialog shows it.
	 */
	private Dialog createListDialog(LinearLayout vg){
		Dialog dlg=new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(vg);
		return dlg;
	}
	
	/**
	 * Null means no station has been chosen for that end, and getRegisterData then leaves that
	 * end's station fields null.
	 */
	LocationItem mItemSelectedStationFrom = null;
	LocationItem mItemSelectedStationTo = null;
	private void showStationListDialog(final int where) {
		// Opening the dialog clears the previous choice for this end, so closing without a new
		// pick leaves it unset.
		if (where == R.id.station_from) {
			mItemSelectedStationFrom = null;
		} else {
			mItemSelectedStationTo = null;
		}
		
		mSationList = new LinkedList<LocationItem>();
		// The new adapter wraps mAllCityArr, which is null after any earlier close, so the list
		// starts empty until a search returns rows.
		stationAdapter = new SationListAdapter(mAllCityArr);
		
		View v = null;
		final TextView mStationName;

		v = this.getLayoutInflater().inflate(R.layout.tf_search_student_stations_list, null);
		
		mStationName = (TextView) v.findViewById(R.id.input_station_info);
		mStationName.setInputType(InputType.TYPE_CLASS_TEXT);
		
		// The typed text is stored under "key_register_input_station_pinyin" before
		// "action_get_all_city" runs. The results then fill stationAdapter in onHttpDownLoadDone.
		v.findViewById(R.id.button_search_student_stations).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 根据输入条件站位列表中的站位
				String pinyin = mStationName.getText().toString();
				
				if (pinyin != null) {
					DataItem temp=new DataItem();
					temp.setStringData(pinyin);
					mApp.mDataSource.putDataItem("key_register_input_station_pinyin", temp);
					
					runHandAction("action_get_all_city");
				}
			}
		});
		
		mStationList = (ListView) v.findViewById(R.id.listView_student_stations);
		mStationList.setAdapter(stationAdapter);
		mStationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				
				// The row's columns 0, 1 and 2 become the code, pinyin and name of the chosen
				// station.
				LocationItem s = new LocationItem();
				s.setCode(mAllCityArr[position][0]);
				s.setNamePinyin(mAllCityArr[position][1]);
				s.setName(mAllCityArr[position][2]);
				
				mStationName.setText(s.getName());
				if (where == R.id.station_from) {
					mItemSelectedStationFrom = s;
				} else {
					mItemSelectedStationTo = s;
				}
			
				//设置输入法消失
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard after a pick so the list and buttons are not covered.
				imm.hideSoftInputFromWindow(mStationName.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		mStationName.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View arg0, int arg1, KeyEvent event) {
				// Enter starts the same search as the button. Returning false lets the text view
				// still handle the key.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					String pinyin = mStationName.getText().toString();
					
					if (pinyin != null) {
						DataItem temp=new DataItem();
						temp.setStringData(pinyin);
						mApp.mDataSource.putDataItem("key_register_input_station_pinyin", temp);
						
						runHandAction("action_get_all_city");
					}
				}
				return false;
			}
		});
		
		mStationName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the text clears both the current choice and the text, ready for a new
				// search.
				if (where == R.id.station_from) {
					mItemSelectedStationFrom = null;
				} else {
					mItemSelectedStationTo = null;
				}
				mStationName.setText(null);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		builder.setPositiveButton(R.string.trainfinder2_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mSationList != null && mSationList.size() <= 0) {
				}
				
				// With a choice made, the label takes the name shown in the text field. Otherwise
				// it reverts to the matching prompt string.
				if (where == R.id.station_from && mItemSelectedStationFrom != null) {
					mStationFrom.setText(mStationName.getText());
				} else if (where == R.id.station_to && mItemSelectedStationTo != null) {
					mStationTo.setText(mStationName.getText());
				} else if (where == R.id.station_from) {
					mStationFrom.setText(getString(R.string.trainfinder2_title_select_student_station_from));
				} else if (where == R.id.station_to) {
					mStationTo.setText(getString(R.string.trainfinder2_title_select_student_station_to));
				}
				
				// Every way of closing clears mAllCityArr and the search key, so the next station
				// dialog opens with an empty list.
				mAllCityArr = null;
				mApp.mDataSource.removeByKey("key_register_input_station_pinyin");
			}
		});
		
		builder.setNegativeButton(R.string.trainfinder2_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (where == R.id.station_from) {
					mItemSelectedStationFrom = null;
				} else {
					mItemSelectedStationTo = null;
				}

				mAllCityArr = null;
				mApp.mDataSource.removeByKey("key_register_input_station_pinyin");
			}
		});
		
		builder.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling by back or outside touch clears the choice and also resets the label
				// to its prompt.
				if (where == R.id.station_from) {
					mItemSelectedStationFrom = null;
					mStationFrom.setText(getString(R.string.trainfinder2_title_select_student_station_from));
				} else {
					mItemSelectedStationTo = null;
					mStationTo.setText(getString(R.string.trainfinder2_title_select_student_station_to));
				}
				
				mAllCityArr = null;
				mApp.mDataSource.removeByKey("key_register_input_station_pinyin");
			}
		});
		
		builder.create().show();
	}
	
	
	/**
	 * An ArrayAdapter over tf_single_select_item rows that remembers one chosen position.
	 * getRegisterData reads mLastSelectPos directly to pick the row to submit.
	 */
	class ListAdapter<T> extends ArrayAdapter<T>{

		private int mLastSelectPos=0;
		public ListAdapter(Context context,
				List<T> objects) {
			super(context, R.layout.tf_single_select_item, objects);
		}
		public ListAdapter(Context context,
				T[] objects) {
			super(context, R.layout.tf_single_select_item, objects);
		}
		public void setLastSelectPos(int pos)
		{
			mLastSelectPos=pos;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=super.getView(position, convertView, parent);
			// The cast requires the adapter to be used only inside a ListView, as every caller
			// here does.
			ListView lv=(ListView)parent;
			// The checked state is set explicitly for every bound row, since recycled rows could
			// otherwise keep a stale check mark.
			if(mLastSelectPos==position){
				lv.setItemChecked(position, true);
			}else{
				lv.setItemChecked(position, false);
			}
			return v;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	
	@Override
	protected String provideActionListKey() {
		return "list_action_register";
	}

}
