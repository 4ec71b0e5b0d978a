/*
 * Lets the user pick a payment channel for a hotel order and hands the order to that channel's
 * payment screen. Tapping a channel row sets mPayStyle and the order's channel code, then pay()
 * asks service 8 for payment data. onDataParse fills mHotelPaymentCreateAdapter, and
 * onHttpDownLoadDone either shows an error or copies its Arguments into the order and launches the
 * UMPAY, YIDA or ALIPAY flow. mFlag is set just before launch so the result is picked up later:
 * YIDA in onResume, UMPAY in onActivityResult, ALIPAY through mHandler. Every successful path ends
 * in paymentSuccess().
 */
package cn.jalvetix.matrix.hotel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.CommonTools;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.param.MTPayOrderParams;
import cn.jalvetix.matrix.model.parser.MTPaymentCreateParser;
import cn.jalvetix.matrix.model.parser.adapter.PaymentAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import com.jalvetix.pay.Arguments;
import com.jalvetix.pay.PayUtil;
import com.jalvetix.pay.alipay.BaseHelper;
import com.jalvetix.pay.alipay.MobileSecurePayHelper;
import com.jalvetix.pay.alipay.MobileSecurePayer;
import com.jalvetix.pay.alipay.ResultChecker;
import com.umpay.creditcard.android.UmpayActivity;
import com.unionpay.upomp.yidatec.controller.UPOMP;
import com.unionpay.upomp.yidatec.transactionmanage.SplashActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

