package com.priralio.tanshu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.priralio.tanshu.R;
import com.priralio.tanshu.datepicker.DateFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TraceActivityTest {

    @Test
    public void launcherOpensOwnTraceOverLastFiveHours() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TraceActivity activity = Robolectric.buildActivity(TraceActivity.class, intent).setup().get();

        assertEquals("我的轨迹", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        String start = ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString();
        String end = ((TextView) activity.findViewById(R.id.tv_end_time)).getText().toString();
        assertEquals(5 * 60 * 60 * 1000L, DateFormatUtils.str2Long(end, "yyyy-MM-dd HH:mm")
                - DateFormatUtils.str2Long(start, "yyyy-MM-dd HH:mm"));
    }
}
