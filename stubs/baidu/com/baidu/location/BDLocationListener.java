/*
 * Stand-in for the Baidu location SDK: a small working replacement written for this project.
 * BDLocationListener receives the fix LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
