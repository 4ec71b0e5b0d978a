/*
 * Collects credit card guarantee details for a hotel order, checks them, and submits the order. At
 * creation the activity reads a source id and a prepared request parameter object from the intent,
 * builds the form, and asks service 37 for the bank list. Results from both network tasks arrive
 * in onHttpDownLoadDone, which uses the stored task ids to tell them apart. The bank list fills
 * the bank spinner. A successful order submission opens the success screen. On submit, the
 * validators copy the trimmed field values into member fields, updateParam writes them into
 * mParam, and service 8 sends it; onDataParse turns the order response XML into
 * mHotelOrderAdapter.
 */
package cn.jalvetix.matrix.hotel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.CommonTools;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.hotel.service.HotelBankService;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.hotel.HotelBankItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.param.hotel.MTHotelBankListParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelBankAdapter;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelOrderCreateAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelOrderCreateParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.widget.SpinnerButton;
import cn.jalvetix.matrix.widget.YMDatePickerDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * 信用卡保信息录入页面
 *
 */
public class HotelGuaranteeActivity extends BaseActivity implements
        View.OnClickListener, NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener,
        SpinnerButton.OnSpinnerItemClickListener {
    
    private static final String TAG = HotelGuaranteeActivity.class
            .getSimpleName();
    
    /**
     * Pattern used both to show the picked expiry and to parse it back; only year and month are
     * kept, so month index 2 is shown as "03".
     */
    private static final String EXPIRE_TIME_DESC_FORMAT = "yyyy/MM";
    
    private HotelBankService mHotelBankService;
    private HotelBankAdapter mHotelBankAdapter;
    private MatrixApplication mApp;
    
    private EditText mHolderText;
    private SpinnerButton mIdentityTypeText;
    private EditText mCreditCardNumText;
    private SpinnerButton mBankText;
    private EditText mVerifyCodeText;
    private EditText mIdentityNumberEdit;
    private TextView mExpireDateText;
    private Button mSubmitButton;
    
    /**
     * True from the moment the bank list request starts until its result has been handled, whether
     * it succeeded or failed.
     */
    private boolean mIsLoadingBankList;
    private boolean mIsLoadingBankListError;
    private String mVerifyCode;
    private String mCardHolder;
    private String mCreditCardNum;
    private String mIdentityNumber;
    private String mBankId;
    private String mSourceId;
    private String[] mBanks;
    private String mExpireYear;
    private String mExpireMonth;
    /**
     * Index of the picked entry in guarantee_certification_type, kept as a string such as "0"; it
     * is set only by a spinner or dialog pick, never by typing.
     */
    private String mIdentityTypeCode;
    private MTHttpParams mParam;
    /**
     * Ids returned by getDataFromService; callbacks compare against them to route a result to the
     * bank list or the order submit handling.
     */
    private int mOrderSubmitTaskID;
    private int mBankListTaskID;
    private BasicSimpleService mHotelOrderSubmitService;
    private HotelOrderCreateAdapter mHotelOrderAdapter;
    private Dialog mExpireDialog;
    
    // 有效期选择器
    private DatePickerDialog.OnDateSetListener mListener = new DatePickerDialog.OnDateSetListener() {
        
        // The picked day goes into the calendar but the yyyy/MM format drops it, so only year and
        // month reach the text view.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            // monthOfYear is 0-based like Calendar.MONTH, so it can be passed straight through.
            calendar.set(year, monthOfYear, dayOfMonth);
            String desc = StringUtils.convertDateToString(calendar,
                    EXPIRE_TIME_DESC_FORMAT, Locale.CHINA);
            mExpireDateText.setText(desc);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_guarant_info);
        // initData must come before requestBankList, which reads mApp and mSourceId; initView must
        // come before any bank list result fills mBankText.
        initData();
        initView();
        requestBankList();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }
    
    private void initView() {
        mHolderText = (EditText) findViewById(R.id.card_holder_edit);
        mIdentityTypeText = (SpinnerButton) findViewById(R.id.identity_type);
        // Each spinner is given its own view id so onSpinnerClickListener can tell from resId
        // which spinner was used.
        mIdentityTypeText.initSpinner(R.id.identity_type,
                "holo_light");
        mIdentityTypeText.setData(Arrays.asList(getResources()
                .getStringArray(R.array.guarantee_certification_type)));
        mIdentityTypeText.setOnSpinnerItemClickListener(this);
        
        mCreditCardNumText = (EditText) findViewById(R.id.card_number_edit);
        mBankText = (SpinnerButton) findViewById(R.id.bank_name_text);
        mBankText.initSpinner(R.id.bank_name_text,
                "holo_light");
        mBankText.setOnSpinnerItemClickListener(this);
        mVerifyCodeText = (EditText) findViewById(R.id.card_back_number_text);
        mIdentityNumberEdit = (EditText) findViewById(R.id.identity_number);
        mExpireDateText = (TextView) findViewById(R.id.effect_time_text);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        
        mExpireDateText.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
    }
    
    private void initData() {
        mApp = (MatrixApplication) getApplication();
        mSourceId = getIntent().getStringExtra("extra_source_id");
        mParam = (MTHttpParams) getIntent()
                .getSerializableExtra("extra_param");
    }
    
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.mx_credit_card_guarantee_title);
    }
    
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Results whose id matches neither task are ignored.
        if (mBankListTaskID == taskId) {
            if (handleGettingBankError(result)) {
                // On a failed bank load only the loading view is closed; the bank spinner stays
                // empty, so isBankNameInValid then blocks submission.
                endLoading();
            } else {
                getBankListDone();
            }
        } else if (mOrderSubmitTaskID == taskId) {
            if (handleSubmitError(result)) {
                endLoadingDialog();
            } else {
                submitOrderDone();
            }
        }
    }
    
    private void submitOrderDone() {
        // The loading dialog shown in submitOrder is closed before the success screen starts; this
        // activity is not finished here.
        endLoadingDialog();
        Intent intent = new Intent(this, HotelOrderSuccessActivity.class);
        intent.putExtra("extra_order_item", mHotelOrderAdapter.getOrder());
        startActivity(intent);
    }
    
    private void getBankListDone() {
        endLoading();
        
        // Reads the same first adapter that handleGettingBankError already checked for code "0".
        HotelBankAdapter bankAdapter = mHotelBankService
                .getDownloadAdapterData().get(0);
        
        // Preselects the first bank so mBankId holds a value even if the user never opens the bank
        // spinner.
        mBankId = bankAdapter.get(0).getId();
        
        mBankText.setText(StringUtils.getTrimedText(bankAdapter.get(0)
                .getName()));
        
        // mBanks keeps the names untrimmed and in adapter order, so a spinner position maps
        // directly to mHotelBankAdapter.get(position).
        mBanks = new String[bankAdapter.size()];
        
        for (int i = 0; i < bankAdapter.size(); i++) {
            mBanks[i] = bankAdapter.get(i).getName();
        }
        
        mIsLoadingBankList = false;
        mBankText.setData(Arrays.asList(mBanks));
    }
    
    /**
     * Only the order submit response is parsed here. The bank list request registers no parse
     * listener, so it never reaches this method.
     */
    @Override
    public String onDataParse(int id, InputStream is) {
        
        String result = null;
        
        if (id == mOrderSubmitTaskID) {
            
            try {
                // A fresh adapter for each submission, so codes from an earlier response cannot
                // leak into handleSubmitError.
                mHotelOrderAdapter = new HotelOrderCreateAdapter();
                Xml.parse(is, Xml.Encoding.UTF_8,
                        new HotelOrderCreateParser(mHotelOrderAdapter));
                // Returned only when parsing ends without IOException or SAXException; otherwise
                // null comes back, and handleSubmitError treats anything but "Success" as a
                // failure.
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            
        }
        
        return result;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.submit_button:
            UmengUtil.onEvent(this, "Creditcards", "Submit");
            // The validators are joined with short-circuit ||, so checking stops at the first bad
            // field and only one toast is shown. All of them must pass before updateParam can rely
            // on the fields they fill.
            if (!isInputInValid()) {
                updateParam();
                submitOrder();
            }
            break;
        case R.id.effect_time_text:
            // The dialog is built once, on first click, and reused; its starting year and month
            // come from the text at that time only.
            if (mExpireDialog == null) {
                mExpireDialog = createDateDialog();
            }
            mExpireDialog.show();
            break;
        default:
            break;
        }
    }
    
    private void updateParam() {
        // Card number and certificate number go through server_encrypt; the other values are sent
        // as captured.
        mParam.setParam("card_holder", mCardHolder);
        mParam.setParam("credit_card",
                StringUtils.server_encrypt(mCreditCardNum));
        mParam.setParam("certificate_number",
                StringUtils.server_encrypt(mIdentityNumber));
        mParam.setParam("certificate_type", mIdentityTypeCode);
        mParam.setParam("expire_month", mExpireMonth);
        mParam.setParam("expire_year", mExpireYear);
        mParam.setParam("verify_code", mVerifyCode);
        mParam.setParam("bank_id", mBankId);
    }
    
    private void submitOrder() {
        showLoadingDialog(getString(R.string.submit_order_tips));
        // The submit service is created once and reused for later submissions.
        if (mHotelOrderSubmitService == null) {
            mHotelOrderSubmitService = (BasicSimpleService) ServiceFactory
                    .instance().createService(8);
        }
        
        // The activity acts as both parse listener and download listener, so the parsed order
        // lands in onDataParse and the outcome in onHttpDownLoadDone.
        mOrderSubmitTaskID = mHotelOrderSubmitService.getDataFromService(
                mParam, this, this);
    }
    
    private boolean isInputInValid() {
        return (isBankNameInValid() || isCreditCardNumberInvalid()
                || isExpireDateInvalid() || isVerifyCodeInvalid()
                || isCardHolderInValid() || isIdentityTypeInvalid() || isIdentityNumberInvalid());
    }
    
    private boolean isCardHolderInValid() {
        boolean isInValid = false;
        if (StringUtils.isTextEmpty(mHolderText.getText().toString())) {
            isInValid = true;
            Toast.makeText(this, getString(R.string.guarant_info_holder_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The trimmed value is stored only when the field passes the check; a failed check
            // leaves the previous value in place.
            mCardHolder = StringUtils.getTrimedText(mHolderText.getText()
                    .toString());
        }
        return isInValid;
    }
    
    private boolean isBankNameInValid() {
        boolean isInvalid = false;
        // Checks only the spinner text, which stays empty until a bank list has loaded.
        if (StringUtils.isTextEmpty(mBankText.getText().toString())) {
            isInvalid = true;
            Toast.makeText(this, R.string.guarant_info_bank_type_error,
                    Toast.LENGTH_LONG).show();
        }
        
        return isInvalid;
    }
    
    private boolean isCreditCardNumberInvalid() {
        boolean isInvalid = false;
        if (StringUtils.isTextEmpty(mCreditCardNumText.getText().toString())) {
            isInvalid = true;
            Toast.makeText(this, R.string.guarant_info_credit_no_error,
                    Toast.LENGTH_LONG).show();
        } else {
            mCreditCardNum = StringUtils.getTrimedText(mCreditCardNumText
                    .getText().toString());
        }
        return isInvalid;
    }
    
    private boolean isExpireDateInvalid() {
        LogUtils.d(TAG, "isExpireDateInvalid() -- start");
        LogUtils.d(TAG, "isExpireDateInvalid()--mExpierDateText.getText is " + mExpireDateText.getText().toString());
        boolean isInvalid = false;
        if (StringUtils.isTextEmpty(mExpireDateText.getText().toString())) {
            isInvalid = true;
            Toast.makeText(this, R.string.mx_guanrant_info_expire_error,
                    Toast.LENGTH_LONG).show();
        } else {
            // The text was written with the same format, so it parses back. For example, "…/03"
            // gives Calendar.MONTH 2 and mExpireMonth "3", with no leading zero.
            Date date = StringUtils.convertDateDesc(mExpireDateText.getText()
                    .toString(), EXPIRE_TIME_DESC_FORMAT);
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(date);
            LogUtils.d(TAG, "isExpireDateInValid() -- year is " + calendar.get(Calendar.YEAR));
            LogUtils.d(TAG, "isExpireDateInValid()-- month is " + calendar.get(Calendar.MONTH));
            mExpireYear = Integer.toString(calendar.get(Calendar.YEAR));
            // Calendar month is from 0~11, server month is 1~12
            mExpireMonth = Integer.toString(calendar.get(Calendar.MONTH) + 1);
            isInvalid = false;
        }
        
        return isInvalid;
    }
    
    private boolean isVerifyCodeInvalid() {
        boolean isInvalid = false;
        
        // An empty field counts as invalid, and the same toast covers both failure cases.
        if (StringUtils.isTextEmpty(mVerifyCodeText.getText().toString())) {
            isInvalid = true;
        } else {
            try {
                // parseInt only checks the text. It accepts an optional sign and digits within int
                // range. "123" passes, while "12a", " 123" (with a leading space) and digit
                // strings too long for an int fail.
                Integer.valueOf(Integer.parseInt(mVerifyCodeText.getText()
                        .toString()));
            } catch (Exception e) {
                isInvalid = true;
            }
        }
        if (isInvalid) {
            Toast.makeText(this, R.string.guarant_info_valid_code_hint_error,
                    Toast.LENGTH_LONG).show();
        } else {
            // Unlike the other fields, the code is stored exactly as typed, without trimming.
            mVerifyCode = mVerifyCodeText.getText().toString();
        }
        return isInvalid;
    }
    
    private boolean isIdentityTypeInvalid() {
        boolean isInvalid = false;
        // Checks only that the spinner shows text; mIdentityTypeCode itself is not checked here.
        if (StringUtils.isTextEmpty(mIdentityTypeText.getText().toString())) {
            isInvalid = true;
            
            Toast.makeText(this, R.string.guarant_info_card_type_error,
                    Toast.LENGTH_LONG).show();
        }
        return isInvalid;
    }
    
    private boolean isIdentityNumberInvalid() {
        boolean isInvalid = false;
        if (StringUtils.isTextEmpty(mIdentityNumberEdit.getText().toString())) {
            isInvalid = true;
            Toast.makeText(this, R.string.guarant_info_card_no_error,
                    Toast.LENGTH_LONG).show();
        } else {
            mIdentityNumber = StringUtils.getTrimedText(mIdentityNumberEdit
                    .getText().toString());
        }
        return isInvalid;
    }
    
    private Dialog createDateDialog() {
        Date initDate = null;
        // The dialog starts at the already chosen expiry if there is one, otherwise at the current
        // month.
        if (!StringUtils.isTextEmpty(mExpireDateText.getText().toString())) {
            initDate = StringUtils.convertDateDesc(mExpireDateText.getText()
                    .toString(), EXPIRE_TIME_DESC_FORMAT);
        } else {
            initDate = new Date();
        }
        Calendar initCalendar = Calendar.getInstance();
        initCalendar.setTime(initDate);
        // Calendar.MONTH is 0-based, the same convention the listener's monthOfYear uses.
        YMDatePickerDialog dateDialog = new YMDatePickerDialog(this, mListener,
                initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH));
        // The back key does not dismiss this dialog.
        dateDialog.setCancelable(false);
        return dateDialog;
    }
    
    @SuppressWarnings("unused")
    private void showBankTypeDialog() {
        
        new AlertDialog.Builder(this)
                .setTitle(R.string.bank_type_title)
                .setItems(mBanks, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        // The id comes from the service's first adapter and the name from
                        // mHotelBankAdapter; after a successful load both are the same object, so
                        // they describe the same bank.
                        mBankId = mHotelBankService
                                .getDownloadAdapterData().get(0).get(which)
                                .getId();
                        mBankText
                                .setText(StringUtils
                                        .getTrimedText(mHotelBankAdapter
                                                .get(which).getName()));
                    }
                }).show();
        
    }
    
    private void showIdentityTypeDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.certificate_type_title)
                .setItems(R.array.guarantee_certification_type, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] items = 
                                getResources().getStringArray(R.array.guarantee_certification_type);
                        // The items are read again from the same array given to setItems, so which
                        // indexes the shown list; the code stored is that index as a string,
                        // matching the spinner path.
                        mIdentityTypeText.setText(items[which]);
                        mIdentityTypeCode = Integer.toString(which);
                    }
                    
                }).show();
    }
    
    private void requestBankList() {
        mIsLoadingBankList = true;
        showLoading(getString(R.string.get_bank_list_tips));
        // The bank service is created once; later calls reuse it.
        if (mHotelBankService == null) {
            mHotelBankService = (HotelBankService) ServiceFactory.instance()
                    .createService(37);
        }
        // No parse listener is passed, so the response is parsed inside the service and only the
        // outcome string reaches onHttpDownLoadDone.
        mBankListTaskID = mHotelBankService.getDataFromService(
                new MTHotelBankListParams(mApp.getUid(), mSourceId), this, null);
    }
    
    private boolean handleGettingBankError(String result) {
        boolean isError = false;
        // A result other than "Success" means the download or parse failed; otherwise the server
        // reply must carry code "0" to count as success.
        if (!"Success".equals(result)) {
            isError = true;
            Toast.makeText(this,
                    getString(R.string.mx_error_message_get_bank_list),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Kept so spinner picks can look up bank ids by position.
            mHotelBankAdapter = mHotelBankService
                    .getDownloadAdapterData().get(0);
            if (!"0".equals(mHotelBankAdapter.getCode())) {
                isError = true;
                Toast.makeText(this,
                        getString(R.string.mx_error_message_get_bank_list),
                        Toast.LENGTH_SHORT).show();
            }
        }
        mIsLoadingBankListError = isError;
        mIsLoadingBankList = false;
        return isError;
    }
    
    /**
     * A picked bank gives its id; a picked ID type gives its index in guarantee_certification_type.
     */
    @Override
    public void onSpinnerClickListener(int resId, int position, String content) {
        if (resId == R.id.bank_name_text) {
            // position indexes mHotelBankAdapter in the same order the names were put into mBanks.
            mBankId = mHotelBankAdapter.get(position).getId();
        } else if (resId == R.id.identity_type) {
            // Same mapping as showIdentityTypeDialog: the position in the certificate type array,
            // as a string.
            mIdentityTypeCode = Integer.toString(position);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, so the loaded bank list and captured values are not written to
        // the bundle.
        super.onSaveInstanceState(outState);
    }
    
    private boolean handleSubmitError(String result) {
        boolean isError = false;
        // A failed download or parse gets a generic message; a parsed reply with a non-"0" code
        // shows the server's own error description instead.
        if (!"Success".equals(result)) {
            isError = true;
            CommonTools
                    .showNoticeDialog(
                            this,
                            getString(R.string.notice_error_title2),
                            getString(R.string.mx_submit_order_error_message));
        } else {
            if (!"0".equals(mHotelOrderAdapter.getCode())) {
                isError = true;
                CommonTools.showNoticeDialog(this,
                        getString(R.string.notice_error_title2),
                        mHotelOrderAdapter.getErrorDescription());
            }
        }
        return isError;
    }
}
