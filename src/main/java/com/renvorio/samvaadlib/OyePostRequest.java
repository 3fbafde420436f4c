/*
 * A Volley request that sends a Bundle's entries as string form parameters and parses the response
 * body into a JSONObject. Volley calls getParams when building the body and parseNetworkResponse
 * off the main thread. deliverResponse then hands the parsed object to the listener, while
 * decoding failures reach the error listener as a ParseError.
 */
package com.renvorio.samvaadlib;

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

/**
 * OyePostRequest - Request with parameters taken from a Bundle; the response is parsed as JSON.
 *
 */
public class OyePostRequest extends Request<JSONObject> {
	
    private Response.Listener<JSONObject> listener;
    private Bundle params; 

    public OyePostRequest(
    		int method,
    		String url, 
    		Bundle params, 
    		Response.Listener<JSONObject> responseListener, 
    		Response.ErrorListener errorListener )    {
	
        super(method, url, errorListener );
        this.params = params;
        this.listener = responseListener;
    }
    
    
    
    @Override
    protected void deliverResponse(JSONObject response) {

        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        
    	Map<String, String> map = new HashMap<String, String>();
        for (String key : params.keySet()) {
            // Each value is sent as its toString(), so ints and booleans arrive as text such as
            // "3" or "true".
            map.put(key, params.get(key).toString());
        }
        return map;
    }
     
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        
    	Response<JSONObject> result;
        try {
            // The body bytes are decoded with the charset Volley reads from the response headers.
            String jsonString = new String( response.data,
                    HttpHeaderParser.parseCharset(response.headers));
                         
            // Parsing the cache headers lets Volley's cache honour the server's caching directives
            // for this response.
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response)); 
        
          
        } catch (UnsupportedEncodingException e) {
        	// Encoding and JSON failures both become ParseError, so callers handle a single error
        	// type.
        	result = Response.error(new ParseError(e));
        } catch (JSONException je) {
        	result = Response.error(new ParseError(je));
        }
        return result;       
    }

   
}
