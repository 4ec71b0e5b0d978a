/*
 * Shows the user's train ticket orders, which are fetched again on every resume through a
 * SEARCH_ORDERS call keyed by the app's uid. The controller callbacks (succeed, fail and
 * occurException) end the loading indicator. Then they either fill the list, show the empty or
 * login panel, or toast an error. Tapping an order opens the uncomplete or complete detail screen,
 * depending on the order's completion flag, and passes the order under "select_order". When the
 * screen is opened with EXTRA_IS_FROM_ORDER_SUCCESS set to true, back navigation goes to the home
 * screen instead of the previous one.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.UserLoginActivity;
import cn.jalvetix.matrix.model.IkaTrainOrderStatus;
import cn.jalvetix.matrix.train.control.TrainAgentController;

import com.actionbarsherlock.view.MenuItem;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.matrix.train.domain.MatrixOrderInfo;
import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;
import com.jalvetix.matrix.train.response.OrderBulkSearchResponse;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TFIkaOrderListActivity extends BaseActivity implements ControllerListener<OrderBulkSearchResponse>, View.OnClickListener {

    /**
     * Intent extra key read in initData; TFIkaSubmitOrderSuccessActvity sets it to true when it
     * opens this screen.
     */
    public static final String EXTRA_IS_FROM_ORDER_SUCCESS = "is_from_success";

    private ListView mListView;
    /**
     * Created once in initView and kept for the activity's life; the item click handler reads rows
     * from its mOrderList by position.
     */
    private TFIkaOrderListAdapter mListAdapter;
    private View mNoRecordLayout;
    private boolean mIsLoad = true;

    //登录按钮所在界面
    private View mLoginLayout;
    //登录按钮
    private Button mLoginButton;
    //是否是从预订成功后跳转过来的
    private boolean mIsFromSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tf_ika_order_list);

        initData();

        initView();
    }

    @Override
    protected String getActionBarTitle() {
        return "火车票订单";
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mIsFromSuccess = getIntent().getBooleanExtra(EXTRA_IS_FROM_ORDER_SUCCESS, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /*
     * 从预订成功界面进入时，返回首页
     */
    @Override
    public void onBackPressed() {
        // With the flag set, CLEAR_TOP plus SINGLE_TOP brings an existing HomeActivity in the task
        // forward and drops the activities above it; finish then removes this screen as well.
        if (mIsFromSuccess) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading in onResume rather than onCreate refreshes the list each time the user comes
        // back from a detail or login screen.
        requestGetOrderList();
    }

    @Override
    protected void onStart() {
        super.onStart();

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

    private void initView() {
        mListView = (ListView)findViewById(R.id.order_list);
        mNoRecordLayout = findViewById(R.id.order_no_record_layout);
        mListAdapter = new TFIkaOrderListAdapter();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到订单详情
                MatrixOrderInfo order = mListAdapter.mOrderList.get(position);
                // The position indexes mOrderList directly, which matches the list rows because
                // getCount returns that list's size.
                if (isUncompleteOrder(order)) {
                    Intent intent = new Intent(TFIkaOrderListActivity.this, TFUncompleteOrderDetailActivity.class);
                    intent.putExtra("select_order", order);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TFIkaOrderListActivity.this, TFCompleteOrderDetailActivity.class);
                    intent.putExtra("select_order", order);
                    startActivity(intent);
                }
            }
        });

        mLoginLayout = findViewById(R.id.login_layout);
        mLoginButton = (Button)findViewById(R.id.login_button);

        mLoginButton.setOnClickListener(this);
    }

    /**
     * 是否是未完成的订单
     */
    private boolean isUncompleteOrder(MatrixOrderInfo order) {
        // Any value other than exactly "Y", including null, counts as uncomplete, so orders with
        // no flag open the uncomplete detail screen.
        return !"Y".equals(order.getIsComplete());
    }

    private void requestGetOrderList() {
        Logger.e("requestGetOrderList() -- mApp.getUid is " + mApp.getUid());
        showLoading();

        // The activity is passed as the ControllerListener, so the result arrives in succeed, fail
        // or occurException.
        TrainAgentController.call(TrainClientService.MatrixService.SEARCH_ORDERS, this, mApp.getUid());
    }

    @Override
    public void succeed(final OrderBulkSearchResponse response) {
        endLoading();

        List<MatrixOrderInfo> orders = response.getOrders();
        TrainUserLoginStatus loginStatus = MatrixCache.getTrainLoginStatus();
        // Three outcomes, each leaving exactly one of the three views visible: a null or empty
        // list while logged out shows the login panel, a null or empty list otherwise shows the
        // no-record panel, and a non-empty list shows the list.
        if (orders == null || orders.isEmpty()) {
            if (loginStatus == TrainUserLoginStatus.LOGOUT) {
                mNoRecordLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.VISIBLE);
            } else {
                mNoRecordLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.GONE);
            }
        } else {
            mNoRecordLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mLoginLayout.setVisibility(View.GONE);

            mListAdapter.setData(orders);
            // The same adapter instance is attached again after each successful load, with its
            // contents already replaced by setData.
            mListView.setAdapter(mListAdapter);
        }

    }

    @Override
    public void fail(final int code, final String message, final OrderBulkSearchResponse response) {
        endLoading();

        // A server message is shown when present; an empty or null message falls back to the
        // generic network error string.
        if (StringUtils.isNotEmpty(message)) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void occurException(final Exception e) {
        endLoading();

        Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
    }

    private class TFIkaOrderListAdapter extends BaseAdapter {

        /**
         * Final, so setData replaces its contents instead of the reference, and the click
         * handler's reference always sees the current rows.
         */
        private final List<MatrixOrderInfo> mOrderList = new ArrayList<>();

        /**
         * A null argument clears the rows; otherwise the old rows are cleared, the given orders
         * are added in order, and the view is notified.
         */
        private void setData(final List<MatrixOrderInfo> orders) {
            if (orders == null) {
                mOrderList.clear();
            } else {
                mOrderList.clear();
                mOrderList.addAll(orders);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mOrderList.size();
        }

        @Override
        public Object getItem(final int position) {
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Every row reports id 0, so callers rely on the position instead, as the click
            // handler does.
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            View view = null;
            // A recycled row view is reused; its ViewHolder is cached in the tag, so the
            // findViewById lookups run once per inflated row.
            if (convertView == null) {
                view = LayoutInflater.from(TFIkaOrderListActivity.this).inflate(R.layout.tf_ika_order_list_item, null);
            } else {
                view = convertView;
            }
            viewHolder = (ViewHolder)view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.mTrainNumberText = (TextView)view.findViewById(R.id.train_number_text);
                viewHolder.mFromStationText = (TextView)view.findViewById(R.id.from_station);
                viewHolder.mToStationText = (TextView)view.findViewById(R.id.to_station_text);
                viewHolder.mPriceText = (TextView)view.findViewById(R.id.price_text);

                viewHolder.mOrderNumberText = (TextView)view.findViewById(R.id.order_number_text);
                viewHolder.mOrderStatusText = (TextView)view.findViewById(R.id.order_status_text);
                viewHolder.mOrderNumberTitle = (TextView)view.findViewById(R.id.order_number_title);

                view.setTag(viewHolder);
            }

            MatrixOrderInfo orderInfo = mOrderList.get(position);
            //初始化火车票列表数据
            List<MatrixOrderInfo.Ticket> tickets = orderInfo.getTickets();
            // Only the first ticket is shown; when the order has no tickets, the train number and
            // station texts are left unchanged.
            if (tickets != null && !tickets.isEmpty()) {
                MatrixOrderInfo.Ticket ticket = tickets.get(0);
                viewHolder.mTrainNumberText.setText(ticket.getTrain_number());
                viewHolder.mFromStationText.setText(ticket.getFrom_station());
                viewHolder.mToStationText.setText(ticket.getTo_station());
            }

            StringBuilder priceBuilder = new StringBuilder();
            // The total price is appended as returned, so for example 120.5 is shown as ￥120.5.
            priceBuilder.append("￥").append(orderInfo.getTotalPrice());
            viewHolder.mPriceText.setText(priceBuilder.toString());

            if (StringUtils.isNotEmpty(orderInfo.getNumber())) {
                viewHolder.mOrderNumberTitle.setVisibility(View.VISIBLE);
                viewHolder.mOrderNumberText.setText(orderInfo.getNumber());
            } else {
                // INVISIBLE keeps the title's space so the row layout does not shift, and clearing
                // the number stops a recycled row from showing an earlier order's number.
                viewHolder.mOrderNumberTitle.setVisibility(View.INVISIBLE);
                viewHolder.mOrderNumberText.setText(null);
            }

            // Only exactly "N" gets the yellow style; "Y", null and any other value use the gray
            // style.
            if ("N".equals(orderInfo.getIsComplete())) {
                viewHolder.mOrderStatusText.setTextAppearance(TFIkaOrderListActivity.this, R.style.mx_second_level_train_status_yellow);
            } else {
                viewHolder.mOrderStatusText.setTextAppearance(TFIkaOrderListActivity.this, R.style.mx_second_level_gray_text);
            }

            viewHolder.mOrderStatusText.setText(IkaTrainOrderStatus.getOrderStatusDesc(orderInfo.getStatus()));
            return view;
        }

        /**
         * Caches a row's views in the row's tag so they are looked up once.
         */
        private class ViewHolder {
            private TextView mTrainNumberText;
            private TextView mFromStationText;
            private TextView mToStationText;
            private TextView mPriceText;
            private TextView mOrderNumberText;
            private TextView mOrderStatusText;

            //说明"订单编号"几个字的TextView
            private TextView mOrderNumberTitle;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.login_button:
                displayLoginOptionDialog();
                break;

            default:
                break;
        }
    }

    private void displayLoginOptionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // The array index of each option is the which value checked in the click handler below.
        String[] options = new String[]{"12306账号登录", "达人账号登录"};
        dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.e("onClick() -- which is " + which);
                // Option 0 opens TFUserLoginActivity and finishes this screen. Option 1 opens
                // UserLoginActivity and keeps this screen, so coming back triggers the reload in
                // onResume. Both pass "from_order_list" as true.
                if (which == 0) {
                    Intent intent = new Intent(TFIkaOrderListActivity.this, TFUserLoginActivity.class);
                    intent.putExtra("from_order_list", true);
                    startActivity(intent);

                    finish();
                } else if (which == 1) {
                    Intent intent = new Intent(TFIkaOrderListActivity.this, UserLoginActivity.class);
                    intent.putExtra("from_order_list", true);
                    startActivity(intent);
                }
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }
}
