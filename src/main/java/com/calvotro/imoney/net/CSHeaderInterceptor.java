/*
 * OkHttp interceptor that sets JSON Content-Type and Accept headers on each request. When needSalt
 * is on, it also wraps the response body so a value from a response header travels with it. The
 * wrapper, SaltResponseBody, forwards every read to the original body and only adds the salt
 * string, which HazeGsonConverterFactory later reads back to decide how to parse the bytes. Both
 * fields are read on every call, so changing them affects later requests.
 */
package com.calvotro.imoney.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class CSHeaderInterceptor implements Interceptor {

    private boolean needSalt;
    private String saltHeaderKey;

    public String getSaltHeaderKey() {
        return saltHeaderKey;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        // header() replaces any value the request already had for these names instead of adding a
        // second one.
        Request.Builder builder = chain.request()
                .newBuilder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json");

        Response response = chain.proceed(builder.build());

        if (needSalt) {
            Response.Builder newBuilder = response.newBuilder();

            // A null key falls back to "cl-time" and the fallback is stored, so getSaltHeaderKey
            // returns it from then on.
            if (saltHeaderKey == null) {
                saltHeaderKey = "cl-time";
            }

            String salt = response.header(saltHeaderKey);
            // Without the header the original body is kept, and the converter then reads it as
            // plain JSON.
            if (salt != null) {
                SaltResponseBody responseBody = new SaltResponseBody(response.body()).setSalt(salt);
                newBuilder.body(responseBody);
            }
            response = newBuilder.build();

        }
        response.code();

        return response;
    }


    public boolean isNeedSalt() {
        return needSalt;
    }


    public CSHeaderInterceptor setNeedSalt(boolean needSalt) {
        this.needSalt = needSalt;
        return this;
    }

    public CSHeaderInterceptor setSaltHeaderKey(String saltHeaderKey) {
        this.saltHeaderKey = saltHeaderKey;
        return this;
    }

    /**
     * Content type, length, source and close all go to the wrapped body, so reading or closing
     * this wrapper consumes and releases the original stream.
     */
    static final class SaltResponseBody extends ResponseBody {
        private final ResponseBody wrappedBody;
        private String salt;

        SaltResponseBody(ResponseBody wrappedBody) {
            this.wrappedBody = wrappedBody;
        }

        public String getSalt() {
            return salt;
        }

        public SaltResponseBody setSalt(String s) {
            salt = s;
            return this;
        }

        @Override
        public MediaType contentType() {
            return wrappedBody.contentType();
        }

        @Override
        public long contentLength() {
            return wrappedBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            return wrappedBody.source();
        }

        @Override
        public void close() {
            wrappedBody.close();
        }
    }


}
