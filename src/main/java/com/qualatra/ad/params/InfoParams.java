package com.qualatra.ad.params;

import java.util.HashMap;

/**
 * Class holding information parameter builders shared by providers.
 */
public class InfoParams {
    /** Builds the status parameter map. */
    public static HashMap<String, Object> buildStatusParams(boolean isReady, int adCount) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("is_a", isReady ? 1 : 2);
        map.put("a_c", adCount);
        return map;
    }
    /** Builds the network parameter map. */
    public static HashMap<String, Object> buildNetworkParams(String hostName, String region, int latency, boolean isTimeout) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ip", hostName);
        map.put("rg", region);
        map.put("cost", latency);
        map.put("t_out", isTimeout ? 1 : 2);
        return map;
    }
}
