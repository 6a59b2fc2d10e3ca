/*
 * Binds PermissionSettingRes items to item_permission_setting, the same layout
 * PermissionSettingGuideActivity fills for a single item.
 */
package com.priralio.tanshu.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.response.PermissionSettingRes;

import java.util.List;

/**
 * One page per setting still to do: its title and what to change.
 */
public class PermissionSettingAdapter extends BaseQuickAdapter<PermissionSettingRes, BaseViewHolder> {

    public PermissionSettingAdapter(List<PermissionSettingRes> data) {
        super(R.layout.item_permission_setting, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionSettingRes item) {
        // The granted flag is not shown on this layout, only the two texts.
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_subtitle, item.getSubtitle());
    }
}
