package com.priralio.tanshu;

import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.priralio.tanshu.util.LoadDialogUtils;
import com.priralio.tanshu.util.UserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in of stubs/server on the port of the server_url setting, started once per run.
 */
public final class StandIn {

    public static void start() throws Exception {
        // A system property, since each Robolectric sandbox loads this class anew.
        if (System.getProperty("standin.started") == null) {
            StandInServer.start(18080, new File("stubs/server/data.json"));
            System.setProperty("standin.started", "true");
        }
    }

    /**
     * Starts a test from a clean app: the static utilities and the user store outlive each test's
     * Application, so they are pointed at the new one and emptied.
     */
    public static void reset() throws Exception {
        start();
        Utils.init(RuntimeEnvironment.getApplication());
        SPUtils.getInstance().clear();
        UserManager.getInstance().logout();
        LoadDialogUtils.closeDialog();
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * The text of the latest toast. ToastUtils shows it in a view of its own.
     */
    public static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
