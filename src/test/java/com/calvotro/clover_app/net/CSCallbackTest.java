/*
 * Calls CSCallback.onFailure directly with a hand-built Call and an IOException, then checks what
 * the subclass's doOnFailure received. The list must end up holding the request's encoded path and
 * the exception message. The stub Call makes no network request; its request() builds a request
 * for a fixed URL only so that the callback has a path to read.
 */
package com.calvotro.clover_app.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A failed request reaches doOnFailure and is then logged (skipped while Firebase is not set up).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSCallbackTest {

    @Test
    public void failureRunsDoOnFailureThenLogs() {
        List<String> failures = new ArrayList<>();
        Call<String> call = new Call<String>() {
            // execute throws, so the test would fail if onFailure ran the call synchronously.
            public Response<String> execute() { throw new UnsupportedOperationException(); }
            public void enqueue(Callback<String> callback) { }
            public boolean isExecuted() { return true; }
            public void cancel() { }
            public boolean isCanceled() { return false; }
            public Call<String> clone() { return this; }
            // A new request is built on each call, carrying a query string that must not appear in
            // what is recorded.
            public Request request() { return new Request.Builder().url("https://api.example.com/v1/rates?x=1").build(); }
            public Timeout timeout() { return Timeout.NONE; }
        };
        new CSCallback<String>() {
            @Override
            public void onResponse(Call<String> c, Response<String> response) { }

            @Override
            public void doOnFailure(Call<String> c, Throwable t) {
                // encodedPath drops the host and the query, so "/v1/rates" plus the message
                // "timeout" is what gets recorded.
                failures.add(c.request().url().encodedPath() + " " + t.getMessage());
            }
        }.onFailure(call, new IOException("timeout"));
        assertEquals(List.of("/v1/rates timeout"), failures);
    }
}
