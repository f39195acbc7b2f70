// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had: the listener a
// LocationClient reports its fixes to.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
