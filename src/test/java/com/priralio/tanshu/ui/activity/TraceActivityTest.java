package com.priralio.tanshu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.priralio.tanshu.R;
import com.priralio.tanshu.datepicker.DateFormatUtils;
import com.priralio.tanshu.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static com.priralio.tanshu.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TraceActivityTest {

    @Before
    public void setUp() throws Exception {
        com.priralio.tanshu.StandIn.reset();
    }

    private static TraceActivity launch(String refId) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("refId", refId);
        return Robolectric.buildActivity(TraceActivity.class, intent).setup().get();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void launcherOpensOwnTraceOverLastFiveHours() {
        TraceActivity activity = launch(null);

        assertEquals("我的轨迹", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        String start = ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString();
        String end = ((TextView) activity.findViewById(R.id.tv_end_time)).getText().toString();
        assertEquals(5 * 60 * 60 * 1000L, DateFormatUtils.str2Long(end, "yyyy-MM-dd HH:mm")
                - DateFormatUtils.str2Long(start, "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void queryLogsInFirstThenDrawsOwnTrack() throws Exception {
        TraceActivity activity = launch(null);
        activity.findViewById(R.id.iv_query).performClick();
        assertEquals("请先登录", com.priralio.tanshu.StandIn.latestToast());
        assertTrue(waitFor(() -> UserManager.getInstance().isLogin()));
        assertEquals("13800000001", UserManager.getInstance().getPhone());
        assertEquals("r1a4f7c2", UserManager.getInstance().getRefId());

        activity.findViewById(R.id.iv_query).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.rv_stay_point) != null));
        List<LatLng> points = ((Polyline) field(activity, "mPolyline")).getPoints();
        assertEquals(10, points.size());
    }
}
