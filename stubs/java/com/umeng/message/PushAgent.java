// Stand-in for the com.umeng.message SDK: push on/off, aliases kept in memory, and onMessage, where
// the push side hands in a message that goes to the registered handler on the main thread while
// push is enabled.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final Set<String> aliases = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean enabled;
    private volatile boolean debug;
    private volatile UmengMessageHandler handler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    /**
     * In this stub enable only sets a flag. The Umeng SDK's enable also registers the device for
     * push with its service.
     */
    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean addAlias(String alias, String type) {
        if (!enabled || TextUtils.isEmpty(alias)) {
            return false;
        }
        aliases.add(type + ":" + alias);
        log("alias added " + type + ":" + alias);
        return true;
    }

    public boolean removeAlias(String alias, String type) {
        if (!enabled || TextUtils.isEmpty(alias)) {
            return false;
        }
        aliases.remove(type + ":" + alias);
        log("alias removed " + type + ":" + alias);
        return true;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.handler = handler;
    }

    public void onMessage(final UMessage msg) {
        final UmengMessageHandler h = handler;
        if (!enabled || h == null) {
            log("message dropped: " + msg.custom);
            return;
        }
        log("message: " + msg.custom);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                h.dealWithCustomMessage(context, msg);
            }
        });
    }

    private void log(String text) {
        if (debug) {
            Log.d("PushAgent", text);
        }
    }
}
