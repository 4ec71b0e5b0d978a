/*
 * Explains insurance coverage for the price passed in the INSURANCE_PRICE extra. initData looks up
 * that price in the "order_insurance_price_info" config array, where the two entries after a
 * matching price hold the two coverage amounts. initView formats these amounts into the
 * insurance_extent strings, so initData must run first.
 */
package cn.jalvetix.matrix.train.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

public class TFInsuranceExplain extends BaseActivity{
	
	public final static String INSURANCE_PRICE = "INSURANCE_PRICE";
	
	private String insurancePrice;
	private String returnPrice;
	private String returnPriceAdd;
	private String[] insurancePriceInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tf_insurance_explain);
		initData();
		
		initView();
	}

    @Override
    protected String getActionBarTitle() {
        return "保险说明";
    }

	private void initData() {
		insurancePrice = getIntent().getStringExtra(INSURANCE_PRICE);
		insurancePriceInfo = mApp.mConfigStorage.getStringArr("order_insurance_price_info");
		// Example: with the array ["10","A","B","20","C","D"] and price "20", index 3 matches, so
		// returnPrice is "C" and returnPriceAdd is "D". If nothing matches, both stay null.
		for(int i = 0;i < insurancePriceInfo.length;i++) {
			if(insurancePrice.equals(insurancePriceInfo[i])) {
				returnPrice = insurancePriceInfo[i+1];
				returnPriceAdd = insurancePriceInfo[i+2];
				break;
			}
		}
	}
	
	private void initView() {
		TextView priceText = (TextView)findViewById(R.id.tf_ticket_insurance_price);
		priceText.setText(insurancePrice + "元/人");
		TextView extentText = (TextView)findViewById(R.id.tf_ticket_insurance_extent);
		// Three resource strings are joined in order; the first two fill their format placeholders
		// with the two coverage amounts.
		String tmpText = String.format(getResources().getString(R.string.insurance_extent), returnPrice) 
					+ String.format(getResources().getString(R.string.insurance_extent_add), returnPriceAdd) + getResources().getString(R.string.insurance_extent_add_more);
		extentText.setText(tmpText);
		
	}

	@Override
	protected String provideActionListKey() {
		return null;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
		
	}
}
