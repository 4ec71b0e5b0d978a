/*
 * Lets the user pick a region of the selected city and returns the chosen LocationItem to the
 * caller. With no "region_list" extra it asks RegionService for the city's regions and fills the
 * list in onHttpDownLoadDone; with that extra it shows the given regions directly. Both paths run
 * through filterRegionList, which fills mRegions, and then displayRegionList binds it. Tapping a
 * LocationGroup opens another instance of this activity for the group's regions. A RESULT_OK from
 * that child is passed back up and finishes this one, so a pick at any depth unwinds every level
 * to the first caller.
 */
package cn.jalvetix.matrix.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.adapter.RegionListAdapter;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.CommonTools;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.LocationGroup;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.Region;
import cn.jalvetix.matrix.model.param.MTRegionListParams;
import cn.jalvetix.matrix.model.parser.adapter.RegionAdapter;
import cn.jalvetix.matrix.service.RegionService;
import cn.jalvetix.matrix.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class RegionListActivity extends BaseActivity implements
        NetworkManager.OnHttpDownloadListener {

    private static final String TAG = RegionListActivity.class.getSimpleName();
    /**
     * Request code for the nested instance opened when a group is tapped.
     */
    private static final int REQUEST_REGION_LIST = 1;

    private ListView mRegionListView;
    private TextView mNoRecordText;

    private Intent mIntent;

    private RegionService mRegionService;
    private RegionAdapter mRegionAdapter;
    /**
     * Stays -1 until a request starts; holds the task id that onHttpDownLoadDone must match before
     * it treats a callback as this screen's result.
     */
    private int mRegionServiceId = -1;

    /**
     * Filtered list bound to the ListView; click positions index into it, so it must be the same
     * list handed to RegionListAdapter.
     */
    private ArrayList<Region> mRegions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_list);

        // Must be set before initRegionList, which reads the "region_list" extra from it.
        mIntent = getIntent();
        initView();
        initRegionList();
        superInitView();
    }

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

    private void initView() {
        mRegionListView = (ListView) findViewById(R.id.region_list);
        mRegionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into mRegions because displayRegionList builds the
                // adapter from that list.
                Region region = mRegions.get(position);
                if (region instanceof LocationGroup) {
                    LocationGroup locationGroup = (LocationGroup) region;
                    // Copies the group's regions into an ArrayList so they travel as a
                    // Serializable extra, which initRegionList in the child reads back.
                    ArrayList<Region> regions = new ArrayList<Region>();
                    regions.addAll(locationGroup.getRegions());
                    Intent intent = new Intent(RegionListActivity.this, RegionListActivity.class);
                    intent.putExtra("region_list", regions);
                    intent.putExtra("region_name", locationGroup.getName());
                    // The child's answer comes back through onActivityResult.
                    startActivityForResult(intent, REQUEST_REGION_LIST);
                } else {
                    // Leaf entry: returned under "selected_region" with RESULT_OK, and this level
                    // closes.
                    LocationItem locationItem = (LocationItem) region;
                    Intent intent = new Intent();
                    intent.putExtra("selected_region", locationItem);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mNoRecordText = (TextView) findViewById(R.id.no_record_text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is forwarded, with the child's data unchanged, so a pick made deeper
        // reaches the first caller. If the child was left without a pick, this level stays open so
        // another entry can be chosen.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void initRegionList() {
        // for sub region list
        List<Region> regions = (ArrayList<Region>) mIntent.getSerializableExtra("region_list");
        MatrixApplication application = (MatrixApplication)getApplication();
        if (regions == null && application.getmSelectedCity() != null) {
            // first request region list
            String cityId = application.getmSelectedCity().getId();
            String userId = application.getUid();
            requestRegionList(cityId,userId);
        } else if (regions == null || regions.isEmpty()) {
            displayNoRecordText();
        } else {
            filterRegionList(regions);
            displayRegionList();
        }
    }

    /**
     * Rebuilds mRegions from scratch. A LocationItem is kept when at least one of lat or lon is
     * non-empty, and every other Region is kept without checking its children. For example, lat ""
     * with lon "121.4" is kept, while both empty is dropped. Null or empty input leaves mRegions
     * empty. If every item is dropped, the list is shown empty rather than the no-record text.
     */
    private void filterRegionList(List<Region> regions) {
        mRegions = new ArrayList<Region>();

        if (regions != null && !regions.isEmpty()) {
            for (Region region : regions) {
                if (region instanceof LocationItem) {
                    if (!StringUtils.isTextEmpty(((LocationItem) region).getLat())
                        || !StringUtils.isTextEmpty(((LocationItem) region).getLon())) {
                        mRegions.add(region);
                    }
                } else {
                    mRegions.add(region);
                }
            }
        }
    }

    private void requestRegionList(String cityId, String userId) {

        // Created once and reused for later requests from this activity.
        if (mRegionService == null) {
            mRegionService = (RegionService) ServiceFactory.instance().createService(36);
        }

        // Stays visible until onHttpDownLoadDone gets the matching task id and calls endLoading.
        showLoading();

        MTRegionListParams params = new MTRegionListParams(cityId,userId);

        // The activity receives the download callback and the service acts as its own parse
        // listener. The returned id is kept for matching.
        mRegionServiceId = mRegionService.getDataFromService(params, this, mRegionService);
    }

    @Override
    public void onHttpDownLoadDone(int taskID, String isSuccess) {

        // Callbacks carrying another task id are ignored, and the loading indicator stays up.
        if (mRegionServiceId == taskID) {
            endLoading();
            mRegionAdapter = mRegionService.getDownloadAdapterData().get(0);
            // An error here is a transport or parse failure, a missing adapter, or a server code
            // other than "0".
            boolean isError = isError(isSuccess,mRegionAdapter);
            if (isError) {
                // error and notice dialog
                CommonTools.showNoticeDialog(this,
                        getString(R.string.notice_information_title),
                        getString(R.string.gain_data_error_infor));
            } else {
                // A successful reply with a null or empty list shows the no-record text instead of
                // an empty list.
                if (isRegionsEmpty(mRegionAdapter)) {
                    displayNoRecordText();
                } else {
                    List<Region> regions = new ArrayList<Region>();
                    regions.addAll(mRegionAdapter.getList());
                    filterRegionList(regions);
                    displayRegionList();
                }
            }
        }
    }

    private void displayNoRecordText() {
        mNoRecordText.setVisibility(View.VISIBLE);
        mRegionListView.setVisibility(View.GONE);
    }

    private void displayRegionList() {
        mRegionListView.setVisibility(View.VISIBLE);
        mNoRecordText.setVisibility(View.GONE);

        mRegionListView.setAdapter(new RegionListAdapter(this, mRegions));
    }

    private boolean isRegionsEmpty(RegionAdapter regionAdapter) {
        boolean isEmpty = false;
        if (regionAdapter.getList() == null || regionAdapter.getList().isEmpty()) {
            isEmpty = true;
        }

        return isEmpty;
    }

    /**
     * The checks run in order. isSuccess must equal "Success" exactly, so null counts as an error;
     * then the adapter must be non-null; then its code must be "0". For example, code "1" with
     * isSuccess "Success" gives true, and the notice dialog is shown.
     */
    private boolean isError(String isSuccess,RegionAdapter regionAdapter) {

        boolean isError = false;

        if (!"Success".equals(isSuccess)) {

            isError = true;
        } else if (regionAdapter == null) {

            isError = true;
        } else if (!"0".equals(regionAdapter.getCode())) {
            isError = true;
        }

        return isError;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.mx_hot_place_title);
    }
}
