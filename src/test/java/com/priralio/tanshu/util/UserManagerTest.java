/*
 * Checks the UserManager singleton against the SPUtils store it persists to, after StandIn.reset()
 * in setUp. Login state follows the login_token key, logout clears user fields and the
 * clipboardList set, and setUserConfigInfo resets the temp_vip flag for null or VIP level 1 but
 * leaves it for level 2.
 */
package com.priralio.tanshu.util;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.priralio.tanshu.StandIn;
import com.priralio.tanshu.bean.response.UserConfigInfo;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.Collections;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private UserManager um;
    private SPUtils sp;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        um = UserManager.getInstance();
        sp = SPUtils.getInstance();
    }

    private static UserConfigInfo vip(int level) {
        // Gson's lenient parse fills only vip_level; other fields keep defaults.
        return new Gson().fromJson("{vip_level:" + level + "}", UserConfigInfo.class);
    }

    @Test
    public void loginFollowsStoredToken() {
        assertFalse(um.isLogin());
        // Writing the key directly rather than through setToken shows isLogin reads the stored
        // value on each call.
        sp.put("login_token", "t");
        assertTrue(um.isLogin());
    }

    @Test
    public void logoutClearsUserData() {
        um.setPhone("p1");
        um.setToken("t");
        um.setRefId("r1");
        um.setUserConfigInfo(vip(2));
        // A set stored outside UserManager is emptied by logout too.
        sp.put("clipboardList", Collections.singleton("c"));
        um.logout();
        assertNull(um.getPhone());
        assertNull(um.getToken());
        assertNull(um.getUserConfigInfo());
        assertNull(um.getRefId());
        assertTrue(sp.getStringSet("clipboardList").isEmpty());
    }

    @Test
    public void clearedConfigOrVipLevelOneResetsTempVip() {
        sp.put("temp_vip", true);
        um.setUserConfigInfo(null);
        // A null config is stored as an empty string under my_config_info.
        assertEquals("", sp.getString("my_config_info", null));
        // Reading with default true makes false here the result of an actual write.
        assertFalse(sp.getBoolean("temp_vip", true));
        sp.put("temp_vip", true);
        um.setUserConfigInfo(vip(1));
        assertFalse(sp.getBoolean("temp_vip", true));
        sp.put("temp_vip", true);
        um.setUserConfigInfo(vip(2));
        // Level 2 leaves the flag as it was; reading with default false shows true is still
        // stored.
        assertTrue(sp.getBoolean("temp_vip", false));
    }

    @Test
    public void channelDefaultsToTanshu() {
        assertEquals("tanshu", um.getChannel());
    }
}
