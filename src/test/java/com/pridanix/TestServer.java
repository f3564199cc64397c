/*
 * Test support that starts one local account server when the class is first loaded, plus a helper
 * that waits for asynchronous results under Robolectric. Touching SERVER, or calling await,
 * triggers the static start. The server's base URL is published as a system property.
 */
package com.pridanix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridanix.stub.AccountServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the account server stand-in once and points the SDK at it through pridanix.host. */
public final class TestServer {
    public static final AccountServer SERVER = start();

    private static AccountServer start() {
        try {
            // Port 0 lets the operating system pick a free port, so test runs do not collide over
            // a fixed port.
            AccountServer server = AccountServer.start(0);
            System.setProperty("pridanix.host", server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from other threads). */
    public static void await(BooleanSupplier condition) {
        // A ten-second wall-clock deadline, after which the wait fails with AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling the main looper runs the callbacks that worker threads have posted. The short
            // sleep between checks gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs any task posted together with the state change that satisfied the
        // condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
