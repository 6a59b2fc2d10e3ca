/*
 * Drives the app's launcher activity under Robolectric on a 360x640dp xxhdpi screen and reports
 * what it shows. start() takes the launch intent from the package manager, copies the refId and
 * geo properties into it, resolves the component class by name and runs the activity through
 * setup(). With query set, it taps iv_query up to twice and waits through StandIn.waitFor. It then
 * reads views by id, the activity's private mAllPoints list by reflection and each attached stay
 * row, and renders the decor view into an ARGB_8888 bitmap saved as PNG.
 */
package com.priralio.tanshu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.priralio.tanshu.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the app as its host does: the server stand-in, then the launcher activity with the
 * -DrefId and -Dgeo extras when given. With -Dquery=true it taps the query button, signing in
 * first when nobody is. Prints what the screen shows and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity is created, so anything setup() triggers happens after it.
        StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (String extra : new String[]{"refId", "geo"}) {
            // Reading with an empty default treats an absent property and an empty -Dname= alike:
            // neither adds an extra.
            if (System.getProperty(extra, "").length() > 0) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        // The launcher class is resolved from the manifest's intent rather than named, and
        // asSubclass throws ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (Boolean.getBoolean("query")) {
            if (!UserManager.getInstance().isLogin()) {
                // While signed out, this tap starts sign-in instead of a query, so a second tap
                // below is what queries.
                activity.findViewById(R.id.iv_query).performClick();
                StandIn.waitFor(() -> UserManager.getInstance().isLogin());
                System.out.println("signed in as " + UserManager.getInstance().getPhone());
            }
            activity.findViewById(R.id.iv_query).performClick();
            // The latest dialog here is the loading one from the query tap; the list is then
            // awaited because it may not be in the hierarchy until the reply is handled.
            StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            StandIn.waitFor(() -> activity.findViewById(R.id.rv_stay_point) != null);
        }
        System.out.println("title: " + text(activity, R.id.tv_title));
        System.out.println("start: " + text(activity, R.id.tv_start_time) + "  end: " + text(activity, R.id.tv_end_time));
        if (Boolean.getBoolean("query")) {
            // getDeclaredField looks only at the activity's own class, so a field declared in a
            // superclass throws NoSuchFieldException.
            Field points = activity.getClass().getDeclaredField("mAllPoints");
            points.setAccessible(true);
            System.out.println("track points drawn: " + ((List<LatLng>) points.get(activity)).size());
            RecyclerView rows = activity.findViewById(R.id.rv_stay_point);
            // The null check prints no rows when the list never appeared; only attached children
            // are printed, not every adapter item.
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                System.out.println("stay row: " + text(row, R.id.tv_time) + " " + text(row, R.id.tv_stay_point) + " " + text(row, R.id.tv_speed));
            }
        }
        View root = activity.getWindow().getDecorView();
        // The decor view was measured by setup() at the configured screen size; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static CharSequence text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * A missing id gives a NullPointerException, and a non-TextView a ClassCastException.
     */
    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
