// Stand-in for the Appsee SDK's JsonUtils: JSON helpers.
package com.appsee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class JsonUtils {
    static JSONObject copyJson(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>(array.length());
        for (int i = 0; i < array.length(); i++) list.add(array.get(i));
        return list;
    }

    private JsonUtils() {
    }
}
