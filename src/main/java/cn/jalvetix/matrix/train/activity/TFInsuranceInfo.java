/*
 * Shows a passenger's insurance policy: the name, ID and policy number come from intent extras
 * keyed by the public constants. It also shows two tappable lines that point the user to looking
 * up the policy online or by phone.
 */
package cn.jalvetix.matrix.train.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

public class TFInsuranceInfo extends BaseActivity {
	
	public final static String PASSENGER_NAME = "PASSENGER_NAME";
	public final static String PASSENGER_ID = "PASSENGER_ID";
	public final static String INSURANCE_NO = "INSURANCE_NO";
	
	private String name;
	/**
	 * Holds the passenger ID text from the PASSENGER_ID extra, not a view id.
	 */
	private String id;
	private String insuranceNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tf_order_insurance_info);
		initData();
		
		initView();
	}
	
	private void initData() {
		name = getIntent().getStringExtra(PASSENGER_NAME);
		id = getIntent().getStringExtra(PASSENGER_ID);
		insuranceNo = getIntent().getStringExtra(INSURANCE_NO);
	}
	
	private void initView() {
		TextView insuranceNoText = (TextView)findViewById(R.id.tf_passenger_insurance_no);
		insuranceNoText.setText(insuranceNo);
		
		TextView nameText = (TextView)findViewById(R.id.tf_passenger_name);
		nameText.setText(name);
		
		TextView idText = (TextView)findViewById(R.id.tf_passenger_id);
		idText.setText(id);
		
		setNetInsurance();
		
	}
	
	
	private void setNetInsurance() {
		String netPrefix = "*登陆";
		String netLinkLabel = "华泰保险官网";
		String netSuffix = ",选择“其他非车险种类”进行保单查询。";
		// Html.fromHtml turns the anchor into a clickable link span inside colored text, with the
		// prefix and suffix kept as plain text around it.
		String html = netPrefix + "<font color=\"#505050\"><a href=\"http://219.141.242.41/nonautoQuery/\">"+netLinkLabel +"</a></font>" + netSuffix;
		
		TextView netInsuranceText = (TextView)findViewById(R.id.tf_insurance_net_info);
		netInsuranceText.setText(Html.fromHtml(html));
		// Without LinkMovementMethod, the link would be styled but would not respond to taps.
		netInsuranceText.setMovementMethod(LinkMovementMethod.getInstance());
		
		String telPrefix = "*拨打";
		String telNumber = "400-6095-509";
		String telSuffix = "进行保单查询。";
		// The tel: scheme makes a tap open the link as a phone number; it needs
		// LinkMovementMethod, set below, just like the web link.
		String telhtml = telPrefix + "<font color=\"#505050\"><a href=\"tel:4006095509\">"+telNumber +"</a></font>" + telSuffix;
		TextView telInsuranceText = (TextView)findViewById(R.id.tf_insurance_tel_info);
		telInsuranceText.setText(Html.fromHtml(telhtml));
		telInsuranceText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected String provideActionListKey() {
		return null;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		
	}

    @Override
    protected String getActionBarTitle() {
        return "保单信息";
    }

    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {
        
    }
}
