/*
 * Shows one hotel in a three-page pager (rooms, general info, reviews) and lets the user favorite
 * it or share it from the action bar. The hotel comes from the application's selected item, and
 * initData starts a detail request whose parsed reply fills in the hotel's coordinates, address,
 * image and star rating. Favorite state is kept in a local DAO; checking, saving and deleting each
 * run on a background thread and report back through mFavoriteHandler. The handler updates
 * mIsFavorite and mIsFavoriteProcessing on the handler's thread and asks for the menu to be
 * redrawn, so the favorite icon follows the stored state.
 */
package cn.jalvetix.matrix.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jalvetix.matrix.AbsViewPagerFragment;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BasePagerActivity;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.hotel.fragment.HotelInfoFragment;
import cn.jalvetix.matrix.hotel.fragment.HotelMemberRoomListFragment;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.dao.CityDao;
import cn.jalvetix.matrix.model.dao.HotelFavoriteDao;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.param.hotel.MTHotelDetailParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelDetailAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelDetailParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class HotelDetailActivity extends BasePagerActivity implements NetworkManager.OnDataParseListener,
        NetworkManager.OnHttpDownloadListener {

    private static final String TAG = HotelDetailActivity.class.getSimpleName();

    /** 收藏成功 */
    private static final int FAVORITE_SUCCESS = 3;
    /** 收藏失败 */
    private static final int FAVORITE_FAIL = 4;
    /** 取消收藏成功 */
    private static final int CANCEL_FAVORITE_SUCCESS = 5;
    /** 取消收藏失败 */
    private static final int CANCEL_FAVORITE_FAIL = 6;
    /** 正在读收藏记录 */
    private static final int WAITING_LOAD_FAVORITE_INFO = 7;
    /** 状态：收藏 */
    private static final int STATUS_FAVORITE = 1;
    /** 状态：未收藏 */
    private static final int STATUS_UN_FAVORITE = 2;

    /**
     * Separate log tag for tracing how the hotel address flows from the detail reply into the item
     * and the share text.
     */
    private static final String TAG_ADDRESS = "matrix_address";

    private HotelFavoriteDao dao;

    /**
     * Id returned by the service for the detail request; callbacks whose id differs are ignored,
     * and -1 means no request has been made yet.
     */
    private int mHotelDetailTask = -1;

    private BasicSimpleService mHotelDetailService;
    private HotelItem mHotelItem;

    /**
     * Filled by onDataParse from the XML reply, and replaced on every parse; it stays null until
     * the first reply arrives, which is why makeHotelFavorite checks it for null.
     */
    private HotelDetailAdapter mHotelDetailAdapter;

    private MenuItem favMenuItem;
    // 是否收藏状态
    private boolean mIsFavorite;
    /**
     * Set to true when a background favorite check, save or delete starts, and cleared only by a
     * STATUS_FAVORITE or STATUS_UN_FAVORITE message; while it is true, taps on the favorite item
     * only show a wait toast.
     */
    private boolean mIsFavoriteProcessing;
    /**
     * Read from the "extra_is_from_favorite" intent extra (default false); when true, removing the
     * favorite asks for confirmation first.
     */
    private boolean mIsFromFavorite;

    /**
     * Created as a field with the no-argument constructor, so it is bound to the looper of the
     * thread that builds the activity; the worker threads post what codes here instead of touching
     * views. The result codes 3 to 6 and the status codes 1 and 2 share one what space, so their
     * values must stay distinct.
     */
    private Handler mFavoriteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STATUS_UN_FAVORITE) {
                mIsFavoriteProcessing = false;
                mIsFavorite = false;
                getSherlock().dispatchInvalidateOptionsMenu();
            } else if (msg.what == STATUS_FAVORITE) {
                mIsFavoriteProcessing = false;
                mIsFavorite = true;
                getSherlock().dispatchInvalidateOptionsMenu();
            } else if (msg.what == FAVORITE_SUCCESS) {
                LogUtils.d(TAG, "favorite_success");
                Toast.makeText(HotelDetailActivity.this, R.string.favorite_success_message, Toast.LENGTH_SHORT)
                        .show();
                // Each result code shows its toast and then posts a status code, so the flag and
                // icon update in a second message; a success or a failed cancel ends in the
                // favorite state.
                this.sendEmptyMessage(STATUS_FAVORITE);
            } else if (msg.what == FAVORITE_FAIL) {
                LogUtils.d(TAG, "favorite_fail");
                Toast.makeText(HotelDetailActivity.this, R.string.favorite_fail_message, Toast.LENGTH_SHORT).show();
                this.sendEmptyMessage(STATUS_UN_FAVORITE);
            } else if (msg.what == CANCEL_FAVORITE_SUCCESS) {
                LogUtils.d(TAG, "cancel_favorite_success");
                Toast.makeText(HotelDetailActivity.this, R.string.cancel_favorite_success_message, Toast.LENGTH_SHORT)
                        .show();
                this.sendEmptyMessage(STATUS_UN_FAVORITE);
            } else if (msg.what == CANCEL_FAVORITE_FAIL) {
                LogUtils.d(TAG, "cancel_favorite_fail");
                Toast.makeText(HotelDetailActivity.this, R.string.cancel_favorite_fail_message, Toast.LENGTH_SHORT)
                        .show();
                this.sendEmptyMessage(STATUS_FAVORITE);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Starts the screen with no extras, so mIsFromFavorite is false and the hotel shown is
     * whatever the application currently holds as the selected hotel.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, HotelDetailActivity.class);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        mApplication = (MatrixApplication) getApplication();
        super.onCreate(savedInstanceState);
        // checkFavoriteStatus dereferences mHotelItem and dao, which initData assigns, so both
        // must already be set when this line runs.
        checkFavoriteStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem favMenuItem = menu.add(getString(R.string.mx_fav));
        favMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // When the hotel is already a favorite, the item shows the unfavorite icon, so a tap
        // removes it; otherwise it shows the favorite selector.
        if (mIsFavorite) {
            favMenuItem.setIcon(R.drawable.mx_unfav_normal);
        } else {
            favMenuItem.setIcon(R.drawable.mx_fav_selector);
        }
        favMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (mIsFavoriteProcessing) {
                    Toast.makeText(HotelDetailActivity.this, R.string.mx_wait_load_fav_data, Toast.LENGTH_LONG).show();
                    return true;
                }
                if (!mIsFavorite) {
                    makeHotelFavorite(mHotelItem);
                } else {
                    // Removal opened from the favorites list goes through a confirmation dialog;
                    // anywhere else the record is deleted at once.
                    if (mIsFromFavorite) {
                        showCancelFavoriteDialog();
                    } else {
                        cancelFavoriteHotel(mHotelItem);
                    }
                }
                return true;
            }
        });

        MenuItem shareMenuItem = menu.add(getString(R.string.mx_share_menu_title))
                .setIcon(R.drawable.mx_share_normal);
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ShareActionProvider actionProvider = new ShareActionProvider(getSupportActionBar().getThemedContext());
        actionProvider.setShareIntent(createShareIntent());
        // The text is built when a share target is picked rather than in createShareIntent, so an
        // address set by a later detail reply is included.
        ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener() {

            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                // target app change shareIntent info
                if (StringUtils.isTextEmpty(mHotelItem.getAddress())) {
                    intent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.main_hotel_share_content_no_address, mHotelItem.getName()));
                } else {
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.main_hotel_share_content,
                            mHotelItem.getName(), mHotelItem.getAddress()));
                }
                // The listener starts the chosen activity itself and returns true.
                startActivity(intent);
                return true;
            }

        };
        actionProvider.setOnShareTargetSelectedListener(listener);
        shareMenuItem.setActionProvider(actionProvider);
        return true;

    }

    /**
     * Also refreshes mHotelItem from the application; a null hotel or an empty name falls back to
     * the base class title.
     */
    protected String getActionBarTitle() {
        mHotelItem = mApplication.getSelectedHotelItem();
        if (mHotelItem != null) {
            String actionBarTitle = mHotelItem.getName();
            if (!StringUtils.isTextEmpty(actionBarTitle)) {
                return actionBarTitle;
            }
        }
        return super.getActionBarTitle();
    }

    /**
     * Only the action and MIME type are set here; EXTRA_TEXT is added later in
     * onShareTargetSelected.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        LogUtils.d(TAG_ADDRESS, "createShareIntent is  -- mHotelItem.getAddress() is "
                + mHotelItem.getAddress());
        return shareIntent;
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Needs mHotelDetailService and mHotelItem to be set, as initData does first; this activity is
     * passed as both the parse listener and the download listener, and the returned id is kept to
     * match their callbacks.
     */
    private void requestHotelDetail() {
        LogUtils.d(TAG_ADDRESS, "requestHotelDetail() -- start");
        // get data from server
        LogUtils.d(TAG, "requestHotelDetail() -- start");
        LogUtils.d(TAG, "requestHotelDetail() -- mHotelDetailService is " + mHotelDetailService);
        LogUtils.d(TAG, "requestHotelDetail() -- mApplication.getUid() is " + mApplication.getUid());
        LogUtils.d(TAG, "requestHotelDetail() -- mHotelItem is " + mHotelItem);
        mHotelDetailTask = mHotelDetailService.getDataFromService(new MTHotelDetailParams(mApplication.getUid(),
                mHotelItem.getId()), this, this);
        LogUtils.d(TAG_ADDRESS, "requestHotelDetail()-- mHotelDetailTask is " + mHotelDetailTask);

    }

    /**
     * If the DAO throws, hotel stays null, so the null branch below also runs and the un-favorite
     * status is posted.
     */
    private void checkFavoriteStatus() {
        LogUtils.d(TAG, "checkFavoriteStatus() -- start");
        final String hotelId = mHotelItem.getId();
        LogUtils.d(TAG, "checkFavoriteStatus() -- hotelId is " + hotelId);

        mIsFavoriteProcessing = true;
        new Thread() {

            @Override
            public void run() {
                HotelItem hotel = null;
                try {
                    hotel = dao.findItemById(mHotelItem.getId());
                } catch (Exception e) {
                    mFavoriteHandler.sendEmptyMessage(STATUS_UN_FAVORITE);
                }
                if (hotel == null) {
                    mFavoriteHandler.sendEmptyMessage(STATUS_UN_FAVORITE);
                } else {
                    mFavoriteHandler.sendEmptyMessage(STATUS_FAVORITE);
                }
            }

        }.start();
    }

    /**
     * Only type "2" gets the member room list; "1", "3" and any other value get the plain room
     * list at page 0. Info is always page 1 and reviews page 2, the same order that
     * getPagerViewTitles and onPageSelected assume.
     */
    @Override
    protected List<AbsViewPagerFragment> getPagerViewFragmentList() {
        List<AbsViewPagerFragment> viewPagerFragments = new ArrayList<AbsViewPagerFragment>();
        if ("1".equals(mHotelItem.getType())) {
            viewPagerFragments.add(HotelRoomListFragment.newInstance(0));
            setTouchIndex(1);
        } else if ("2".equals(mHotelItem.getType())) {
            viewPagerFragments.add(HotelMemberRoomListFragment.newInstance(0));
            setTouchIndex(1);
        } else if ("3".equals(mHotelItem.getType())) {
            viewPagerFragments.add(HotelRoomListFragment.newInstance(0));
            setTouchIndex(1);
        } else {
            viewPagerFragments.add(HotelRoomListFragment.newInstance(0));
            setTouchIndex(1);
        }
        viewPagerFragments.add(HotelInfoFragment.newInstance(1));
        viewPagerFragments.add(HotelReviewFragment.newInstance(2));
        return viewPagerFragments;
    }

    /**
     * Order matters: the DAO, service, flag and hotel must all be assigned before
     * requestHotelDetail, which uses the service and the hotel id, and the base initData runs only
     * after the request is sent.
     */
    protected void initData() {
        dao = (HotelFavoriteDao) DataBaseHelper.getInstance().getDao(HotelFavoriteDao.class);
        mApplication = (MatrixApplication) getApplication();

        mHotelDetailService = (BasicSimpleService) ServiceFactory.instance().createService(8);

        mIsFromFavorite = getIntent().getBooleanExtra("extra_is_from_favorite", false);

        mHotelItem = mApplication.getSelectedHotelItem();

        requestHotelDetail();
        super.initData();
    }

    /**
     * Returns three titles in the same order as the fragment list; every type branch gives the
     * same room-price title for page 0.
     */
    @Override
    protected List<String> getPagerViewTitles() {
        List<String> titles = new ArrayList<String>();
        if ("1".equals(mHotelItem.getType())) {
            titles.add(getString(R.string.detail_room_price));
        } else if ("2".equals(mHotelItem.getType())) {
            titles.add(getString(R.string.detail_room_price));
        } else if ("3".equals(mHotelItem.getType())) {
            titles.add(getString(R.string.detail_room_price));
        } else {
            titles.add(getString(R.string.detail_room_price));
        }

        titles.add(getString(R.string.detail_general_info));
        titles.add(getString(R.string.mx_title_comment));

        return titles;
    }

    @Override
    protected void initHeaderView() {
        if ((mHotelItem != null)) {

        }
    }

    private void showCancelFavoriteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notice);
        builder.setMessage(getString(R.string.cancel_favorite_confirm_message));
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

            // The positive button removes the favorite only after the dialog is dismissed; the
            // negative button has no listener, so the dialog just closes.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelFavoriteHotel(mHotelItem);
            }

        }).setNegativeButton(R.string.cancel, null);
        builder.create();
        builder.show();
    }

    /**
     * The menu passes mHotelItem, so the city and address edits made on hotelItem land on the same
     * object that is saved below.
     */
    private void makeHotelFavorite(final HotelItem hotelItem) {
        mIsFavoriteProcessing = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // With no city name, the application's selected city supplies id and name;
                    // with a name, the stored city of that name overwrites both, and an unknown
                    // name leaves them unchanged.
                    if (hotelItem.getCityName() == null) {
                        hotelItem.setCityId(mApplication.getmSelectedCity().getId());
                        hotelItem.setCityName(mApplication.getmSelectedCity().getName());
                    } else {
                        CityDao cityDao = (CityDao) DataBaseHelper.getInstance().getDao(CityDao.class);
                        LocationItem cityItem = cityDao.findItemByName(hotelItem.getCityName());
                        if (cityItem != null) {
                            hotelItem.setCityId(cityItem.getId());
                            hotelItem.setCityName(cityItem.getName());
                        }
                    }
                    // A hotel that still has no city id is not saved and reports failure.
                    if (hotelItem.getCityId() != null) {
                        // 地址为空时取详情接口返回的地址
                        if ((hotelItem.getAddress() == null || hotelItem.getAddress().length() == 0)
                                && mHotelDetailAdapter != null) {
                            hotelItem.setAddress(mHotelDetailAdapter.getAddress());
                        }
                        dao.saveItem(mHotelItem);
                        // Success is judged by reading the record back by id: null means the save
                        // did not take and failure is reported. Any exception, such as a missing
                        // selected city, also ends in FAVORITE_FAIL.
                        HotelItem item = dao.findItemById(mHotelItem.getId());
                        if (item == null) {
                            mFavoriteHandler.sendEmptyMessage(FAVORITE_FAIL);
                        } else {
                            mFavoriteHandler.sendEmptyMessage(FAVORITE_SUCCESS);
                        }
                    } else {
                        // 收藏失败提示
                        mFavoriteHandler.sendEmptyMessage(FAVORITE_FAIL);
                    }
                } catch (Exception e) {
                    mFavoriteHandler.sendEmptyMessage(FAVORITE_FAIL);
                }
            }
        }.start();
    }

    protected void cancelFavoriteHotel(final HotelItem hotelItem) {
        mIsFavoriteProcessing = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // As with saving, the record is read back after the delete; it is still found
                    // only if the delete failed, and that reports CANCEL_FAVORITE_FAIL.
                    dao.deleteItem(hotelItem);
                    HotelItem item = dao.findItemById(hotelItem.getId());
                    if (item == null) {
                        mFavoriteHandler.sendEmptyMessage(CANCEL_FAVORITE_SUCCESS);
                    } else {
                        mFavoriteHandler.sendEmptyMessage(CANCEL_FAVORITE_FAIL);
                    }
                } catch (Exception e) {
                    mFavoriteHandler.sendEmptyMessage(CANCEL_FAVORITE_FAIL);
                }
            }
        }.start();
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        LogUtils.d(TAG_ADDRESS, "onHttpDownLoadDone() -- start");
        LogUtils.d(TAG, "onDataParse() -- start");
        if (taskId == mHotelDetailTask) {
            if (!handleSubmitError(result)) {
                getHotelDetailDone();
            }
        }

    }

    /**
     * Runs only after handleSubmitError confirms a parsed reply with code "0", so
     * mHotelDetailAdapter is non-null here. The logo becomes the item's image, and the item is
     * marked as having its detail from the server.
     */
    private void getHotelDetailDone() {
        LogUtils.d(TAG_ADDRESS,
                "getHotelDetailDone() -- mHotelDetailAdapter.getAddress() is " + mHotelDetailAdapter.getAddress());
        mHotelItem.setLatitude(mHotelDetailAdapter.getLat());
        mHotelItem.setLongitude(mHotelDetailAdapter.getLon());
        mHotelItem.setAddress(mHotelDetailAdapter.getAddress());
        mHotelItem.setImg(mHotelDetailAdapter.getLogo());
        mHotelItem.setIsGetDetailFromServer(true);
        mHotelItem.setStar(mHotelDetailAdapter.getStarRating());
        LogUtils.d(TAG_ADDRESS, "getHotelDetailDone() -- mHotelItem.getAddress() is " + mHotelItem.getAddress());
    }

    /**
     * Returns true for any result other than "Success", including the null that onDataParse
     * returns on a parse error or a foreign id. A successful parse still counts as an error unless
     * the reply's code is exactly "0"; for example, code "1" logs the code and error description
     * and returns true.
     */
    private boolean handleSubmitError(String result) {
        LogUtils.d(TAG_ADDRESS, "handleSubmitError() -- start");
        LogUtils.d(TAG_ADDRESS, "handleSubmitError() -- result is " + result);
        boolean isError = false;
        if (!"Success".equals(result)) {
            isError = true;
        } else {
            if (!"0".equals(mHotelDetailAdapter.getCode())) {
                LogUtils.d(TAG_ADDRESS,
                        "handleSubmitError()-- mHotelDetailAdapter.getCode() is " + mHotelDetailAdapter.getCode());
                LogUtils.d(TAG_ADDRESS, "handleSubmitError() -- mHotelDetailAdapter.getErrorDescription() is "
                        + mHotelDetailAdapter.getErrorDescription());
                isError = true;
            }
        }
        return isError;
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        LogUtils.d(TAG_ADDRESS, "onDataParse() -- start");
        LogUtils.d(TAG_ADDRESS, "onDataParse() -- id is " + id);
        String result = null;
        if (id == mHotelDetailTask) {
            // netWorkRequest
            try {
                mHotelDetailAdapter = new HotelDetailAdapter();
                Xml.parse(is, Xml.Encoding.UTF_8, new HotelDetailParser(mHotelDetailAdapter));
                result = "Success";
                LogUtils.d(TAG_ADDRESS, "onDataParse() -- result is ERROR_NONE");
            } catch (IOException e) {
                LogUtils.d(TAG, "onDataParse() -- IOException");
                e.printStackTrace();
            } catch (SAXException e) {
                LogUtils.d(TAG, "onDataParse() -- SAXException");
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown--start");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d(TAG, "onKeyDown-- back");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed() -- start");
        // While the map is in full mode and a back-press listener is registered, back is handed to
        // that listener instead of leaving the screen.
        if (MatrixApplication.isMapFullMode && mApplication.getBackPressedInterceptListener() != null) {
            mApplication.getBackPressedInterceptListener().handle();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);
        // Page indexes follow getPagerViewFragmentList: 0 rooms, 1 overview, 2 reviews; any other
        // index logs no event.
        switch (index) {
        case 0:
            UmengUtil.onEvent(this, "hotel_room_type_click");
            break;
        case 1:
            UmengUtil.onEvent(this, "hotel_overview_click");
            break;
        case 2:
            UmengUtil.onEvent(this, "hotel_comment_click");
            break;
        }
    }

    // UMeng

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

}
