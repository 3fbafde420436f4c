/*
 * Sends the entries of an Android Bundle as string form parameters and parses the response body as
 * one JSON object. Volley calls getParams to build the request body and parseNetworkResponse to
 * turn the raw bytes into a JSONObject, using the charset and cache headers from the response. The
 * parsed object then reaches deliverResponse, which hands it to the listener. A decoding or JSON
 * failure becomes a ParseError, which Volley routes to the error listener given to the superclass.
 */
package com.renvorio.samvaad.network;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OyePostRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    /**
     * Request parameters, turned into a string map only when Volley asks for the body.
     */
    private Bundle params;
    
    /**
     * 
     * @param url URL of the request to make
     * @param params Bundle of request params
     */
    public OyePostRequest(
        int method,
        String url, 
        Bundle params, 
        Response.Listener<JSONObject> responseListener, 
        Response.ErrorListener errorListener) {
        
        super(method, url, errorListener);
        this.params = params;
        this.listener = responseListener;
    }
    
    @Override
    protected void deliverResponse(JSONObject json) {
        // Gets only parsed JSON objects; errors never reach this listener.
        listener.onResponse(json);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        
        // Each value is turned into text with toString, so every key in the bundle must map to a
        // non-null value. This local map shadows the field of the same name.
        Map<String, String> params = new HashMap<String, String>();
        for (String key : this.params.keySet()) {
    	    params.put(key, this.params.get(key).toString());
        }
        return params;
    }
    
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsedResponse;

        try {
            // The body bytes are decoded with the charset named in the response headers before
            // being parsed as JSON.
            String jsonString =
                new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry comes from the response headers, so Volley caching follows what the
            // server sends.
            parsedResponse = Response.success(
                    new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsedResponse = Response.error(new ParseError(je));
        }

        return parsedResponse;
    }
    
}
