/*
 * Binds a MoneyAdapter of two VipBean plans, parsed from lenient JSON, into a RecyclerView in a
 * bare activity and checks the two row views. The first plan is selected with a promotion, the
 * second has neither, so each assertion compares one row against the other. The expected 10 per
 * month equals value 120 divided by expiredIn 10 plus promotion 2.
 */
package com.priralio.tanshu.ui.adapter;

import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.*;
import com.google.gson.Gson;
import com.priralio.tanshu.StandIn;
import com.priralio.tanshu.bean.response.PriceConfigRes.VipBean;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import java.util.Arrays;
import static com.priralio.tanshu.R.id.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MoneyAdapterTest {

    /**
     * Item views of the two rows, captured once layout has run.
     */
    private View year, month;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        rv.setAdapter(new MoneyAdapter(Arrays.asList(
                new Gson().fromJson("{selected:true,value:120,title:VIP,extra:{promotionText:sale,expiredIn:10,promotion:2}}", VipBean.class),
                new Gson().fromJson("{value:128,extra:{expiredIn:1}}", VipBean.class))));
        a.setContentView(rv);
        // Running the looper lays out the list so both view holders exist.
        ShadowLooper.idleMainLooper();
        year = rv.findViewHolderForAdapterPosition(0).itemView;
        month = rv.findViewHolderForAdapterPosition(1).itemView;
    }

    private static String text(View row, int id) {
        // Prefixing an empty string turns the CharSequence, or null, into a String.
        return "" + ((TextView) row.findViewById(id)).getText();
    }

    @Test
    public void rowsShowPriceMonthlyPriceAndTag() {
        assertEquals("128.00", text(month, tv_money));
        assertEquals("VIP · 10元/月", text(year, tv_des));
        assertEquals("sale", text(year, tv_promotion));
        assertTrue(year.findViewById(tv_promotion).isShown());
        // isShown is false when the view or an ancestor is not visible, so the plan without
        // promotion text hides its tag.
        assertFalse(month.findViewById(tv_promotion).isShown());
    }

    @Test
    public void onlySelectedPlanIsMarked() {
        for (View row : new View[]{year, month}) {
            for (int id : new int[]{cl_item, tv_money, tv_des, tv_promotion}) {
                // The selected state is set on the row container and each text view, and the box
                // is checked, only for the selected plan.
                assertEquals(row == year, row.findViewById(id).isSelected());
            }
            assertEquals(row == year, ((CheckBox) row.findViewById(cb_choose)).isChecked());
        }
    }
}
