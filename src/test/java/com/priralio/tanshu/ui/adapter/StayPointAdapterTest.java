/*
 * Builds eleven PositionsBean items from Gson fragments, hands them to TraceFragment.newInstance
 * inside a bare activity, and checks each bound row of rv_stay_point: place text, duration or
 * speed text, the resource its icon was loaded from, and whether the leading dot shows. The
 * h1600dp qualifier gives a tall screen, since check() needs each row's view holder to exist. A
 * second pass replaces the data through updateAdapter and checks the rebound rows.
 */
package com.priralio.tanshu.ui.adapter;

import android.os.Looper;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.priralio.tanshu.StandIn;
import com.priralio.tanshu.bean.response.StayPointRes.PositionsBean;
import com.priralio.tanshu.ui.fragment.trace.TraceFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import java.util.ArrayList;
import static com.priralio.tanshu.R.id.*;
import static com.priralio.tanshu.R.mipmap.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class StayPointAdapterTest {

    private RecyclerView rv;

    /**
     * An icon value of 0 means no drawable; getCreatedFromResId gives the resource a drawable was
     * loaded from. Only the first row hides iv_dot.
     */
    private void check(int pos, String text, String speed, int icon) {
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        assertEquals(text, "" + ((TextView) row.findViewById(tv_stay_point)).getText());
        assertEquals(speed, "" + ((TextView) row.findViewById(tv_speed)).getText());
        ImageView iv = row.findViewById(iv_stop);
        assertEquals(icon, iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId());
        assertEquals(pos == 0 ? View.GONE : View.VISIBLE, row.findViewById(iv_dot).getVisibility());
    }

    @Test
    public void rowsShowStayTimesMovesAndIcons() throws Exception {
        StandIn.reset();
        ArrayList<PositionsBean> list = new ArrayList<>();
        // Each slash-separated piece completes the JSON after type:, so "1,duration:3605000" gives
        // type 1 with that duration and "2" gives type 2 with only the shared fields.
        for (String f : "1,duration:3605000/1,duration:3660000/1,duration:45000/1,speed:2.5/2/3/4/5/6/7/1,duration:60000".split("/")) {
            list.add(new Gson().fromJson("{position:p,typeText:m,moveTime:5400000,moveDistance:12300,type:" + f + "}", PositionsBean.class));
        }
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TraceFragment fragment = TraceFragment.newInstance(list);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        rv = a.findViewById(rv_stay_point);
        // Type 1 rows show their duration: 3605000 ms is one hour and five seconds yet shows as
        // 1小时, so seconds drop once hours appear; 3660000 is one hour one minute; 45000 is 45
        // seconds.
        check(0, "p", "1小时", ic_trajectory_place);
        check(1, "p", "1小时1分钟", 0);
        check(2, "p", "45秒", 0);
        // A type 1 row with a speed shows 2.5 instead of a duration.
        check(3, "p", "2.5", 0);
        // Types 2 to 7 are movements showing typeText m with moveTime 5400000 ms, one hour thirty
        // minutes, and moveDistance 12300, 12.3 km, each with its own icon.
        int[] icons = {ic_trajectory_walk, ic_trajectory_run, ic_trajectory_riding, ic_trajectory_ride, ic_trajectory_flight, ic_trajectory_train};
        for (int i = 0; i < 6; i++) {
            check(i + 4, "m", "1小时30分钟/12.3公里", icons[i]);
        }
        // The last row takes the final-place icon and the first the place icon, though both are
        // type 1.
        check(10, "p", "1分钟", ic_trajectory_final);
        // A later query rebinds the movement rows' views to plain stops, which have no icon.
        fragment.updateAdapter(new ArrayList<>(java.util.Collections.nCopies(11, list.get(1))));
        shadowOf(Looper.getMainLooper()).idle();
        // Rows that carried movement icons before now show none, so binding a stop clears an icon
        // left in a reused view.
        for (int i = 1; i < 10; i++) {
            check(i, "p", "1小时1分钟", 0);
        }
    }
}
