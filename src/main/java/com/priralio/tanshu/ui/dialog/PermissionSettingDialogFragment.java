/*
 * Shows a dialog that cannot be cancelled and walks the user through the device settings the app
 * needs. The settings appear either as a swipeable pager of single cards or as a full list, and a
 * switch button toggles between the two. The entries come from JSON cached in SPUtils under
 * "guidance" or, when that is empty, from a guidance request. Each entry gets its granted flag
 * from a live system check or from a stored boolean. Tapping a setting runs switchPermission,
 * which opens the matching system screen. For settings the app cannot read, it sets permissionKey,
 * so the next onResume asks the user to confirm, stores the answer and reloads.
 */
package com.priralio.tanshu.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priralio.tanshu.FindToolerApplication;
import com.priralio.tanshu.R;
import com.priralio.tanshu.base.BaseDialogFragment;
import com.priralio.tanshu.bean.response.PermissionSettingRes;
import com.priralio.tanshu.http.ApiCallBack;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.PermissionSettingGuideActivity;
import com.priralio.tanshu.ui.activity.WebViewActivity;
import com.priralio.tanshu.ui.adapter.PermissionSettingAdapter;
import com.priralio.tanshu.ui.adapter.PermissionSettingListAdapter;
import com.priralio.tanshu.util.LoadDialogUtils;
import com.priralio.tanshu.util.NotificationManagerUtils;
import com.priralio.tanshu.util.PermissionSettingUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.priralio.tanshu.view.widget.ShadowLayout;
import com.priralio.tanshu.window.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator2;
import me.relex.recyclerpager.SnapPageScrollListener;

/**
 * One onClick handles every button registered in onViewCreated.
 */
