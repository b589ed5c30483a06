/*
 * A generic Volley request that reads the body either through CLHaze.DecodeAPI or as plain text in
 * the charset named by the response headers. It hands that raw JSON string to a RawJsonListener,
 * then parses it with fastjson into the requested class for the normal listener.
 */
package com.calvotro.imoney.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calvotro.clhaze.CLHaze;

public class JsonHazeRequest<T> extends Request<T> {
    private final String apiKey;
    private final String headerField;
    private final Response.Listener<T> listener;

    private final boolean decodeResponse;
    private final RawJsonListener rawListener;
    private final Class<T> responseClass;

    public JsonHazeRequest(int method, String url, Class<T> tClass, Response.Listener<T> listener, RawJsonListener rawListener, Response.ErrorListener errorListener,Boolean decode){
        super(method,url,errorListener);
        this.responseClass=tClass;
        this.decodeResponse=decode;
        this.listener=listener;
        this.rawListener=rawListener;
        // The header field and key are fixed here and not taken from the caller.
        headerField="cl-time";
        apiKey="imoney";
        // One retry after a 30 second timeout; Volley adds timeout times multiplier on each retry,
        // so 1.0 makes the retry wait 60 seconds.
        setRetryPolicy(new DefaultRetryPolicy(/* socket timeout in milliseconds */30000,
                /* max num retries */ 1,
                /* backoff mult */ 1.0f));

    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json;
            if(decodeResponse){
                json = CLHaze.DecodeAPI(apiKey, headerField, response);
            }else{
                json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            }

            // Called during parsing, before deliverResponse, so the raw string is passed on even
            // if the fastjson parse below then fails.
            rawListener.success(json);
            return Response.success(JSON.parseObject(json,responseClass),HttpHeaderParser.parseCacheHeaders(response));
        }catch (Exception e){
            return Response.error(new VolleyError());
        }
    }
}
