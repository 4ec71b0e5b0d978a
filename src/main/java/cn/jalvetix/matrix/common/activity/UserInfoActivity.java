/*
 * Shows the logged-in user's account details and lets them log out or open the edit and refund
 * screens. Views are looked up and filled in onResume rather than onCreate, so changes made in the
 * screens opened from here appear on return. All displayed data comes from the application's login
 * user. The logout menu item clears that state and finishes. Clicks go through one onClick switch
 * on view id; in this code only the refund title view is registered with setOnClickListener.
 */
package cn.jalvetix.matrix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.UserItem;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private MatrixApplication mApp;

    /**
     * Reloaded from the application each time initView runs.
     */
    private UserItem mUser;
    
    private TextView mMobileText;
    
    private TextView mEmailText;
    
    private TextView mNameText;
    
    private TextView mRefundText;
    
    private TextView mInvitorCodeText;
    
    private TextView mEvalutionHotelText;
    
    private TextView mMemberBindText;

    /**
     * Starts the screen with no extras, since everything shown is read from the application.
     */
    public static void launch(Context from) {
        Intent intent = new Intent(from, UserInfoActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilling on every resume picks up edits made in UserInfoModifyActivity.
        initView();
    }

    private void initView() {
        initData();
        mMobileText = (TextView) findViewById(R.id.mobile_text);
        mEmailText = (TextView) findViewById(R.id.email_text);
        mNameText = (TextView) findViewById(R.id.username_text);
        // The telephone is expected to be non-null here, while email and name fall back to empty
        // text.
        mMobileText.setText(mUser.getTelephone().trim());
        mEmailText.setText(mUser.getEmail() == null ? "" : mUser.getEmail().trim());
        mNameText.setText(mUser.getName() == null ? "" : mUser.getName().trim());
        
        mRefundText = (TextView) findViewById(R.id.refund_content_text);
        mInvitorCodeText = (TextView) findViewById(R.id.invitor_code_content_text);
        mEvalutionHotelText = (TextView) findViewById(R.id.evaluation_hotel_content_text);
        mMemberBindText = (TextView) findViewById(R.id.member_bind_content_text);
        
        // The user's point value is formatted into the refund_content string resource.
        mRefundText.setText(getString(R.string.refund_content, mUser.getPoint()));
        mInvitorCodeText.setText(mUser.getInvitationCode());
        mEvalutionHotelText.setText(mUser.getNumToReview());
        mMemberBindText.setText(R.string.member_bind_content_false);
        
        final TextView hotline = (TextView) findViewById(R.id.refund_title);
        hotline.setOnClickListener(this);
    }

    private void initData() {
        mApp = (MatrixApplication) getApplication();
        mUser = mApp.getLoginUserItem();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.common_user_info);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.userinfo_action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        int id = item.getItemId();
        if (id == R.id.userinfo_menu_logout) {
            logout();
        } else {
            bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    private void logout() {
        // Clears the login flag and user, switches the uid back to the temporary one and deletes
        // the stored password before the toast and finish.
        mApp.setLoginState(false);
        mApp.setLoginUser(null);
        mApp.setUid(mApp.getTempUid());
        mApp.delUserLoginPwd();
        Toast.makeText(this, R.string.tip_logout, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.mobile_title_layout: {
            // Each layout id maps to a distinct mode number passed to
            // UserInfoModifyActivity.launch: mobile 0, password 1, email 2, user name 3.
            UserInfoModifyActivity.launch(this, 0);
            break;
        }
        case R.id.pwd_title_layout: {
            UserInfoModifyActivity.launch(this, 1);
            break;
        }
        case R.id.email_title_layout: {
            UserInfoModifyActivity.launch(this, 2);
            break;
        }
        case R.id.username_title_layout: {
            UserInfoModifyActivity.launch(this, 3);
            break;
        }
        case R.id.refund_layout: {
            final String format = "http://apps.travel-service.example/hotelfinder/web/user/refund.php?user_name=%s";
            // The URL takes the telephone of the current login user, read again from the
            // application rather than from mUser.
            String url = String.format(format, mApp.getLoginUserItem().getTelephone());
            RefundActivity.launch(this, url);
            break;
        }
        case R.id.refund_title:{
            RefundDescriptionActivity.launch(this);
            break;
        }
        }
    }
}
