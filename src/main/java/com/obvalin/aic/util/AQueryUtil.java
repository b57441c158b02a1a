/*
 * Wraps the AQuery ajax call with a timeout and with decoding of encoded replies. Each ajax call
 * stores the caller's callback, resets two flags and schedules this Runnable on a Handler.
 * Whichever comes first, the server reply or the timer, reaches the caller, and the other is
 * dropped. An instance therefore tracks a single request at a time: a new call replaces the stored
 * callback and restarts the timer.
 */
package com.obvalin.aic.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.framework.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AQueryUtil extends AQuery implements Runnable
{
    
    public AQueryUtil(Activity act)
    {
        super(act);
    }
    
    public AQueryUtil(View root)
    {
        super(root);
    }
    
    public AQueryUtil(Activity act, View root)
    {
        super(act, root);
    }
    
    public AQueryUtil(Context context)
    {
        super(context);
    }
    
    /**
     * A Handler built without a Looper binds to the thread that creates this object, so instances
     * must be made on a thread with a Looper, normally the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Timeout in milliseconds, 15 seconds unless setTimeout changes it before the next ajax call.
     */
    private long delayMillis = 15000;
    private AjaxCallback mAjaxCallback;
    private boolean mIsTimeout;
    private boolean mIsRemoveTimeout;
    
    public void setTimeout(long delayMillis)
    {
        this.delayMillis = delayMillis;
    }
    
    @Override
    public void run()
    {
        // Setting this first makes the wrapping callback ignore any reply that arrives later.
        mIsTimeout = true;
        if (!mIsRemoveTimeout && mAjaxCallback != null)
        {
            // The caller sees a timeout as a null url and a null result, with status code 0 and
            // the message "timeout".
            AjaxStatus status = new AjaxStatus(0, "timeout");
            mAjaxCallback.callback(null, null, status);
        }
    }
    
    @Override
    public <K> AQuery ajax(String url, Map<String, ?> params, Class<K> type, AjaxCallback<K> callback)
    {
        mAjaxCallback = callback;
        mIsTimeout = false;
        mIsRemoveTimeout = false;
        // Clears any timer left from an earlier request on this instance before arming a new one.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, delayMillis);
        
        // The request headers set below follow the mode: plain text in SEC mode, JSON otherwise.
        // Plain text is accepted back in either mode.
        return super.ajax(url, params, type, new AjaxCallback<K>()
        {
            public void callback(String url, K object, AjaxStatus status)
            {
                // The timer is cancelled on every reply, but the reply is passed on only if the
                // timer has not already fired.
                mHandler.removeCallbacks(AQueryUtil.this);
                if (!mIsTimeout)
                {
                    mIsRemoveTimeout = true;
                    if (mAjaxCallback != null)
                    {
                        if (object == null)
                        {
                            // A null result is passed on unchanged, without decoding.
                            mAjaxCallback.callback(url, object, status);
                        }
                        else
                        {
                            JSONObject decoded = null;
                            // Outside SEC mode the reply skips this block and reaches the caller
                            // exactly as received.
                            if (HttpRequest.mIsSEC)
                            {
                                JSONObject json = (JSONObject)object;
                                String message = status.getMessage();
                                int code = status.getCode();
                                
                                if (code == AjaxStatus.NETWORK_ERROR && json == null)
                                { // httpClient request error
                                    try
                                    {
                                        message = getContext().getResources().getString(R.string.net_work_error);
                                        json = new JSONObject();
                                        JSONObject respHeaderObj = new JSONObject();
                                        respHeaderObj.put("respDesc", message);
                                        respHeaderObj.put("respCode", code);
                                        json.put("mobileRespHeader", respHeaderObj);
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        mAjaxCallback.callback(url, json, status);
                                        return;
                                    }
                                }
                                else if (json.has("json") && !json.isNull("json"))
                                {
                                    try
                                    {
                                        // The payload is an encoded string under the key "json"
                                        // and is decoded by TripleDESUtil. If decoding or parsing
                                        // fails, decoded stays null.
                                        String payload = json.getString("json");
                                        payload = TripleDESUtil.decode(payload);
                                        
                                        decoded = new JSONObject(payload);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                
                            }
                            // In SEC mode the callback gets the decoded object, null when there is no
                            // "json" field or it fails to decode.
                            mAjaxCallback.callback(url, HttpRequest.mIsSEC ? (K)decoded : object, status);
                        }
                    }
                }
                
            }
        }.header("Content-Type", HttpRequest.mIsSEC ? "text/plain;charset=utf-8" : "application/json;charset=utf-8")
                .header("Accept", "text/plain;charset=utf-8"));
    }
}
