/*
 * Lazily creates one Volley RequestQueue that is shared through static fields. The first caller's
 * context is reduced to its application context, and later calls to getInstance ignore whatever
 * context they pass.
 */
package com.calvotro.imoney.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyRequest {
    private static VolleyRequest instance=null;
    private static RequestQueue requestQueue;
    private static Context appContext;
    private VolleyRequest(Context context){
        appContext=context.getApplicationContext();
        requestQueue=getRequestQueue();
    }

    public static VolleyRequest getInstance(Context context){
        if(instance==null){
            instance=new VolleyRequest(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue(){
        // The queue is built only on first use.
        if(requestQueue==null){
            requestQueue= Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
