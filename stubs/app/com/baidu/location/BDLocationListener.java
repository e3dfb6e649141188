/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener).
 * LocationClient calls onReceiveLocation on the main thread for each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
