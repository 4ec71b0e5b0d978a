/*
 * Runs a multi-step card payment page whose inputs and results all pass through the shared
 * mApp.mDataSource. onCreate clears earlier results and starts the action list named by
 * provideActionListKey. Button clicks check the input, store it under data-source keys and start
 * named hand actions. Each finished request comes back through onHttpDownLoadDone, which branches
 * on the current action's key, reads that action's result items and then moves the visible step,
 * shows the verify-code image, shows a toast or opens a result dialog. onHttpDownLoadDoneNext asks
 * for a new verify code when the second-step data is missing, and leaving the page goes through a
 * confirm dialog that opens the order list.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.train.rules.DataItem;

import com.actionbarsherlock.view.MenuItem;

/**
 * Implements View.OnClickListener so one onClick serves the verify-code image and both pay
 * buttons, which initView registers.
 */
public class TFBankCCBPayActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Used only as the log tag for LogUtils calls.
	 */
	private final String tag = "TFBankPayUnionpayCCBActivity";
	private EditText mCardNo;
	private EditText mVerifyCode;
	private EditText mPayLast4Phone;
	
	private ImageView  mVerfiCodeImg;
	private Button mPayBtn2;
	private Button mPayBtn3;
	
	private LinearLayout mFirstPage;
	private LinearLayout mPayLast4PhoneLayout;
	private LinearLayout mPaySMScodeLayout;
	private EditText mPaySMScode;
	/**
	 * True from onStop until the next onStart; while true, onHttpDownLoadDone skips all UI work.
	 */
	private boolean mHasStoped = false;
	
	/**
	 * Starts the page with no extras, because every value it needs is read from mApp.mDataSource.
	 */
	public static void launch(Context ctx){
		Intent intent = new Intent(ctx, TFBankCCBPayActivity.class);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_bank_pay_unionpay_ccb_activity);
		this.initView();
		// initView must run before setStep, since setStep touches mPayBtn3 and mPaySMScodeLayout.
		setStep(1);
		
		// These result keys are removed before runNextActionItem so that the handlers in
		// onHttpDownLoadDone cannot act on values left over from an earlier payment.
		this.mApp.mDataSource.removeByKey("res_init_bank_for_unionpay_ccb_bank_request");
		this.mApp.mDataSource.removeByKey("res_unionpay_ccb_bank_param_pair_for_ccb_request");
		this.mApp.mDataSource.removeByKey("res_unionpay_ccb_trans_number");
		this.runNextActionItem();
	}
	private void initView(){
		mCardNo = (EditText)this.findViewById(R.id.last_4_card_no_text);
		this.mVerifyCode = (EditText)this.findViewById(R.id.verify_text);
		this.mVerfiCodeImg = (ImageView)this.findViewById(R.id.imageView_ccb_verify_code);
		this.mVerfiCodeImg.setOnClickListener(this);
		this.mPayBtn2 = (Button)this.findViewById(R.id.cmb_pay_button_2_step);
		this.mPayBtn2.setOnClickListener(this);
		this.mPayBtn3 = (Button)this.findViewById(R.id.cmb_pay_button_3_step);
		this.mPayBtn3.setOnClickListener(this);
		
		this.mFirstPage = (LinearLayout)this.findViewById(R.id.ccb_first_step);
		this.mPayLast4Phone = (EditText)this.findViewById(R.id.ccb_last_4_phone_text);
		this.mPaySMScode = (EditText)this.findViewById(R.id.ccb_sms_code_text);
		this.mPayLast4PhoneLayout = (LinearLayout)this.findViewById(R.id.ccb_last_4_phone_layout);
		this.mPaySMScodeLayout = (LinearLayout)this.findViewById(R.id.ccb_sms_code_layout);
	}
	@Override
	protected String getActionBarTitle() {
		return this.getString(R.string.trainfinder2_title_ccb_bank_pay_title);
	}
	/**
	 * Steps 1 and 2 hide the third-step button and the SMS layout in the same way, and step 3
	 * shows both. Any other value changes nothing, and mFirstPage and the last-4-phone layout are
	 * never touched here.
	 */
	private void setStep(int step){
		if(step == 1){
			this.mPayBtn3.setVisibility(View.GONE);
			this.mPaySMScodeLayout.setVisibility(View.GONE);
		}
		else if(step == 2){
			this.mPayBtn3.setVisibility(View.GONE);
			this.mPaySMScodeLayout.setVisibility(View.GONE);
		}
		else if(step == 3){
			this.mPayBtn3.setVisibility(View.VISIBLE);
			this.mPaySMScodeLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_ccb_verify_code:
			// The old image is cleared and the second-step button disabled until
			// onHttpDownLoadDone decodes a new image and enables the button again.
			this.mVerfiCodeImg.setImageBitmap(null);
			this.mPayBtn2.setEnabled(false);
			this.runHandAction("action_prepare_get__refresh_ccb_verify_code");
			break;
		case R.id.cmb_pay_button_2_step:{
			// Earlier inputs and second-step results are removed first. A failed check then leaves
			// none of them behind, and the action_ccb_pay_at_last handlers cannot take an old card
			// or money result as the answer to this request.
			this.mApp.mDataSource.removeByKey("key_uniompay_ccb_bank_pay_card_num");
			this.mApp.mDataSource.removeByKey("key_uniompay_ccb_bank_pay_verify_code");
			this.mApp.mDataSource.removeByKey("key_uniompay_ccb_bank_pay_card_num_a65");
			
			this.mApp.mDataSource.removeByKey("res_unionpay_ccb_bank_pay_card_num_4_second_step");
			this.mApp.mDataSource.removeByKey("res_unionpay_ccb_bank_pay_money_4_second_step");
			this.mApp.mDataSource.removeByKey("res_unionpay_ccb_bank_pay_res");
			this.mApp.mDataSource.removeByKey("res_unionpay_ccb_bank_pay_second_step_error_msg");
			
			// Only length is checked, and 16 characters are the minimum. The text is not checked
			// for digits, so "abcd efgh ijklmn" would pass.
			if(this.mCardNo.getText() == null || mCardNo.getText().toString().length() < 16){
				Toast.makeText(this, R.string.trainfinder2_title_cmb_card_no_error, Toast.LENGTH_SHORT).show();
				break;
			}
			if(this.mVerifyCode.getText() == null || this.mVerifyCode.getText().toString().length() == 0){
				Toast.makeText(this, R.string.trainfinder2_title_cmb_verifycode_error, Toast.LENGTH_SHORT).show();
				break;
			}
			{
				DataItem temp = new DataItem();
				temp.setStringData(this.mCardNo.getText().toString());
				this.mApp.mDataSource.putDataItem("key_uniompay_ccb_bank_pay_card_num", temp);
			}
			{
				DataItem temp = new DataItem();
				temp.setStringData(this.mVerifyCode.getText().toString());
				this.mApp.mDataSource.putDataItem("key_uniompay_ccb_bank_pay_verify_code", temp);
			}
			// After being stored, the values are checked again through the data source's
			// isAvailableString. A failure shows the same toast as the direct check above.
			if(!this.mApp.mDataSource.isAvailableString("key_uniompay_ccb_bank_pay_card_num")){
				Toast.makeText(this, R.string.trainfinder2_title_cmb_card_no_error, Toast.LENGTH_SHORT).show();
				break;
			}
			if(!this.mApp.mDataSource.isAvailableString("key_uniompay_ccb_bank_pay_verify_code")){
				Toast.makeText(this, R.string.trainfinder2_title_cmb_verifycode_error, Toast.LENGTH_SHORT).show();
				break;
			}
			
			{
				// card number grouped in blocks of four digits
				String cardNum = this.mCardNo.getText().toString();
				DataItem temp = new DataItem();
				StringBuilder sbCardNum = new StringBuilder();
				// The length check above guarantees at least 16 characters, so these substrings
				// stay in range; digits after the 16th character form further blocks, e.g.
				// "12345678901234567" becomes "1234 5678 9012 3456 7".
				sbCardNum.append(cardNum.substring(0, 4)).append(" ").append(cardNum.substring(4, 8)).append(" ").append(cardNum.substring(8, 12)).append(" ").append(cardNum.substring(12, 16));
				for(int i = 16; i < cardNum.length(); i += 4){
					sbCardNum.append(" ").append(cardNum.substring(i, Math.min(i + 4, cardNum.length())));
				}
				temp.setStringData(sbCardNum.toString());
				this.mApp.mDataSource.putDataItem("key_uniompay_ccb_bank_pay_card_num_a65", temp);
			}
			// The last four phone digits only need to be non-empty. Without them a toast is shown
			// and no action runs, but the card number, verify code and grouped card number stay
			// stored.
			if(this.mPayLast4Phone.getText() != null&& this.mPayLast4Phone.getText().length() > 0){
				 DataItem last4Data = new DataItem();
				 last4Data.setStringData(this.mPayLast4Phone.getText().toString());
				 this.mApp.mDataSource.putDataItem("key_unionpay_ccb_bank_pay_last_4_phone_num_4_second_step", last4Data);
				 this.runHandAction("action_ccb_pay_at_last");
			}
			else{
				Toast.makeText(this, R.string.trainfinder2_tips_ccb_input_last_4_phone_error, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.cmb_pay_button_3_step:{
			// An empty SMS code does nothing: no toast is shown and no action is started.
			String smsCode = this.mPaySMScode.getText().toString();
			if(smsCode != null && smsCode.length() > 0){
				 DataItem sms = new DataItem();
				 sms.setStringData(smsCode);
				 this.mApp.mDataSource.putDataItem("key_unionpay_ccb_bank_pay_sms_code_4_third_step", sms);
				 this.runHandAction("action_ccb_pay_at_last_3_step");
			}
			break;
		}
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// notUsedInPage removes only the keys with the cmb prefix. The ccb input and result keys
		// written by this page are not removed here.
		this.notUsedInPage();
		super.onDestroy();
	}
	private void notUsedInPage(){
		this.mApp.mDataSource.removeByKey("key_cmb_init_cmd_no");
		this.mApp.mDataSource.removeByKey("key_cmb_init_mobile_no");
		this.mApp.mDataSource.removeByKey("key_cmb_init_card_no");
		this.mApp.mDataSource.removeByKey("key_cmb_init_dyna_code");
		this.mApp.mDataSource.removeByKey("res_init_bank_verify_code_for_cmb_pay");
		this.mApp.mDataSource.removeByKey("res_cmb_init_pay_result");
	}
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// The branch is chosen by the running action's key; taskId and result are not read. Every
		// outcome comes from mApp.mDataSource. dataType 1 is checked before reading string data,
		// and dataType 3 before reading a stream.
		String key = this.getCurrentRunningAction().actionKey;
		LogUtils.e(tag, "onHttpDownLoadDone();key="+key);
		// mHasStoped is set in onStop and cleared in onStart, so while the page is
		// stopped, results do not update views or show toasts.
		if(!this.mHasStoped){
			// The transaction number is put into two referer URLs that are stored for later
			// actions. Nothing is stored when the number is missing or empty.
			if(key != null && key.equals("action_enter_unionpay_page")){
				DataItem trainNumberData = this.mApp.mDataSource.getDataItem("res_unionpay_ccb_trans_number");
				if(trainNumberData != null && trainNumberData.dataType == 1&& trainNumberData.getStringData() != null&&
						trainNumberData.getStringData().length() > 0){
					String tranNum = trainNumberData.getStringData();
					{
						{
							DataItem referData1 = new DataItem();
							referData1.setStringData("https://unionpaysecure.com/pay/LitePay.action?transNumber="+tranNum);
							this.mApp.mDataSource.putDataItem("key_unionpay_ccb_init_ccb_referer_1", referData1);
							LogUtils.e(tag, "onHttpDownLoadDone():referData1.getStringData()="+referData1.getStringData());
						}
						{
							DataItem referData2 = new DataItem();
							referData2.setStringData("https://unionpaysecure.com/pay/CSPay.action?transNumber="+tranNum);
							this.mApp.mDataSource.putDataItem("key_unionpay_ccb_init_ccb_referer_2", referData2);
							LogUtils.e(tag, "onHttpDownLoadDone():referData2.getStringData()="+referData2.getStringData());
						}
					}
				}
			}
			else if(key != null && key.equals("action_init_bank_pay")){
				DataItem errData = this.mApp.mDataSource.getDataItem("res_unionpay_ccb_bank_init_bank_error_msg");
				if(errData != null && errData.dataType == 1 && errData.getStringData() != null && errData.getStringData().length() > 0){
					Toast.makeText(this, errData.getStringData(), Toast.LENGTH_SHORT).show();
				}
			}
			else if(key != null && key.equals("action_last_action_in_unionpay")){
				// nothing to handle for this action
			}
			else if(key != null && key.equals("action_request_ccb_net_first_time")){
				DataItem srcData  = this.mApp.mDataSource.getDataItem("res_unionpay_ccb_bank_iframe_src_for_next_requests");
				if(srcData != null && srcData.dataType == 1 && srcData.getStringData() != null){
					DataItem temp = new DataItem();
					temp.setStringData(this.mApp.mConfigStorage.getConfigItem("host_ccb_domian")+srcData.getStringData());
					this.mApp.mDataSource.putDataItem("key_unionpay_ccb_bank_referer_for_ccb_bank_page", temp);
				}
			}
			else if(key != null && key.equals("action_get_ccb_verify_code")){
				DataItem verifyData  = this.mApp.mDataSource.getDataItem("res_ccb_bank_pay_verify_code_stream");
				// If decoding returns null, a toast is shown and the second-step button stays
				// disabled from the refresh click.
				if(verifyData != null && verifyData.dataType == 3){
					Bitmap mVerifyCodeBitmap = BitmapFactory.decodeStream(verifyData.getInputStreamData());
					if(mVerifyCodeBitmap != null){
						this.mVerfiCodeImg.setImageBitmap(mVerifyCodeBitmap);
						this.mPayBtn2.setEnabled(true);
					}
					else{
						Toast.makeText(this, R.string.trainfinder2_tips_load_verify_code_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if(key != null && key.equals("action_ccb_pay_at_last")){
				DataItem resCardData  = this.mApp.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_card_num_4_second_step");
				DataItem resMoneyData  = this.mApp.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_money_4_second_step");
				
				// When both the card and the money results are non-empty, the page moves to step
				// 2. Otherwise any payment result text is shown in the dialog, and
				// onHttpDownLoadDoneNext separately requests a new verify code for this same case.
				if(resCardData != null && resCardData.dataType == 1 && resCardData.getStringData() != null && resCardData.getStringData().length() > 0
						&& resMoneyData != null && resMoneyData.dataType == 1 && resMoneyData.getStringData() != null && resMoneyData.getStringData().length() > 0){
					 this.setStep(2);
				}
				else{
					DataItem resData  = this.mApp.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_res");
					if(resData != null&& resData.dataType == 1 && resData.getStringData() != null && resData.getStringData().length() > 0){
						this.showPayResDlg(resData.getStringData());
					}
				}
			}
			else if(key != null && key.equals("action_ccb_pay_at_last_2_step")){
				// The step-2 message also serves as the success signal. If it contains the
				// configured success text, step 3 shows the SMS input; any other non-empty text is
				// shown in the result dialog.
				DataItem resStep2PayErrorData  = this.mApp.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_second_step_error_msg");
				if(resStep2PayErrorData != null&& resStep2PayErrorData.dataType == 1 
						&& resStep2PayErrorData.getStringData() != null && resStep2PayErrorData.getStringData().length() > 0){
					String stringData = resStep2PayErrorData.getStringData();
					if(stringData.contains(this.mApp.mConfigStorage.getConfigItem("bank_list_bank_pay_step_2_success_msg_of_ccb"))){
						this.setStep(3); 
					}
					else{
						this.showPayResDlg(resStep2PayErrorData.getStringData());
					}
				}
			}
			else if(key != null && key.equals("action_ccb_pay_at_last_3_step")){
				// The third-step result is always shown in the dialog, and showPayResDlg decides
				// from its text whether payment succeeded.
				DataItem pay3stepData  = this.mApp.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_3_step_result_msg");
				
				if(pay3stepData != null && pay3stepData.dataType == 1 && pay3stepData.getStringData() != null&& pay3stepData.getStringData().length() > 0){
					this.showPayResDlg(pay3stepData.getStringData());
				}
			}
		}
	}
	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
		// Unlike onHttpDownLoadDone, this does not check mHasStoped, so a new verify code is
		// requested even while the page is stopped.
		String key = this.getCurrentRunningAction().actionKey;
		if(key != null && key.equals("action_ccb_pay_at_last")){
			DataItem resCardData  = this.mApp.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_card_num_4_second_step");
			DataItem resMoneyData  = this.mApp.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_money_4_second_step");
			// Only the else branch acts; when both second-step values are present,
			// onHttpDownLoadDone has already switched the step.
			if(resCardData != null && resCardData.dataType == 1 && resCardData.getStringData() != null && resCardData.getStringData().length() > 0
					&& resMoneyData != null && resMoneyData.dataType == 1 && resMoneyData.getStringData() != null && resMoneyData.getStringData().length() > 0){
			 }
			else{
				// second step data missing: load a new verify code
				this.runHandAction("action_prepare_get_ccb_verify_code");
			 }
		}
	}
	@Override
	protected String provideActionListKey() {
		return "list_action_unionpay_ccb_pay";
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Cleared after super.onStart so results arriving from now on update the views again.
		this.mHasStoped = false;
	}
	@Override
	protected void onStop() {
		// Set before super.onStop so results that arrive while stopping are ignored.
		this.mHasStoped = true;
		super.onStop();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button is routed to onBackPressed, so it gets the same confirm
		// dialog.
		final int homeId = android.R.id.home;
		switch (item.getItemId()) {
		case homeId:{
			this.onBackPressed();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onBackPressed() {
		// Back never closes the page directly. Only the positive button logs the give-up event,
		// opens the order list with true and finishes; the negative button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.trainfinder2_title_dialog_title);
		builder.setMessage(R.string.trainfinder2_tips_sure_qiut_pay_page);
		builder.setPositiveButton(this.getString(R.string.trainfinder2_sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				UmengUtil.onEvent(TFBankCCBPayActivity.this, "train_pay_giveup", "CCB");
				TFOrderListActivity.launch(TFBankCCBPayActivity.this, true);
				TFBankCCBPayActivity.this.finish();
			}
		});
		builder.setNegativeButton(this.getString(R.string.trainfinder2_cancel), null);
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	/**
	 * The OK handler checks the message for the configured success text. On a match it logs a
	 * success event, opens the order list with false and finishes. Otherwise it logs an error
	 * event with the message as its value, and the page stays open for another try.
	 */
	private void showPayResDlg(final String msg){
		View  view = LayoutInflater.from(this).inflate(R.layout.tf_dialog_msg_layout, null);
		
		TextView text = (TextView)view.findViewById(R.id.dialog_msg_text);
		text.setText(msg);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.trainfinder2_title_dialog_title);
		builder.setView(view);
		builder.setPositiveButton(this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(msg != null&& msg.contains(TFBankCCBPayActivity.this.mApp.mConfigStorage.getConfigItem("ccb_pay_success_remain_info_contain"))){
					UmengUtil.onEvent(TFBankCCBPayActivity.this, "train_pay_success ", "CCB");
					TFOrderListActivity.launch(TFBankCCBPayActivity.this, false);
					TFBankCCBPayActivity.this.finish();
				}
				else{
					UmengUtil.onEvent(TFBankCCBPayActivity.this, "train_pay_error", msg);
				}
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();
	}
}
