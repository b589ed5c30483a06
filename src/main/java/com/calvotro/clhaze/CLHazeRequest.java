/*
 * A Volley string request that runs the response through CLHaze.DecodeAPI, using the key and
 * header field name given at construction. The decoded text is delivered together with cache
 * headers parsed from the response.
 */
package com.calvotro.clhaze;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

public class CLHazeRequest extends StringRequest{
    private final String headerField;
    private final String key;
    public CLHazeRequest(int method, String url,String key,String headerField,Response.Listener<String> listener,Response.ErrorListener errorListener){
        super(method,url,listener,errorListener);
        this.headerField=headerField;
        this.key=key;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try{
            String content=CLHaze.DecodeAPI(key,headerField,response);
            return Response.success(content, HttpHeaderParser.parseCacheHeaders(response));
        }catch (Exception e){
            return Response.error(new VolleyError());
        }
    }
}
