/*
 * Shows TraceDialogFragment over a bare AppCompatActivity and checks its tabs through the child
 * fragment manager. tab() finds the last child fragment of a type and click() taps a view in the
 * sheet, then runs the looper. The tests cover the initial trace tab, switching that keeps
 * fragment instances, reuse of restored children after recreation, and the sheet's height.
 */
package com.priralio.tanshu.ui.fragment.trace;

import androidx.appcompat.app.AppCompatActivity;
import com.blankj.utilcode.util.ScreenUtils;
import com.priralio.tanshu.StandIn;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import static com.priralio.tanshu.R.id.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TraceDialogFragmentTest {

    private ActivityController<AppCompatActivity> controller;
    private TraceDialogFragment sheet;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        sheet = TraceDialogFragment.newInstance();
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        sheet.show(controller.get().getSupportFragmentManager(), "sheet");
        ShadowLooper.idleMainLooper();
    }

    private <T> T tab(Class<T> type) {
        // reduce keeps the last match, the most recently added of that type; null when none
        // exists.
        return sheet.getChildFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(type::cast).reduce((x, y) -> y).orElse(null);
    }

    private void click(int id) {
        sheet.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensOnTraceTab() {
        assertTrue(tab(TraceFragment.class).isVisible());
    }

    @Test
    public void tabsSwitchAndKeepTheirFragments() {
        TraceFragment trace = tab(TraceFragment.class);
        click(rb_height);
        assertTrue(tab(HeightFragment.class).isVisible());
        // Switching hides rather than removes the trace tab, so the same instance can come back.
        assertTrue(trace.isHidden());
        click(rb_trace);
        assertSame(trace, tab(TraceFragment.class));
        assertTrue(trace.isVisible());
        assertTrue(tab(HeightFragment.class).isHidden());
    }

    @Test
    public void recreatedSheetReusesItsRestoredTabs() {
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // Recreation replaces the activity and fragment objects, so the sheet is looked up again
        // by its tag.
        sheet = (TraceDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("sheet");
        // Only the restored trace tab exists, so recreation added no duplicate and the height tab
        // appears on its first tap.
        assertEquals(1, sheet.getChildFragmentManager().getFragments().size());
        click(rb_height);
        assertTrue(tab(TraceFragment.class).isHidden());
    }

    @Test
    public void sheetIsTwoThirdsOfScreen() {
        // Integer division: a screen 1000 pixels high gives a height of 666.
        assertEquals(ScreenUtils.getScreenHeight() * 2 / 3, sheet.requireDialog()
                .findViewById(design_bottom_sheet).getLayoutParams().height);
    }
}
