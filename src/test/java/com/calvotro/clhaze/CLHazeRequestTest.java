/*
 * Checks response decoding from end to end. A JSON body is deflated and encoded with key "imoney"
 * and salt text "1234", then parsed by CLHazeRequest from a NetworkResponse that carries the same
 * text in a cl-time header, and the result is delivered to the listener. After that,
 * CLHazeHelper's encodeData and decodeData must round-trip the same JSON.
 */
package com.calvotro.clhaze;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Response;
import com.calvotro.clover_app.helpers.CLHazeHelperKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Haze decoding: an encoded body through CLHazeRequest delivers the JSON; CLHazeHelper round-trips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CLHazeRequestTest {
    private static final String JSON = "{\"rates\":{\"USD\":1.0,\"EUR\":0.92}}";

    @Test
    public void encodedBodyDeliversJson() {
        byte[] body = CLHaze.encode("imoney", CLHaze.Deflate(JSON.getBytes(StandardCharsets.UTF_8)), "1234");
        List<String> delivered = new ArrayList<>();
        CLHazeRequest request = new CLHazeRequest(0, "http://127.0.0.1/rates", "imoney", "cl-time", delivered::add, error -> { });
        Response<String> response = request.parseNetworkResponse(
                new NetworkResponse(200, body, false, 0, Collections.singletonList(new com.android.volley.Header("cl-time", "1234"))));
        // Runnable::run makes Volley's delivery run on the calling thread, so the listener has
        // already filled delivered when the assertion runs.
        new ExecutorDelivery(Runnable::run).postResponse(request, response);
        assertEquals(List.of(JSON), delivered);

        // Encoding and decoding must agree on key "cloud_sync" and number 77; the true flag is
        // passed only to encodeData.
        byte[] encoded = CLHazeHelperKt.encodeData(JSON, "cloud_sync", 77L, true);
        assertEquals(JSON, CLHazeHelperKt.decodeData(encoded, "cloud_sync", 77));
    }
}
