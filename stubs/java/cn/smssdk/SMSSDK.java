// Stand-in for the cn.smssdk SDK: no SMS is sent. Each getVerificationCode makes up a new random
// 4-digit code for that phone and writes it to the log (tag "SMSSDK") and System.out; a submit
// with that code completes, any other code fails with a Throwable whose message is JSON with
// "status" and "detail". Results go to the registered handlers on a new thread.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    /** The stand-in needs no app key or secret. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(country + " " + phone, code);
        }
        String text = "verification code for +" + country + " " + phone + ": " + code;
        Log.i("SMSSDK", text);
        System.out.println("SMSSDK " + text);
        send(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean right;
        synchronized (codes) {
            right = code != null && code.equals(codes.get(country + " " + phone));
            if (right) {
                codes.remove(country + " " + phone);
            }
        }
        if (right) {
            send(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
            return;
        }
        String json;
        try {
            json = new JSONObject().put("status", 468).put("detail", "验证码错误").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(json));
    }

    private static void send(final int event, final int result, final Object data) {
        new Thread() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }.start();
    }
}
