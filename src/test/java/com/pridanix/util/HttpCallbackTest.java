/*
 * Tests how HttpCallback turns a raw response (body, status code, error text) into exactly one of
 * callbackSuccess or callbackError. Each result is recorded in got as "success:<code>" or
 * "error:<text>". Without toastOnError nothing is shown at all. With it, a spinner dialog is shown
 * as soon as the callback is built and closed when the response arrives, and only the network
 * failure makes a toast.
 */
package com.pridanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpCallbackTest {
    private final List<String> got = new ArrayList<>();
    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh activity
     * and an empty list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private HttpCallback callback(boolean toastOnError) {
        return new HttpCallback(activity, toastOnError) {
            @Override
            public void callbackError(String error) {
                got.add("error:" + error);
            }

            @Override
            public void callbackSuccess(JSONObject json) {
                got.add("success:" + json.optInt("code"));
            }
        };
    }

    @Test
    public void statusBranchesWithoutToast() {
        // The cases map as follows: status 200 with JSON gives success with code 7; status 200
        // with a body that is not JSON gives JSONException; -1 passes its error text through; 500
        // gives "server error 500"; any other code, such as 418, gives the unknown-code text.
        callback(false).response("{\"code\":7}", 200, null);
        callback(false).response("<html>", 200, null);
        callback(false).response(null, -1, "java.net.ConnectException");
        callback(false).response("", 500, null);
        callback(false).response("", 418, null);
        assertEquals(List.of("success:7", "error:JSONException", "error:java.net.ConnectException",
                "error:server error 500", "error: **unknown response code**."), got);
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void toastOnErrorShowsSpinnerThenToastsOnlyErrors() {
        HttpCallback cb = callback(true);
        // The spinner was shown by the constructor, before any response.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        cb.response("not json", 200, null);
        assertFalse(spinner.isShowing());
        // A parse error closes the spinner but does not toast.
        assertNull(ShadowToast.getLatestToast());

        callback(true).response(null, -1, "timeout");
        // The network failure (-1) is the case that toasts.
        assertEquals("网络状态不佳，请检查网络！", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("error:JSONException", "error:timeout"), got);
    }
}
