/*
 * Shows a person's location track on a map for a chosen time window, either the signed-in user's
 * own track or, when a "refId" extra is passed, another person's track. The two time fields feed a
 * query that fetches positions, draws them as a polyline, animates a marker along the path, and
 * then fetches stay points for a bottom sheet list. The whole flow goes through shared fields: the
 * point list, the last response, the time window and the sheet fragment. A stay point picked later
 * through setPositionsBean is drawn from the positions kept in mLocationInfoRes, so that call
 * needs a finished query first.
 */
package com.priralio.tanshu.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.priralio.tanshu.R;
import com.priralio.tanshu.base.BaseActivity;
import com.priralio.tanshu.bean.response.LocationInfoRes;
import com.priralio.tanshu.bean.response.StayPointRes;
import com.priralio.tanshu.datepicker.DateFormatUtils;
import com.priralio.tanshu.datepicker.TimePickerManager;
import com.priralio.tanshu.http.ApiCallBack;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.dialog.PermissionSettingDialogFragment;
import com.priralio.tanshu.ui.fragment.trace.HeightFragment;
import com.priralio.tanshu.ui.fragment.trace.TraceFragment;
import com.priralio.tanshu.util.LoadDialogUtils;
import com.priralio.tanshu.util.UserManager;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the time fields and the query button itself, so every clickable view in
 * initView routes into onClick.
 */
