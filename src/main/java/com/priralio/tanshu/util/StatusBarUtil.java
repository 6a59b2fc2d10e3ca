package com.priralio.tanshu.util;

import android.app.Activity;
import android.view.View;

/**
 * Status bar appearance.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Dark status bar icons when dark is true, light ones otherwise.
     */
    public static void setStatusBarCompat(Activity activity, boolean dark) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
