/*
 * Shows the reviews of the hotel selected in MatrixApplication as one page of a view pager. When
 * no response is stored yet, it requests reviews through service 23. The parsed response is kept
 * in mReviewAdapter, so when the view is rebuilt the list or the empty message is shown again
 * without a new request. Results are drawn only while isActive is true, and getIndex reports the
 * page index passed to newInstance.
 */
package cn.jalvetix.matrix.hotel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.AbsViewPagerFragment;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.hotel.service.HotelReviewService;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.adapter.hotel.HotelReviewListAdapter;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.param.hotel.MTHotelReviewParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelReviewAdapter;
import cn.jalvetix.matrix.service.ServiceFactory;

public final class HotelReviewFragment extends AbsViewPagerFragment
    implements NetworkManager.OnHttpDownloadListener {

    private MatrixApplication mApp;
    private HotelItem mHotelItem;

    private HotelReviewService mHotelReviewService;
    private int mHotelReviewTaskID = -1;
    /**
     * Last parsed response, which stays null until the first download completes. Its code "0"
     * marks success and decides, in onActivityCreated, whether the list or the empty message is
     * shown.
     */
    private HotelReviewAdapter mReviewAdapter = null;

    private ListView mListView;
    private View mNoRecordLayout;
    private HotelReviewListAdapter mListAdapter;
    /**
     * Page index read from the arguments. It is -1 before onAttach and after onDetach.
     */
    private int mIndex = -1;

    private boolean isActive = true;

    /**
     * Stores the page index in the arguments, which onAttach reads back.
     */
    public static HotelReviewFragment newInstance(int index) {
        HotelReviewFragment hotelRoomlistFragment = new HotelReviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        hotelRoomlistFragment.setArguments(bundle);

        return hotelRoomlistFragment;
    }

    @Override
    public void addTouchViews() {

    }

    @Override
    public void removeTouchViews() {

    }

    /**
     * initData must run before the ListView gets its adapter, because it creates mListAdapter. The
     * loading view is hidden here and shown again only if a request is started.
     */
    private void initView() {
        initData();
        endLoading();
        mNoRecordLayout = getView().findViewById(R.id.comment_no_record_layout);
        mListView = (ListView) getView().findViewById(R.id.comment_list);
        mListView.setAdapter(mListAdapter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIndex = bundle.getInt("index", -1);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIndex = -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApp = (MatrixApplication) getActivity().getApplication();
        initView();
        // There are three cases: with no stored response a request is started, a stored successful
        // response is redrawn, and a stored failed response shows the empty message.
        if (mReviewAdapter == null) {
            getHotelReview();
        } else if ("0".equals(mReviewAdapter.getCode())) {
            getHotelReviewDone();
        } else {
            displayNoRecordText();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hotelfinder_hotel_comment, container, false);
    }

    private void initData() {
        isActive = true;
        mHotelItem = mApp.getSelectedHotelItem();
        // A new list adapter is built each time the view is created. It is seeded with the stored
        // response, which may still be null.
        mListAdapter = new HotelReviewListAdapter(mReviewAdapter, getActivity());

    }

    private void getHotelReview() {
        showLoading();
        if (mHotelReviewService == null) {
            mHotelReviewService = (HotelReviewService) ServiceFactory.instance()
                    .createService(23);
        }
        // The service is created once and reused. The returned task id is what onHttpDownLoadDone
        // matches against.
        mHotelReviewTaskID = mHotelReviewService.getDataFromService(new MTHotelReviewParams(mApp.getUid(), mHotelItem.getId()), this,
                null);
    }

    private void getHotelReviewFailed() {
        endLoading();
        if (isActive) {
            mListAdapter.setData(null);
            mListAdapter.notifyDataSetChanged();
            displayNoRecordText();
        }
    }

    private void getHotelReviewDone() {
        endLoading();
        if (isActive) {
            // A null or empty list is treated the same as having no reviews.
            if (mReviewAdapter.getList() == null || mReviewAdapter.getList().isEmpty()) {
                displayNoRecordText();
            } else {
                displayReviewList();
                mListAdapter.setData(mReviewAdapter);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the first adapter in the service's downloaded data is used. A result other than
     * "Success", or a code other than "0", clears the list and shows the empty message.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        if (taskId == mHotelReviewTaskID) {
            if ("Success".equals(result)) {
                mReviewAdapter = mHotelReviewService.getDownloadAdapterData().get(0);
                if ("0".equals(mReviewAdapter.getCode())) {
                    getHotelReviewDone();
                } else {
                    getHotelReviewFailed();
                }
            } else {
                getHotelReviewFailed();
            }
        }
    }

    /**
     * Both loading helpers do nothing while the fragment has no view.
     */
    public void showLoading() {
        if (getView() != null) {
            View loadingView = getView().findViewById(R.id.loading_view);
            TextView view = (TextView) loadingView.findViewById(R.id.loading_text);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void endLoading() {
        if (getView() != null) {
            getView().findViewById(R.id.loading_view).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty message in place of the list, and displayReviewList does the reverse.
     */
    private void displayNoRecordText() {
        mNoRecordLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void displayReviewList() {
        mNoRecordLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

}
