/*
 * Volley request used by SdkApiClient for its calls. It carries a mutable name/value list that
 * becomes the POST form map, and turns each reply into a JSONObject for the caller's listener. A
 * reply whose Content-Type starts with image/png is decoded into a bitmap stored through SdkUtils,
 * and a small signed JSON object is returned in its place. The access token and captcha entries
 * can be replaced in place, after which signParams lets SdkUtils add a signature.
 */
package com.soldavex.manager;

import android.graphics.BitmapFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.soldavex.util.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkRequest extends Request {

    private Response.Listener listener;
    private List params;

    /**
     * DefaultRetryPolicy(45000, 0, 1.0F) gives each attempt 45 seconds and allows zero retries
     * after a timeout; a multiplier of 1 would leave the timeout unchanged.
     */
    public SdkRequest(int method, String url, List params, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = responseListener;

        //handle time out
        setRetryPolicy(new DefaultRetryPolicy(45000, 0, 1.0F));
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            // A PNG by its Content-Type, parameters allowed; no Content-Type reads as JSON.
            String contentType = response.headers.get("Content-Type");
            if (contentType != null && contentType.startsWith("image/png")) {
                JSONObject object = new JSONObject();
                object.put("isSkipCaptcha", true);
                object.put("sign", SdkUtils.signString("true"));
                SdkUtils.setBitmap(BitmapFactory.decodeByteArray(response.data, 0, response.data.length));
                return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // When the header names no charset, JSON's own UTF-8 is read.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            // Both kinds of failure become a ParseError, which Volley passes to the error listener
            // instead of onSuccess.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    protected void onSuccess(JSONObject response) {
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    public Map getParams() throws AuthFailureError {
        Map map = new HashMap();
        // When names repeat, the map keeps the value added last.
        for (BasicNameValuePair param : (List<BasicNameValuePair>) params) {
            map.put(param.getName(), param.getValue());
        }
        return map;
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    public void setAccessToken(String accessToken) {
        for (int i = 0; i < params.size(); i++) {
            BasicNameValuePair tempPair = (BasicNameValuePair) params.get(i);
            if (tempPair.getName().equals("access_token")) {
                // Only the first access_token entry is removed, and the new one goes to the end,
                // after sign. For example, [access_token, appId, sign] becomes [appId, sign,
                // access_token].
                params.remove(tempPair);
                break;
            }
        }
        params.add(new BasicNameValuePair("access_token", accessToken));
    }

    public void setCaptcha(String code) {
        for (int i = 0; i < params.size(); i++) {
            BasicNameValuePair tempPair = (BasicNameValuePair) params.get(i);
            if (tempPair.getName().equals("captcha")) {
                params.remove(tempPair);
                break;
            }
        }
        params.add(new BasicNameValuePair("captcha", code));
    }

    public void signParams() {
        SdkUtils.addSignToParams(params);
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse returns successes only as JSONObject.
        onSuccess((JSONObject) response);
    }

}
