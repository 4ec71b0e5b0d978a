/*
 * A LinearLayout that inflates tf_bank_item into itself and offers setters for the bank's name,
 * description and icon. The bank code is kept in a field and is also set as the tag of the inner
 * bank_item layout. That layout is the view that receives the click listener, so a listener can
 * read the code back from the clicked view's tag.
 */
package cn.jalvetix.matrix.train.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

/**
 * Layout the list's bank item
 * 
 */
public class TFBankItem extends LinearLayout {

    private String bankCode;
    private RelativeLayout mLayout;
    private TextView mName;
    private TextView mDesc;
    private ImageView mBankIc;

    public TFBankItem(Context context) {
        this(context, null);
    }

    public TFBankItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater view = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the newly added children.
        View v = view.inflate(R.layout.tf_bank_item, this, true);

        mLayout = (RelativeLayout) v.findViewById(R.id.bank_item);
        mName = (TextView) mLayout.findViewById(R.id.bank_name);
        mDesc = (TextView) mLayout.findViewById(R.id.bank_desc);
        mBankIc = (ImageView) mLayout.findViewById(R.id.imageView_bank_ic);
    }
    
    public void setBankName(String content){
    	mName.setText(content);
    }
    
    public void setBankDesc(String content){
    	mDesc.setText(content);
    }
    
    public void setBankIc(int resId){
    	mBankIc.setImageResource(resId);
    }
    
    public void setBankCode(String bankCode){
    	this.bankCode = bankCode;
    	mLayout.setTag(bankCode);
    }
    
    public String getBankCode(){
    	return this.bankCode;
    }

    public void setListener(OnClickListener listener){
    	mLayout.setOnClickListener(listener);
    }
}
