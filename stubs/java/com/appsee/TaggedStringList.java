// Stand-in for the Appsee SDK's TaggedStringList: a keyed, valued list of strings from the settings.
package com.appsee;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

class TaggedStringList {
    private final String key;
    private final String value;
    private final List<String> items = new ArrayList<String>();

    TaggedStringList(String key, String value, JSONArray items) {
        this.key = key;
        this.value = value;
        if (items != null) {
            for (int i = 0; i < items.length(); i++) this.items.add(items.optString(i));
        }
    }

    String getKey() {
        return key;
    }

    String getValue() {
        return value;
    }

    List<String> getItems() {
        return items;
    }
}