public class TraceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GuijiActivity";
    /**
     * 声明一个地图的实例
     */
    private AMap mAMap;

    /**
     * 地图控件
     */
    private MapView mapView;
    private TextView tv_start_time, tv_end_time, tv_start_time_tip, tv_end_time_tip;
    /**
     * 开始时间
     */
    private long mStartTime;

    /**
     * 结束时间
     */
    private long mEndTime;

    /**
     * 时间选择管理器
     */
    private TimePickerManager mTimeManager;

    /**
     * 时间选择界面
     */
    private ConstraintLayout cl_time;

    /**
     * 查询按钮
     */
    private ImageView iv_query;

    /**
     * 高德地图绘制的点
     */
    private List<LatLng> mAllPoints;

    /**
     * Empty or missing means the user's own track is shown; otherwise position and stay point
     * queries are made for this id.
     */
    private String mRefID;

    /**
     * Kept from the last successful query so setPositionsBean can pick the points inside a stay
     * interval without another request.
     */
    private LocationInfoRes mLocationInfoRes;

    /**
     * 记录最后一个点的经纬度
     */
    private double mLastLong, mLastLat;

    /**
     * 底部sheet布局
     */
    private ConstraintLayout llBottomSheet;

    /**
     * 底部sheet
     */
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * 轨迹界面
     */
    private TraceFragment traceFragment;

    /**
     * Nothing in this class assigns it, so the startLocation call in onClick only runs if
     * something else sets it.
     */
    public AMapLocationClient mLocationClient = null;
    //轨迹线
    private Polyline mPolyline;
    /**
     * Created once, on the first track with at least two points, and reused for later queries;
     * destroyed in onDestroy.
     */
    private MovingPointOverlay smoothMarker;
    private Marker marker;
    /**
     * Which time field was opened last: 1 for start, 2 for end. When the span is too long, the
     * query clamps the other field so the last edit stays as picked.
     */
    private int type = 1;

    /**
     * 静止点数据集合
     */
    ArrayList<StayPointRes.PositionsBean> stayPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guiji_layout);
        MobclickAgent.onEvent(mActivity, "trace");
        mapView = findViewById(R.id.mapView);
        // MapView has to get onCreate with the saved state before getMap is called; the other
        // lifecycle overrides below pass the remaining callbacks on in the same way.
        mapView.onCreate(savedInstanceState);

        if (mAMap == null) {
            mAMap = mapView.getMap();
            UiSettings uiSettings = mAMap.getUiSettings();
            //隐藏定位按钮
            uiSettings.setMyLocationButtonEnabled(false);
            //隐藏缩放控件
            uiSettings.setZoomControlsEnabled(false);
        }
        mAllPoints = new ArrayList<>();
        mRefID = getIntent().getStringExtra("refId");
        String geo = getIntent().getStringExtra("geo");
        RelativeLayout rlToolBar = findViewById(R.id.toolbar);
        cl_time = findViewById(R.id.cl_time);
        if (!TextUtils.isEmpty(mRefID)) {
            initToolBar(rlToolBar, getString(R.string.ta_guiji));
        } else {
            initToolBar(rlToolBar, getString(R.string.my_guiji));
        }
        if (!TextUtils.isEmpty(geo)) {
            // The extra is read as "longitude,latitude". For "116.3,39.9" the comma is at 5,
            // giving lng "116.3" and lat "39.9". A comma at index 0 or 1 skips the block, and a
            // parse failure is caught, so the map then keeps its default camera.
            int i = geo.indexOf(",");
            if (i > 1) {
                String lng = geo.substring(0, i);
                String lat = geo.substring(i + 1);
                try {
                    mLastLong = Double.parseDouble(lng);
                    mLastLat = Double.parseDouble(lat);
                    LatLng lastLatLng = new LatLng(mLastLat, mLastLong);
                    //画出终点位置
                    addMarker(mLastLong, mLastLat, R.mipmap.ic_trace_end);
                    // Zoom 17, tilt 0 and bearing 30 center the view on the given end point before
                    // any track is loaded.
                    CameraPosition cameraPosition = new CameraPosition(lastLatLng, 17, 0, 30);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    mAMap.moveCamera(cameraUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        init();
        initView();
        initBottomSheet();
        mEndTime = System.currentTimeMillis();
        // 1000*60*60*5 is 18,000,000 ms, five hours, and still fits in an int before it is widened
        // to long.
        mStartTime = mEndTime - 1000 * 60 * 60 * 5;
        //默认开始时间为当前时间之前五个小时。
        String s = DateFormatUtils.long2Str(mStartTime, "yyyy-MM-dd HH:mm");
        String e = DateFormatUtils.long2Str(mEndTime, "yyyy-MM-dd HH:mm");
        tv_start_time.setText(s);
        tv_end_time.setText(e);
    }

    @Override
    public void onBackPressed() {
        // While the sheet is expanded, Back collapses it rather than leaving the screen; any other
        // state, or no sheet, falls through to the default.
        if (bottomSheetBehavior != null) {
            int state = bottomSheetBehavior.getState();
            if (state != BottomSheetBehavior.STATE_EXPANDED)
                super.onBackPressed();
            else
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else
            super.onBackPressed();
    }

    private void initBottomSheet() {
        llBottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // Peek height 0 and hidden state keep the sheet off screen until stay points arrive;
        // getStayPoints raises the peek height later.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(false);
        //设置状态
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        ViewGroup.LayoutParams layoutParams = llBottomSheet.getLayoutParams();
        int height = ScreenUtils.getScreenHeight();
        // The sheet takes 62% of the screen height, for example 1240 px on a 2000 px screen.
        layoutParams.height = (int) (height * 0.62);
        llBottomSheet.setLayoutParams(layoutParams);
        RadioGroup radioGroup = llBottomSheet.findViewById(R.id.radio_group);
        // Each radio choice replaces whatever fragment is in fl_container, so only one of the two
        // pages exists at a time.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_trace://静止界面
                    // Kept, so that a later query updates the list that is shown.
                    traceFragment = TraceFragment.newInstance(stayPoints);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, traceFragment).commit();
                    break;
                case R.id.rb_height://海拔
                    // A new HeightFragment is built on every switch, and no reference to it is
                    // kept.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new HeightFragment()).commit();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 标记图标
     *
     * @param longitude
     * @param latitude
     */
    private void addMarker(double longitude, double latitude, int icon) {
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        // The resource is decoded to a Bitmap each call, and the marker is added without a stored
        // reference, so it stays on the map for the life of the activity.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        mAMap.addMarker(options);
    }

    /**
     * 1开始 2结束
     *
     * @param time
     * @param pickType
     */
    private void updateTimeView(String time, int pickType) {
        // The picker returns text in "yyyy-MM-dd HH:mm", so minutes are the finest step and
        // seconds are dropped from the stored millis.
        long millis = DateFormatUtils.str2Long(time, "yyyy-MM-dd HH:mm");
        // Any pickType other than 1 or 2 changes nothing.
        if (pickType == 1) {
            mStartTime = millis;
            tv_start_time.setText(time);
        } else if (pickType == 2) {
            mEndTime = millis;
            tv_end_time.setText(time);
        }
    }

    private void initView() {
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_start_time_tip = findViewById(R.id.tv_start_time_tip);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_end_time_tip = findViewById(R.id.tv_end_time_tip);
        iv_query = findViewById(R.id.iv_query);

        tv_start_time.setOnClickListener(this);
        tv_start_time_tip.setOnClickListener(this);
        tv_end_time_tip.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        iv_query.setOnClickListener(this);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        if (mAMap == null) {
            mAMap = mapView.getMap();
        }
    }

    @Override
    public void onClick(View v) {
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
        switch (v.getId()) {
            case R.id.iv_query:
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.showShort("请先登录");
                    oneButtonLogin();
                    return;
                }
                // A reversed window is reset to the 24 hours before the end time; the span is then
                // exactly 86,400,000 ms, so the next check, which uses a strict greater-than, does
                // not fire again.
                if (mStartTime > mEndTime) {
                    ToastUtils.showLong("开始时间必须早于结束时间");
                    mStartTime = mEndTime - 1000 * 60 * 60 * 24;
                    String s = DateFormatUtils.long2Str(mStartTime, "yyyy-MM-dd HH:mm");
                    tv_start_time.setText(s);
                }
                // Example with type 1: start at 00:00 on day one and end at 12:00 on day two is 36
                // hours, so the end is moved to 00:00 on day two. With type 2 the start is moved
                // back instead.
                if (mEndTime - mStartTime > 86400000) {//查询时间区间不能大于一天。
                    ToastUtils.showLong("时间跨度不能大于24小时");
                    if (type == 1) {
                        mEndTime = mStartTime + 1000 * 60 * 60 * 24;
                        String s = DateFormatUtils.long2Str(mEndTime, "yyyy-MM-dd HH:mm");
                        tv_end_time.setText(s);
                    } else {
                        mStartTime = mEndTime - 1000 * 60 * 60 * 24;
                        String s = DateFormatUtils.long2Str(mStartTime, "yyyy-MM-dd HH:mm");
                        tv_start_time.setText(s);
                    }
                }
                //点击查询轨迹之前需要清除点的集合，防止重复绘制
                mAllPoints.clear();
                // The query path depends on mRefID: own positions without an id, the other
                // person's positions with one. Both end in handleLocation.
                if (TextUtils.isEmpty(mRefID)) {
                    getMyPosition();
                } else {
                    getFriendsPosition(mRefID);
                }
                break;
            case R.id.tv_end_time:
            case R.id.tv_end_time_tip:
                type = 2;
                MobclickAgent.onEvent(mActivity, "trace_end_time");
                // The picker manager is made lazily and shared by both fields; the listener is set
                // again each time, and updateTimeView uses pickType to tell the fields apart.
                if (mTimeManager == null)
                    mTimeManager = new TimePickerManager(this);
                setTimePickerListener();
                Calendar cal2 = Calendar.getInstance();
                // The picker opens at the time currently held for that field, not at the current
                // clock time.
                cal2.setTimeInMillis(mEndTime);
                mTimeManager.show(2, cal2);
                break;
            case R.id.tv_start_time:
            case R.id.tv_start_time_tip:
                type = 1;
                MobclickAgent.onEvent(mActivity, "trace_start_time");
                if (mTimeManager == null)
                    mTimeManager = new TimePickerManager(this);
                setTimePickerListener();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mStartTime);
                mTimeManager.show(1, cal);
                break;
        }
    }

    private void setTimePickerListener() {
        if (mTimeManager != null) {
            mTimeManager.setListener((time, pickType) -> updateTimeView(time, pickType));
        }
    }

    @Override
    protected void onDestroy() {
        // The move listener is cleared before the overlay is destroyed, so no callback reaches the
        // activity as it is torn down.
        mapView.onDestroy();
        if (smoothMarker != null) {
            smoothMarker.setMoveListener(null);
            smoothMarker.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void getMyPosition() {
        // The loading dialog opened here is closed in both callbacks, and again in the stay point
        // callbacks that follow.
        LoadDialogUtils.showLoadingDialog(this);
        Map<String, Object> map = new HashMap<>();
        map.put("from", mStartTime);
        map.put("to", mEndTime);
        // At most 1000 positions are asked for the window; a longer track comes back cut off at
        // that limit.
        map.put("limit", 1000);
        // The same map is filled with the outcome in either callback and sent as one "trace_get"
        // analytics event.
        Map<String, Object> eventMap = getStringObjectMap();
        HttpHelper.getApiService().getMyLocationInfos(map).enqueue(new ApiCallBack<LocationInfoRes>() {
            @Override
            public void onFail(int errorCode, String msg) {
                super.onFail(errorCode, msg);
                LoadDialogUtils.closeDialog();
                eventMap.put("status", "onFail");
                MobclickAgent.onEventObject(mActivity, "trace_get", eventMap);
            }

            @Override
            public void onSuccess(LocationInfoRes responseBody) {
                LoadDialogUtils.closeDialog();
                eventMap.put("status", "onSuccess");
                MobclickAgent.onEventObject(mActivity, "trace_get", eventMap);
                handleLocation(responseBody);
            }
        });
    }

    private void handleLocation(LocationInfoRes res) {
        // Stored before the size check, so even a response with too few points replaces the one
        // setPositionsBean reads.
        mLocationInfoRes = res;
        // Only the previous main track line is removed here; markers added through addMarker and
        // the stay line stay on the map.
        if (mPolyline != null) {
            mPolyline.remove();
        }
        // A track needs at least two raw positions; with zero or one the permission or setting tip
        // popup is shown below the time panel.
        if (res.getPositions() != null && res.getPositions().size() > 1) {
            for (LocationInfoRes.PositionsBean bean : res.getPositions()) {
                double lat = bean.getLatitude();
                double lng = bean.getLongitude();
                // Points with a zero or negative latitude or longitude are dropped. After
                // filtering, fewer than two points may remain. startMove guards against that, but
                // addTrackPolyline still adds the line.
                if (lat > 0 && lng > 0) {
                    LatLng latLng = new LatLng(lat, lng);
                    mAllPoints.add(latLng);
                }
            }
            addTrackPolyline();
            startMove();
            // Stay points are fetched for the signed-in user's own id when no other id was passed.
            getStayPoints(TextUtils.isEmpty(mRefID) ? UserManager.getInstance().getRefId() : mRefID);
        } else {
            showPopupWindow(cl_time);
        }
    }

    /**
     * 获取静止点。
     */
    private void getStayPoints(String refId) {
        Map<String, Object> map = new HashMap<>();
        map.put("from", mStartTime);
        map.put("to", mEndTime);
        // Same window as the track query, with the stayPoint flag set so the server returns stay
        // intervals.
        map.put("stayPoint", true);
        HttpHelper.getApiService().getStayPoints(refId, map).enqueue(new ApiCallBack<StayPointRes>() {
            @Override
            public void onFail(int errorCode, String msg) {
                super.onFail(errorCode, msg);
                LoadDialogUtils.closeDialog();
            }

            @Override
            public void onSuccess(StayPointRes responseBody) {
                LoadDialogUtils.closeDialog();
                stayPoints = responseBody.getPositions();
                if (!stayPoints.isEmpty()) {
                    // The first non-empty result builds the fragment and gives the sheet an 80 dp
                    // peek, animated, which makes it visible. Later results refresh the list in
                    // place and pull an expanded sheet back to collapsed.
                    if (traceFragment == null) {
                        //当显示轨迹fragment时展开bottomSheet
                        bottomSheetBehavior.setPeekHeight(SizeUtils.dp2px(80), true);
                        traceFragment = TraceFragment.newInstance(stayPoints);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, traceFragment).commit();
                    } else {
                        traceFragment.updateAdapter(stayPoints);
                        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    }
                } else {
                    if (traceFragment != null) {
                        // An empty result takes the list fragment out of the container, while the
                        // traceFragment field still holds it.
                        getSupportFragmentManager().beginTransaction().remove(traceFragment).commit();
                    }
                }

            }
        });
    }

    private void getFriendsPosition(String refId) {
        LoadDialogUtils.showLoadingDialog(this);
        Map<String, Object> map = new HashMap<>();
        // Unlike the own-track query, this one also sends an offset of 0 together with the 1000
        // limit.
        map.put("offset", 0);
        map.put("limit", 1000);
        map.put("from", mStartTime);
        map.put("to", mEndTime);
        Map<String, Object> eventMap = getStringObjectMap();
        HttpHelper.getApiService().getCarePersonPosition(refId, map).enqueue(new ApiCallBack<LocationInfoRes>() {
            @Override
            public void onFail(int errorCode, String msg) {
                super.onFail(errorCode, msg);
                LoadDialogUtils.closeDialog();
                eventMap.put("status", "onFail");
                MobclickAgent.onEventObject(mActivity, "trace_get", eventMap);
            }

            @Override
            public void onSuccess(LocationInfoRes responseBody) {
                eventMap.put("status", "onSuccess");
                LoadDialogUtils.closeDialog();
                MobclickAgent.onEventObject(mActivity, "trace_get", eventMap);
                handleLocation(responseBody);
            }
        });
    }

    /**
     * 轨迹平滑移动动画
     */
    public void startMove() {
        List<LatLng> list = mAllPoints;
        if (list.size() > 1) {
            // The bounds are built from the first and last points only, so a track that loops far
            // from both ends can run outside the view; the 50 px padding also replaces the 100 px
            // camera move made by addTrackPolyline just before.
            LatLngBounds.Builder latlngBounds = new LatLngBounds.Builder();
            latlngBounds.include(list.get(0));
            latlngBounds.include(list.get(list.size() - 1));
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds.build(), 50));
            if (smoothMarker == null) {
                marker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_trace_start)).anchor(0.5f, 0.5f));
                smoothMarker = new MovingPointOverlay(mAMap, marker);
            }
            LatLng firstLatLng = list.get(0);
            // The utility returns the index of the point on the list closest to the first position
            // together with that point. The entry at that index is set to the first position, and
            // the animation runs from that index to the end.
            Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(list, firstLatLng);
            // list points at mAllPoints, so this write changes the stored track too, and subList
            // is a view over the same list.
            list.set(pair.first, firstLatLng);
            List<LatLng> subpoints = list.subList(pair.first, list.size());
            smoothMarker.setPoints(subpoints);
            // The whole path is animated within this fixed duration, whatever the number of
            // points.
            smoothMarker.setTotalDuration(10);
            smoothMarker.startSmoothMove();
            marker.showInfoWindow();
        }
    }

    private void addTrackPolyline() {
        List<LatLng> list = mAllPoints;
        // The line is drawn even when filtering left fewer than two points; the camera only moves
        // when there are at least two.
        mPolyline = mAMap.addPolyline(new PolylineOptions()
                .addAll(list)
                .useGradient(false)
                .width(SizeUtils.dp2px(4)));
        mPolyline.setColor(ContextCompat.getColor(mActivity, R.color.colorPolyline));
        if (list.size() > 1) {
            LatLngBounds.Builder latlngBounds = new LatLngBounds.Builder();
            latlngBounds.include(list.get(0));
            latlngBounds.include(list.get(list.size() - 1));
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds.build(), 100));
        }
    }

    private void showPopupWindow(View view) {
        View popupView = LayoutInflater.from(view.getContext()).inflate(R.layout.popup_window_permission_tip, null);
        TextView tvTip = popupView.findViewById(R.id.tv_tip);
        // For the user's own track the tip text is replaced to point at phone permission settings;
        // for another person the layout's own text stays.
        if (TextUtils.isEmpty(mRefID)) {
            tvTip.setText("未获取到轨迹，请确认手机权限设置是否正确，点击查看");
        }
        tvTip.setOnClickListener(v -> {
            if (TextUtils.isEmpty(mRefID)) {
                PermissionSettingDialogFragment.newInstance().show(getSupportFragmentManager(), "PermissionSettingDialogFragment");
            } else {
                // The guide address is read from SharedPreferences under "setting_guide_url", with
                // the built-in default when that key is not stored.
                String url = SPUtils.getInstance().getString("setting_guide_url", "https://guide.example/mobile-setting");
                goWeb(getString(R.string.setting_course), url);
            }
        });
        // 创建PopupWindow对象，指定宽度和高度
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // 是否获取焦点
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        // The popup gets a background drawable, and with focusable true it takes key and touch
        // focus while it is shown.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int y = location[1];
        // The popup is placed 24 dp below the anchor's bottom edge in window coordinates. For
        // example, an anchor at y 300 that is 200 px tall, at density 3, gives 300 + 200 + 72 =
        // 572 px.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, y + view.getHeight() + SizeUtils.dp2px(24));
    }

    /**
     * The highlight for the selected stay interval: white dots plus a thicker line. Each selection
     * replaces both.
     */
    MultiPointOverlay multiPointOverlay;
    private Polyline mPolylineDot;

    /**
     * Highlights the raw positions whose time falls inside one stay interval; bean types of 1 or
     * less are ignored. It reads mLocationInfoRes, so a track query has to have finished before it
     * is called.
     */
    public void setPositionsBean(StayPointRes.PositionsBean bean) {
        if (bean.getType() > 1) {
            // The old dot overlay is removed before a new one is added, so only one interval is
            // highlighted at a time.
            if (multiPointOverlay != null) {
                multiPointOverlay.remove();
            }
            MultiPointOverlayOptions overlayOptions = new MultiPointOverlayOptions();
            // A plain View with the dot background is turned into the icon used for every point in
            // the overlay.
            View view = new View(getApplicationContext());
            view.setBackgroundResource(R.drawable.dot_white);
            // 定制多个点的图标
            overlayOptions.icon(BitmapDescriptorFactory.fromView(view));
            multiPointOverlay = mAMap.addMultiPointOverlay(overlayOptions);
            // MultiPoint标记物集合
            List<MultiPointItem> items = new ArrayList<>();
            if (mLocationInfoRes.getPositions() != null && mLocationInfoRes.getPositions().size() > 1) {
                List<LatLng> list = new ArrayList<>();
                for (LocationInfoRes.PositionsBean point : mLocationInfoRes.getPositions()) {
                    double lat = point.getLatitude();
                    double lng = point.getLongitude();
                    double time = point.getTime();
                    //通过时间筛选出停留区间内的点。
                    if (time >= bean.getArrivTime() && time <= bean.getLeaveTime()) {
                        if (lat > 0 && lng > 0) {
                            LatLng latLng = new LatLng(lat, lng);
                            list.add(latLng);
                            MultiPointItem multiPointItem = new MultiPointItem(latLng);
                            items.add(multiPointItem);
                        }
                    }
                }
                multiPointOverlay.setItems(items);
                // The old stay line is removed only on this path, so a response with one or no
                // positions leaves the previous line in place.
                if (mPolylineDot != null) {
                    mPolylineDot.remove();
                }
                addStayPolyline(list);

            }
        }
    }

    private void addStayPolyline(final List<LatLng> list) {
        // 6 dp wide against 4 dp for the main track, in the same color, so the interval stands out
        // by width alone.
        mPolylineDot = mAMap.addPolyline(new PolylineOptions()
                .addAll(list)
                .useGradient(false)
                .width(SizeUtils.dp2px(6)));
        mPolylineDot.setColor(ContextCompat.getColor(mActivity, R.color.colorPolyline));
        // The camera fits the interval only when at least two points fall inside it; otherwise the
        // view stays where it is.
        if (list.size() > 1) {
            LatLngBounds.Builder latlngBounds = new LatLngBounds.Builder();
            latlngBounds.include(list.get(0));
            latlngBounds.include(list.get(list.size() - 1));
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds.build(), 100));
        }
    }
}
