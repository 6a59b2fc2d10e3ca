/*
 * Tests PermissionSettingDialogFragment shown over TraceActivity, with device state set through
 * Robolectric shadows of the notification, location and power managers and a guidance list cached
 * in SPUtils. device() fixes whether notifications, GPS and battery-optimisation exemption are on;
 * cache() writes the guidance JSON the fragment reads. Tests tap views in the fragment, mimic
 * leaving for settings with away(), answer the confirmation dialog, and read each list back as key
 * plus granted flag.
 */
package com.priralio.tanshu.ui.dialog;

import android.app.*;
import android.location.LocationManager;
import android.os.*;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.priralio.tanshu.*;
import com.priralio.tanshu.bean.response.PermissionSettingRes;
import com.priralio.tanshu.ui.activity.TraceActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.util.*;

import static android.view.View.*;
import static com.priralio.tanshu.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionSettingDialogFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so away() can pause and resume the same activity.
     */
    private ActivityController<TraceActivity> ctl;
    private View root;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        // Every test starts with notifications, GPS and the battery exemption off, so items tied
        // to them read as not granted.
        device(false, false, false);
    }

    private void device(boolean notify, boolean gps, boolean white) {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(notify);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), white);
    }

    private static void cache(String... keys) {
        String json = "";
        // Each entry gets a leading comma and substring(1) drops the first one, so at least one
        // key is needed; cache("a", "b") stores [{key:a,subtitle:Sa},{key:b,subtitle:Sb}].
        for (String k : keys) json += ",{key:" + k + ",subtitle:S" + k + "}";
        SPUtils.getInstance().put("guidance", "[" + json.substring(1) + "]");
    }

    private void show() {
        ctl = Robolectric.buildActivity(TraceActivity.class).setup();
        var f = PermissionSettingDialogFragment.newInstance();
        // Same tag that TraceActivityTest looks up after tapping the empty-track tip.
        f.show(ctl.get().getSupportFragmentManager(), "PermissionSettingDialogFragment");
        idle();
        root = f.getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private void away() {
        // Pausing then resuming mimics coming back from a settings screen, which is when state is
        // checked again.
        ctl.pause().resume();
        idle();
    }

    private static void answer(String message, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The message is checked before the button is pressed, so a different dialog fails here
        // rather than at the tap.
        assertEquals(message, ((TextView) d.findViewById(tv_message)).getText().toString());
        d.findViewById(button).performClick();
        idle();
    }

    private String items(int id) {
        // The cast expects the list's adapter to be a BaseQuickAdapter of PermissionSettingRes.
        return describe(((BaseQuickAdapter<PermissionSettingRes, ?>) ((RecyclerView) root.findViewById(id)).getAdapter()).getData());
    }

    private static String describe(List<PermissionSettingRes> list) {
        String s = "";
        // Example: a granted notification item and an ungranted location item give
        // "notification+,location-,".
        for (PermissionSettingRes r : list) s += r.getKey() + (r.isGranted() ? "+," : "-,");
        return s;
    }

    // Visibility of pager, list and list cancel
    private int[] shown() {
        // Starts as view ids and is overwritten in place with their visibilities.
        int[] v = {fl_permission, rv_permission, btn_setting_cancel};
        for (int i = 0; i < 3; i++) v[i] = root.findViewById(v[i]).getVisibility();
        return v;
    }

    @Test
    public void emptyCacheTakesServerItemsAndCachesThem() throws Exception {
        show();
        // rv_content fills once the server reply is in; rv_permission then holds all five server
        // items as not granted, and the same list has been written to the guidance key.
        StandIn.waitFor(() -> items(rv_content).length() > 0);
        String all = "notification-,location-,battery_wlist-,run_background-,battery_warning-,";
        assertEquals(all, items(rv_permission));
        assertEquals(all, describe(List.of(new Gson().fromJson(
                SPUtils.getInstance().getString("guidance"), PermissionSettingRes[].class))));
    }

    @Test
    public void cachedItemsTakeDeviceStateOrStoredFlags() {
        cache("notification", "location", "battery_wlist", "app_lock", "battery_warning");
        device(true, false, true);
        SPUtils.getInstance().put("app_lock", true);
        show();
        // Items with a device check take that state, notification and battery_wlist on, location
        // off; app_lock takes its stored flag; battery_warning stays off.
        assertEquals("notification+,location-,battery_wlist+,app_lock+,battery_warning-,", items(rv_permission));
        // The second list drops the two items granted by device state but keeps app_lock, though
        // its stored flag grants it.
        assertEquals("location-,app_lock+,battery_warning-,", items(rv_content));
    }

    @Test
    public void selfReportedItemIsConfirmedOnReturn() {
        cache("run_background", "battery_warning");
        show();
        click(btn_setting);
        away();
        // On return, a confirmation whose text is 确定已 plus the item's subtitle asks about
        // run_background; the positive answer marks it granted.
        answer("确定已Srun_background？", btn_positive);
        assertEquals("run_background+,battery_warning-,", items(rv_permission));
        click(ib_switch);
        ((RecyclerView) root.findViewById(rv_permission)).getChildAt(1).performClick();
        away();
        answer("确定已Sbattery_warning？", btn_negtive);
        // After the negative answer, a further return shows no dialog.
        away();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void grantingLastLiveItemFinishes() {
        cache("location");
        show();
        click(btn_setting);
        // GPS is turned on while away, so location reads granted on return and no ungranted item
        // is left.
        device(false, true, false);
        away();
        assertEquals("权限设置完成", ((TextView) root.findViewById(tv_title)).getText().toString());
        assertFalse(root.findViewById(ib_switch).isShown());
        assertEquals("完成", ((TextView) root.findViewById(btn_setting_cancel)).getText().toString());
        click(btn_setting_cancel);
        // Finishing closes the fragment without any confirmation dialog.
        assertFalse(root.isShown() || ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelsAskAndSwitchTogglesPagerAndList() {
        cache("run_background");
        show();
        String message = "缺少权限设置可能导致【探术】无法正常工作，您确定要取消设置吗？";
        click(ib_switch);
        // The switch hides the pager and shows the list with its own cancel button; a second
        // switch reverses this.
        assertArrayEquals(new int[]{GONE, VISIBLE, VISIBLE}, shown());
        click(btn_setting_cancel);
        // In this dialog btn_positive keeps the fragment showing, while btn_negtive at the end
        // closes it.
        answer(message, btn_positive);
        assertTrue(root.isShown());
        click(ib_switch);
        assertArrayEquals(new int[]{VISIBLE, GONE, GONE}, shown());
        click(btn_cancel);
        answer(message, btn_negtive);
        assertFalse(root.isShown());
    }
}