public class HotelPaymentActivity extends BaseActivity implements View.OnClickListener, 
    NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener {

    /**
     * Response code in the YIDA result XML that counts as a successful trade.
     */
    private static final String TRADE_SUCCESS_CODE = "0000";

    private final static String TAG = HotelPaymentActivity.class.getSimpleName();

    private MatrixApplication mApplication;
    private BasicSimpleService mCreatePaymentService;
    private PaymentAdapter mHotelPaymentCreateAdapter;

    /**
     * Id of the pending payment-creation request. It is -1 until pay() runs, and callbacks
     * carrying any other id are ignored.
     */
    private int mCreatePaymentTaskID = -1;
    private MTHttpParams mParams;
    private HotelOrderItem mOrderItem;
    /**
     * Channel codes allowed for this order, read from the intent. initView hides every channel row
     * whose code is not in this list.
     */
    private List<String> mChannels = null;
    private boolean mIsFromOrderDetail;
    /**
     * Channel chosen by the last tap. NULL means none has been chosen, and payValid() rejects it.
     */
    private PaymentChannel mPayStyle = PaymentChannel.NULL;
    /**
     * Prepay price taken from the order's Arguments in initData. It is kept because
     * getPaymentInfoDone() replaces those Arguments with the server's and then writes this price
     * back onto them.
     */
    private String mPrepayPrice;

    /**
     * Payment channels with the string codes that the order item and the request use. Elsewhere in
     * this class the codes are also compared as the literals "1", "2" and "3".
     */
    private enum PaymentChannel {
        NULL("0"), YIDA("2"), UMPAY("1"), ALIPAY("3");

        private PaymentChannel(String code) {
            mCode = code;
        }

        private String mCode;

        public String getCode() {
            return mCode;
        }

        /**
         * Maps a code back to its channel. Any unknown or null code gives NULL, so "5" gives NULL.
         */
        public static PaymentChannel getByCode(String code) {
            return "2".equals(code) ? YIDA : ("1".equals(code) ? UMPAY
                    : ("3".equals(code) ? ALIPAY : NULL));
        }
    }

    /**
     * Set in getPaymentInfoDone(). Only the YIDA branch of onResume and the UMPAY branch of
     * onActivityResult clear it.
     */
    private boolean mFlag = false;// UMPay 和 语询 支付 完成之后 判断是否从付款页面返回。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_hotel_payment);
        // initData must run first, because initView reads mChannels and initData fills it from the
        // intent.
        initData();
        superInitView();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
        // This runs on every resume, so it relies on mFlag to act only after a payment screen was
        // launched. Only the YIDA channel's result is read here.
        if (mFlag && mOrderItem != null) {
            if (mOrderItem.getPaymentChanelCode().equals("2")) {
                mFlag = false;
                // Result XML held by UPOMP after its screen closes. It is parsed for respCode.
                String result = UPOMP.getPayResult();
                String respCode = "";
                try {
                    InputStream fis = new ByteArrayInputStream(result.getBytes());
                    // If reading or parsing fails, respCode stays empty and the branch below
                    // reports a failed trade.
                    respCode = parseXML(fis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (respCode.equals(TRADE_SUCCESS_CODE)) {
                    Toast.makeText(this, R.string.mx_trade_success, Toast.LENGTH_SHORT).show();
                    paymentSuccess();
                } else {
                    Toast.makeText(this, R.string.mx_trade_fail, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Returns the text of the last respCode element seen before the closing upomp tag, matching
     * names without regard to case. For example, "<upomp><respCode>0000</respCode></upomp>" gives
     * "0000". The result is "" when there is no respCode element.
     */
    public static String parseXML(InputStream is) throws Exception {
        XmlPullParser x = Xml.newPullParser();
        x.setInput(is, "utf-8");
        boolean flag = false;
        String respCode = "";
        for (int evt = x.getEventType(); evt != XmlPullParser.END_DOCUMENT && !flag; evt = x.next()) {
            switch (evt) {
                case XmlPullParser.START_TAG:
                    if (x.getName().equalsIgnoreCase("respCode")) {
                        respCode = x.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (x.getName().equalsIgnoreCase("upomp")) {
                        flag = true;
                    }
                    break;
            }
        }
        return respCode;
    }

    /**
     * Each of the three rows is clickable only when its code is in mChannels and is hidden
     * otherwise. For example, channels ["1","3"] hide the YIDA row.
     */
    private void initView() {
        View v = findViewById(R.id.yidatec_payment_layout);
        if (mChannels.contains(PaymentChannel.YIDA.getCode())) {
            v.setOnClickListener(this);
        } else {
            v.setVisibility(View.GONE);
        }
        v = findViewById(R.id.umpay_payment_layout);
        if (mChannels.contains(PaymentChannel.UMPAY.getCode())) {
            v.setOnClickListener(this);
        } else {
            v.setVisibility(View.GONE);
        }
        v = findViewById(R.id.alipay_payment_layout);
        if (mChannels.contains(PaymentChannel.ALIPAY.getCode())) {
            v.setOnClickListener(this);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Reads everything the screen needs from the launching intent. The order item and its
     * Arguments must be present, because the prepay price is read from them here.
     */
    private void initData() {
        mPayStyle = PaymentChannel.NULL;
        mParams = (MTHttpParams) getIntent().getSerializableExtra("extra_param");
        mChannels = getIntent().getStringArrayListExtra("extra_channels");
        mOrderItem = (HotelOrderItem) getIntent().getSerializableExtra("extra_order_item");
        mIsFromOrderDetail = getIntent().getBooleanExtra("is_from_order_detail", false);
        mPrepayPrice = mOrderItem.getArguments().getmPrepayPrice();
        mApplication = (MatrixApplication) getApplication();
    }

    /**
     * Submits a payment-creation request for the chosen channel. The answer arrives through
     * onDataParse and then onHttpDownLoadDone, which close the loading dialog opened here.
     */
    private void pay() {
        if (payValid()) {
            showLoadingDialog(getString(R.string.mx_payment_tips));
            String prepayPrice = null;
            if (mIsFromOrderDetail) {
                prepayPrice = mOrderItem.getPrepayPrice();// 订单详情处预付
            } else {
                prepayPrice = mOrderItem.getArguments().getmPrepayPrice();// 创建订单页面的预付
            }
            LogUtils.d(TAG, "pay() -- prepayPrice is " + prepayPrice);
            MTPayOrderParams paymentParam = new MTPayOrderParams(mOrderItem.getId(), "HF",
                    mPayStyle.getCode(), prepayPrice);
            mCreatePaymentService = (BasicSimpleService) ServiceFactory.instance()
                    .createService(8);
            // The returned task id is what onDataParse and onHttpDownLoadDone match against. This
            // activity is passed as both the parse listener and the download listener.
            mCreatePaymentTaskID = mCreatePaymentService.getDataFromService(paymentParam, this,
                    this);
        } else {
            Toast.makeText(this, R.string.common_hotel_pay_channel_error, Toast.LENGTH_LONG)
                    .show();
        }
    }

    private boolean payValid() {
        return mPayStyle != PaymentChannel.NULL;
    }

    @Override
    public void onClick(View v) {
        // Each branch records the channel on both mPayStyle and the order before calling pay().
        // This matters because getPaymentInfoDone() later dispatches on the order's code, not on
        // mPayStyle.
        switch (v.getId()) {
            case R.id.umpay_payment_layout:
                UmengUtil.onEvent(this, "PaymentChannel", "UmPay");
                mPayStyle = PaymentChannel.UMPAY;
                mOrderItem.setPaymentChanelCode(mPayStyle.getCode());
                pay();
                break;
            case R.id.yidatec_payment_layout:
                UmengUtil.onEvent(this, "PaymentChannel", "UnionPay");
                mPayStyle = PaymentChannel.YIDA;
                mOrderItem.setPaymentChanelCode(mPayStyle.getCode());
                pay();
    
                break;
            case R.id.alipay_payment_layout:
                UmengUtil.onEvent(this, "PaymentChannel", "Alipay");
                mPayStyle = PaymentChannel.ALIPAY;
                mOrderItem.setPaymentChanelCode(mPayStyle.getCode());
                pay();
            default:
                break;
        }
    }

    /**
     * Runs after a successful create response. It copies the server's Arguments into the order,
     * restores the prepay price saved in initData onto them, sets mFlag, and then starts the flow
     * matching the order's channel code.
     */
    private void getPaymentInfoDone() {
        Arguments arguments = mHotelPaymentCreateAdapter.getArguments();
        mOrderItem.setArguments(arguments);
        arguments.setmPrepayPrice(mPrepayPrice);
        LogUtils.d(TAG, "getPaymentInfoDone()--start");
        endLoadingDialog();
        mFlag = true;// 返回本页面时用于判断是否处理支付结果
        String paymentChannelCode = mOrderItem.getPaymentChanelCode();
        if (mOrderItem != null && "1".equals(paymentChannelCode)) {// umpay
            umpay();
        } else if ("2".equals(paymentChannelCode)) {// yidatec
            yidaPay();
        } else if ("3".equals(paymentChannelCode)) {
            aliPay();
        }
    }
    
    
    /**
     * New orders go on to the order-success screen, with this activity left open. Orders opened
     * from the detail screen return RESULT_OK to the caller and close.
     */
    private void paymentSuccess() {
        if (!mIsFromOrderDetail) {
            Intent intent = new Intent(this, HotelOrderSuccessActivity.class);
            intent.putExtra("extra_order_item", mOrderItem);
            intent.putExtra("extra_is_from_prepay", true);
            startActivity(intent);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Ignores responses for other tasks. On an error only the dialog is closed, so the user stays
     * on this screen and can pick a channel again.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        if (taskId == mCreatePaymentTaskID) {
            if (handleSubmitError(result)) {
                endLoadingDialog();
            } else {
                getPaymentInfoDone();
            }
        }
    }

    /**
     * Returns true and shows a notice when parsing did not report "Success", or when the server
     * code is anything but "0". The code is checked only after a successful parse, so
     * mHotelPaymentCreateAdapter is set by then.
     */
    private boolean handleSubmitError(String result) {
        boolean isError = false;
        if (!"Success".equals(result)) {
            CommonTools.showNoticeDialog(this, getString(R.string.notice_error_title2),
                    getString(R.string.mx_payment_error_message));
            isError = true;
        } else {
            if (!"0".equals(mHotelPaymentCreateAdapter.getCode())) {
                CommonTools.showNoticeDialog(this, getString(R.string.notice_error_title2),
                        mHotelPaymentCreateAdapter.getErrorDescription());
                isError = true;
            }
        }
        return isError;
    }
    

    /**
     * Builds a fresh adapter and fills it from the response stream with the SAX parser. It returns
     * "Success" only if parsing finished; otherwise it returns null, which handleSubmitError
     * treats as an error.
     */
    @Override
    public String onDataParse(int id, InputStream is) {
        String result = null;
        LogUtils.d(TAG, "onDataParse() -- result is " + result);
        if (id == mCreatePaymentTaskID) {
            try {
                mHotelPaymentCreateAdapter = new PaymentAdapter();
                Xml.parse(is, Xml.Encoding.UTF_8, new MTPaymentCreateParser(mHotelPaymentCreateAdapter));
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Handles the UMPAY screen's result: resultCode 0 means success and 1 means failure. Any other
     * code shows nothing, although mFlag has already been cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFlag) {
            if (mOrderItem.getPaymentChanelCode().equals("1")) {// umpay
                mFlag = false;
                if (requestCode == PayUtil.UMPAY_REQUEST_CODE) {
                    if (resultCode == 0) {
                        Toast.makeText(this, R.string.mx_trade_success, Toast.LENGTH_SHORT).show();
                        paymentSuccess();
                    } else if (resultCode == 1) {
                        Toast.makeText(this, R.string.mx_trade_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    /**
     * Opens the UMPAY screen with the trade number from the server's Arguments. Its outcome comes
     * back to onActivityResult under UMPAY_REQUEST_CODE.
     */
    private void umpay() {
        LogUtils.d(TAG, "umpay() -- start");
        Intent in = new Intent(this, UmpayActivity.class);
        in.putExtra("payType", "9");
        in.putExtra("tradNo", mOrderItem.getArguments().getTradeNo());
        startActivityForResult(in, PayUtil.UMPAY_REQUEST_CODE);
        LogUtils.d(TAG, "umpay() -- end");
    }

    /**
     * Starts the YIDA screen with the trimmed order XML from the server's Arguments plus a
     * constant sign string. The outcome is read in onResume when this activity comes back to the
     * front.
     */
    private void yidaPay() {
        LogUtils.d(TAG, "yidaPay() -- start");
        Intent intent = new Intent(this, SplashActivity.class);
        Bundle mBundle = new Bundle();
        String xml = mOrderItem.getArguments().getXml().trim();
        LogUtils.d(TAG, "yidaPay() -- xml is " + xml);
        mBundle.putString("xml", xml);
        mBundle.putString(
                "sign",
                "6809C049732778B4C04E701A417A144B49F2DE1D0A97CE416C213A5407276553BBE1A88F7117E1075A47F99124BB34AF42F8A108338D21F645BD108E990BE392B8F96EA1D31525FDDE71C3DF8ED3B06415AB75D527AB674D5E1EEEEA3A5FEF12CCE71F97E4F5294BFCCFBDF8A0025D7ABD7910D52504E8BABF0D1EB6FEC177F3621DC2F21A1948DAD47AB2656E32EF4D4FA42A56E7AF3605BA7A78FD1F17DBF3DA14DD59F2E7CB7BFC592903811BDABE");
        intent.putExtras(mBundle);
        startActivity(intent);
        LogUtils.d(TAG, "yidaPay() -- end");
    }

    /**
     * Starts the ALIPAY flow only if the helper detects the needed component. The payer reports
     * back through mHandler with what = 1. While waiting, a cancellable progress dialog is shown,
     * and cancelling it acts like the back key. Any exception shows a remote-call failure toast.
     */
    private void aliPay() {
        try {
            MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
            boolean isMobile_spExist = mspHelper.detectMobile_sp();
            if (isMobile_spExist) {
                MobileSecurePayer msp = new MobileSecurePayer();
                boolean bRet = msp.pay(mOrderItem.getArguments().getAlipayContent(), mHandler, 1,
                        this);
                if (bRet) {
                    closeProgress();
                    mProgress = BaseHelper.showProgress(this, null, getString(R.string.mx_paying_message),
                            false, true, new AlixOnCancelListener(this));
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the ALIPAY result string, which arrives in msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        closeProgress();
                        try {
                            // Takes the text between "resultStatus={" and "};memo=", and the text
                            // between "memo=" and ";result=". For example,
                            // "resultStatus={9000};memo={};result={...}" gives status "9000" and
                            // memo "{}". A missing marker makes substring throw, and the catch
                            // below then shows the raw string in a dialog.
                            String memo = "memo=";
                            String resultStatus = "resultStatus={";
                            int imemoStart = strRet.indexOf(resultStatus);
                            imemoStart += resultStatus.length();
                            int imemoEnd = strRet.indexOf("};memo=");
                            resultStatus = strRet.substring(imemoStart, imemoEnd);
                            imemoStart = strRet.indexOf("memo=");
                            imemoStart += memo.length();
                            imemoEnd = strRet.indexOf(";result=");
                            memo = strRet.substring(imemoStart, imemoEnd);
                            // 长度不超过 2 的 memo 视为无内容
                            if (memo.length() <= 2) {
                                memo = "";
                            }
                            ResultChecker resultChecker = new ResultChecker(strRet);

                            // Success needs both status 9000 and a ResultChecker success flag of
                            // "true". Anything else shows the sign-check failure dialog.
                            if ("9000".equals(resultStatus)
                                    && "true".equalsIgnoreCase(resultChecker.getSuccess())) {
                                if (!StringUtils.isTextEmpty(memo)) {
                                    Toast.makeText(HotelPaymentActivity.this, memo, Toast.LENGTH_LONG).show();
                                }
                                paymentSuccess();
                            } else {
                                BaseHelper.showDialog(
                                        HotelPaymentActivity.this,
                                        getString(R.string.common_attention_notice),
                                        getResources().getString(R.string.check_sign_failed),
                                        android.R.drawable.ic_dialog_alert);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseHelper.showDialog(HotelPaymentActivity.this,
                                    getString(R.string.common_attention_notice), strRet,
                                    R.drawable.infoicon);
                        }
                    }
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    /**
     * Progress dialog shown while ALIPAY runs. closeProgress() dismisses it and clears the field,
     * so a second call does nothing.
     */
    private ProgressDialog mProgress = null;

    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel handler for that dialog. It forwards a back key press to the activity with a null
     * event.
     */
    public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

}
