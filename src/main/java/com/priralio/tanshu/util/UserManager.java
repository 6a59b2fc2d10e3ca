/*
 * Holds the logged-in user's phone, token, ref id and config in memory and persists them with
 * SPUtils, and each getter reloads from storage while its field is empty. Login stores the
 * identity fields and registers a push tag and alias. Logout clears those fields, and clearing the
 * token also removes the push alias for the current ref id. The single instance is created on the
 * first getInstance call.
 */
package com.priralio.tanshu.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.priralio.tanshu.FindToolerApplication;
import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.response.OneButtonLoginRes;
import com.priralio.tanshu.bean.response.UserConfigInfo;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.umeng.message.PushAgent;

import java.util.HashSet;

/**
 * 管理用户登陆状态以及用户信息本地保存
 */
public class UserManager {

    private String phone;
    private String token;
    private static UserManager ourInstance;
    private String userInfoStr;
    private String channel;
    private String refId;
    private String order_refid;
    private int appStatus;

    public static UserManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new UserManager();
        }
        return ourInstance;
    }

    private UserManager() {

    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {

        this.appStatus = appStatus;
    }

    public String getOrder_refid() {
        return order_refid;
    }

    public void setOrder_refid(String order_refid) {
        this.order_refid = order_refid;
    }

    public boolean isLogin() {
        // True whenever a non-empty token is in memory or in storage.
        return !TextUtils.isEmpty(getToken());
    }

    public String getPhone() {
        if (TextUtils.isEmpty(phone)) {
            phone = SPUtils.getInstance().getString("login_phonenumber", null);
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        SPUtils.getInstance().put("login_phonenumber", phone);
    }

    public String getToken() {
        // An empty field falls back to the stored value, so a token saved in an earlier process is
        // picked up on first access.
        if (TextUtils.isEmpty(token)) {
            token = SPUtils.getInstance().getString("login_token", null);
        }

        return token;
    }

    public String getRefId() {
        if (TextUtils.isEmpty(refId)) {
            refId = SPUtils.getInstance().getString("user_refid", null);
        }

        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
        SPUtils.getInstance().put("user_refid", refId);
    }

    public void setToken(String token) {
        this.token = token;
        SPUtils.getInstance().put("login_token", token);

        // The alias is removed under the ref id that is still cached or stored, which is why
        // logout clears the token before the ref id.
        if (token == null) {
            PushAgent.getInstance(FindToolerApplication.getInstance())
                    .deleteAlias(getRefId(), "um_message_alias_type_tanshu", (isSuccess, s) -> { });
        }
    }

    public UserConfigInfo getUserConfigInfo() {
        if (TextUtils.isEmpty(userInfoStr)) {
            userInfoStr = SPUtils.getInstance().getString("my_config_info", null);
        }

        if (TextUtils.isEmpty(userInfoStr)) {
            return null;
        }

        // Each call parses a new object from the JSON; an empty or missing string yields null.
        return new Gson().fromJson(userInfoStr, UserConfigInfo.class);
    }

    public void setUserConfigInfo(UserConfigInfo userConfigInfo) {

        if (userConfigInfo == null) {
            userInfoStr = null;
            SPUtils.getInstance().put("my_config_info", "");
            SPUtils.getInstance().put("temp_vip", false);
        } else {
            userInfoStr = new Gson().toJson(userConfigInfo);
            SPUtils.getInstance().put("my_config_info", userInfoStr);

            // Only vip_level 1 resets temp_vip; other levels leave the stored flag as it is.
            if (userConfigInfo.getVip_level() == 1) {
                SPUtils.getInstance().put("temp_vip", false);
            }
        }

    }

    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            // The stored value, or tanshu when none is stored, is returned without being cached,
            // so storage is read again on each call until setChannel is used.
            return SPUtils.getInstance().getString("channel", "tanshu");
        }
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;

        SPUtils.getInstance().put("channel", channel);
    }

    public void logout() {
        setPhone(null);
        setToken(null);
        setUserConfigInfo(null);
        setRefId(null);
        SPUtils.getInstance().put("clipboardList", new HashSet<String>());
    }

    public void oneButtonLogin(OneButtonLoginRes oneButtonLoginRes) {
        UserManager.getInstance().setPhone(oneButtonLoginRes.getPhone());
        UserManager.getInstance().setToken(oneButtonLoginRes.getToken());
        UserManager.getInstance().setRefId(oneButtonLoginRes.getRefid());

        // Push results are ignored, since both callbacks are empty.
        PushAgent.getInstance(Utils.getApp()).getTagManager().addTags((isSuccess, result) -> {
        }, "registered");

        PushAgent.getInstance(Utils.getApp()).setAlias(oneButtonLoginRes.getRefid(), Utils.getApp().getString(R.string.alias_type), (isSuccess, message) -> {
        });
    }

}
