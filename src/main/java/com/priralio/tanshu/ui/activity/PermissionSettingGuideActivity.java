/*
 * Reuses the pager item layout as a whole screen. The guidance JSON cached in preferences is
 * parsed back into PermissionSettingRes items, and the item whose key equals the type extra fills
 * the title and subtitle.
 */
package com.priralio.tanshu.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priralio.tanshu.R;
import com.priralio.tanshu.base.BaseActivity;
import com.priralio.tanshu.bean.response.PermissionSettingRes;

import java.util.List;

/**
 * Shows how to change one setting: the cached guidance item whose key is the "type" extra. A tap
 * closes it.
 */
public class PermissionSettingGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_permission_setting);
        // The listener is on the content frame, so a tap anywhere on the screen closes it.
        findViewById(android.R.id.content).setOnClickListener(v -> finish());
        String json = SPUtils.getInstance().getString("guidance");
        // With no cached guidance the views keep what the layout sets.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<PermissionSettingRes> list = new Gson().fromJson(json, new TypeToken<List<PermissionSettingRes>>() {
        }.getType());
        String type = getIntent().getStringExtra("type");
        // The loop does not stop at a match, so with duplicate keys the last item wins. A missing
        // type extra matches only items whose key is null.
        for (PermissionSettingRes item : list) {
            if (TextUtils.equals(item.getKey(), type)) {
                ((TextView) findViewById(R.id.tv_title)).setText(item.getTitle());
                ((TextView) findViewById(R.id.tv_subtitle)).setText(item.getSubtitle());
            }
        }
    }
}
