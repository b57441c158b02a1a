// Stand-in for the com.baidu.location SDK: each requestLocation reports the device's last known fix
// from Android's LocationManager (GPS if the option allows it, then network) to the registered
// listeners on the main thread, with 0,0 when there is no fix or no permission.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final LocationClientOption option;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile boolean started;

    public LocationClient(Context context, LocationClientOption option) {
        this.context = context;
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * In this stub start only sets a flag, and requestLocation answers whether it was called or
     * not. In the Baidu SDK, start launches its location service.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        final BDLocation location = lastKnown();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        if (manager != null) {
            if (option.openGps) {
                fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
            }
            if (fix == null) {
                fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            }
        }
        return fix == null ? new BDLocation(0, 0) : new BDLocation(fix.getLatitude(), fix.getLongitude());
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
