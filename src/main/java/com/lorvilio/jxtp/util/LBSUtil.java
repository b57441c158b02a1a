/*
 * Requests a location fix from the Baidu location client and hands it to the caller's listener.
 * getLocation builds a client with GPS on, address type "all" and a 500 ms scan span, then
 * registers a listener, starts the client and asks for a location. On the first received fix the
 * listener forwards it, unregisters itself and stops the client, so later fixes are not delivered.
 */
package com.lorvilio.jxtp.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LBSUtil {

    public void getLocation(Context context, final OnLocationListener listener) {
        try {
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setAddrType("all");
            option.setPriority(1);
            option.disableCache(false);
            option.setScanSpan(500);
            // The client is final so the anonymous listener can unregister from it and stop it.
            final LocationClient client = new LocationClient(context, option);
            BDLocationListener locationListener = new BDLocationListener() {
                @Override
                public void onReceivePoi(BDLocation location) {
                }

                public void onReceiveLocation(BDLocation location) {
                    // A null caller listener still lets the client be stopped after the first fix.
                    if (listener != null)
                        listener.onReceiveLocation(location);
                    client.unRegisterLocationListener(this);
                    client.stop();
                }
            };
            client.registerLocationListener(locationListener);
            client.start();
            // A location request is issued only if start() reports the client running; otherwise
            // the method returns without requesting.
            if (client.isStarted()) {
                client.requestLocation();
            }
        } catch (Exception e) {
            // Setup failures are printed and swallowed, so the caller gets no error signal.
            e.printStackTrace();
        }
    }

    public interface OnLocationListener {
        public void onReceiveLocation(BDLocation location);
    }

}
