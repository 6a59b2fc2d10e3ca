/*
 * Binds each PermissionSettingRes to a row of item_permission_setting_list, with its title and a
 * state label.
 */
package com.priralio.tanshu.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.response.PermissionSettingRes;

import java.util.List;

/**
 * One row per setting: its title and whether it is done.
 */
public class PermissionSettingListAdapter extends BaseQuickAdapter<PermissionSettingRes, BaseViewHolder> {

    public PermissionSettingListAdapter(List<PermissionSettingRes> data) {
        super(R.layout.item_permission_setting_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionSettingRes item) {
        helper.setText(R.id.tv_title, item.getTitle());
        // The label follows isGranted: "已开启" (turned on) when true, "去设置" (go to settings)
        // otherwise. A setGranted call shows the next time the row is bound.
        helper.setText(R.id.tv_granted, item.isGranted() ? "已开启" : "去设置");
    }
}
