package com.priralio.tanshu;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in of stubs/server on the port of the server_url setting, started once per run.
 */
final class StandIn {

    static void start() throws Exception {
        // A system property, since each Robolectric sandbox loads this class anew.
        if (System.getProperty("standin.started") == null) {
            StandInServer.start(18080, new File("stubs/server/data.json"));
            System.setProperty("standin.started", "true");
        }
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
