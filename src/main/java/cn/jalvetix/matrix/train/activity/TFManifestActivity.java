/*
 * Shows three collapsible text sections, each opened or closed by tapping its title. initView
 * registers this activity as the click listener on the three title views and prepares the up and
 * down arrow drawables once. onClick finds the body text view that matches the tapped title and
 * passes both views to toggleManifestText. That method flips the body between shown and hidden and
 * sets the matching arrow at the title's right edge.
 */
package cn.jalvetix.matrix.train.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

import com.jalvetix.util.Logger;

public class TFManifestActivity extends BaseActivity implements View.OnClickListener {

    private TextView mGetTicketTitle;
    private TextView mRefundTitle;
    private TextView mInsuranceTitle;

    /**
     * Shared by all three titles, so one instance of each arrow can appear on several titles at
     * once.
     */
    private Drawable mUpArrowDrawable;
    private Drawable mDownArrowDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_manifest);
        initView();
    }

    private void initView() {
        mGetTicketTitle = (TextView) findViewById(R.id.get_ticket_manifest_title);
        mGetTicketTitle.setOnClickListener(this);
        mRefundTitle = (TextView) findViewById(R.id.refund_manifest_title);
        mRefundTitle.setOnClickListener(this);
        mInsuranceTitle = (TextView) findViewById(R.id.insurance_manifest_title);
        mInsuranceTitle.setOnClickListener(this);

        // Bounds must be set here because setCompoundDrawables draws using the drawable's existing
        // bounds, unlike setCompoundDrawablesWithIntrinsicBounds; without them the arrow would be
        // drawn with empty bounds.
        mUpArrowDrawable = getResources().getDrawable(R.drawable.mx_up_arrow);
        mUpArrowDrawable.setBounds(0, 0, mUpArrowDrawable.getIntrinsicWidth(), mUpArrowDrawable.getIntrinsicHeight());
        mDownArrowDrawable = getResources().getDrawable(R.drawable.mx_down_arrow);
        mDownArrowDrawable.setBounds(0, 0, mDownArrowDrawable.getIntrinsicWidth(), mDownArrowDrawable.getIntrinsicHeight());
    }

    @Override
    protected String getActionBarTitle() {
        return "保险条款";
    }

    @Override
    protected String provideActionListKey() {
        return null;
    }

    /**
     * Left empty: nothing in this screen reacts to download results.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {

    }

    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {

    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        Drawable upArrowDrawable = getResources().getDrawable(R.drawable.mx_up_arrow);
        upArrowDrawable.setBounds(0, 0, upArrowDrawable.getIntrinsicWidth(), upArrowDrawable.getIntrinsicHeight());
        final Drawable downArrowDrawable = getResources().getDrawable(R.drawable.mx_down_arrow);
        downArrowDrawable.setBounds(0, 0, downArrowDrawable.getIntrinsicWidth(), downArrowDrawable.getIntrinsicHeight());

        // Clicks from any view other than the three titles fall through and do nothing.
        switch (id) {

            case R.id.get_ticket_manifest_title:
                TextView getTicketTextView = (TextView) findViewById(R.id.get_ticket_manifest_text);
                toggleManifestText(mGetTicketTitle, getTicketTextView);
                break;
            case R.id.refund_manifest_title:
                TextView refundManifestText = (TextView) findViewById(R.id.refund_manifest_text);
                toggleManifestText(mRefundTitle, refundManifestText);
                break;
            case R.id.insurance_manifest_title:
                TextView insuranceManifestText = (TextView) findViewById(R.id.insurance_manifest_text);
                toggleManifestText(mInsuranceTitle, insuranceManifestText);
                break;
        }
    }

    /**
     * A body that is GONE becomes VISIBLE and its title gets the up arrow; any other state,
     * including INVISIBLE, becomes GONE with the down arrow. For example, a first tap on a hidden
     * section shows it with the up arrow, and a second tap hides it again with the down arrow.
     */
    private void toggleManifestText(TextView titleView, TextView contentView) {
        Logger.e("toggleManifestText() -- start");
        if (contentView.getVisibility() == View.GONE) {
            titleView.setCompoundDrawables(null, null, mUpArrowDrawable, null);
            contentView.setVisibility(View.VISIBLE);
            Logger.e("toggleManifestText() -- start animation");
        } else {
            titleView.setCompoundDrawables(null, null, mDownArrowDrawable, null);
            contentView.setVisibility(View.GONE);
        }
    }
}
