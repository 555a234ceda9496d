/*
 * Callback that is handed the region list when a region-list task completes.
 */
package com.cmic.interfaces;

import com.cmic.ObjectClass.Region;

import java.util.ArrayList;

public interface RegionTaskInterface {
    void onRegionListTaskComplete(ArrayList<Region> regionArrayList);

}
