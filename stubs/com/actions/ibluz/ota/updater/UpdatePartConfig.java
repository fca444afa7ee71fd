// Stands in for the transmitter vendor's SDK (com.actions.ibluz): the largest size of each
// firmware part, by part id.
package com.actions.ibluz.ota.updater;

import java.util.Map;

public class UpdatePartConfig {

    private final Map<Integer, Integer> maxSizes;

    public UpdatePartConfig(Map<Integer, Integer> maxSizes) {
        this.maxSizes = maxSizes;
    }

    /** 0 for a part id it was not built with. */
    public int getPartMaxSize(int partId) {
        return maxSizes.getOrDefault(partId, 0);
    }
}
