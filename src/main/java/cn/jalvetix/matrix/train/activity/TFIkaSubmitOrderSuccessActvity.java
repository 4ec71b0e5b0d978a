/*
 * Confirmation screen shown after a successful payment. Its button opens the order list with
 * EXTRA_IS_FROM_ORDER_SUCCESS set to true, so that list's back navigation returns home. This
 * screen's own back key and Up button also go to the home screen, clearing the activities above
 * it.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;

import com.actionbarsherlock.view.MenuItem;

public class TFIkaSubmitOrderSuccessActvity extends cn.jalvetix.matrix.common.activity.BaseActivity {

    @Override
    protected String getActionBarTitle() {
        return "预订成功";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tf_ika_submit_success);

        initView();
    }

    private void initView() {
        Button gotoOrderListButton = (Button)findViewById(R.id.order_list_button);

        gotoOrderListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TFIkaSubmitOrderSuccessActvity.this, TFIkaOrderListActivity.class);
                // This screen is not finished here; it is cleared later when the order list's back
                // navigation returns home with CLEAR_TOP.
                intent.putExtra(TFIkaOrderListActivity.EXTRA_IS_FROM_ORDER_SUCCESS, true);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is routed through onBackPressed so that both paths lead to the home screen.
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP plus SINGLE_TOP brings an existing HomeActivity instance forward instead of
        // stacking a new one, and finish then removes this screen.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }

}