public class PermissionSettingDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private RecyclerView rv_content;
    private RecyclerView rv_permission;
    /**
     * Index of the card snapped in rv_content; starts at 0, changes only in the pager's
     * onPageSelected callback, and is read by btn_next and btn_setting.
     */
    private int selectedPosition;

    /**
     * mAdapter backs the pager and holds only the entries still to set; mListAdapter backs
     * rv_permission and holds every entry, granted or not.
     */
    private PermissionSettingAdapter mAdapter;
    private PermissionSettingListAdapter mListAdapter;
    private FrameLayout fl_permission;
    private ShadowLayout sl_setting;
    private LinearLayout ll_bottom;
    private View line_bottom;
    private ImageButton ib_switch;
    private TextView tv_title;
    private Button btn_setting_cancel;

    //记录当前开启的权限
    private String permissionKey = "";
    //确定弹窗的文案
    private String permissionConfirmStr = "";
    /**
     * Kept in a field so onStop can close it; each onResume that finds a pending key builds a new
     * one.
     */
    private CommonDialog confirmDialog;

    public static PermissionSettingDialogFragment newInstance() {
        return new PermissionSettingDialogFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Back press and outside taps cannot close the dialog; the only ways out are the cancel
        // buttons through confirmDismiss or, once nothing is left, the finish button.
        setCancelable(false);
        return inflater.inflate(R.layout.fragment_permission_setting_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_content = view.findViewById(R.id.rv_content);
        fl_permission = view.findViewById(R.id.fl_permission);
        rv_permission = view.findViewById(R.id.rv_permission);
        btn_setting_cancel = view.findViewById(R.id.btn_setting_cancel);
        sl_setting = view.findViewById(R.id.sl_setting);
        line_bottom = view.findViewById(R.id.line_bottom);
        ll_bottom = view.findViewById(R.id.ll_bottom);
        ib_switch = view.findViewById(R.id.ib_switch);
        tv_title = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_setting).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        view.findViewById(R.id.tv_tip).setOnClickListener(this);
        ib_switch.setOnClickListener(this);
        btn_setting_cancel.setOnClickListener(this);

        // Both adapters start empty; onResume fills them later through updateList, and initAdapter
        // needs the root view to find the page indicator.
        initAdapter(view);
        initListAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty key means no manual confirmation is pending, so the list is just reloaded; the
        // live checks then pick up changes made in the notification, location or battery whitelist
        // screens.
        if (TextUtils.isEmpty(permissionKey)) {
            getGuidance();
        } else {
            // A non-empty key was set by switchPermission before it sent the user to a settings
            // screen; the app cannot read that state, so on return it asks whether the change was
            // made.
            confirmDialog = new CommonDialog(getActivity())
                    .setTitle("温馨提示")
                    .setNegtive("取消")
                    .setPositive("确定")
                    .setMessage(permissionConfirmStr)
                    .setPositiveBnColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                    .setNegtiveBnColor(ContextCompat.getColor(getActivity(), R.color.ff999999))
                    .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            // Storing true under the key makes getPermissionSettingRes mark that
                            // entry granted from then on; getGuidance reloads and updateList then
                            // clears the key.
                            if (!TextUtils.isEmpty(permissionKey)) {
                                SPUtils.getInstance().put(permissionKey, true);
                                getGuidance();
                            }
                        }

                        @Override
                        public void onNegtiveClick() {
                            // The stored flag stays as it was, and with the key cleared the next
                            // onResume goes straight to getGuidance instead of asking again.
                            permissionKey = "";
                        }
                    });
            confirmDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes a confirmation still on screen when the fragment stops; if the key is still set,
        // the next onResume shows a new one.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                confirmDismiss();
                break;
            case R.id.btn_next:
                // Moves the pager one card forward; onPageSelected updates selectedPosition and
                // the title once the snap settles.
                rv_content.smoothScrollToPosition(selectedPosition + 1);
                break;
            case R.id.btn_setting:
                // The card on screen is the one at selectedPosition in the pager adapter, which
                // holds only entries not yet granted.
                PermissionSettingRes permissionSettingRes = mAdapter.getItem(selectedPosition);
                switchPermission(permissionSettingRes);
                break;
            case R.id.tv_tip:
                // A URL stored under setting_guide_url takes precedence over the built-in default.
                goWeb(getString(R.string.setting_course), SPUtils.getInstance().getString("setting_guide_url", "https://guide.example/mobile-setting"));
                break;
            case R.id.btn_setting_cancel:
                confirmDismiss();
                break;
            case R.id.ib_switch:
                // Toggles between the pager view (card area, setting and next buttons) and the
                // full list with its own cancel button; updateList forces the list view once
                // nothing is left.
                if (fl_permission.getVisibility() == View.VISIBLE) {

                    fl_permission.setVisibility(View.GONE);
                    sl_setting.setVisibility(View.GONE);
                    line_bottom.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);

                    rv_permission.setVisibility(View.VISIBLE);
                    btn_setting_cancel.setVisibility(View.VISIBLE);
                } else {
                    fl_permission.setVisibility(View.VISIBLE);
                    sl_setting.setVisibility(View.VISIBLE);
                    line_bottom.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.VISIBLE);

                    rv_permission.setVisibility(View.GONE);
                    btn_setting_cancel.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the in-app web page with its loading indicator turned off.
     */
    private void goWeb(String title, String url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.putExtra("is_show_loading", false);
        startActivity(intent);
    }

    @SuppressLint("QueryPermissionsNeeded")
    private void switchPermission(PermissionSettingRes permissionSettingRes) {
        String key = permissionSettingRes.getKey();
        switch (key) {
            case "notification":
                if (NotificationManagerUtils.isNotificationEnabled(Utils.getApp())) {
                    ToastUtils.showShort("已开启通知权限");
                    return;
                }
                NotificationManagerUtils.openPermissionSetting(FindToolerApplication.getInstance());
                break;
            case "location":
                if (PermissionSettingUtils.isGpsOpen()) {
                    ToastUtils.showShort("已开启位置权限");
                    return;
                }
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case "battery_wlist":
                if (PermissionSettingUtils.isIgnoringBatteryOptimizations()) {
                    ToastUtils.showShort("已加入白名单");
                    return;
                }
                PermissionSettingUtils.addAppWhiteList();
                break;
            case "save_battery":
                permissionKey = key;
                permissionConfirmStr = "确定已" + permissionSettingRes.getSubtitle() + "？";
                Intent intent2 = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                // resolveActivity returns null when no installed activity handles the power usage
                // screen. The app then only moves itself to the background so the user can change
                // the setting by hand, and the pending key still triggers the confirmation on
                // return.
                final ResolveInfo resolveInfo2 = Utils.getApp().getPackageManager().resolveActivity(intent2, 0);
                if (resolveInfo2 != null) {
                    ToastUtils.showLong("请确保【省电模式】、【超级省电】处于关闭状态");
                    startActivity(intent2);
                } else {
                    getActivity().moveTaskToBack(false);
                }
                break;
            case "run_background":
                permissionKey = key;
                permissionConfirmStr = "确定已" + permissionSettingRes.getSubtitle() + "？";
                // The guide activity for this key is started right after the startup settings
                // call, using the same key as the type.
                PermissionSettingUtils.bootStartActivity();
                goPermissionSettingGuideActivity(key);
                break;
            case "keep_connection_alive":
                permissionKey = key;
                permissionConfirmStr = "确定已" + permissionSettingRes.getSubtitle() + "？";
                ToastUtils.showLong("请开启休眠时始终保持网络连接");
                // 华为
                if (TextUtils.equals(Build.BRAND.toLowerCase(), "huawei")) {
                    Intent intent = new Intent();
                    intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.PowerSettingActivity");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                    final ResolveInfo resolveInfo = Utils.getApp().getPackageManager().resolveActivity(intent, 0);
                    if (resolveInfo != null) {
                        ToastUtils.showLong("请点击更多电池设置");
                        startActivity(intent);
                    } else {
                        getActivity().moveTaskToBack(false);
                    }
                }
                break;
            case "app_lock":
                permissionKey = key;
                permissionConfirmStr = "确定已" + permissionSettingRes.getSubtitle() + "？";
                // No settings screen is opened for app_lock; the app only goes to the background
                // so the user can make the change outside it, and the confirmation appears on
                // return.
                getActivity().moveTaskToBack(false);
                break;
            case "battery_warning":
                permissionKey = key;
                permissionConfirmStr = "确定已" + permissionSettingRes.getSubtitle() + "？";
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", Utils.getApp().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

                // The guide for battery_warning is started right after the app's system details
                // page.
                goPermissionSettingGuideActivity(key);
                break;
            default:
                break;
        }
    }

    /**
     * PermissionSettingGuideActivity receives the setting key through the "type" extra.
     */
    private void goPermissionSettingGuideActivity(String type) {
        Intent intent = new Intent(Utils.getApp(), PermissionSettingGuideActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Asks before closing: the positive button keeps the dialog open, and only the negative choice
     * dismisses the fragment. dismissAllowingStateLoss avoids an exception if state was already
     * saved.
     */
    private void confirmDismiss() {
        new CommonDialog(getActivity())
                .setTitle("温馨提示")
                .setNegtive("取消设置")
                .setPositive("继续设置")
                .setMessage("缺少权限设置可能导致【探术】无法正常工作，您确定要取消设置吗？")
                .setPositiveBnColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                .setNegtiveBnColor(ContextCompat.getColor(getActivity(), R.color.ff999999))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegtiveClick() {
                        PermissionSettingDialogFragment.this.dismissAllowingStateLoss();
                    }
                })
                .show();
    }

    private void initListAdapter() {
        // Item taps in the full list take the same switchPermission path as the pager's setting
        // button, so live-checked items that are already on just show their toast.
        mListAdapter = new PermissionSettingListAdapter(new ArrayList<>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv_permission.setLayoutManager(layoutManager);
        mListAdapter.setOnItemClickListener((adapter, view, position) -> {
            PermissionSettingRes permissionSettingRes = mListAdapter.getItem(position);
            switchPermission(permissionSettingRes);
        });
        rv_permission.setAdapter(mListAdapter);
    }

    private void initAdapter(View view) {
        mAdapter = new PermissionSettingAdapter(new ArrayList<>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rv_content.setLayoutManager(layoutManager);
        rv_content.setAdapter(mAdapter);

        // 滚动的调整对齐部分
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        // PagerSnapHelper makes the vertical list stop on one card at a time, which lets
        // selectedPosition track a single page.
        snapHelper.attachToRecyclerView(rv_content);

        // 小圆点展示
        CircleIndicator2 indicator = view.findViewById(R.id.indicator);
        // The indicator uses the snap helper to find the current page. Its data observer keeps the
        // dot count in step when updateList replaces the data.
        indicator.attachToRecyclerView(rv_content, snapHelper);
        // selectedPosition is still 0 here, so the pager starts at the first card.
        layoutManager.scrollToPosition(selectedPosition);
        mAdapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());

        rv_content.addOnScrollListener(new SnapPageScrollListener() {
            @Override
            public void onPageScrolled(int pageIndex, float offsetPercent, int offsetPx) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                // The title follows the card the pager settles on, and btn_next and btn_setting
                // act on this index.
                selectedPosition = pageIndex;
                PermissionSettingRes permissionSettingRes = mAdapter.getItem(pageIndex);
                tv_title.setText(permissionSettingRes.getTitle());
            }
        });
    }

    /**
     * Works on a deep copy, so removing items leaves the full list that mListAdapter just received
     * unchanged. Only notification, battery_wlist and location are dropped when granted; manually
     * confirmed keys stay in the pager. Example: [notification granted, location not, app_lock
     * granted] yields [location, app_lock].
     */
    private List<PermissionSettingRes> removeGrantedPermissions(List<PermissionSettingRes> permissionSettingResList) {
        List<PermissionSettingRes> result = PermissionSettingUtils.deepCopy(permissionSettingResList);
        Iterator<PermissionSettingRes> iterator = result.iterator();
        while (iterator.hasNext()) {
            PermissionSettingRes permissionSettingRes = iterator.next();
            if (permissionSettingRes.isGranted()) {
                switch (permissionSettingRes.getKey()) {
                    case "notification":
                    case "battery_wlist":
                    case "location":
                        iterator.remove();
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Sets each entry's granted flag in place and returns the same list. The three readable
     * settings use live system checks. The five manual ones use the boolean stored under the key,
     * which reads false until the user confirms in onResume. Unknown keys keep whatever the JSON
     * held.
     */
    private List<PermissionSettingRes> getPermissionSettingRes(List<PermissionSettingRes> permissionSettingResList) {
        for (PermissionSettingRes permissionSettingRes : permissionSettingResList) {
            String key = permissionSettingRes.getKey();
            switch (key) {
                case "notification":
                    permissionSettingRes.setGranted(NotificationManagerUtils.isNotificationEnabled(getActivity()));
                    break;
                case "battery_wlist":
                    permissionSettingRes.setGranted(PermissionSettingUtils.isIgnoringBatteryOptimizations());
                    break;
                case "location":
                    permissionSettingRes.setGranted(PermissionSettingUtils.isGpsOpen());
                    break;
                case "battery_warning":
                case "app_lock":
                case "run_background":
                case "keep_connection_alive":
                case "save_battery":
                    permissionSettingRes.setGranted(SPUtils.getInstance().getBoolean(key));
                    break;
                default:
                    break;
            }
        }
        return permissionSettingResList;
    }

    private void getGuidance() {
        // After the first non-empty server reply the list is read from this cache and the request
        // is skipped; only the granted flags are recomputed each time.
        String json = SPUtils.getInstance().getString("guidance");
        Log.e("OkHttp", "getGuidance------------>" + json);
        List<PermissionSettingRes> permissionSettingResList = null;
        if (!TextUtils.isEmpty(json)) {
            permissionSettingResList = new Gson().fromJson(json, new TypeToken<List<PermissionSettingRes>>() {
            }.getType());
        }
        // A missing or empty cached list falls through to the network request, which sends the
        // lowercased brand and the OS release as parameters.
        if (permissionSettingResList != null && permissionSettingResList.size() > 0) {
            updateList(getPermissionSettingRes(permissionSettingResList));
        } else {
            LoadDialogUtils.showLoadingDialog(getActivity());
            Map<String, Object> param = new HashMap<>();
            param.put("mobile", Build.BRAND.toLowerCase());
            param.put("version", Build.VERSION.RELEASE);
            HttpHelper.getApiService().getGuidance(param).enqueue(new ApiCallBack<List<PermissionSettingRes>>() {
                @Override
                public void onSuccess(List<PermissionSettingRes> permissionSettingRes) {
                    LoadDialogUtils.closeDialog();
                    // An empty response is neither cached nor shown, so the next onResume asks the
                    // server again.
                    if (permissionSettingRes.size() > 0) {
                        SPUtils.getInstance().put("guidance", new Gson().toJson(permissionSettingRes));
                        List<PermissionSettingRes> list = getPermissionSettingRes(permissionSettingRes);
                        updateList(list);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    super.onFail(errCode, errMsg);
                    // On failure only the loading dialog closes; the adapters keep their data and
                    // the next onResume retries.
                    LoadDialogUtils.closeDialog();
                }
            });
        }
    }

    private void updateList(List<PermissionSettingRes> list) {
        // The list view always gets every entry, while the pager gets only those still to set.
        mListAdapter.setNewData(list);
        List<PermissionSettingRes> remaining = removeGrantedPermissions(list);
        mAdapter.setNewData(remaining);
        // With nothing left to set, the dialog switches to the list view and stays there. The
        // switch button is hidden, the title reads as complete, and the cancel button is rebound
        // to dismiss without the confirmation.
        if (remaining.size() == 0) {
            fl_permission.setVisibility(View.GONE);
            sl_setting.setVisibility(View.GONE);
            line_bottom.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            rv_permission.setVisibility(View.VISIBLE);
            btn_setting_cancel.setVisibility(View.VISIBLE);
            tv_title.setText("权限设置完成");
            ib_switch.setVisibility(View.GONE);
            btn_setting_cancel.setText("完成");
            btn_setting_cancel.setOnClickListener(v -> dismissAllowingStateLoss());
        }
        // The key is cleared after every refresh, so a later onResume reloads the list instead of
        // asking for confirmation again.
        permissionKey = "";
    }
}
