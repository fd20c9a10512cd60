/*
 * Callback that receives a changed region as an int id.
 */
package com.daltedex.colibrow.sharekits.listener;

public interface RegionListener {
	void onRegionChanged(int region);
}
