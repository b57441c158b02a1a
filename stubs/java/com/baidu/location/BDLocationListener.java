// Stand-in for the com.baidu.location SDK: receives the fixes a LocationClient reports (the stand-in reports no POIs).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
