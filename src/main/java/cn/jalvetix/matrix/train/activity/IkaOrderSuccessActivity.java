/*
 * Shows the order-success layout. Pressing back returns to HomeActivity rather than to the screens
 * that led here.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;

public class IkaOrderSuccessActivity extends cn.jalvetix.matrix.common.activity.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_ika_order_success);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes the activities stacked above an existing HomeActivity. SINGLE_TOP lets
        // that instance receive the intent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        this.finish();
    }

}
