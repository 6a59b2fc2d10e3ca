/*
 * Robolectric tests of TraceActivity driven through its views: each test resets shared state,
 * launches the activity from the launcher intent with at most one extra, then taps buttons,
 * pickers and rows and checks texts, toasts, dialogs and private fields read by reflection.
 * query() signs in first when needed, so tests start signed out and reach the query through the
 * login path. pick() answers the date then time picker the activity opens, and at() builds the
 * same formatted string for comparison. idle() advances the main looper by two seconds of virtual
 * time after taps that post work.
 */
package com.priralio.tanshu.ui.activity;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.*;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.priralio.tanshu.*;
import com.priralio.tanshu.datepicker.DateFormatUtils;
import com.priralio.tanshu.ui.adapter.StayPointAdapter;
import com.priralio.tanshu.ui.fragment.trace.*;
import com.priralio.tanshu.util.UserManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.priralio.tanshu.StandIn.*;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TraceActivityTest {
    /**
     * Used both to parse shown times and to build expected ones, so every time comparison is at
     * minute precision.
     */
    private static final String F = "yyyy-MM-dd HH:mm";

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    /**
     * A null extra launches with no extra, as the plain launcher would.
     */
    private static TraceActivity launch(String extra, String value) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra != null) intent.putExtra(extra, value);
        return Robolectric.buildActivity(TraceActivity.class, intent).setup().get();
    }

    /**
     * Finds only fields declared on the exact runtime class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Whatever fragment currently sits in fl_container, so a test can tell the shown tab by its
     * type.
     */
    private static Object sheet(TraceActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void idle() {
        // Runs every task due within two seconds of virtual time, so delayed posts up to that
        // length complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps query (signing in first) and waits for the reply. */
    private static void query(TraceActivity a) throws Exception {
        if (!UserManager.getInstance().isLogin()) {
            a.findViewById(R.id.iv_query).performClick();
            // The first tap while signed out starts sign-in instead of querying, hence the second
            // tap below.
            assertTrue(waitFor(() -> UserManager.getInstance().isLogin()));
        }
        a.findViewById(R.id.iv_query).performClick();
        // The latest dialog is the loading one opened by the tap; its closing marks the reply as
        // handled, whether it succeeded or not.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Today - days at hour:30. */
    private static String at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        // Example: at(1, 8) gives yesterday at 08:30 formatted with F; Calendar.add rolls over
        // month and year boundaries.
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        return DateFormatUtils.long2Str(c.getTimeInMillis(), F);
    }

    /** Taps viewId and sets at(days, hour) in the pickers. */
    private static String pick(TraceActivity a, int viewId, int days, int hour) {
        String s = at(days, hour);
        a.findViewById(viewId).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Year, month and day are cut from the yyyy-MM-dd part of s; DatePickerDialog months count
        // from zero, hence the minus one.
        date.updateDate(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(5, 7)) - 1,
                Integer.parseInt(s.substring(8, 10)));
        date.getButton(BUTTON_POSITIVE).performClick();
        // The time picker only exists after the date is confirmed and the looper has run, so the
        // latest dialog is read again after idling.
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 30);
        time.getButton(BUTTON_POSITIVE).performClick();
        idle();
        return s;
    }

    private static TextView tip() {
        // Robolectric keeps the most recent PopupWindow; the check fails unless the tip is showing
        // now.
        var popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.tv_tip);
    }

    @Test
    public void launcherOpensOwnTraceOverLastFiveHours() {
        var a = launch(null, null);
        assertEquals("我的轨迹", text(a, R.id.tv_title));
        // Both times are parsed with F, so the five hours, 5 * 60 * 60 * 1000 = 18000000 ms, are
        // checked to the minute.
        assertEquals(5 * 60 * 60 * 1000L, DateFormatUtils.str2Long(text(a, R.id.tv_end_time), F)
                - DateFormatUtils.str2Long(text(a, R.id.tv_start_time), F));
    }

    @Test
    public void queryLogsInFirstThenDrawsOwnTrackSansZeroPoints() throws Exception {
        var a = launch(null, null);
        a.findViewById(R.id.iv_query).performClick();
        // The first tap while signed out only asks for login via a toast; sign-in then completes
        // on its own.
        assertEquals("请先登录", latestToast());
        assertTrue(waitFor(() -> UserManager.getInstance().isLogin()));
        assertEquals("13800000001", UserManager.getInstance().getPhone());
        assertEquals("r1a4f7c2", UserManager.getInstance().getRefId());

        query(a);
        assertEquals(10, ((Polyline) field(a, "mPolyline")).getPoints().size()); // 11, less (0,0)
    }

    @Test
    public void friendQueryDrawsThatPersonsTrack() throws Exception {
        var a = launch("refId", "r2b8d3e5");
        assertEquals("TA的轨迹", text(a, R.id.tv_title));

        query(a);
        var points = ((Polyline) field(a, "mPolyline")).getPoints();
        assertEquals(10, points.size());
        // Every drawn point has positive coordinates, so zero points are left out of a friend's
        // track too.
        for (var p : points) assertTrue(p.latitude > 0 && p.longitude > 0);
    }

    @Test
    public void errorReplyClosesLoadingAndShowsMessage() throws Exception {
        // A token stored before launch counts as signed in, so the first tap queries at once and
        // gets an error reply.
        UserManager.getInstance().setToken("bad");
        var a = launch(null, null);
        a.findViewById(R.id.iv_query).performClick();
        // The loading dialog appears immediately, before the reply arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Unauthorized", latestToast());
    }

    @Test
    public void sheetListsStayPointsAndTapDrawsMoveSegment() throws Exception {
        var a = launch(null, null);
        query(a);
        // The stay-point list lives in the sheet fragment, which may only be attached after the
        // reply.
        assertTrue(waitFor(() -> a.findViewById(R.id.rv_stay_point) != null));
        RecyclerView rv = a.findViewById(R.id.rv_stay_point);
        // Idling lets the RecyclerView lay out its rows so their view holders can be found by
        // position.
        idle();
        // 家, 步行, 公司, 骑行, 商场
        assertEquals("1小时30分钟/12.3公里", text(row(rv, 1), R.id.tv_speed));
        assertEquals("公司", text(row(rv, 2), R.id.tv_stay_point));

        row(rv, 3).performClick(); // 骑行, then 步行
        idle();
        row(rv, 1).performClick();
        var beans = ((StayPointAdapter) rv.getAdapter()).getData();
        // Only the last tapped row, index 1, stays selected, so selecting a row clears the one
        // selected before.
        for (int i = 0; i < beans.size(); i++) assertEquals(i == 1, beans.get(i).isSelected());
        // The dotted polyline for the selected movement row has points.
        assertFalse(((Polyline) field(a, "mPolylineDot")).getPoints().isEmpty());
    }

    @Test
    public void tabsSwitchSheetContentAndNextQueryReachesShownList() throws Exception {
        var a = launch(null, null);
        query(a);
        // After the first query the sheet holds TraceFragment; the two radio buttons then swap the
        // fragment in fl_container.
        assertTrue(waitFor(() -> sheet(a) instanceof TraceFragment));
        a.findViewById(R.id.rb_height).performClick();
        idle();
        assertTrue(sheet(a) instanceof HeightFragment);
        a.findViewById(R.id.rb_trace).performClick();
        idle();
        assertTrue(sheet(a) instanceof TraceFragment);

        RecyclerView rv = a.findViewById(R.id.rv_stay_point);
        // The list object shown before the second query; the reply must put a different list into
        // the adapter found after the tab round trip.
        var shown = ((StayPointAdapter) rv.getAdapter()).getData();
        query(a);
        assertTrue(waitFor(() -> ((StayPointAdapter) rv.getAdapter()).getData() != shown));
    }

    @Test
    public void backCollapsesExpandedSheetBeforeLeaving() throws Exception {
        var a = launch(null, null);
        var sheet = (BottomSheetBehavior<?>) field(a, "bottomSheetBehavior");
        // Idling after the programmatic expand lets the behaviour settle before back is pressed.
        sheet.setState(STATE_EXPANDED);
        idle();
        assertEquals(STATE_EXPANDED, sheet.getState());

        a.onBackPressed();
        idle();
        assertEquals(STATE_COLLAPSED, sheet.getState());
        // The first back only collapses the sheet and keeps the activity; the second finishes it.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyOwnQueryRemovesLineAndTipOpensPermissionGuide() throws Exception {
        var a = launch(null, null);
        query(a);
        var old = (Polyline) field(a, "mPolyline");
        assertNotNull(old.getId());
        // Moves the range to two days ago, 10:30 to 11:30, for which the query is expected to
        // return no points.
        pick(a, R.id.tv_start_time, 2, 10);
        pick(a, R.id.tv_end_time, 2, 11);
        query(a);
        assertNull(old.getId()); // remove() clears it

        TextView tip = tip();
        assertEquals("未获取到轨迹，请确认手机权限设置是否正确，点击查看", tip.getText().toString());
        tip.performClick();
        idle();
        // Tapping the tip of the own trace opens the permission guide dialog under this tag.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("PermissionSettingDialogFragment"));
    }

    @Test
    public void emptyFriendQueryTipOpensSettingGuidePage() throws Exception {
        // Stored before launch so the friend's tip can take the guide page address from SPUtils.
        SPUtils.getInstance().put("setting_guide_url", "https://guide.test/setting");
        var a = launch("refId", "nobody");
        query(a);
        tip().performClick();
        // The intent started by the tip tap is checked for its target activity and its extra_url.
        var started = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://guide.test/setting", started.getStringExtra("extra_url"));
    }

    @Test
    public void pickersSetRangeAndQueryKeepsItWithin24Hours() throws Exception {
        var a = launch(null, null);
        // pick returns the exact string it set; tv_end_time_tip opens the same end pickers as
        // tv_end_time.
        assertEquals(pick(a, R.id.tv_start_time, 0, 9), text(a, R.id.tv_start_time));
        assertEquals(pick(a, R.id.tv_end_time_tip, 0, 8), text(a, R.id.tv_end_time));

        query(a); // start after end
        assertEquals("开始时间必须早于结束时间", latestToast());
        // Start today 09:30 lies after end today 08:30, so start is moved to 24 hours before the
        // end, yesterday 08:30.
        assertEquals(at(1, 8), text(a, R.id.tv_start_time));
        assertEquals(at(0, 8), text(a, R.id.tv_end_time));

        pick(a, R.id.tv_start_time_tip, 2, 9);
        pick(a, R.id.tv_end_time, 0, 10);
        query(a); // end picked last
        assertEquals("时间跨度不能大于24小时", latestToast());
        // Start two days ago 09:30 and end today 10:30 span over 24 hours; with the end picked
        // last, start is moved to one day before it, yesterday 10:30.
        assertEquals(at(1, 10), text(a, R.id.tv_start_time));

        pick(a, R.id.tv_start_time, 2, 9);
        query(a); // start picked last
        // With start picked last at two days ago 09:30, the end moves to one day after it,
        // yesterday 09:30, and start is kept.
        assertEquals(at(1, 9), text(a, R.id.tv_end_time));
        assertEquals(at(2, 9), text(a, R.id.tv_start_time));
    }

    @Test
    public void geoExtraMarksLastPlaceAndBadValuesAreIgnored() throws Exception {
        // Each malformed value leaves mLastLat at 0: no comma, an empty first part, or a
        // non-numeric second part.
        for (String geo : new String[]{"bad", ",1", "116.40,x"})
            assertEquals(0.0, (double) field(launch("geo", geo), "mLastLat"), 0);
        // The value is longitude then latitude, so 116.40,39.90 sets mLastLong 116.40 and mLastLat
        // 39.90.
        var a = launch("geo", "116.40,39.90");
        assertEquals(39.90, (double) field(a, "mLastLat"), 1e-9);
        assertEquals(116.40, (double) field(a, "mLastLong"), 1e-9);
    }
}
