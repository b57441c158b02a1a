// Stand-in for the com.baidu.location SDK: options for a LocationClient. Only the GPS switch has an
// effect; the stand-in gives no address, keeps no cache and makes one fix per request.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
    }

    public void setPriority(int priority) {
    }

    public void disableCache(boolean disable) {
    }

    public void setScanSpan(int millis) {
    }
}
