// Stand-in for the Appsee SDK's ClassAvailabilityMap: which of the class names the settings list can be loaded here.
package com.appsee;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

class ClassAvailabilityMap {
    private static ClassAvailabilityMap instance;
    private final Map<String, Boolean> available = new HashMap<String, Boolean>();

    static synchronized ClassAvailabilityMap getInstance() {
        if (instance == null) instance = new ClassAvailabilityMap();
        return instance;
    }

    // its string literals arrive blanked, so nothing is decoded
    static String xorDecode(String str) {
        return str;
    }

    synchronized void load(JSONArray classNames) {
        available.clear();
        if (classNames == null) return;
        for (int i = 0; i < classNames.length(); i++) {
            String name = classNames.optString(i, null);
            if (name == null) continue;
            try {
                Class.forName(name);
                available.put(name, true);
            } catch (Throwable e) {
                available.put(name, false);
            }
        }
    }

    private ClassAvailabilityMap() {
    }
}
