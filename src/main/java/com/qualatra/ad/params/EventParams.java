package com.qualatra.ad.params;

import java.util.HashMap;

/**
 * Class holding event parameter builders shared by providers.
 */
public class EventParams {
    /** Builds the standard event parameter map. */
    public static HashMap<String, Object> buildEventParams(int action, int type, int result, String err) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("type", type);
        map.put("result", result);
        map.put("err", err);
        return map;
    }
    /** Builds the error parameter map. */
    public static HashMap<String, Object> buildErrorParams(int type, int errCode, String message) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("result", errCode);
        map.put("err", message);
        return map;
    }
}
