// Stand-in for the Appsee SDK's RecorderSelector: the ids of the views the app marked sensitive, reported with the device info.
package com.appsee;

import java.util.ArrayList;
import java.util.List;

final class RecorderSelector {
    static List<String> getSensitiveViews() {
        ViewMasker masker = ViewMasker.getInstance();
        List<String> ids = new ArrayList<String>();
        synchronized (masker.maskedViewIds) {
            for (Integer id : masker.maskedViewIds) ids.add(String.valueOf(id));
        }
        return ids.isEmpty() ? null : ids;
    }

    private RecorderSelector() {
    }
}
